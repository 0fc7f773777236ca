package template.models

import java.io.Serializable

/**
 * A "fillable" type is a form; any other type is a file whose extension is in ext.
 */
class DocumentListItem : Serializable {
    var id: String? = null
    var type: String? = null
    var name: String? = null
    var title: String? = null
    var email: String? = null
    var approval: String? = null
    var ext: String? = null
}
