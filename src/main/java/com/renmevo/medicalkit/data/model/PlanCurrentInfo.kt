/*
 * Current plan entry holding name, date, time string, integer state and optional PlanInfo.
 */
package com.renmevo.medicalkit.data.model

data class PlanCurrentInfo(val id:String, val name:String, val takeMedicineDate:String,
                           val timeStr:String, val state:Int, val consumerProject:PlanInfo?)
