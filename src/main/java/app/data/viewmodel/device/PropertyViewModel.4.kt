package app.data.viewmodel.device

import android.annotation.SuppressLint

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.database.PremoApiController
import app.data.type.ApiAction
import app.data.type.TargetType
import app.data.viewmodel.PushApiService

import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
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
import com.evsato.premo.sdk.api.model.property.response.cleaning.CleaningTypeResponse
import com.evsato.premo.sdk.api.model.property.response.info.PropertyCreateInfoResponse
import com.evsato.premo.sdk.api.model.property.response.info.PropertyGetInfoResponse
import com.evsato.premo.sdk.api.model.property.response.info.PropertyUpdateInfoResponse
import com.evsato.premo.sdk.api.model.property.response.listing.PropertyAirbnbGetListResponse
import com.evsato.premo.sdk.api.model.property.response.listing.PropertySynchronizeListResponse
import com.evsato.premo.sdk.api.model.property.response.local.PropertyCreateLocalInfoResponse
import com.evsato.premo.sdk.api.model.property.response.local.PropertyGetLocalInfoResponse
import com.evsato.premo.sdk.api.model.property.response.local.PropertySetLocalInfoResponse
import com.evsato.premo.sdk.api.model.property.response.local.PropertyUpdateLocalInfoResponse
import com.evsato.premo.sdk.api.model.property.response.packages.PropertyGetHasPackageResponse
import com.evsato.premo.sdk.api.model.property.response.reservation.PropertyGetReservationResponse
import com.evsato.premo.sdk.api.model.property.response.sensorhistory.GetSensorHistoryResponse

import i.i0

/**
 * No call here keeps the Disposable that subscribe returns, and this lint suppression allows that.
 * A started request therefore cannot be cancelled from this object, and its callbacks still post
 * after the screen that asked for it is gone.
 */
@SuppressLint("CheckResult")
object PropertyViewModel : ViewModel() {

    val name = "PropertyViewModel"

    val createPropertyResult: MutableLiveData<PropertyCreateResponse> = MutableLiveData()

    val propertyGetResult: MutableLiveData<PropertyGetResponse> = MutableLiveData()

    val updatePropertyResult: MutableLiveData<PropertyUpdateResponse> = MutableLiveData()

    /**
     * Several fields share the PropertyResultModel type, so posting to the wrong one still
     * compiles. Each comment below names the only method in this object that writes the field.
     */
    val deletePropertyResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * This is written by fetchPropertyUserRemote.
     */
    val propertyListResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val createInfoResult: MutableLiveData<PropertyCreateInfoResponse> = MutableLiveData()

    val propertyInfoResult: MutableLiveData<PropertyGetInfoResponse> = MutableLiveData()

    val updateInfoResult: MutableLiveData<PropertyUpdateInfoResponse> = MutableLiveData()

    /**
     * This is written by deletePropertyInfoRemote.
     */
    val propertyLocalResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val createBookingSiteResult: MutableLiveData<PropertyCreateBookingSiteResponse> = MutableLiveData()

    val bookingSiteResult: MutableLiveData<PropertyGetBookingSiteResponse> = MutableLiveData()

    val updateBookingSiteResult: MutableLiveData<PropertyUpdateBookingSiteResponse> = MutableLiveData()

    val deleteBookingSiteResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * This is written by fetchAirbnbAccounts and holds the whole Response, whose body is always
     * null.
     */
    val voidResponse: MutableLiveData<retrofit2.Response<Void>> = MutableLiveData()

    val airbnbAuthorizeResult: MutableLiveData<AirbnbAuthorizeModel> = MutableLiveData()

    val airbnbV1EmailResult: MutableLiveData<AirbnbV1AuthorizeEmailModel> = MutableLiveData()

    val airbnbEmailResult: MutableLiveData<AirbnbAuthorizeEmailModel> = MutableLiveData()

    val airbnbAuthorizeLoginResult: MutableLiveData<AirbnbAuthorizeModel> = MutableLiveData()

    val airbnbListResult: MutableLiveData<PropertyAirbnbGetListResponse> = MutableLiveData()

    /**
     * This is written by verifyAirbnbAccountRemote.
     */
    val airbnbAuthorizeSyncResult: MutableLiveData<AirbnbAuthorizeModel> = MutableLiveData()

    val synchronizeListResult: MutableLiveData<PropertySynchronizeListResponse> = MutableLiveData()

    /**
     * This is written by updateAirbnbReservationRemote.
     */
    val syncResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val reservationResult: MutableLiveData<PropertyGetReservationResponse> = MutableLiveData()

    val alertHistoryResult: MutableLiveData<PropertyAlertHistoryResponse> = MutableLiveData()

    /**
     * This is written by deleteAlertHistoryRemote.
     */
    val cleaningResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val dashboardResult: MutableLiveData<PropertyDashboardResponse> = MutableLiveData()

    /**
     * This is written by fetchReservationRemote.
     */
    val packageResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val createLocalInfoResult: MutableLiveData<PropertyCreateLocalInfoResponse> = MutableLiveData()

    val setLocalInfoResult: MutableLiveData<PropertySetLocalInfoResponse> = MutableLiveData()

    val localInfoFetchResult: MutableLiveData<PropertyGetLocalInfoResponse> = MutableLiveData()

    val updateLocalInfoResult: MutableLiveData<PropertyUpdateLocalInfoResponse> = MutableLiveData()

    /**
     * This is written by fetchPropertyById.
     */
    val localInfoResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val cleaningTypeResult: MutableLiveData<CleaningTypeResponse> = MutableLiveData()

    val cleaningHistoryResult: MutableLiveData<CleaningHistoryResponse> = MutableLiveData()

    /**
     * This holds a raw retrofit Response, so a reply is posted whatever its status code. Observers
     * tell success from an error reply with isSuccessful.
     */
    val cleaningRequestResponse: MutableLiveData<retrofit2.Response<i0>> = MutableLiveData()

    val cleaningCancelResult: MutableLiveData<CleaningCancelResponse> = MutableLiveData()

    /**
     * This is written by postCheckOutRemote. The payment link text goes to stringResult.
     */
    val paymentLinkResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val hasPackageResult: MutableLiveData<PropertyGetHasPackageResponse> = MutableLiveData()

    /**
     * This is written by payOneClickRemote.
     */
    val oneClickResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val productListResult: MutableLiveData<ProductListResponse> = MutableLiveData()

    val oneClickPaymentResult: MutableLiveData<GetOneClickPaymentResponse> = MutableLiveData()

    /**
     * This is written by secureModePropertyRemote.
     */
    val alertResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * This is written by requestPaymentLinkRemote.
     */
    val stringResult: MutableLiveData<String> = MutableLiveData()

    val sensorHistoryResult: MutableLiveData<GetSensorHistoryResponse> = MutableLiveData()

    /**
     * This is written by postRefundRemote.
     */
    val orderResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val orderHistoryResult: MutableLiveData<OrderHistoryResponse> = MutableLiveData()

    /**
     * This is written by sendMessageGuestAirbnbRemote.
     */
    val userResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val responseFailedResult: MutableLiveData<ResponseFailedModel> = MutableLiveData()

    /**
     * This has no Remote suffix but takes tokens and calls the controller directly. Its
     * dispatching form is deleteAlertHistory.
     */
    fun deleteAlertHistoryRemote(pushToken: String, accessToken: String, propId: String, seq: DeleteAlertHistoryBody) {
        // The outcome goes to cleaningResult, so observers of cleaningResult also receive
        // alert-history deletions.
        PremoApiController.getInstance().deleteAlertHistory(
            pushToken,
            accessToken,
            propId,
            seq
        ).subscribe(
            { cleaningResult.postValue(it) },
            { it.printStackTrace() })

    }

    /**
     * This has no Remote suffix but takes tokens and calls the controller directly. Its
     * dispatching form is updatePropertyRecord.
     */
    fun updateProperty(pushToken: String, accessToken: String, id: String, propertyUpdateBodyModel: PropertyUpdateBodyModel) {
        PremoApiController.getInstance().updateProperty(
            pushToken,
            accessToken,
            id, propertyUpdateBodyModel
        ).subscribe(
            { updatePropertyResult.postValue(it) },
            { it.printStackTrace() })

    }

    /**
     * This dispatches DELETE_LOCAL_INFO. The direct call with tokens taking the same propertyId is
     * fetchPropertyById.
     */
    fun deleteLocalInfo(propertyId: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.DELETE_LOCAL_INFO,
            propertyId
        )
    }

    fun requestBookingSiteUpdate(id: String, propertyUpdateBookingSiteBodyModel: PropertyUpdateBookingSiteBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.UPDATE_PROPERTY_BOOKING_SITE,
            id,
            propertyUpdateBookingSiteBodyModel
        )
    }

    /**
     * This sends the controller's deleteLocalInfo request for propertyId and posts the
     * PropertyResultModel it returns to localInfoResult. No property is read here.
     */
    fun fetchPropertyById(pushToken: String, accessToken: String, propertyId: String) {
        PremoApiController.getInstance().deleteLocalInfo(
            pushToken,
            accessToken,
            propertyId
        ).subscribe(
            { localInfoResult.postValue(it) },
            { it.printStackTrace() })
    }

    fun updateBookingSiteRemote(pushToken: String, accessToken: String, id: String, propertyUpdateBookingSiteBodyModel: PropertyUpdateBookingSiteBodyModel) {
        PremoApiController.getInstance().updatePropertyBookingSite(
            pushToken,
            accessToken,
            id, propertyUpdateBookingSiteBodyModel
        ).subscribe(
            { updateBookingSiteResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun deleteProperty(id: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.DELETE_PROPERTY,
            id
        )
    }

    fun updatePropertyInfo(id: String, propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.UPDATE_PROPERTY_INFO,
            id,
            propertyUpdateInfoBodyModel
        )
    }

    fun deletePropertyRemote(pushToken: String, accessToken: String, id: String) {
        PremoApiController.getInstance().deleteProperty(
            pushToken,
            accessToken,
            id
        ).subscribe(
            { deletePropertyResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun updatePropertyInfoRemote(pushToken: String, accessToken: String, id: String, propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel) {
        PremoApiController.getInstance().updatePropertyInfo(
            pushToken,
            accessToken,
            id, propertyUpdateInfoBodyModel
        ).subscribe(
            { updateInfoResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun deleteBookingSite(id: String, propertyDeleteBookingSiteBodyModel: PropertyDeleteBookingSiteBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.DELETE_PROPERTY_BOOKING_SITE,
            id,
            propertyDeleteBookingSiteBodyModel
        )
    }

    fun verifyAirbnbAccount(account: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.VERIFY_AIRBNB_ACCOUNT,
            account
        )
    }

    fun deleteBookingSiteRemote(pushToken: String, accessToken: String, id: String, propertyDeleteBookingSiteBodyModel: PropertyDeleteBookingSiteBodyModel) {
        PremoApiController.getInstance().deleteBookingSite(
            pushToken,
            accessToken,
            id,
            propertyDeleteBookingSiteBodyModel
        ).subscribe(
            { deleteBookingSiteResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    /**
     * The result goes to airbnbAuthorizeSyncResult, not airbnbAuthorizeResult.
     */
    fun verifyAirbnbAccountRemote(pushToken: String, accessToken: String, account: String) {
        PremoApiController.getInstance().verifyAirbnbAccount(
            pushToken,
            accessToken,
            account
        ).subscribe(
            { airbnbAuthorizeSyncResult.postValue(it) },
            { it.printStackTrace() }
        )

    }

    fun deletePropertyInfo(id: String, deletePropertyInfoBodyModel: PropertyDeleteInfoBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.DELETE_PROPERTY_INFO,
            id,
            deletePropertyInfoBodyModel
        )
    }

    /**
     * The deletion outcome goes to propertyLocalResult, not to a delete-named field.
     */
    fun deletePropertyInfoRemote(pushToken: String, accessToken: String, id: String, deletePropertyInfoBodyModel: PropertyDeleteInfoBodyModel) {
        PremoApiController.getInstance().deletePropertyInfo(
            pushToken,
            accessToken,
            id, deletePropertyInfoBodyModel
        ).subscribe(
            { propertyLocalResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    /**
     * The direct call with tokens taking the same propertyId is fetchCleaningTypes.
     */
    fun fetchAlertHistory(propertyId: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_ALERT_HISTORY,
            propertyId
        )
    }

    /**
     * This calls getAlertHistory for propertyId and posts a PropertyAlertHistoryResponse to
     * alertHistoryResult. Its argument matches fetchAlertHistory, which dispatches
     * GET_ALERT_HISTORY.
     */
    fun fetchCleaningTypes(pushToken: String, accessToken: String, propertyId: String) {
        PremoApiController.getInstance().getAlertHistory(pushToken, accessToken, propertyId)
            .subscribe(
                { alertHistoryResult.postValue(it) }, { it.printStackTrace() }

            )
    }

    /**
     * This uses requestApi rather than dispatchApiCall, as fetchOrderHistory does. offset, limit
     * and test are strings passed on unparsed, so a non-numeric value is only rejected, if at all,
     * past this point.
     */
    fun fetchCleaningServiceHistory(propertyId: String, status: String, offset: String, limit: String, test: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_CLEANING_SERVICE_HISTORY,
            propertyId,
            status,
            offset,
            limit,
            test
        )
    }

    fun fetchCleaningServiceHistoryRemote(pushToken: String, accessToken: String, propertyId: String, status: String, offset: String, limit: String, test: String) {
        PremoApiController.getInstance().getCleaningServiceHistory(
            pushToken,
            accessToken,
            propertyId,
            status,
            offset,
            limit,
            test
        ).subscribe(
            { cleaningHistoryResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun fetchLocalInfo(propertyId: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_LOCAL_INFO,
            propertyId
        )
    }

    fun fetchLocalInfoRemote(pushToken: String, accessToken: String, propertyId: String) {
        PremoApiController.getInstance().getLocalInfo(pushToken, accessToken, propertyId)
            .subscribe(
                { localInfoFetchResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * This is the only dispatch here that carries no argument besides the action.
     */
    fun fetchOneClickPayment() {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_ONE_CLICK_PAYMENT
        )
    }

    /**
     * This calls getOneClickPayment with only the two tokens and posts to oneClickPaymentResult.
     * Its dispatching form is fetchOneClickPayment. Order history is fetched by
     * fetchOrderHistoryRemote.
     */
    fun fetchUserOrdersRemote(pushToken: String, accessToken: String) {
        PremoApiController.getInstance().getOneClickPayment(pushToken, accessToken)
            .subscribe(
                { oneClickPaymentResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * category and propid may be null and are passed on as null, in this position. Arguments are
     * positional, so reordering them changes which value each slot carries.
     */
    fun fetchOrderHistory(userid: String, category: String?, propid: String?, offset: String, limit: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_ORDER_HISTORY,
            userid,
            category,
            propid,
            offset,
            limit
        )
    }

    /**
     * A null category or propid is passed to getOrderHistory as is. offset and limit stay strings.
     */
    fun fetchOrderHistoryRemote(pushToken: String, accessToken: String, userid: String, category: String?, propid: String?, offset: String, limit: String) {
        PremoApiController.getInstance().getOrderHistory(
            pushToken,
            accessToken,
            userid,
            category,
            propid,
            offset,
            limit
        ).subscribe(
            { orderHistoryResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    /**
     * qty and prod are strings and are not checked here.
     */
    fun requestPaymentLink(userid: String, prod: String, qty: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_PAYMENT_LINK,
            userid,
            prod,
            qty
        )
    }

    /**
     * The result is a String and goes to stringResult, not to paymentLinkResult.
     */
    fun requestPaymentLinkRemote(pushToken: String, accessToken: String, userid: String, prod: String, qty: String) {
        PremoApiController.getInstance().getPaymentLink(pushToken, accessToken, userid, prod, qty)
            .subscribe(
                { stringResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    fun fetchProductList(category: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_PRODUCT_LIST,
            category
        )
    }

    fun fetchProductListRemote(pushToken: String, accessToken: String, category: String) {
        PremoApiController.getInstance().getProductList(pushToken, accessToken, category).subscribe(
            { productListResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun fetchPropertyBookingSite(id: String, siteName: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_BOOKING_SITE,
            id,
            siteName
        )
    }

    fun fetchPropertyBookingSiteRemote(pushToken: String, accessToken: String, id: String, siteName: String) {
        PremoApiController.getInstance().getPropertyBookingSite(pushToken, accessToken, id, siteName)
            .subscribe(
                { bookingSiteResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    fun fetchPropertyDashboard(propertyId: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_DASHBOARD,
            propertyId
        )
    }

    fun fetchPropertyDashboardRemote(pushToken: String, accessToken: String, propId: String) {
        PremoApiController.getInstance().getPropertyDashboard(pushToken, accessToken, propId)
            .subscribe(
                { dashboardResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * This dispatches the action named GET_PROPERTY_INTO with id and lang.
     */
    fun fetchPropertyInfo(id: String, lang: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_INTO,
            id,
            lang
        )
    }

    /**
     * This dispatches the adjustment. The direct call, fetchReservationRemote, posts its outcome
     * to packageResult.
     */
    fun adjustCheckInAndOutTime(propertyId: String, reservId: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.ADJUST_CHECK_IN_AND_OUT_TIME,
            propertyId,
            reservId
        )
    }

    fun fetchPropertyInfoRemote(pushToken: String, accessToken: String, id: String, lang: String) {
        PremoApiController.getInstance().getPropertyInfo(pushToken, accessToken, id, lang)
            .subscribe(
                { propertyInfoResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * This sends adjustCheckInAndOutTime for the property and reservation and posts the outcome to
     * packageResult. Observers of packageResult therefore see check-in and check-out adjustments.
     */
    fun fetchReservationRemote(pushToken: String, accessToken: String, propertyId: String, reservId: String) {
        PremoApiController.getInstance().adjustCheckInAndOutTime(pushToken, accessToken, propertyId, reservId)
                .subscribe(
                    { packageResult.postValue(it) },
                    { it.printStackTrace() }
                )
    }

    fun fetchPropertyProp(propId: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_PROP,
            propId
        )
    }

    /**
     * This has no dispatching form and no tokens. The airlock fields are passed straight to
     * airbnbAuthorizeEmailAirlockUrl.
     */
    fun authorizeAirbnbEmail(airlockId: String, format: String, clientId: String, locale: String, currency: String, airbnbAuthorizeEmailBodyModel: AirbnbAuthorizeEmailBodyModel) {
        PremoApiController.getInstance().airbnbAuthorizeEmailAirlockUrl(
            airlockId,
            format,
            clientId,
            locale,
            currency,
            airbnbAuthorizeEmailBodyModel
        ).subscribe(
            { airbnbEmailResult.postValue(it) },
            { it.printStackTrace() }
        )

    }

    fun fetchPropertyPropRemote(pushToken: String, accessToken: String, propId: String) {
        PremoApiController.getInstance().getProperty(pushToken, accessToken, propId)
            .subscribe(
                { propertyGetResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * This works like authorizeAirbnbEmail but posts to airbnbAuthorizeLoginResult, so the two
     * flows can be observed separately.
     */
    fun authorizeAirbnbEmailLogin(airlockId: String, format: String, clientId: String, locale: String, currency: String, airbnbAuthorizeEmailLoginBodyModel: AirbnbAuthorizeEmailLoginBodyModel) {
        PremoApiController.getInstance().airbnbAuthorizeEmailLoginAirlockUrl(
            airlockId,
            format,
            clientId,
            locale,
            currency,
            airbnbAuthorizeEmailLoginBodyModel
        ).subscribe(
            { airbnbAuthorizeLoginResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun fetchPropertyUser(userId: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_USER,
            userId
        )
    }

    /**
     * userAgent and cookie are sent instead of the push and access tokens. The request goes to
     * airbnbAuthorizeEmailUrl, and its result to airbnbAuthorizeResult.
     */
    fun authorizeAirbnb(userAgent: String, cookie: String, clientId: String, locale: String, currency: String, airBnbAuthorizeBodyModel: AirbnbAuthorizeBodyModel) {
        PremoApiController.getInstance().airbnbAuthorizeEmailUrl(
            userAgent,
            cookie,
            clientId,
            locale,
            currency,
            airBnbAuthorizeBodyModel
        ).subscribe(
            { airbnbAuthorizeResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun fetchPropertyUserRemote(pushToken: String, accessToken: String, userId: String) {
        PremoApiController.getInstance().getPropertyUser(pushToken, accessToken, userId)
            .subscribe(
                { propertyListResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * The direct call with tokens taking the same aToken is requestAirbnbToken.
     */
    fun fetchAirbnbListing(aToken: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.AIR_BNB_GET_LIST,
            aToken
        )
    }

    /**
     * dev_cat, offset and limit follow propertyId in this order. The arguments are positional, so
     * their order must stay in step with fetchSensorHistoryRemote.
     */
    fun fetchSensorHistory(propertyId: String, dev_cat: String, offset: String, limit: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.GET_SENSOR_HISTORY,
            propertyId,
            dev_cat,
            offset,
            limit
        )
    }

    /**
     * This calls getAirbnbList with the same aToken that fetchAirbnbListing dispatches, and posts
     * the listing to airbnbListResult.
     */
    fun requestAirbnbToken(pushToken: String, accessToken: String, aToken: String) {
        PremoApiController.getInstance().getAirbnbList(pushToken, accessToken, aToken).subscribe(
            { airbnbListResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun fetchSensorHistoryRemote(pushToken: String, accessToken: String, propertyId: String, dev_cat: String, offset: String, limit: String) {
        PremoApiController.getInstance().getSensorHistory(
            pushToken,
            accessToken,
            propertyId,
            dev_cat,
            offset,
            limit
        ).subscribe(
            { sensorHistoryResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    /**
     * The direct call with tokens taking the same id is requestAirbnbSync.
     */
    fun fetchAirbnbReservation(id: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.AIR_BNB_GET_RESERVATION,
            id
        )
    }

    fun payOneClick(oneClickPaymentBodyModel: OneClickPaymentBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.ONE_CLICK_PAYMENT,
            oneClickPaymentBodyModel
        )
    }

    /**
     * This calls getAirbnbReservation for id and posts to reservationResult, taking the same id
     * that fetchAirbnbReservation dispatches. Listing synchronization is done by
     * synchronizeAirbnbListingRemote.
     */
    fun requestAirbnbSync(pushToken: String, accessToken: String, id: String) {
        PremoApiController.getInstance().getAirbnbReservation(pushToken, accessToken, id).subscribe(
            { reservationResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun payOneClickRemote(pushToken: String, accessToken: String, oneClickPaymentBodyModel: OneClickPaymentBodyModel) {
        PremoApiController.getInstance().oneClickPayment(pushToken, accessToken, oneClickPaymentBodyModel)
            .subscribe(
                { oneClickResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    fun synchronizeAirbnbListing(airbnbSynchronizeListingBodyModel: AirbnbSynchronizeListingBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.AIR_BNB_SYNCHRONIZE_LISTING,
            airbnbSynchronizeListingBodyModel
        )
    }

    fun postCheckOut(propertyId: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.POST_CHECK_OUT,
            propertyId
        )
    }

    fun synchronizeAirbnbListingRemote(pushToken: String, accessToken: String, airbnbSynchronizeListingBodyModel: AirbnbSynchronizeListingBodyModel) {
        PremoApiController.getInstance().airbnbSynchronizeListing(
            pushToken, accessToken,
            airbnbSynchronizeListingBodyModel
        ).subscribe(
            { synchronizeListResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    /**
     * The checkout result goes to paymentLinkResult.
     */
    fun postCheckOutRemote(pushToken: String, accessToken: String, propertyId: String) {
        PremoApiController.getInstance().postCheckout(pushToken, accessToken, propertyId)
            .subscribe(
                { paymentLinkResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    fun updateAirbnbReservation(propertyUpdateReservationBodyModel: PropertyUpdateReservationBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.AIR_BNB_UPDATE_RESERVATION,
            propertyUpdateReservationBodyModel
        )
    }

    fun postRefund(refundBodyModel: PostRefundBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.POST_REFUND,
            refundBodyModel
        )
    }

    /**
     * The outcome goes to syncResult.
     */
    fun updateAirbnbReservationRemote(pushToken: String, accessToken: String, propertyUpdateReservationBodyModel: PropertyUpdateReservationBodyModel) {
        PremoApiController.getInstance().airbnbUpdateReservation(pushToken, accessToken, propertyUpdateReservationBodyModel)
            .subscribe(
                { syncResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * The refund outcome goes to orderResult.
     */
    fun postRefundRemote(pushToken: String, accessToken: String, refundBodyModel: PostRefundBodyModel) {
        PremoApiController.getInstance().postRefund(pushToken, accessToken, refundBodyModel)
            .subscribe(
                { orderResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * This reads the controller's airbnbUrl property with no tokens and posts the raw retrofit
     * Response<Void> to voidResponse. Observers get the status code and headers, and the body is
     * always null.
     */
    fun fetchAirbnbAccounts() {
        PremoApiController.getInstance().airbnbUrl
            .subscribe(
                { voidResponse.postValue(it) },
                { it.printStackTrace() }
            )
    }

    fun requestCleaningService(propertyId: String, cleanTime: String, prod: String, qty: String) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.REQUEST_CLEANING_SERVICE,
            propertyId,
            cleanTime,
            prod,
            qty
        )
    }

    /**
     * This takes bev and the body, not the push and access tokens, and its result goes to
     * airbnbV1EmailResult.
     */
    fun authorizeAirbnbV1(bev: String, airBnbV1AuthorizeBodyModel: AirbnbV1AuthorizeBodyModel) {
        // The !! turns a null from airbnbV1AuthorizeEmail into a NullPointerException thrown to
        // the caller at once. That exception never reaches the error callback, which only sees
        // errors from the stream itself.
        PremoApiController.getInstance().airbnbV1AuthorizeEmail(
            bev,
            airBnbV1AuthorizeBodyModel
        )!!.subscribe(
            { airbnbV1EmailResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    /**
     * The six arguments are passed positionally in this order. The Response that comes back goes
     * to cleaningRequestResponse unchanged.
     */
    fun requestCleaningServiceRemote(pushToken: String, accessToken: String, propertyId: String, cleanTime: String, prod: String, qty: String) {
        PremoApiController.getInstance().requestCleaningService(
            pushToken,
            accessToken,
            propertyId,
            cleanTime,
            prod,
            qty
        ).subscribe(
            { cleaningRequestResponse.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun cancelCleaningService(propertyId: String, propertyCleaningCancelBodyModel: PropertyCleaningCancelBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.CANCEL_CLEANING_SERVICE,
            propertyId,
            propertyCleaningCancelBodyModel
        )
    }

    fun secureModeProperty(id: String, propertySecureModeBodyModel: PropertySecureModeBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.SECURE_MODE_PROPERTY,
            id,
            propertySecureModeBodyModel
        )
    }

    fun cancelCleaningServiceRemote(pushToken: String, accessToken: String, propertyId: String, propertyCleaningCancelBodyModel: PropertyCleaningCancelBodyModel) {
        PremoApiController.getInstance().cancelCleaningService(pushToken, accessToken, propertyId, propertyCleaningCancelBodyModel)
            .subscribe(
                { cleaningCancelResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * The secure-mode outcome goes to alertResult.
     */
    fun secureModePropertyRemote(pushToken: String, accessToken: String, id: String, propertySecureModeBodyModel: PropertySecureModeBodyModel) {
        PremoApiController.getInstance().secureModeProperty(pushToken, accessToken, id, propertySecureModeBodyModel)
            .subscribe(
                { alertResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    fun createProperty(propertyCreateBodyModel: PropertyCreateBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.CREATE_PROPERTY,
            propertyCreateBodyModel
        )
    }

    fun sendMessageGuestAirbnb(propertyId: String, reservId: String, propertySendMessageGuestAirbnbBodyModel: PropertySendMessageGuestAirbnbBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.SEND_MESSAGE_GUEST_AIRBNB,
            propertyId,
            reservId,
            propertySendMessageGuestAirbnbBodyModel
        )
    }

    fun createPropertyRemote(pushToken: String, accessToken: String, propertyCreateBodyModel: PropertyCreateBodyModel) {
        PremoApiController.getInstance().createProperty(pushToken, accessToken, propertyCreateBodyModel)
            .subscribe(
                { createPropertyResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * The outcome of the guest message goes to userResult.
     */
    fun sendMessageGuestAirbnbRemote(pushToken: String, accessToken: String, propertyId: String, reservId: String, propertySendMessageGuestAirbnbBodyModel: PropertySendMessageGuestAirbnbBodyModel) {
        PremoApiController.getInstance().sendMessageGuestAirbnb(
            pushToken,
            accessToken,
            propertyId,
            reservId,
            propertySendMessageGuestAirbnbBodyModel
        ).subscribe(
            { userResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun createBookingSite(id: String, propertyCreateBookingSiteBodyModel: PropertyCreateBookingSiteBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.CREATE_PROPERTY_BOOKING_SITE,
            id,
            propertyCreateBookingSiteBodyModel
        )
    }

    fun setLocalInfo(propertyId: String, propertySetLocalInfoBodyModel: PropertySetLocalInfoBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.SET_LOCAL_INFO,
            propertyId,
            propertySetLocalInfoBodyModel
        )
    }

    fun createBookingSiteRemote(pushToken: String, accessToken: String, id: String, propertyCreateBookingSiteBodyModel: PropertyCreateBookingSiteBodyModel) {
        PremoApiController.getInstance().createPropertyBookingSite(
            pushToken, accessToken,
            id, propertyCreateBookingSiteBodyModel
        ).subscribe(
            { createBookingSiteResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun setLocalInfoRemote(pushToken: String, accessToken: String, propertyId: String, propertySetLocalInfoBodyModel: PropertySetLocalInfoBodyModel) {
        PremoApiController.getInstance().setLocalInfo(
            pushToken,
            accessToken,
            propertyId,
            propertySetLocalInfoBodyModel
        ).subscribe(
            { setLocalInfoResult.postValue(it) },
            { it.printStackTrace() }
        )
    }

    fun createPropertyInfo(id: String, propertyCreateInfoBodyModel: PropertyCreateInfoBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.CREATE_PROPERTY_INFO,
            id,
            propertyCreateInfoBodyModel
        )
    }

    /**
     * The local-info update takes the same body type as updatePropertyInfo, so a body built for
     * one compiles for the other.
     */
    fun updateLocalInfo(propertyId: String, propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.UPDATE_LOCAL_INFO,
            propertyId,
            propertyUpdateInfoBodyModel
        )
    }

    fun createPropertyInfoRemote(pushToken: String, accessToken: String, id: String, propertyCreateInfoBodyModel: PropertyCreateInfoBodyModel) {
        PremoApiController.getInstance().createPropertyInfoById(pushToken, accessToken, id, propertyCreateInfoBodyModel)
            .subscribe(
                { createInfoResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    /**
     * This calls the controller's updateLocalInfo and posts to updateLocalInfoResult. The body
     * type is PropertyUpdateInfoBodyModel, the same one updatePropertyInfoRemote sends.
     */
    fun updatePropertyInfoSync(pushToken: String, accessToken: String, propertyId: String, propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel) {
        PremoApiController.getInstance().updateLocalInfo(pushToken, accessToken, propertyId, propertyUpdateInfoBodyModel)
            .subscribe(
                { updateLocalInfoResult.postValue(it) },
                { it.printStackTrace() }
            )
    }

    fun deleteAlertHistory(propId: String, seq: DeleteAlertHistoryBody) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.DELETE_ALERT_HISTORY,
            propId,
            seq
        )
    }

    /**
     * This dispatches UPDATE_PROPERTY. The direct call with tokens is updateProperty.
     */
    fun updatePropertyRecord(id: String, propertyUpdateBodyModel: PropertyUpdateBodyModel) {
        PushApiService.dispatchApiCall(
            TargetType.PROPERTY,
            ApiAction.UPDATE_PROPERTY,
            id,
            propertyUpdateBodyModel
        )
    }
}
