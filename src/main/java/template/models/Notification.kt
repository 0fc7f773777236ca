/*
 * Holds a notification's ID, title, body, type, attached data, location, event ID and event type;
 * every field starts null.
 */
package template.models

class Notification {
    var id:String? = null
    var title:String? = null
    var body:String? = null
    var type:String? = null
    var withdata:String? = null
    var location:String? = null
    var eventid:String? = null
    var etype:String? = null
    constructor(){}
    constructor(id_:String, title_:String, body_:String, type_:String, withdata_:String, location_:String, eventid_:String, etype_:String) {
        // The custom constructor sets all eight fields from non-null arguments, while the empty
        // constructor leaves them null.
        id = id_
        title = title_
        body = body_
        type = type_
        withdata = withdata_
        location = location_
        eventid = eventid_
        etype = etype_
    }
}
