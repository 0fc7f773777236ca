/*
 * Names one form section and lists its inputs; every field starts null until assigned.
 */
package template.models

class DynamicSection {
    var sectionID:String? = null
    var sectionName:String? = null
    var inputs:ArrayList<DynamicInput>? = null
}
