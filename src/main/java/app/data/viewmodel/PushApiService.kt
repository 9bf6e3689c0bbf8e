package app.data.viewmodel

import android.util.Log
import app.data.type.ApiAction
import app.data.type.TargetType
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.data.viewmodel.device.ZHubViewModel
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.evsato.premo.sdk.api.model.device.body.DeviceControlBodyModel
import com.evsato.premo.sdk.api.model.device.body.DeviceCreateBodyModel
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import com.evsato.premo.sdk.api.model.guest.body.UserGuestDeleteAlertHistoryBodyModel
import com.evsato.premo.sdk.api.model.guest.body.UserGuestSecureModeBodyModel
import com.evsato.premo.sdk.api.model.listing.AirbnbSynchronizeListingBodyModel
import com.evsato.premo.sdk.api.model.payment.refund.PostRefundBodyModel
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
import com.evsato.premo.sdk.api.model.user.body.DebugBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateSendVerificationEmailBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserGuestBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserUpdateBodyModel
import com.evsato.premo.sdk.api.model.zhub.body.ZHubCreateBodyModel
import com.evsato.premo.sdk.api.model.zhub.body.ZHubCreateDeviceToZHubBodyModel
import com.evsato.premo.sdk.api.model.zhub.body.ZhubUpdateBodyModel

object PushApiService : FirebaseMessagingService() {
    /**
     * Holds the cached FCM token. "" means not fetched. The value is written by a successful fetch
     * in requestApi and by onNewToken, and it is shared by every caller of this object.
     */
    private var pushToken: String = ""
    private const val TAG = "TokenAPICode"

    /**
     * This listener only logs the failure and does not stop or retry the request.
     */
    private object AccessTokenFailureListener : OnFailureListener {
        override fun onFailure(p0: Exception) {
            Log.w(TAG, "Access token failed(listener)!!")
        }
    }

    /**
     * This is the single entry point for remote calls and returns before any request is made. It
     * takes no callback, so any result has to come through the target view model. The meaning of
     * anyData1..5 depends on the pair. For example, requestApi(TargetType.PROPERTY,
     * ApiAction.PROPERTY_UPDATE, "id", body) casts "id" to String and body to
     * PropertyUpdateBodyModel. Unused slots stay null.
     */
    fun requestApi(
        viewModelType: TargetType,
        apiType: ApiAction,
        anyData1: Any? = null,
        anyData2: Any? = null,
        anyData3: Any? = null,
        anyData4: Any? = null,
        anyData5: Any? = null,
    ) {
        // An empty pushToken means no FCM token is cached yet. Several calls made before the first
        // fetch completes each start their own fetch. Each one stores the token it gets and then
        // sends its own request.
        if (pushToken == "") // pushToken 값 없을때만 FCM 토큰 요청 및 API 호출
        {
            val task = FirebaseMessaging.getInstance().token
            task.addOnCompleteListener { completedTask ->
                if (!completedTask.isSuccessful) { // 실패
                    Log.w(TAG, "Fetching FCM registration token failed", completedTask.exception)
                } else {
                    // The token is stored before apiCallFirstCheck runs, so getTokenAndApiCall
                    // reads the new value from the object field.
                    pushToken = completedTask.result.toString()
                    apiCallFirstCheck(viewModelType, apiType, anyData1, anyData2, anyData3, anyData4, anyData5)
                    Log.w(TAG, "FCM Push Token : $pushToken")
                }
            }.addOnFailureListener {
                apiCallFirstCheck(viewModelType, apiType, anyData1, anyData2, anyData3, anyData4, anyData5)
            }
        } else {
            // The cached token is reused without asking FCM again. A newer token reaches this
            // field only through onNewToken.
            apiCallFirstCheck(viewModelType, apiType, anyData1, anyData2, anyData3, anyData4, anyData5)
        }
    }

    private fun apiCallFirstCheck(
        viewModelType: TargetType,
        apiType: ApiAction,
        anyData1: Any? = null,
        anyData2: Any? = null,
        anyData3: Any? = null,
        anyData4: Any? = null,
        anyData5: Any? = null,
    ) {
        // This is the list of actions sent without a Firebase access token. An action added here
        // skips the forced token refresh and loses both tokens. An action left out gets the cached
        // push token and a fresh access token. The list is matched on apiType alone, whatever
        // viewModelType is.
        when (apiType) {
            // 0. accessToken이 필요 없는 case 리스트 load
            ApiAction.USER_REGISTER_PUSH_TOKEN,
            ApiAction.PROPERTY_SYNCHRONIZE_AIRBNB_LISTING,
            ApiAction.PROPERTY_UPDATE_AIRBNB_RESERVATION,
            ApiAction.USER_SEND_VERIFICATION_EMAIL,
            ApiAction.USER_CHECK_USER_EMAIL,
            ApiAction.USER_GET_WEATHER_INFO,
            ApiAction.USER_DEBUG,
            ApiAction.PAYMENT_REFUND,
            -> {
                // Both tokens are passed as empty strings here, so every action in this list
                // reaches its handler with pushToken "" and no access token, even when a push
                // token is already cached. This includes USER_REGISTER_PUSH_TOKEN, whose handler
                // receives "" rather than the stored push token.
                apiCall("", "", viewModelType, apiType, anyData1, anyData2, anyData3, anyData4, anyData5)
            }
            else -> {
                getTokenAndApiCall(viewModelType, apiType, anyData1, anyData2, anyData3, anyData4, anyData5)
            }
        }
    }

    private fun getTokenAndApiCall(
        viewModelType: TargetType,
        apiType: ApiAction,
        anyData1: Any? = null,
        anyData2: Any? = null,
        anyData3: Any? = null,
        anyData4: Any? = null,
        anyData5: Any? = null,
    ) {
        val auth = FirebaseAuth.getInstance()

        // 최신을 받아오고자 할 때, true를 넣어주면 된다.
        val taskAccessToken = auth.getAccessToken(true)
        // This listener runs on success and on failure. If the refresh fails, or yields a null
        // token, the request is still sent, with an empty access token. Handlers therefore need to
        // cope with "".
        taskAccessToken.addOnCompleteListener { it ->
            var accessTokenOrNull: String
            if (it.isSuccessful) {
                // A successful result with a null token is treated the same as a failure and
                // becomes "".
                accessTokenOrNull = if (it.result.token != null) it.result.token.toString() else ""
            } else {
                accessTokenOrNull = ""
            }
            apiCall(
                pushToken,
                accessTokenOrNull,
                viewModelType,
                apiType,
                anyData1,
                anyData2,
                anyData3,
                anyData4,
                anyData5,
            )
        }
        // This listener only logs. The request has already been dispatched by the completion
        // listener above, so moving the call in here would send it twice on failure.
        taskAccessToken.addOnFailureListener(AccessTokenFailureListener)
    }

    /**
     * This routes on the (viewModelType, apiType) pair. A pair with no branch falls into an empty
     * else and silently does nothing, for example a PROPERTY_* action sent with TargetType.USER.
     * The anyData slots are cast with "as", so a missing argument or a wrong type throws at the
     * cast instead of reaching the handler. The pushToken parameter shadows the object field and
     * may be "" for no-token actions.
     */
    private fun apiCall(
        pushToken: String,
        accessTokenGetIdToken: String,
        viewModelType: TargetType,
        apiType: ApiAction,
        anyData1: Any? = null,
        anyData2: Any? = null,
        anyData3: Any? = null,
        anyData4: Any? = null,
        anyData5: Any? = null,
    ) {
        when (viewModelType) {
            TargetType.USER -> {
                when (apiType) {
                    ApiAction.USER_CREATE -> UserViewModel.createUserWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as UserCreateBodyModel,
                    )
                    ApiAction.USER_GET -> UserViewModel.getUserWithToken(pushToken, accessTokenGetIdToken)
                    ApiAction.USER_UPDATE -> UserViewModel.updateUserWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as UserUpdateBodyModel,
                    )
                    ApiAction.USER_DELETE -> UserViewModel.deleteUserWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // This action is in the no-token list, and no token is forwarded to the
                    // handler.
                    ApiAction.USER_SEND_VERIFICATION_EMAIL -> UserViewModel.sendVerificationEmailRemote(
                        anyData1 as UserCreateSendVerificationEmailBodyModel,
                    )
                    ApiAction.USER_CHECK_USER_EMAIL -> UserViewModel.checkExistUserEmailRemote(anyData1 as String)
                    // Only the access token is forwarded. The push token is not used for this
                    // action.
                    ApiAction.USER_GET_SUBSCRIPTION -> UserViewModel.getUserSubscriptionWithToken(
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.USER_REGISTER_PUSH_TOKEN -> UserViewModel.registerPushToken(
                        pushToken,
                        accessTokenGetIdToken,
                    )
                    //Guest 관련
                    ApiAction.USER_CREATE_GUEST -> UserViewModel.createGuestWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as UserGuestBodyModel,
                    )
                    ApiAction.USER_GET_GUEST_RESERVATION -> UserViewModel.getGuestReservationWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.USER_GET_GUEST_DASHBOARD -> UserViewModel.getGuestDashboardWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                    )
                    ApiAction.USER_UPDATE_GUEST_SECURE_MODE -> UserViewModel.updateGuestSecureModeWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as UserGuestSecureModeBodyModel,
                    )
                    // This action needs three String slots and no tokens.
                    ApiAction.USER_GET_WEATHER_INFO -> UserViewModel.getWeatherInfoWithToken(
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                    )
                    ApiAction.USER_LOGOUT -> UserViewModel.logoutWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.USER_DELETE_GUEST_ALERT_HISTORY -> UserViewModel.deleteGuestAlertHistoryWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as UserGuestDeleteAlertHistoryBodyModel,
                    )
                    // This action is in the no-token list, and only the body is forwarded.
                    ApiAction.USER_DEBUG -> UserViewModel.postDebugLog(anyData1 as DebugBodyModel)
                    else -> {}
                }
            }
            TargetType.PROPERTY -> {
                when (apiType) {
                    ApiAction.PROPERTY_CREATE -> PropertyViewModel.createPropertyRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as PropertyCreateBodyModel,
                    )
                    ApiAction.PROPERTY_GET_USER -> PropertyViewModel.fetchPropertyUserRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.PROPERTY_GET_PROPERTY -> PropertyViewModel.fetchPropertyPropRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.PROPERTY_UPDATE -> PropertyViewModel.updateProperty(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyUpdateBodyModel,
                    )
                    ApiAction.PROPERTY_DELETE -> PropertyViewModel.deletePropertyRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.PROPERTY_SECURE_MODE -> PropertyViewModel.secureModePropertyRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertySecureModeBodyModel,
                    )
                    ApiAction.PROPERTY_CREATE_INFO -> PropertyViewModel.createPropertyInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyCreateInfoBodyModel,
                    )
                    ApiAction.PROPERTY_GET_INFO -> PropertyViewModel.fetchPropertyInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                    )
                    ApiAction.PROPERTY_UPDATE_INFO -> PropertyViewModel.updatePropertyInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyUpdateInfoBodyModel,
                    )
                    ApiAction.PROPERTY_DELETE_INFO -> PropertyViewModel.deletePropertyInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyDeleteInfoBodyModel,
                    )
                    ApiAction.PROPERTY_CREATE_BOOKING_SITE -> PropertyViewModel.createBookingSiteRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyCreateBookingSiteBodyModel,
                    )
                    ApiAction.PROPERTY_GET_BOOKING_SITE -> PropertyViewModel.fetchPropertyBookingSiteRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                    )
                    ApiAction.PROPERTY_UPDATE_BOOKING_SITE -> PropertyViewModel.updateBookingSiteRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyUpdateBookingSiteBodyModel,
                    )
                    ApiAction.PROPERTY_DELETE_BOOKING_SITE -> PropertyViewModel.deleteBookingSiteRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyDeleteBookingSiteBodyModel,
                    )
                    ApiAction.PROPERTY_GET_AIRBNB_TOKEN -> PropertyViewModel.requestAirbnbToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // This action is in the no-token list, so both token arguments arrive as empty
                    // strings.
                    ApiAction.PROPERTY_SYNCHRONIZE_AIRBNB_LISTING -> PropertyViewModel.synchronizeAirbnbListingRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as AirbnbSynchronizeListingBodyModel,
                    )
                    // This action is in the no-token list, so both token arguments arrive as empty
                    // strings.
                    ApiAction.PROPERTY_UPDATE_AIRBNB_RESERVATION -> PropertyViewModel.updateAirbnbReservationRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as PropertyUpdateReservationBodyModel,
                    )
                    ApiAction.PROPERTY_FETCH_AIRBNB_SYNC -> PropertyViewModel.requestAirbnbSync(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.PROPERTY_FETCH_CLEANING_TYPE -> PropertyViewModel.fetchCleaningTypes(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.PROPERTY_DELETE_ALERT_HISTORY -> PropertyViewModel.deleteAlertHistoryRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as DeleteAlertHistoryBody,
                    )
                    ApiAction.PROPERTY_FETCH_PROPERTY_DASHBOARD_REMOTE -> PropertyViewModel.fetchPropertyDashboardRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.PROPERTY_POST_CHECK_OUT -> PropertyViewModel.postCheckOutRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.PROPERTY_SET_LOCAL_INFO_REMOTE -> PropertyViewModel.setLocalInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertySetLocalInfoBodyModel,
                    )
                    ApiAction.PROPERTY_FETCH_LOCAL_INFO_REMOTE -> PropertyViewModel.fetchLocalInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.PROPERTY_UPDATE_PROPERTY_INFO_SYNC -> PropertyViewModel.updatePropertyInfoSync(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyUpdateInfoBodyModel,
                    )
                    ApiAction.PROPERTY_FETCH_PROPERTY_BY_ID -> PropertyViewModel.fetchPropertyById(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // All five slots are required Strings. A null in any of them throws at its
                    // cast.
                    ApiAction.PROPERTY_FETCH_CLEANING_SERVICE_HISTORY_REMOTE -> PropertyViewModel.fetchCleaningServiceHistoryRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                        anyData4 as String,
                        anyData5 as String,
                    )
                    ApiAction.PROPERTY_REQUEST_CLEANING_SERVICE_REMOTE -> PropertyViewModel.requestCleaningServiceRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                        anyData4 as String,
                    )
                    ApiAction.PROPERTY_CANCEL_CLEANING_SERVICE_REMOTE -> PropertyViewModel.cancelCleaningServiceRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyCleaningCancelBodyModel,
                    )
                    ApiAction.PROPERTY_SEND_MESSAGE_TO_GUEST_AIRBNB_REMOTE -> PropertyViewModel.sendMessageGuestAirbnbRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as PropertySendMessageGuestAirbnbBodyModel,
                    )
                    ApiAction.PROPERTY_FETCH_PRODUCT_REMOTE -> PropertyViewModel.fetchProductListRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.PROPERTY_VERIFY_AIRBNB_ACCOUNT_REMOTE -> PropertyViewModel.verifyAirbnbAccountRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // This payment action is routed only under TargetType.PROPERTY, and it reads
                    // no anyData slot.
                    ApiAction.PAYMENT_FETCH_USER_ORDERS_REMOTE -> PropertyViewModel.fetchUserOrdersRemote(
                        pushToken,
                        accessTokenGetIdToken,
                    )
                    ApiAction.PROPERTY_PAY_ONE_CLICK_REMOTE -> PropertyViewModel.payOneClickRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as OneClickPaymentBodyModel,
                    )
                    ApiAction.PROPERTY_REQUEST_PAYMENT_LINK_REMOTE -> PropertyViewModel.requestPaymentLinkRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                    )
                    ApiAction.PROPERTY_FETCH_SENSOR_HISTORY_REMOTE -> PropertyViewModel.fetchSensorHistoryRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                        anyData4 as String,
                    )
                    ApiAction.PROPERTY_FETCH_RESERVATION_REMOTE -> PropertyViewModel.fetchReservationRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                    )
                    // This is the only branch that accepts nulls, in anyData2 and anyData3. The
                    // other slots must be non-null Strings.
                    ApiAction.PROPERTY_FETCH_ORDER_HISTORY_REMOTE -> PropertyViewModel.fetchOrderHistoryRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String?,
                        anyData3 as String?,
                        anyData4 as String,
                        anyData5 as String,
                    )
                    // PAYMENT_REFUND is in the no-token list, so both token arguments arrive as
                    // "". It also has to be requested with TargetType.PROPERTY.
                    ApiAction.PAYMENT_REFUND -> PropertyViewModel.postRefundRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as PostRefundBodyModel,
                    )

                    else -> {}
                }
            }
            TargetType.ZHUB -> {
                when (apiType) {
                    ApiAction.ZHUB_CREATE -> ZHubViewModel.createZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as ZHubCreateBodyModel,
                    )
                    ApiAction.ZHUB_GET -> ZHubViewModel.fetchZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.ZHUB_UPDATE -> ZHubViewModel.updateZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as ZhubUpdateBodyModel,
                    )
                    ApiAction.ZHUB_DELETE -> ZHubViewModel.deleteZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.ZHUB_CREATE_DEVICE_TO_ZHUB -> ZHubViewModel.createDevicesToZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as ZHubCreateDeviceToZHubBodyModel,
                    )
                    ApiAction.ZHUB_DELETE_DEVICES_FROM_ZHUB -> ZHubViewModel.deleteDevicesFromZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )

                    else -> {}
                }
            }
            TargetType.DEVICE -> {
                when (apiType) {
                    // Device actions go to DeviceRepository rather than a view model. They follow
                    // the same slot convention: anyData1 is the body or id, and anyData2 is the
                    // body that goes with an id.
                    ApiAction.DEVICE_CREATE -> DeviceRepository
                        .createDeviceAsync(pushToken, accessTokenGetIdToken, anyData1 as DeviceCreateBodyModel)
                    ApiAction.DEVICE_GET -> DeviceRepository
                        .getDeviceAsync(pushToken, accessTokenGetIdToken, anyData1 as String)
                    ApiAction.DEVICE_UPDATE -> DeviceRepository.updateDeviceAsync(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as DeviceUpdateBodyModel,
                    )
                    ApiAction.DEVICE_FORGET -> DeviceRepository
                        .forgetDeviceAsync(pushToken, accessTokenGetIdToken, anyData1 as String)
                    ApiAction.DEVICE_CONTROL -> DeviceRepository.controlDeviceAsync(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as DeviceControlBodyModel,
                    )
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * This replaces the cached token used by later requests. It sends nothing to the server, so
     * registration only happens if a caller later requests USER_REGISTER_PUSH_TOKEN.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pushToken = token
    }
}
