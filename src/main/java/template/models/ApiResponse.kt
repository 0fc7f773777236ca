package template.models

/**
 * Both fields stay null when the server leaves them out.
 */
class ApiResponse {
    var code: Int? = null
    var msg: String? = null
}
