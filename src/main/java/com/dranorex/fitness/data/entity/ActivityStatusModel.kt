/*
 * Holds an optional status and message, both defaulting to null.
 */
package com.dranorex.fitness.data.entity

data class ActivityStatusModel(val status:String?=null,val message:String?=null)
