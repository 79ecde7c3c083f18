package com.dranorex.fitness.extention

/**
 * Method to convert list into arraylist
 */
fun <T> List<T>.toArrayList() = ArrayList<T>(this)
