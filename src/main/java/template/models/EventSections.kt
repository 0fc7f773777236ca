/*
 * Labels a nullable event list with a required footer; being Serializable, serializing it also
 * serializes each held Event.
 */
package template.models

import java.io.Serializable

class EventSections(var sectionLabel:String, var eventArrayList:ArrayList<Event>?, var sectionFooter:String): Serializable {
}
