/*
 * Collects request parameters as string key/value pairs through a Builder, and hands the builder's
 * map to the built ApiParams.
 */
package com.dranorex.fitness.data.retrofit

/**
 * Builder to create the params for the APIs
 *
 */
class ApiParams(builder: Builder) {

    var map = HashMap<String, String?>()
        private set

    init {
        // Takes the builder's own map object, not a copy, so adding to the builder after build()
        // also changes this map.
        map = builder.map
    }

    class Builder {

        val map = HashMap<String, String?>()

        fun add(key: String, value: Any?): Builder {
            if (value != null && !value.toString().isEmpty()) {
                map[key] = value.toString()
            }

            return this
        }

        /**
         * With isAllowEmpty true, the value's toString() is stored even when it is empty. With
         * false it behaves like the two-argument add.
         */
        fun add(key: String, value: Any?, isAllowEmpty: Boolean): Builder {
            if (!isAllowEmpty) {
                if (value == null || value.toString().isEmpty()) {
                    return this
                }
            }

            map[key] = value.toString()

            return this
        }

        fun build(): ApiParams {
            return ApiParams(this)
        }
    }
}
