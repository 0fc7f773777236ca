/*
 * Describes a form by ID, title and response email, with a list of sections; every field starts
 * null.
 */
package template.models

class  DynamicForm {
    var formID:String? = null
    var formtitle:String? = null
    var responseemail:String? = null
    var sections: ArrayList<DynamicSection>? = null
}
