/*
 * Holds a required header plus a nullable item list and a nullable footer.
 */
package template.models

class DocumentSection(var sectionHeader:String, var documentItemList:ArrayList<DocumentListItem>?, var sectionFooter:String?){
}
