/*
 * Holds a user's session, status code, ID, name, email, address parts and an error message, all
 * nullable.
 */
package template.models

class User {
    var session: String? = null
    var statuscode: Int? = null
    var userid: String? = null
    var firstname: String? = null
    var lastname: String? = null
    var email: String? = null
    var houseNum: String? = null
    var street: String? = null
    var province: String? = null
    var city: String? = null
    var postalcode: String? = null
    var error_message: String? = null
    // Default Constructor
    constructor(){}
    // Custom Constructor
    constructor(session_:String, statuscode_: Int?, userid_:String, firstname_:String, lastname_:String, email_:String,
                houseNum_: String, street_: String, province_: String, city_: String, postalCode_: String){
        // The custom constructor fills every field except error_message; statuscode_ may be null,
        // but every string argument must be non-null.
        session = session_
        statuscode = statuscode_
        userid = userid_
        firstname = firstname_
        lastname = lastname_
        email = email_
        houseNum = houseNum_
        street = street_
        province = province_
        city = city_
        // The parameter postalCode_ is stored in the lower-case postalcode property.
        postalcode = postalCode_
    }
}
