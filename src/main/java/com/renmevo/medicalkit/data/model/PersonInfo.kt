/*
 * Plain holder for a person's id, name and phone number.
 */
package com.renmevo.medicalkit.data.model

data class PersonInfo(val id: String, val name: String, val phone: String)
