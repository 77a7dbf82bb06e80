/*
 * Groups plan detail rows under one date string.
 */
package com.renmevo.medicalkit.data.model

data class PlanDetailsList(val date:String, val list:List<PlanDetailsInfo>)
