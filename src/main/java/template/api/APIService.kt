/*
 * Declares the Retrofit endpoints the app calls. Each method returns a Call, and no request is
 * sent until the caller executes or enqueues it. Relative paths resolve against the base URL of
 * the Retrofit instance built in ApiClient, whose converters turn JSON bodies into the model
 * types. Most features come in pairs that hit the same script and differ only in sending guestid
 * or userid, so callers pick the variant by whether the session is a guest or a logged-in user.
 */
package template.api

import com.google.gson.JsonObject

import java.util.ArrayList

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

import template.models.ApiResponse
import template.models.DocumentGroup
import template.models.DocumentListItem
import template.models.DynamicForm
import template.models.Event
import template.models.Guest
import template.models.Notification
import template.models.User
import template.paymentsModule.model.PaymentItem
import template.paymentsModule.model.PaymentResponse

/**
 * Retrofit builds the implementation at runtime from these annotations. The annotation values must
 * match the names the server script reads, so a Kotlin parameter can be renamed freely but the
 * annotation string cannot.
 */
interface APIService {

    /**
     * AUTHENTICATION END POINTS
     * guestLogin
     * userLogin
     */
    @GET("guestlogin.php")
    fun guestLogin(@Query("deviceid") deviceid: String,
                   @Query("devicetype") devicetype: String,
                   @Query("nationid") nationid: String,
                   @Query("apiid") apiid: String): Call<Guest>

    @FormUrlEncoded
    @POST("login.php")
    fun userLogin(@Field("username") username: String,
                  @Field("password") password: String,
                  @Field("nationid") nationid: String,
                  @Field("devicetoken") devicetoken: String,
                  @Field("devicetype") devicetype: String,
                  @Field("apiid") apiid: String): Call<User>

    /**
     * USER PROFILE END POINTS
     * updateProfile
     */
    @GET("uuser.php")
    fun updateProfile(@Query("sessionid") sessionid: String,
                      @Query("email") email: String,
                      @Query("firstname") fname: String,
                      @Query("lastname") lname: String,
                      @Query("street") street: String,
                      @Query("housenum") housenum: String,
                      @Query("city") city: String,
                      @Query("province") province: String,
                      @Query("postalcode") postalcode: String,
                      @Query("apiv") apiv: String): Call<ApiResponse>

    /**
     * EVENT END POINTS
     * retrieveFeaturedEvent
     * retrieveGuestFeaturedEvent
     * retrieveAllGuestEvents
     * retrieveAllEvents
     * retrieveSingleGuestEvent
     * retrieveSingleEvent
     */
    @GET("featEvent.php")
    fun retrieveFeaturedEvent(@Query("nationid") nationid: String,
                              @Query("userid") userid: String,
                              @Query("apiv") apiv: String): Call<Event>

    /**
     * Uses the same script as retrieveFeaturedEvent, and the server can tell the two apart only
     * because this one sends guestid instead of userid.
     */
    @GET("featEvent.php")
    fun retrieveGuestFeaturedEvent(@Query("nationid") nationid: String,
                                   @Query("guestid") guestid: String,
                                   @Query("apiv") apiv: String): Call<Event>
    /**
     * Gson fills the ArrayList from a JSON array. A body of exactly two bytes is turned into null
     * by ApiClient's converter before Gson sees it, so callers must handle a null list.
     */
    @GET("eventslist.php")
    fun retrieveAllGuestEvents(@Query("nationid") nationid: String,
                               @Query("guestid") guestid: String,
                               @Query("apiv") apiv: String): Call<ArrayList<Event>>

    /**
     * User counterpart of retrieveAllGuestEvents, calling eventslist.php with userid.
     */
    @GET("eventslist.php")
    fun retrieveAllEvents(@Query("nationid") nationid: String,
                          @Query("userid") userid: String,
                          @Query("apiv") apiv: String): Call<ArrayList<Event>>

    /**
     * Fetches a single event but is typed as a list, so callers read the event from the returned
     * ArrayList. Unlike the list calls, it sends no apiv parameter.
     */
    @GET("sevent.php")
    fun retrieveSingleGuestEvent(@Query("nationid") nationid: String,
                                 @Query("eventid") eventid: String,
                                 @Query("guestid") guestid: String): Call<ArrayList<Event>>

    /**
     * User variant of retrieveSingleGuestEvent, with the same list-typed result and no apiv.
     */
    @GET("sevent.php")
    fun retrieveSingleEvent(@Query("nationid") nationid: String,
                            @Query("eventid") eventid: String,
                            @Query("userid") userid: String): Call<ArrayList<Event>>

    /**
     * DOCUMENT END POINTS
     * retrieveSingleGuestDocument
     * allGuestDocuments
     * retrieveSingleDocument
     * allDocuments
     */
    @GET("sdocitem.php")
    fun retrieveSingleGuestDocument(@Query("nationid") nationid: String,
                                    @Query("documentid") documentid: String,
                                    @Query("guestid") guestid: String): Call<ArrayList<DocumentListItem>>

    /**
     * Keyed by sessionid rather than nationid. The Kotlin parameter apiid is sent under the query
     * name apiv.
     */
    @GET("doclist.php")
    fun allGuestDocuments(@Query("sessionid") sessionid: String,
                          @Query("guestid") guestid: String,
                          @Query("apiv") apiid: String): Call<ArrayList<DocumentGroup>>

    /**
     * User variant of retrieveSingleGuestDocument, returning the document as a list of
     * DocumentListItem.
     */
    @GET("sdocitem.php")
    fun retrieveSingleDocument(@Query("nationid") nationid: String,
                               @Query("documentid") documentid: String,
                               @Query("userid") userid: String): Call<ArrayList<DocumentListItem>>

    /**
     * User variant of allGuestDocuments, returning documents grouped into DocumentGroup entries.
     */
    @GET("doclist.php")
    fun allDocuments(@Query("sessionid") sessionid: String,
                     @Query("userid") userid: String,
                     @Query("apiv") apiid: String): Call<ArrayList<DocumentGroup>>

    /**
     * FORM END POINTS
     * postFormResponse
     * retrieveForm
     * retrievePDF
     */

    @Headers("Accept: application/json", "Content-Type: application/json")
    @POST("acceptemail.php")
    fun postFormResponse(@Body formResponse: JsonObject): Call<JsonObject>

    /**
     * Parses the formslist.php JSON response into DynamicForm objects.
     */
    @GET("formslist.php")
    fun retrieveForm(@Query("documentid") documentid: String,
                     @Query("nationid") nationid: String,
                     @Query("apiv") apiv: String): Call<ArrayList<DynamicForm>>

    /**
     * Sends the same request as retrieveForm, but the ResponseBody return type leaves the body
     * unparsed, so the caller gets the raw bytes and must read or close them.
     */
    @GET("formslist.php")
    fun retrievePDF(@Query("documentid") documentid: String,
                    @Query("nationid") nationid: String,
                    @Query("apiv") apiv: String): Call<ResponseBody>

    /**
     * SIGNATURE END POINTS
     * postSignature
     */
    @Headers("Accept: application/json", "Content-Type: application/json")
    @POST("acceptsignature.php")
    fun postSignature(@Body signature: JsonObject): Call<JsonObject>

    /**
     * NOTIFICATION END POINTS
     * allGuestNotifications
     * allNotifications
     */
    @GET("notificationlist.php")
    fun allGuestNotifications(@Query("guestid") guestid: String,
                              @Query("nationid") nationid: String,
                              @Query("apiv") apiid: String): Call<ArrayList<Notification>>

    /**
     * User variant of allGuestNotifications. Its list feeds NotificationAdapterTemplate, which
     * routes each row click by the notification's location.
     */
    @GET("notificationlist.php")
    fun allNotifications(@Query("userid") userid: String,
                         @Query("nationid") nationid: String,
                         @Query("apiv") apiid: String): Call<ArrayList<Notification>>

    /**
     * PAYMENT END POINTS
     * getAllGuestPaymentItems
     * getAllPaymentItems
     * createQueryCharge
     */
    @GET("paymentlist.php")
    fun getAllGuestPaymentItems(@Query("nationid") nationid: String,
                                @Query("guestid") guestid: String,
                                @Query("apiv") apiv: String): Call<ArrayList<PaymentItem>>

    /**
     * User variant of getAllGuestPaymentItems, sending userid to paymentlist.php.
     */
    @GET("paymentlist.php")
    fun getAllPaymentItems(@Query("nationid") nationid: String,
                           @Query("userid") userid: String,
                           @Query("apiv") apiv: String): Call<ArrayList<PaymentItem>>

    /**
     * Posts the caller-built JSON object as the request body and parses the reply into
     * PaymentResponse. The explicit headers declare JSON in both directions.
     */
    @Headers("Accept: application/json", "Content-Type: application/json")
    @POST("charge.php")
    fun createQueryCharge(@Body params: JsonObject): Call<PaymentResponse>

    /**
     * VERSION CHECK END POINT
     * apiCheck
     */
    @GET("apicheck.php")
    fun apiCheck(@Query("nationid") nationid: String,
                 @Query("apiv") apiv: String): Call<ApiResponse>
}
