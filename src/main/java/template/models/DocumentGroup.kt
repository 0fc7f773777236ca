package template.models

import java.io.Serializable

/**
 * Serializable, so it can travel in an Intent together with its documents.
 */
class DocumentGroup : Serializable {
    var name: String? = null
    var documents: Array<DocumentListItem>? = null
}
