/*
 * Holds a guest session result: session token, status code, user and category IDs, and an error
 * message, all nullable.
 */
package template.models

class Guest {
    var session: String? = null
    var statuscode: Int? = null
    var userid: String? = null
    var categoryid:String? = null
    var error_message: String? = null
    // Default Constructor
    constructor(){}
    // Custom Constructor
    constructor(session:String, statuscode_:Int, userid_:String, categoryid_:String){
        // The custom constructor fills every field except error_message, which stays null.
        this.session = session
        statuscode = statuscode_
        userid = userid_
        categoryid = categoryid_
    }
}
