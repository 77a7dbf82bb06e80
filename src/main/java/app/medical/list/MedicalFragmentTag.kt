/*
 * Holds the name, id and type for one list tab.
 */
package app.medical.list

data class MedicalFragmentTag(val name: String, val id: String?, val type: String?)
