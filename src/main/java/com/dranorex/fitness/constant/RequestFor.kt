/*
 * Request mode codes: 0 for a first load or refresh, 1 for pagination.
 */
package com.dranorex.fitness.constant

enum class RequestFor(val value: Int) {
    FIRST_TIME_OR_REFRESH(0),
    PAGINATION(1)
}
