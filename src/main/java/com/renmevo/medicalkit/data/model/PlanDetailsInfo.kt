/*
 * Plan detail row: a time string, its description and an integer state.
 */
package com.renmevo.medicalkit.data.model

data class PlanDetailsInfo(val id:String, val timeStr:String, val timeDescribe:String, val state:Int)
