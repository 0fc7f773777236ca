package template.models

/**
 * values holds the choices of a select input as one text, separated by comma and space.
 */
class DynamicInput {
    var type: String? = null
    var nicename: String? = null
    var placeholder: String? = null
    var description: String? = null
    var order: String? = null
    var values: String? = null
}
