/*
 * Records a reason for one app at a timestamp; id defaults to 0.
 */
package com.example.data.model

data class FrictionLog(
    val id: Long = 0,
    val packageName: String,
    val timestamp: Long,
    val reason: String
)
