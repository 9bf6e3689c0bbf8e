/*
 * Wraps the request methods of the service returned by the inherited getService() into RxJava
 * Observables for the app's screens. The requests cover users and guests, properties and their
 * info, local info, booking sites, devices and hubs, cleaning, payments, alerts, weather and
 * Airbnb linking. Each request method passes the caller's arguments through in a fixed order and
 * turns any body model into JSON with toJsonObject(). It then adds the same two operators, so the
 * call is subscribed on the io scheduler and its results and errors arrive on the Android main
 * thread. Most calls put the code from getLanguageCode() first, and that code is read again on
 * every call. One shared instance is reached through getInstance(), and the only outside state
 * read is the cached user in the two guest calls.
 */
package app.database

import app.remote.api.PremoClient
import app.ui.util.AppUtils

import com.evsato.premo.sdk.api.model.device.DeviceResultModel
import com.evsato.premo.sdk.api.model.device.body.DeviceControlBodyModel
import com.evsato.premo.sdk.api.model.device.body.DeviceCreateBodyModel
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import com.evsato.premo.sdk.api.model.device.response.DeviceCreateResponse
import com.evsato.premo.sdk.api.model.device.response.DeviceGetResponse
import com.evsato.premo.sdk.api.model.device.response.DeviceUpdateResponse
import com.evsato.premo.sdk.api.model.guest.body.UserGuestDeleteAlertHistoryBodyModel
import com.evsato.premo.sdk.api.model.guest.body.UserGuestSecureModeBodyModel
import com.evsato.premo.sdk.api.model.guest.response.GuestDashboardResponse
import com.evsato.premo.sdk.api.model.guestreservation.response.GuestReservationResponse
import com.evsato.premo.sdk.api.model.listing.AirbnbAuthorizeEmailModel
import com.evsato.premo.sdk.api.model.listing.AirbnbAuthorizeModel
import com.evsato.premo.sdk.api.model.listing.AirbnbSynchronizeListingBodyModel
import com.evsato.premo.sdk.api.model.listing.AirbnbV1AuthorizeEmailModel
import com.evsato.premo.sdk.api.model.listing.body.AirbnbAuthorizeBodyModel
import com.evsato.premo.sdk.api.model.listing.body.AirbnbAuthorizeEmailBodyModel
import com.evsato.premo.sdk.api.model.listing.body.AirbnbAuthorizeEmailLoginBodyModel
import com.evsato.premo.sdk.api.model.listing.body.AirbnbV1AuthorizeBodyModel
import com.evsato.premo.sdk.api.model.payment.order.OrderHistoryResponse
import com.evsato.premo.sdk.api.model.payment.refund.PostRefundBodyModel
import com.evsato.premo.sdk.api.model.property.PropertyResultModel
import com.evsato.premo.sdk.api.model.property.alerthistory.DeleteAlertHistoryBody
import com.evsato.premo.sdk.api.model.property.body.PropertyCleaningCancelBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyCreateBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyCreateBookingSiteBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyCreateInfoBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyDeleteBookingSiteBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyDeleteInfoBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertySecureModeBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertySendMessageGuestAirbnbBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertySetLocalInfoBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyUpdateBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyUpdateBookingSiteBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyUpdateInfoBodyModel
import com.evsato.premo.sdk.api.model.property.body.PropertyUpdateReservationBodyModel
import com.evsato.premo.sdk.api.model.property.payment.body.OneClickPaymentBodyModel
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
import com.evsato.premo.sdk.api.model.user.body.DebugBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateSendVerificationEmailBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserGuestBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserUpdateBodyModel
import com.evsato.premo.sdk.api.model.user.response.GuestCreateResponse
import com.evsato.premo.sdk.api.model.user.response.UserCreateResponse
import com.evsato.premo.sdk.api.model.user.response.UserGetResponse
import com.evsato.premo.sdk.api.model.user.response.UserSubscriptionResponse
import com.evsato.premo.sdk.api.model.user.response.UserUpdateResponse
import com.evsato.premo.sdk.api.model.weather.WeatherInfoModel
import com.evsato.premo.sdk.api.model.zhub.ZHubResultModel
import com.evsato.premo.sdk.api.model.zhub.body.ZHubCreateBodyModel
import com.evsato.premo.sdk.api.model.zhub.body.ZHubCreateDeviceToZHubBodyModel
import com.evsato.premo.sdk.api.model.zhub.body.ZhubUpdateBodyModel
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubCreateDeviceBelongToResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubCreateResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubGetResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubUpdateResponse

import okhttp3.ResponseBody

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Every request method returns its chain without subscribing to it, so nothing here waits on the
 * network. Because subscribeOn and observeOn are already applied, a subscriber can update views
 * directly in its callbacks. Adding another subscribeOn downstream does not move the request off
 * the io scheduler, since the operator closest to the source wins.
 */
class PremoApiController : PremoClient() {

    private val tag = "PremoAPIController"


    /**
     * getInstance reads a Kotlin lazy, whose default mode is synchronized, and that lazy in turn
     * reads InstanceHolder.controller. Threads that call getInstance at the same moment therefore
     * all receive the same controller. The constructor is still public, so the sharing holds only
     * for callers that go through getInstance.
     */
    companion object {
        private val lazyInstance: Lazy<PremoApiController> = lazy { PremoApiController.InstanceHolder.controller }
        fun getInstance() = lazyInstance.value
    }

    /**
     * The JVM initialises a nested object on its first use, so the controller is built only when
     * the lazy above first asks for it.
     */
    object InstanceHolder {
        val controller = PremoApiController()
    }

    /**
     * Unlike most methods, this call sends no language code: bev goes first, followed by the body
     * as JSON. Its declared return type is nullable, so callers have to subscribe through a safe
     * call or a null check even though the chain here always builds an Observable.
     */
    fun airbnbV1AuthorizeEmail(bev: String, airBnbV1AuthorizeBodyModel: AirbnbV1AuthorizeBodyModel)
            : Observable<AirbnbV1AuthorizeEmailModel>? {

        return getService().reqAirbnbV1AuthorizeEmailUrl(

            bev, airBnbV1AuthorizeBodyModel.toJsonObject()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * The four local-info methods share one argument order: language code, pushToken, accessToken
     * and propertyId. A local-info record is therefore addressed by the property id alone, and
     * this one adds the set body as JSON.
     */
    fun setLocalInfo(
        pushToken: String, accessToken: String,
        propertyId: String, propertySetLocalInfoBodyModel: PropertySetLocalInfoBodyModel
    ): Observable<PropertySetLocalInfoResponse> {
        return getService().reqSetLocalInfo(
            getLanguageCode(),
            pushToken, accessToken,
            propertyId, propertySetLocalInfoBodyModel.toJsonObject()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends no body, and the result is the general PropertyResultModel rather than a local-info
     * response type.
     */
    fun deleteLocalInfo(
        pushToken: String, accessToken: String,
        propertyId: String
    ): Observable<PropertyResultModel> {
        return getService().reqDeleteLocalInfo(
            getLanguageCode(),
            pushToken, accessToken,
            propertyId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This is a read of the same property-keyed local info that setLocalInfo writes, and it also
     * sends no body.
     */
    fun getLocalInfo(
        pushToken: String, accessToken: String,
        propertyId: String
    ): Observable<PropertyGetLocalInfoResponse> {
        return getService().reqGetLocalInfo(
            getLanguageCode(),
            pushToken, accessToken,
            propertyId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reuses PropertyUpdateInfoBodyModel, the same body type that updatePropertyInfo sends, but it
     * goes to the local-info update request and emits PropertyUpdateLocalInfoResponse.
     */
    fun updateLocalInfo(pushToken: String, accessToken: String, propertyId: String,  propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel)
            : Observable<PropertyUpdateLocalInfoResponse> {
        return getService().reqUpdateLocalInfo(getLanguageCode(), pushToken, accessToken, propertyId, propertyUpdateInfoBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * status, offset, limit and test are forwarded unchanged as strings, in that order, after the
     * property id. Any turning of numbers into text is the caller's job.
     */
    fun getCleaningServiceHistory(
        pushToken: String, accessToken: String, propertyId: String,
        status: String, offset: String,
        limit: String,
        test: String
    ): Observable<CleaningHistoryResponse> {
        // The argument order must match the service declaration, because several adjacent
        // parameters share the String type and the compiler will not catch a swap.
        return getService().reqGetCleaningServiceHistory(
            getLanguageCode(),
            pushToken, accessToken, propertyId,
            status, offset, limit, test
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The user is identified only by the two tokens, with no user id or email in the request.
     */
    fun checkUserExists(pushToken: String, accessToken: String): Observable<UserResultModel> {
        return getService().reqCheckExistUserMain(
            getLanguageCode(),
            pushToken, accessToken
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Needs no tokens: only the language code and the email address are sent.
     */
    fun checkUserEmailExists(email: String): Observable<UserResultModel> {
        return getService().reqCheckExistUserEmail(
            getLanguageCode(),
            email
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Like checkUserEmailExists, this call carries no tokens, only the language code and the body
     * as JSON.
     */
    fun sendVerificationEmail(userCreateSendVerificationEmailBodyModel: UserCreateSendVerificationEmailBodyModel): Observable<UserResultModel> {
        return getService().reqSendVerificationEmail(getLanguageCode(), userCreateSendVerificationEmailBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Checkout is addressed by the property id alone, with no reservation id and no body.
     */
    fun postCheckout(pushToken: String, accessToken: String, propertyId: String)
            : Observable<PropertyResultModel> {
        return getService().reqPostCheckout(getLanguageCode(), pushToken, accessToken, propertyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits the raw Retrofit Response<ResponseBody> instead of a parsed model. An HTTP error
     * status therefore reaches onNext rather than onError, and callers must check isSuccessful and
     * read the body themselves. cleanTime, prod and qty go through as given.
     */
    fun requestCleaningService(
        pushToken: String, accessToken: String, propertyId: String,
        cleanTime: String, prod: String,
        qty: String
    ): Observable<Response<ResponseBody>> {
        return getService().reqRequestCleaningService(
            getLanguageCode(),
            pushToken, accessToken, propertyId,
            cleanTime, prod, qty
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * The cancel details travel in the body model as JSON, while the property is named in the path
     * arguments.
     */
    fun cancelCleaningService(
        pushToken: String, accessToken: String,
        propertyId: String,
        propertyCleaningCancelBodyModel: PropertyCleaningCancelBodyModel
    )
            : Observable<CleaningCancelResponse> {
        return getService().reqCancelCleaningService(
            getLanguageCode(),
            pushToken, accessToken, propertyId,
            propertyCleaningCancelBodyModel.toJsonObject()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This is the only request that sends accessToken without pushToken. id is forwarded as given,
     * right after the token.
     */
    fun getSubscriptions(
        accessToken: String,
        id: String
    ): Observable<UserSubscriptionResponse> {
        return getService().reqGetSubscriptions(
            getLanguageCode(),
            accessToken, id
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads the stored one-click payment data using only the tokens, with no user or property id.
     */
    fun getOneClickPayment(pushToken: String, accessToken: String)
            : Observable< GetOneClickPaymentResponse> {
        return getService().reqGetOneClickPayment(getLanguageCode(), pushToken, accessToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Posts the payment body as JSON with the tokens; the result is the general
     * PropertyResultModel.
     */
    fun oneClickPayment(pushToken: String, accessToken: String,
            oneClickPaymentBodyModel: OneClickPaymentBodyModel)
            : Observable< PropertyResultModel> {
        return getService().reqOneClickPayment(getLanguageCode(),
            pushToken, accessToken, oneClickPaymentBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * category is forwarded unchanged, so filtering by category happens on the server side of the
     * call.
     */
    fun getProductList(pushToken: String, accessToken: String, category: String)
    : Observable<ProductListResponse>
    {
        return getService().reqGetProductList(getLanguageCode(),
            pushToken, accessToken, category)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Emits the link as a plain String, not a model. userid, prod and qty are passed in that order
     * after the tokens.
     */
    fun getPaymentLink(pushToken: String, accessToken: String, userid:String, prod:String, qty: String)
                : Observable<String>
    {

        return  getService().reqGetPaymentLink(getLanguageCode(), pushToken, accessToken, userid, prod,qty)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * category and propid may be null and are forwarded as they are, while offset and limit are
     * required strings.
     */
    fun getOrderHistory(pushToken: String, accessToken: String,
                        // user ID
                        userid: String,
                        // optional, order 종류
                        category: String?,
                        // 주문 내역을 표시할 속성 id
                        propid: String?,
                        offset: String,
                        limit: String
    ): Observable<OrderHistoryResponse>
    {
        return getService().reqGetOrderHistory(getLanguageCode(), pushToken, accessToken, userid, category,propid, offset, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The refund details go only in the body as JSON; no order or property id is passed
     * separately.
     */
    fun postRefund(pushToken: String, accessToken: String,
        postRefundBodyModel:  PostRefundBodyModel)
                : Observable<PropertyResultModel> {
        return getService().reqPostRefund(getLanguageCode(),
            pushToken, accessToken, postRefundBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }



    /**
     * The target property is given by id, and the secure-mode settings come from the body model.
     */
    fun secureModeProperty(
        pushToken: String,
        accessToken: String,
        id: String, propertySecureModeBodyModel: PropertySecureModeBodyModel
    )
            : Observable<PropertyResultModel> {
        return getService().reqSecureModeProperty(
            getLanguageCode(),
            pushToken, accessToken, id,
            propertySecureModeBodyModel.toJsonObject()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The command goes in the body as JSON, while id names the device it applies to.
     */
    fun controlDevice(pushToken: String, accessToken: String, id: String,  deviceControlBodyModel: DeviceControlBodyModel)
            : Observable<DeviceResultModel> {
        return getService().reqControlDevice(getLanguageCode(), pushToken, accessToken, id, deviceControlBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Has the same shape as controlDevice but sends an update body and emits DeviceUpdateResponse.
     */
    fun updateDevice(pushToken: String, accessToken: String, id: String,  deviceUpdateBodyModel: DeviceUpdateBodyModel)
            : Observable<DeviceUpdateResponse> {
        return getService().reqUpdateDevice(getLanguageCode(), pushToken, accessToken, id, deviceUpdateBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Sends only the body as JSON, with no language code and no tokens, so it can be called
     * without a signed-in session.
     */
    fun createDebugLog(debugBodyModel: DebugBodyModel)
            : Observable<UserResultModel> {
        return getService().reqCreateDebugLog(debugBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * No id is passed, so everything about the new device, including where it belongs, must be in
     * the body model.
     */
    fun createDevice(pushToken: String, accessToken: String,  deviceCreateBodyModel: DeviceCreateBodyModel)
            : Observable<DeviceCreateResponse> {
        return getService().reqCreateDevice(getLanguageCode(), pushToken, accessToken, deviceCreateBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Takes the property id and reservId with no body, so any new times are not supplied from
     * here.
     */
    fun adjustCheckInAndOutTime(
        pushToken: String,
        accessToken: String,
        id: String, reservId: String
    ): Observable<PropertyResultModel> {
        return getService().reqAdjustCheckInAndOutTime(
            getLanguageCode(),
            pushToken, accessToken,
            id, reservId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * userAgent, cookie, clientId, locale and currency are passed through unchanged before the
     * body. Because of this, locale and the app's language code can both go out and can differ.
     */
    fun airbnbAuthorizeEmailUrl(userAgent: String, cookie: String, clientId: String,
                                locale: String, currency: String, airBnbAuthorizeBodyModel: AirbnbAuthorizeBodyModel)
            : Observable<AirbnbAuthorizeEmailModel> {
        return getService().reqAirbnbAuthorizeEmailUrl(getLanguageCode(), userAgent, cookie, clientId,locale, currency,
            airBnbAuthorizeBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This step and the login step below share the airlockId, format, clientId, locale and
     * currency arguments. They differ only in their body model type, and both emit
     * AirbnbAuthorizeModel.
     */
    fun airbnbAuthorizeEmailAirlockUrl(airlockId: String, format: String, clientId: String,
                                locale: String, currency: String, airbnbAuthorizeEmailBodyModel: AirbnbAuthorizeEmailBodyModel)
            : Observable<AirbnbAuthorizeModel> {
        return getService().reqAirbnbAuthorizeEmailAirLockUrl(getLanguageCode(),
            airlockId, format, clientId,locale, currency, airbnbAuthorizeEmailBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the login body model for the same airlock, and the call is otherwise identical to
     * airbnbAuthorizeEmailAirlockUrl.
     */
    fun airbnbAuthorizeEmailLoginAirlockUrl(airlockId: String, format: String, clientId: String,
                                       locale: String, currency: String, airbnbAuthorizeEmailLoginBodyModel: AirbnbAuthorizeEmailLoginBodyModel)
            : Observable<AirbnbAuthorizeModel> {
        return getService().reqAirbnbAuthorizeEmailLoginAirLockUrl(getLanguageCode(),
            airlockId, format, clientId,locale, currency, airbnbAuthorizeEmailLoginBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * A guest's dashboard is keyed by both the user id and reservId, so one user with several
     * reservations gets one dashboard per reservation.
     */
    fun getGuestDashboard(pushToken: String, accessToken: String, userId: String, reservId: String)
            : Observable<GuestDashboardResponse> {
        return getService().reqGetGuestDashboard(getLanguageCode(), pushToken, accessToken, userId, reservId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches the guest's reservations by userId alone, which can supply the reservId that the
     * other guest calls need.
     */
    fun getGuestReservation(pushToken: String, accessToken: String, userId: String)
            : Observable<GuestReservationResponse> {
        return getService().reqGetGuestReservation(getLanguageCode(), pushToken, accessToken, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * This works like secureModeProperty but is addressed by the signed-in guest and reservId and
     * uses the guest body model.
     */
    fun guestSecureMode(pushToken: String, accessToken: String, reservId: String, userGuestSecureModeBodyModel: UserGuestSecureModeBodyModel)
            : Observable<PropertyResultModel> {
        // The user id comes from CacheStore.currentUser rather than a parameter. The !! throws a
        // NullPointerException right away, before any Observable exists, when no user is cached,
        // so this must be called only after currentUser is set.
        return getService().reqGuestSecureMode(getLanguageCode(), pushToken, accessToken, CacheStore.currentUser!!.id, reservId, userGuestSecureModeBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun guestDeleteAlertHistory(pushToken: String, accessToken: String, reservId: String, userGuestDeleteAlertHistoryBodyModel: UserGuestDeleteAlertHistoryBodyModel)
            : Observable<PropertyResultModel> {
        // Has the same precondition on CacheStore.currentUser as guestSecureMode. The items to
        // delete come from the guest body model.
        return getService().reqGuestDeleteAlertHistory(getLanguageCode(), pushToken, accessToken, CacheStore.currentUser!!.id, reservId, userGuestDeleteAlertHistoryBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches the whole dashboard of one property by its id.
     */
    fun getPropertyDashboard(pushToken: String, accessToken: String, propertyId: String)
            : Observable<PropertyDashboardResponse> {
        return getService().reqGetPropertyDashboard(getLanguageCode(), pushToken, accessToken, propertyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches the alert history of one property by its id, with no paging arguments.
     */
    fun getAlertHistory(pushToken: String, accessToken: String, propertyId: String)
            : Observable<PropertyAlertHistoryResponse> {
        return getService().reqGetAlertHistory(getLanguageCode(), pushToken, accessToken, propertyId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Despite its name, seq is the whole DeleteAlertHistoryBody, and it is sent as JSON.
     */
    fun deleteAlertHistory(pushToken: String, accessToken: String, propertyId: String,  seq: DeleteAlertHistoryBody)
            : Observable<PropertyResultModel> {
        return getService().reqDeleteAlertHistory(getLanguageCode(), pushToken, accessToken, propertyId, seq.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Both the property and the reservation are named, and the message content comes from the body
     * model.
     */
    fun sendMessageGuestAirbnb(
        pushToken: String,
        accessToken: String,
        propertyId: String, reservId: String, propertySendMessageGuestAirbnbBodyModel: PropertySendMessageGuestAirbnbBodyModel
    )
            : Observable<PropertyResultModel> {
        return getService().reqSendMessageGuestAirbnb(
            getLanguageCode(),
            pushToken, accessToken, propertyId, reservId, propertySendMessageGuestAirbnbBodyModel.toJsonObject()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Devices are listed by userId, not by property or hub.
     */
    fun getDevice(pushToken: String, accessToken: String, userId: String):
            Observable<DeviceGetResponse> {

        return getService().reqGetDevice(getLanguageCode(), pushToken, accessToken, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads the code from the AppUtils singleton on each call with no caching, so after a language
     * change the next request uses the new code.
     */
    fun getLanguageCode(): String {
        val languageCode = AppUtils.getInstance().languageCode
        val message = "languageCode : $languageCode"
        return languageCode
    }

    /**
     * Other codes pass through unchanged, so "en" stays "en". The weather call sends no tokens,
     * and its language value goes last rather than first. getLanguageCode is read twice, so both
     * reads see the same code unless it changes in between.
     */
    fun getWeatherInfo(lat: String, lon: String, appid: String): Observable<WeatherInfoModel> {
        // Korean is requested as "kr" for the weather lookup
        val lang = if (getLanguageCode() == "ko") "kr" else getLanguageCode()
        return getService().reqGetWeatherInfo(lat, lon, appid, lang)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Fetches the signed-in user by tokens alone, with no id.
     */
    fun getUser(pushToken: String, accessToken: String): Observable<UserGetResponse> {
        return getService().reqGetUser(getLanguageCode(),
            pushToken, accessToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * Creates a guest from the body model using the caller's tokens, and emits
     * GuestCreateResponse.
     */
    fun createGuest(pushToken: String, accessToken: String, userGuestBodyModel: UserGuestBodyModel):
            Observable<GuestCreateResponse> {
        return getService().reqCreateGuest(getLanguageCode(), pushToken, accessToken, userGuestBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Creates a user with the body as JSON, sending the tokens alongside it.
     */
    fun createUser(
        pushToken: String,
        accessToken: String,
        userCreateBodyModel: UserCreateBodyModel
    ): Observable<UserCreateResponse> {
        return getService().reqCreateUser(getLanguageCode(),
            pushToken, accessToken, userCreateBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Emits Response<Void>, so only the status and headers are available and no body is parsed.
     * The language code is the only argument.
     */
    fun getAirbnbUrl()
            : Observable<Response<Void>> {
        return getService().reqAirbnbUrl(getLanguageCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * id names the user to change, while the tokens only authenticate the request.
     */
    fun updateUser(
        pushToken: String,
        accessToken: String,
        id: String,
        userUpdateBodyModel: UserUpdateBodyModel
    ): Observable<UserUpdateResponse> {
        return getService().reqUpdateUser(getLanguageCode(), pushToken, accessToken, id, userUpdateBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }


    /**
     * Hubs are looked up by propId, which ties each hub query to a property.
     */
    fun getZHub(pushToken: String, accessToken: String, propId: String)
            : Observable<ZHubGetResponse> {
        return getService().reqGetZHub(getLanguageCode(), pushToken, accessToken, propId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }


    /**
     * account is forwarded unchanged as a plain string.
     */
    fun verifyAirbnbAccount(pushToken: String, accessToken: String, account: String)
            : Observable<PropertyResultModel> {
        return getService().reqVerifyAirBnBAccount(
            getLanguageCode(),
            pushToken,
            accessToken,
            account
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * aToken is sent in addition to the app's own accessToken, so the two tokens must not be
     * swapped.
     */
    fun getAirbnbList(pushToken: String, accessToken: String, aToken: String)
            : Observable<PropertyAirbnbGetListResponse> {
        return getService().reqAirbnbGetList(getLanguageCode(), pushToken, accessToken, aToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())


    }

    /**
     * Which listings to synchronise is described only in the body model.
     */
    fun airbnbSynchronizeListing(
        pushToken: String,
        accessToken: String,
        airbnbSynchronizeListingBodyModel: AirbnbSynchronizeListingBodyModel
    )
            : Observable<PropertySynchronizeListResponse> {
        return getService().reqAirbnbSynchronizeListing(
            getLanguageCode(), pushToken, accessToken, airbnbSynchronizeListingBodyModel.toJsonObject()
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }



    /**
     * Has the same id and token arguments as logout but goes to the delete request. Neither method
     * touches CacheStore, so any local clean-up is left to the caller.
     */
    fun deleteUser(pushToken: String, accessToken: String, id: String): Observable<UserResultModel> {
        return getService().reqDeleteUser(getLanguageCode(), pushToken, accessToken, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends a logout for id; the local session state is not changed here.
     */
    fun logout(pushToken: String, accessToken: String, id: String):
            Observable<UserResultModel> {
        return getService().reqLogout(getLanguageCode(), pushToken, accessToken, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Creates a hub entirely from the body model, and emits ZHubCreateResponse.
     */
    fun createZHub(
        pushToken: String,
        accessToken: String,
        zHubCreateBodyModel: ZHubCreateBodyModel
    ): Observable<ZHubCreateResponse> {
        return getService().reqCreateZHub(getLanguageCode(), pushToken, accessToken, zHubCreateBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Deletes a hub by id, and the result type is ZHubResultModel.
     */
    fun deleteZHub(pushToken: String, accessToken: String, id: String): Observable<ZHubResultModel> {
        return getService().reqDeleteZHub(getLanguageCode(), pushToken, accessToken, id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * id names the hub, and the new values come from the body as JSON.
     */
    fun updateZHub(
        pushToken: String,
        accessToken: String,
        id: String,
        zhubUpdateBodyModel: ZhubUpdateBodyModel
    ): Observable<ZHubUpdateResponse> {
        return getService().reqUpdateZHub(getLanguageCode(), pushToken, accessToken, id, zhubUpdateBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * id is the hub that the new devices are attached to, and the devices themselves are listed in
     * the body model.
     */
    fun createDevicesBelongingToZHub(
        pushToken: String,
        accessToken: String, id: String,
        zHubCreateDeviceToZHubBodyModel: ZHubCreateDeviceToZHubBodyModel
    ): Observable<ZHubCreateDeviceBelongToResponse> {
        return getService().reqCreateDevicesBelongingToZHub(
            getLanguageCode(),
            pushToken, accessToken, id, zHubCreateDeviceToZHubBodyModel.toJsonObject()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Emits ZHubResultModel, while forgetDeviceFromZHub below takes the same arguments but emits
     * DeviceResultModel.
     */
    fun deleteDeviceFromZHub(
        pushToken: String,
        accessToken: String, id: String
    ): Observable<ZHubResultModel> {
        return getService().reqDeleteDeviceFromToZHub(
            getLanguageCode(),
            pushToken, accessToken, id
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Goes to a separate request from deleteDeviceFromZHub even though the arguments are
     * identical, so choosing between them changes which server action runs.
     */
    fun forgetDeviceFromZHub(
        pushToken: String,
        accessToken: String, id: String
    ): Observable<DeviceResultModel> {
        return getService().reqForgotDeviceFromZHub(
            getLanguageCode(),
            pushToken, accessToken, id
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * id is forwarded as the single key for the reservation lookup.
     */
    fun getAirbnbReservation(
        pushToken: String,
        accessToken: String, id: String
    ): Observable<PropertyGetReservationResponse> {
        return getService().reqAirbnbGetReservation(
            getLanguageCode(),
            pushToken, accessToken, id
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Has no id argument, so the reservation to update is named inside the body model.
     */
    fun airbnbUpdateReservation(
        pushToken: String, accessToken: String,
        propertyUpdateReservationBodyModel: PropertyUpdateReservationBodyModel
    )
            : Observable<PropertyResultModel> {
        return getService().reqAirbnbUpdateReservation(
            getLanguageCode(),
            pushToken, accessToken, propertyUpdateReservationBodyModel.toJsonObject()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * dev_cat, offset and limit are forwarded as strings in that order, after the property id.
     */
    fun getSensorHistory(
        pushToken: String, accessToken: String, propertyId: String,
        dev_cat: String,
        offset: String,
        limit: String
    )
            : Observable<GetSensorHistoryResponse> {
        return getService().reqGetSensorHistory(
            getLanguageCode(),
            pushToken, accessToken, propertyId,
            dev_cat,
            offset,
            limit
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * id names the property, and the changed fields come from the body model.
     */
    fun updateProperty(
        pushToken: String, accessToken: String, id: String,
        propertyUpdateBodyModel: PropertyUpdateBodyModel
    ): Observable<PropertyUpdateResponse> {
        return getService().reqUpdateProperty(
            getLanguageCode(),
            pushToken, accessToken, id, propertyUpdateBodyModel.toJsonObject()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The new property comes entirely from the body; emits PropertyCreateResponse.
     */
    fun createProperty(pushToken: String, accessToken: String, propertyCreateBodyModel: PropertyCreateBodyModel):Observable<PropertyCreateResponse>{
        return getService().reqCreateProperty(
            getLanguageCode(),
            pushToken, accessToken, propertyCreateBodyModel.toJsonObject()
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Shares its body type with updateLocalInfo but goes to the property-info update request.
     */
    fun updatePropertyInfo(pushToken: String, accessToken: String, id: String, propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel)
            :Observable<PropertyUpdateInfoResponse> {
        return getService().reqUpdatePropertyInfo(getLanguageCode(), pushToken, accessToken, id, propertyUpdateInfoBodyModel.toJsonObject() )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    }

    /**
     * Sends the property id together with the info body model.
     */
    fun createPropertyInfo(pushToken: String, accessToken: String, propertyId:String , propertyCreateInfoBodyModel: PropertyCreateInfoBodyModel):Observable<PropertyCreateInfoResponse>{
        return getService().reqCreatePropertyInfo(getLanguageCode(), pushToken, accessToken, propertyId, propertyCreateInfoBodyModel.toJsonObject() )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Makes the same request with the same argument order as createPropertyInfo, and only the
     * parameter name differs.
     */
    fun createPropertyInfoById(
        pushToken: String,
        accessToken: String,
        id: String, propertyCreateInfoBodyModel: PropertyCreateInfoBodyModel
    ):Observable<PropertyCreateInfoResponse>{
        return getService().reqCreatePropertyInfo(getLanguageCode(), pushToken, accessToken, id, propertyCreateInfoBodyModel.toJsonObject() )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Even the delete sends a body model, which states what to remove from the property's info.
     */
    fun deletePropertyInfo(
        pushToken: String,
        accessToken: String,
        id: String, deletePropertyInfoBodyModel: PropertyDeleteInfoBodyModel
    ): Observable<PropertyResultModel>{
        return getService().reqDeletePropertyInfo(getLanguageCode(), pushToken, accessToken, id, deletePropertyInfoBodyModel.toJsonObject())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Looks a property up by its own id, and emits the same PropertyGetResponse type as
     * getPropertyUser.
     */
    fun getProperty(pushToken: String, accessToken: String, propertyId: String):Observable<PropertyGetResponse>{
        return getService().reqGetPropertyProp(getLanguageCode(), pushToken, accessToken, propertyId )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Uses the same response type as getProperty but is keyed by userId, for the properties tied
     * to a user.
     */
    fun getPropertyUser(pushToken: String, accessToken: String, userId: String):Observable<PropertyGetResponse>{
        return getService().reqGetPropertyUser(getLanguageCode(), pushToken, accessToken, userId )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends two language values: the app code from getLanguageCode() and the lang parameter. lang
     * is forwarded after id, so the info can be asked for in a language other than the app's.
     */
    fun getPropertyInfo(pushToken: String, accessToken: String, id: String, lang: String):Observable<PropertyGetInfoResponse>{
        return getService().reqGetPropertyInfo(getLanguageCode(), pushToken, accessToken, id, lang )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Asks whether a package exists for the given userId.
     */
    fun getPropertyHasPackage(pushToken: String, accessToken: String, userId: String):Observable<PropertyGetHasPackageResponse>{
        return getService().reqGetPropertyHasPackage(getLanguageCode(), pushToken, accessToken, userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Deletes a property by id with no body; emits PropertyResultModel.
     */
    fun deleteProperty(
        pushToken: String, accessToken: String,
        id: String
    ): Observable<PropertyResultModel> {
        return getService().reqDeleteProperty(
            getLanguageCode(),
            pushToken, accessToken,
            id
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * siteName picks which booking site's record to return for the property id.
     */
    fun getPropertyBookingSite(pushToken: String, accessToken: String, id: String, siteName: String)
            : Observable<PropertyGetBookingSiteResponse> {
        return getService().reqGetPropertyBookingSite(
            getLanguageCode(),
            pushToken, accessToken, id, siteName
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The site details come from the body model; emits PropertyCreateBookingSiteResponse.
     */
    fun createPropertyBookingSite(pushToken: String, accessToken: String, id: String, propertyCreateBookingSiteBodyModel: PropertyCreateBookingSiteBodyModel)
            :Observable<PropertyCreateBookingSiteResponse>{
        return getService().reqCreatePropertyBookingSite(getLanguageCode(), pushToken, accessToken, id, propertyCreateBookingSiteBodyModel.toJsonObject() )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Has the same shape as createPropertyBookingSite but sends an update body.
     */
    fun updatePropertyBookingSite(pushToken: String, accessToken: String, id: String, propertyUpdateBookingSiteBodyModel: PropertyUpdateBookingSiteBodyModel)
            :Observable<PropertyUpdateBookingSiteResponse>{
        return getService().reqUpdatePropertyBookingSite(getLanguageCode(), pushToken, accessToken, id, propertyUpdateBookingSiteBodyModel.toJsonObject() )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The site to remove is named in the body model rather than by siteName, unlike
     * getPropertyBookingSite.
     */
    fun deletePropertyBookingSite(pushToken: String, accessToken: String,
                                  id: String, propertyDeleteBookingSiteBodyModel: PropertyDeleteBookingSiteBodyModel)
            :Observable<PropertyResultModel>{
        return getService().reqDeletePropertyBookingSite(getLanguageCode(), pushToken, accessToken, id, propertyDeleteBookingSiteBodyModel.toJsonObject() )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }



}
