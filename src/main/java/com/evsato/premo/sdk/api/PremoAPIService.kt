/*
 * Declares the Retrofit contract that the SDK uses for its HTTP calls. Each abstract method maps
 * to one endpoint, and Retrofit builds an implementation that turns the annotated arguments into
 * headers, path segments, query parameters and a JSON request body. Most endpoints are relative
 * paths resolved against the base URL of whichever Retrofit instance creates the service. A few
 * give absolute URLs to external hosts, and those ignore that base. Every call returns an RxJava
 * Observable, so no request goes out until it is subscribed to. Nothing here stores the
 * languageCode, pushToken or accessToken values, so callers pass them again on every call.
 */
package com.evsato.premo.sdk.api

import com.google.gson.JsonObject

import com.evsato.premo.sdk.api.model.device.DeviceResultModel
import com.evsato.premo.sdk.api.model.device.response.DeviceCreateResponse
import com.evsato.premo.sdk.api.model.device.response.DeviceGetResponse
import com.evsato.premo.sdk.api.model.device.response.DeviceUpdateResponse
import com.evsato.premo.sdk.api.model.guest.response.GuestDashboardResponse
import com.evsato.premo.sdk.api.model.guestreservation.response.GuestReservationResponse
import com.evsato.premo.sdk.api.model.listing.AirbnbAuthorizeEmailModel
import com.evsato.premo.sdk.api.model.listing.AirbnbAuthorizeModel
import com.evsato.premo.sdk.api.model.listing.AirbnbV1AuthorizeEmailModel
import com.evsato.premo.sdk.api.model.payment.order.OrderHistoryResponse
import com.evsato.premo.sdk.api.model.property.PropertyResultModel
import com.evsato.premo.sdk.api.model.property.payment.response.GetOneClickPaymentResponse
import com.evsato.premo.sdk.api.model.property.payment.response.ProductListResponse
import com.evsato.premo.sdk.api.model.property.response.PropertyCreateResponse
import com.evsato.premo.sdk.api.model.property.response.PropertyGetResponse
import com.evsato.premo.sdk.api.model.property.response.PropertyUpdateResponse
import com.evsato.premo.sdk.api.model.property.response.alerthistory.PropertyAlertHistoryResponse
import com.evsato.premo.sdk.api.model.property.response.allinformation.PropertyDashboardResponse
import com.evsato.premo.sdk.api.model.property.response.booking.PropertyCreateBookingSiteResponse
import com.evsato.premo.sdk.api.model.property.response.booking.PropertyGetBookingSiteResponse
import com.evsato.premo.sdk.api.model.property.response.booking.PropertyUpdateBookingSiteResponse
import com.evsato.premo.sdk.api.model.property.response.cleaning.CleaningCancelResponse
import com.evsato.premo.sdk.api.model.property.response.cleaning.CleaningHistoryResponse
import com.evsato.premo.sdk.api.model.property.response.info.PropertyCreateInfoResponse
import com.evsato.premo.sdk.api.model.property.response.info.PropertyGetInfoResponse
import com.evsato.premo.sdk.api.model.property.response.info.PropertyUpdateInfoResponse
import com.evsato.premo.sdk.api.model.property.response.listing.PropertyAirbnbGetListResponse
import com.evsato.premo.sdk.api.model.property.response.listing.PropertySynchronizeListResponse
import com.evsato.premo.sdk.api.model.property.response.local.PropertyGetLocalInfoResponse
import com.evsato.premo.sdk.api.model.property.response.local.PropertySetLocalInfoResponse
import com.evsato.premo.sdk.api.model.property.response.local.PropertyUpdateLocalInfoResponse
import com.evsato.premo.sdk.api.model.property.response.packages.PropertyGetHasPackageResponse
import com.evsato.premo.sdk.api.model.property.response.reservation.PropertyGetReservationResponse
import com.evsato.premo.sdk.api.model.property.response.sensorhistory.GetSensorHistoryResponse
import com.evsato.premo.sdk.api.model.user.UserResultModel
import com.evsato.premo.sdk.api.model.user.response.GuestCreateResponse
import com.evsato.premo.sdk.api.model.user.response.UserCreateResponse
import com.evsato.premo.sdk.api.model.user.response.UserGetResponse
import com.evsato.premo.sdk.api.model.user.response.UserSubscriptionResponse
import com.evsato.premo.sdk.api.model.user.response.UserUpdateResponse
import com.evsato.premo.sdk.api.model.weather.WeatherInfoModel
import com.evsato.premo.sdk.api.model.zhub.ZHubResultModel
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubCreateDeviceBelongToResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubCreateResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubGetResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubUpdateResponse

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PremoAPIService {

    /**
     * Creates the account from the JSON body. The three headers carry the UI language, the device
     * push token and the access token, and Retrofit sends each value exactly as passed, including
     * an empty string.
     */
    @POST("v1/user")
    fun reqCreateUser(
            @Header("languageCode") language: String,
            @Header("pushToken") deviceToken: String,
            @Header("accessToken") accessToken: String,
            @Body body: JsonObject
    )
            : Observable<UserCreateResponse>

    /**
     * Uses the same header set as reqCreateUser but posts to the guest resource, and the reply is
     * parsed into GuestCreateResponse.
     */
    @POST("v1/guest")
    fun reqCreateGuest(
            @Header("languageCode") language: String,
            @Header("pushToken") deviceToken: String,
            @Header("accessToken") accessToken: String,
            @Body body: JsonObject
    )
            : Observable<GuestCreateResponse>

    /**
     * The result type is the body rather than a Response wrapper. The Observable therefore emits
     * one PropertyCreateResponse on a 2xx reply and signals an error for any other status code.
     */
    @POST("v1/prop")
    fun reqCreateProperty(
            @Header("languageCode") language: String,
            @Header("pushToken") deviceToken: String,
            @Header("accessToken") accessToken: String,
            @Body body: JsonObject
    ): Observable<PropertyCreateResponse>

    /**
     * Only the language header is sent, with no push or access token. This means the call can be
     * made before the user holds a token.
     */
    @POST("v1/user/email-verif")
    fun reqSendVerificationEmail(
            @Header("languageCode") language: String,
            @Body body: JsonObject
    )
            : Observable<UserResultModel>

    /**
     * USER API SERVICE REQUEST DEFINITION
     */
    @GET("v1/user/{id}/subs")
    fun reqGetSubscriptions(
            @Header("languageCode") language: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String
    ): Observable<UserSubscriptionResponse>

    /**
     * Identifies the user through the token headers alone. There is no id in the path or query,
     * unlike reqUpdateUser and reqDeleteUser.
     */
    @GET("v1/user")
    fun reqGetUser(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String
    ): Observable<UserGetResponse>

    /**
     * Shares the exist path with reqCheckExistUserEmail. This variant sends the three headers and
     * no query, while the other sends only the language header and an email query.
     */
    @GET("v1/user/exist")
    fun reqCheckExistUserMain(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String
    ): Observable<UserResultModel>

    /**
     * Retrofit percent-encodes the query value, so reserved characters in the email cannot split
     * the parameter. For example, an ampersand is sent as %26.
     */
    @GET("v1/user/exist")
    fun reqCheckExistUserEmail(
            @Header("languageCode") language: String,
            @Query("email") email: String
    )
            : Observable<UserResultModel>

    /**
     * The id fills the {id} placeholder. Retrofit percent-encodes path values, so an id containing
     * a slash becomes %2F and stays a single path segment.
     */
    @PUT("v1/user/{id}")
    fun reqUpdateUser(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<UserUpdateResponse>

    @PUT("v1/user/{id}/logout")
    fun reqLogout(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String
    )
            : Observable<UserResultModel>

    /**
     * Deletes the user named by the path id. The reply is the generic UserResultModel rather than
     * a user object.
     */
    @DELETE("v1/user/{id}")
    fun reqDeleteUser(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String
    )
            : Observable<UserResultModel>

    /**
     * ZHUB API SERVICE REQUEST DEFINITION
     */
    @POST("v1/zhub")
    fun reqCreateZHub(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Body body: JsonObject
    )
            : Observable<ZHubCreateResponse>

    /**
     * Neither the id nor the body is nullable, so every update names exactly one hub and always
     * carries a JSON payload.
     */
    @PUT("v1/zhub/{id}")
    fun reqUpdateZHub(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<ZHubUpdateResponse>

    /**
     * A plain DELETE with no body on the hub resource itself. Compare reqDeleteDeviceFromToZHub,
     * which targets the hub's device sub-path instead.
     */
    @DELETE("v1/zhub/{id}")
    fun reqDeleteZHub(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String
    )
            : Observable<ZHubResultModel>

    /**
     * Looks hubs up by property rather than by hub id. The value travels as the propid query, so
     * propId p7 yields v1/zhub?propid=p7.
     */
    @GET("v1/zhub")
    fun reqGetZHub(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("propid") propId: String
    )
            : Observable<ZHubGetResponse>

    /**
     * The hub id fills the path and the device data goes in the JSON body. The reply has its own
     * response type rather than the generic ZHubResultModel.
     */
    @POST("v1/zhub/{id}/device")
    fun reqCreateDevicesBelongingToZHub(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<ZHubCreateDeviceBelongToResponse>

    /**
     * Targets the same device sub-path that reqCreateDevicesBelongingToZHub posts to, but sends no
     * body. The request therefore carries only the hub id and the headers.
     */
    @DELETE("v1/zhub/{id}/device")
    fun reqDeleteDeviceFromToZHub(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String
    ): Observable<ZHubResultModel>

    /**
     * DEVICE API SERVICE REQUEST DEFINITION
     */
    @POST("v1/dev")
    fun reqCreateDevice(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Body body: JsonObject
    )
            : Observable<DeviceCreateResponse>

    /**
     * The user id is sent as the lowercase userid query, which differs from the camel-case userId
     * query that reqGetPropertyUser uses.
     */
    @GET("v1/dev")
    fun reqGetDevice(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("userid") userId: String
    )
            : Observable<DeviceGetResponse>

    @GET("v1/guest/{userId}/reserv")
    fun reqGetGuestReservation(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("userId") userId: String)
            : Observable<GuestReservationResponse>

    /**
     * Path values bind by annotation name, not by position. For example, userId u1 and reservId r9
     * produce v1/guest/u1/reserv/r9/dashboard.
     */
    @GET("v1/guest/{userId}/reserv/{reservId}/dashboard")
    fun reqGetGuestDashboard(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("userId") userId: String,
            @Path("reservId") reservId: String)
            : Observable<GuestDashboardResponse>

    @PUT("v1/guest/{id}/reserv/{reservId}/secure-mode")
    fun reqGuestSecureMode(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") userId: String,
            @Path("reservId") reservId: String,
            @Body body: JsonObject
    )
            : Observable<PropertyResultModel>

    @HTTP(method = "DELETE", path = "v1/guest/{id}/reserv/{reservId}/alert-his", hasBody = true)
    fun reqGuestDeleteAlertHistory(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") userId: String,
            @Path("reservId") propertyId: String,
            @Body body: JsonObject
    )
            : Observable<PropertyResultModel>

    /**
     * Sends the device settings in the body to the device resource. Compare reqControlDevice,
     * which posts its body to the control sub-path and gets DeviceResultModel back.
     */
    @PUT("v1/dev/{id}")
    fun reqUpdateDevice(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<DeviceUpdateResponse>

    /**
     * A PUT to the device's control sub-path, with the command carried in the JSON body. The reply
     * is the generic DeviceResultModel.
     */
    @PUT("v1/dev/{id}/control")
    fun reqControlDevice(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    ): Observable<DeviceResultModel>

    /**
     * Sends a DELETE to the device resource itself, which is the same path reqUpdateDevice PUTs
     * to. No body is sent.
     */
    @DELETE("v1/dev/{id}")
    fun reqForgotDeviceFromZHub(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String
    ): Observable<DeviceResultModel>

    /**
     * PROPERTY API SERVICE REQUEST DEFINITION
     */
    @GET("v1/prop/{id}/dashboard")
    fun reqGetPropertyDashboard(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String)
            : Observable<PropertyDashboardResponse>

    /**
     * Query values are appended in the declared order. For example, id p1, devCat door, offset 0
     * and limit 20 give v1/prop/p1/sens-his?dev-cat=door&offset=0&limit=20.
     */
    @GET("v1/prop/{id}/sens-his")
    fun reqGetSensorHistory(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String,
            @Query("dev-cat") devCat: String,
            @Query("offset") offset: String,
            @Query("limit") limit: String)
            : Observable<GetSensorHistoryResponse>

    /**
     * Issues a POST with no body to the prop-info path, so Retrofit sends an empty body.
     * reqCreatePropertyInfo posts to that same path but includes a JSON body. The lang query is
     * set independently of the languageCode header.
     */
    @POST("v1/prop/{id}/prop-info")
    fun reqGetPropertyInfo(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Query("lang") lang: String
    )
            : Observable<PropertyGetInfoResponse>

    /**
     * Updates the property named by the path id with the JSON body. The reply is
     * PropertyUpdateResponse rather than the generic result model.
     */
    @PUT("v1/prop/{id}")
    fun reqUpdateProperty(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject)
            : Observable<PropertyUpdateResponse>

    @DELETE("v1/prop/{id}")
    fun reqDeleteProperty(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String)
            : Observable<PropertyResultModel>

    /**
     * Sends the mode setting in the body to the property's secure-mode sub-path.
     * reqGuestSecureMode is the counterpart scoped to a guest and a reservation.
     */
    @PUT("v1/prop/{id}/secure-mode")
    fun reqSecureModeProperty(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject)
            : Observable<PropertyResultModel>

    /**
     * A POST with no body parameter, so the request body is empty and the path id alone tells the
     * server which property is meant.
     */
    @POST("v1/prop/{id}/checkout")
    fun reqPostCheckout(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String)
            : Observable<PropertyResultModel>

    @HTTP(method = "DELETE", path = "v1/prop/{id}/alert-his", hasBody = true)
    fun reqDeleteAlertHistory(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String,
            @Body body: JsonObject)
            : Observable<PropertyResultModel>

    /**
     * Reads from the same alert-his path that reqDeleteAlertHistory deletes from. It takes no
     * paging parameters.
     */
    @GET("v1/prop/{id}/alert-his")
    fun reqGetAlertHistory(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String)
            : Observable<PropertyAlertHistoryResponse>

    /**
     * Shares v1/prop with reqGetPropertyUser. The two differ only in whether they send the propid
     * query or the userId query, and both parse into PropertyGetResponse.
     */
    @GET("v1/prop")
    fun reqGetPropertyProp(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("propid") propertyId: String)
            : Observable<PropertyGetResponse>

    /**
     * The query name here is camel-case, so a value of u1 yields v1/prop?userId=u1.
     */
    @GET("v1/prop")
    fun reqGetPropertyUser(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("userId") userId: String)
            : Observable<PropertyGetResponse>

    /**
     * Posts to prop-book-site with the site name as a query and no body.
     * reqCreatePropertyBookingSite posts to the same path with a JSON body, so the request shape
     * is what separates the two calls.
     */
    @POST("v1/prop/{id}/prop-book-site")
    fun reqGetPropertyBookingSite(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Query("siteName") siteName: String)
            : Observable<PropertyGetBookingSiteResponse>

    /**
     * Uses the same verb and path as reqGetPropertyBookingSite, but puts the booking-site fields
     * in the body. The reply is parsed into PropertyCreateBookingSiteResponse.
     */
    @POST("v1/prop/{id}/prop-book-site")
    fun reqCreatePropertyBookingSite(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<PropertyCreateBookingSiteResponse>

    /**
     * A PUT to the same prop-book-site path. Only the verb and the result type differ from the
     * create call.
     */
    @PUT("v1/prop/{id}/prop-book-site")
    fun reqUpdatePropertyBookingSite(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<PropertyUpdateBookingSiteResponse>

    @HTTP(method = "DELETE", path = "v1/prop/{id}/prop-book-site", hasBody = true)
    fun reqDeletePropertyBookingSite(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<PropertyResultModel>

    /**
     * Covers the deletion step for prop-info: POST with a body creates, PUT updates, this bodied
     * DELETE removes, and reqGetPropertyInfo posts without a body.
     */
    @HTTP(method = "DELETE", path = "v1/prop/{id}/prop-info", hasBody = true)
    fun reqDeletePropertyInfo(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<PropertyResultModel>

    /**
     * Parsed into PropertyUpdateInfoResponse. The id and the body are both required.
     */
    @PUT("v1/prop/{id}/prop-info")
    fun reqUpdatePropertyInfo(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<PropertyUpdateInfoResponse>

    /**
     * A POST with a body to prop-info. The presence of the body is the only request-side
     * difference from reqGetPropertyInfo.
     */
    @POST("v1/prop/{id}/prop-info")
    fun reqCreatePropertyInfo(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String,
            @Body body: JsonObject
    )
            : Observable<PropertyCreateInfoResponse>

    /**
     * ROOM API SERVICE REQUEST DEFINITION
     */
    @GET("v1/prop/{id}/reservations")
    fun reqAirbnbGetReservation(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") id: String
    )
            : Observable<PropertyGetReservationResponse>

    /**
     * Unlike the other reservation calls, this one has no property id in the path. The request
     * carries only the headers and the JSON body.
     */
    @PUT("v1/prop/reservations/update")
    fun reqAirbnbUpdateReservation(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Body body: JsonObject
    )
            : Observable<PropertyResultModel>

    /**
     * Takes two path values: propertyId fills {id} and reservId fills {reservId}. The message
     * content goes in the body.
     */
    @POST("v1/prop/{id}/reservations/{reservId}/message")
    fun reqSendMessageGuestAirbnb(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String,
            @Path("reservId") reservId: String,
            @Body body: JsonObject)
            : Observable<PropertyResultModel>

    /**
     * A PUT with no body parameter, so Retrofit sends an empty body. The request then carries only
     * the two path ids and the headers.
     */
    @PUT("v1/prop/{id}/reservations/{reservId}/adjust-checkinout")
    fun reqAdjustCheckInAndOutTime(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String,
            @Path("reservId") reservId: String)
            : Observable<PropertyResultModel>

    /**
     * AIRBNB API SERVICE REQUEST DEFINITION
     */
    @HEAD("https://airbnb.com")
    fun reqAirbnbUrl(
            @Header("languageCode") language: String
    )
            : Observable<retrofit2.Response<Void>>


    /**
     * Because the URL is absolute, Retrofit ignores the base URL for this call. The User-Agent and
     * Cookie headers are sent verbatim. client_id, locale and currency are appended as queries in
     * that order, and the JSON body is the payload.
     */
    @POST("https://api.airbnb.com/v2/logins")
    fun reqAirbnbAuthorizeEmailUrl(
            @Header("languageCode") language: String,
            @Header("User-Agent") user_agnet: String,
            @Header("Cookie") cookie: String,
            @Query("client_id") clientId: String,
            @Query("locale") locale: String,
            @Query("currency") currency: String,
            @Body body: JsonObject
    )
            : Observable<AirbnbAuthorizeEmailModel>

    /**
     * Also uses an absolute URL. airlockId fills the path, and _format is sent as a query ahead of
     * client_id, locale and currency.
     */
    @PUT("https://api.airbnb.com/v2/airlocks/{airlockId}")
    fun reqAirbnbAuthorizeEmailAirLockUrl(
            @Header("languageCode") language: String,
            @Path("airlockId") airlockId: String,
            @Query("_format") format: String,
            @Query("client_id") clientId: String,
            @Query("locale") locale: String,
            @Query("currency") currency: String,
            @Body body: JsonObject
    )
            : Observable<AirbnbAuthorizeModel>

    /**
     * Has the same verb, URL and parameter list as reqAirbnbAuthorizeEmailAirLockUrl, so identical
     * arguments build the same request. Only the method name differs.
     */
    @PUT("https://api.airbnb.com/v2/airlocks/{airlockId}")
    fun reqAirbnbAuthorizeEmailLoginAirLockUrl(
            @Header("languageCode") language: String,
            @Path("airlockId") airlockId: String,
            @Query("_format") format: String,
            @Query("client_id") clientId: String,
            @Query("locale") locale: String,
            @Query("currency") currency: String,
            @Body body: JsonObject
    )
            : Observable<AirbnbAuthorizeModel>

    /**
     * The key query has a Kotlin default value, so a Kotlin caller that omits it sends the
     * declared default. Java callers see all three parameters and must pass each one. This call
     * sends a lowercase cookie header and no languageCode header.
     */
    @POST("https://api.airbnb.com/v1/authorize")
    fun reqAirbnbV1AuthorizeEmailUrl(
            @Header("cookie") cookie: String,
            @Body body: JsonObject,
            @Query("key") key: String = "YOUR_AIRBNB_API_KEY"
    )
            : Observable<AirbnbV1AuthorizeEmailModel>

    /**
     * Sends the external account token as the a-token query to the SDK's own backend, not to the
     * external host. The path is relative, so it resolves against the base URL.
     */
    @GET("v1/prop/listing/airbnb")
    fun reqAirbnbGetList(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("a-token") aToken: String
    )
            : Observable<PropertyAirbnbGetListResponse>

    /**
     * The listing data to synchronize goes in the JSON body. The reply is parsed into
     * PropertySynchronizeListResponse.
     */
    @POST("v1/prop/listing/airbnb/sync")
    fun reqAirbnbSynchronizeListing(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Body body: JsonObject
    )
            : Observable<PropertySynchronizeListResponse>

    /**
     * The account value is sent as the account query and is percent-encoded by Retrofit.
     */
    @GET("v1/prop/listing/airbnb/verify-account")
    fun reqVerifyAirBnBAccount(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("account") account: String
    )
            : Observable<PropertyResultModel>

    /**
     * The result type is Observable<Response<Void>>, which emits the response for any HTTP status
     * instead of erroring on non-2xx, so the caller reads the status code. The Void type means the
     * body is discarded. The token travels in a custom header.
     */
    @GET("https://api.airbnb.com/v2/users/me")
    fun reqAirbnbUserInfo(
            @Header("x-airbnb-oauth-token") oauthToken: String
    )
            : Observable<retrofit2.Response<Void>>

    /**
     * An overload with the same URL and result type but no token header. Nothing except the
     * method's own default headers is sent.
     */
    @GET("https://api.airbnb.com/v2/users/me")
    fun reqAirbnbUserInfo()
            : Observable<retrofit2.Response<Void>>

    /**
     * LOCAL INFO API SERVICE REQUEST DEFINITION
     */

    @POST("v1/prop/{id}/local-info")
    fun reqSetLocalInfo(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String,
            @Body body: JsonObject)
            : Observable<PropertySetLocalInfoResponse>

    /**
     * Reads local info for the property named in the path. Setting it uses POST and changing it
     * uses PUT on this same path.
     */
    @GET("v1/prop/{id}/local-info")
    fun reqGetLocalInfo(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String
    )
            : Observable<PropertyGetLocalInfoResponse>

    /**
     * Updates local info with the JSON body. The reply type differs from the POST variant's.
     */
    @PUT("v1/prop/{id}/local-info")
    fun reqUpdateLocalInfo(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String,
            @Body body: JsonObject)
            : Observable<PropertyUpdateLocalInfoResponse>

    /**
     * A DELETE with no body, so the path id alone selects the local info to remove.
     */
    @DELETE("v1/prop/{id}/local-info")
    fun reqDeleteLocalInfo(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String
    ): Observable<PropertyResultModel>

    /**
     * PAYMENT API SERVICE REQUEST DEFINITION
     */
    @GET("v1/pay/one-click")
    fun reqGetOneClickPayment(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String
    ): Observable<GetOneClickPaymentResponse>

    /**
     * Returns the body as a String rather than a model object. The product id parameter is sent
     * under the query name prod, and the quantity is sent as a String.
     */
    @GET("v1/pay/paylink")
    fun reqGetPaymentLink(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("userid") userId: String,
            @Query("prod") prod_id: String,
            @Query("qty") qty: String
    ): Observable<String>

    /**
     * Posts the payment details in the body to the same one-click path that reqGetOneClickPayment
     * reads from.
     */
    @POST("v1/pay/one-click")
    fun reqOneClickPayment(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Body body: JsonObject
    ): Observable<PropertyResultModel>

    /**
     * category and propId are nullable, and Retrofit omits a query whose value is null. For
     * example, userId u1, category null, propId p1, offset 0 and limit 20 give
     * v1/pay/order/his?userid=u1&propid=p1&offset=0&limit=20.
     */
    @GET("v1/pay/order/his")
    fun reqGetOrderHistory(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("userid") userId: String,
            @Query("category") category: String?,
            @Query("propid") propId: String?,
            @Query("offset") offset: String,
            @Query("limit") limit: String
    ): Observable<OrderHistoryResponse>

    /**
     * The refund details travel in the JSON body. The reply is the generic PropertyResultModel.
     */
    @POST("v1/pay/order/refund")
    fun reqPostRefund(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Body body: JsonObject
    ): Observable<PropertyResultModel>

    /**
     * The category value is a required, non-null query. The reply is parsed into
     * ProductListResponse.
     */
    @GET("v1/pay/prod/prod-info2")
    fun reqGetProductList(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("category") category: String
    ): Observable<ProductListResponse>

    /**
     * CLEANING API SERVICE REQUEST DEFINITION
     */
    @GET("v1/prop/{id}/cleaning-order-page")
    fun reqRequestCleaningService(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String,
            @Query("clean-time") cleanTime: String,
            @Query("prod") prod_id: String,
            @Query("qty") qty: String
    ): Observable<retrofit2.Response<ResponseBody>>

    @HTTP(method = "DELETE", path = "v1/prop/{id}/cleaning", hasBody = true)
    fun reqCancelCleaningService(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String,
            @Body body: JsonObject
    ): Observable<CleaningCancelResponse>

    /**
     * All four queries are non-null Strings, so each one is always sent. An empty value still
     * appears in the URL, for example as status= with nothing after it.
     */
    @GET("v1/prop/{id}/cleaning/history")
    fun reqGetCleaningServiceHistory(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Path("id") propertyId: String,
            @Query("status") status: String,
            @Query("offset") offset: String,
            @Query("limit") limit: String,
            @Query("test") test: String
    ): Observable<CleaningHistoryResponse>

    /**
     * Queries by the lowercase userid parameter. The reply is parsed into
     * PropertyGetHasPackageResponse.
     */
    @GET("v1/prop/has-package")
    fun reqGetPropertyHasPackage(
            @Header("languageCode") language: String,
            @Header("pushToken") pushToken: String,
            @Header("accessToken") accessToken: String,
            @Query("userid") userId: String
    )
            : Observable<PropertyGetHasPackageResponse>

    /**
     * WEATHER API SERVICE REQUEST DEFINITION
     */
    @GET("https://api.openweathermap.org/data/2.5/weather")
    fun reqGetWeatherInfo(
            @Query("lat") lat: String,
            @Query("lon") lon: String,
            @Query("appid") appid: String,
            @Query("lang") lang: String
    )
            : Observable<WeatherInfoModel>

    /**
     * Sends only the JSON body. This method attaches no language, push-token or access-token
     * header.
     */
    @POST("v1/test/debug-log")
    fun reqCreateDebugLog(@Body body: JsonObject)
            : Observable<UserResultModel>

}
