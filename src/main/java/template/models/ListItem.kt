/*
 * Data class of an optional id and name whose text form is just the name, or empty when name is
 * null.
 */
package template.models

data class ListItem(val id:Long? = null, val name:String? = null) {
    override fun toString(): String {
        return name ?: ""
    }
}
