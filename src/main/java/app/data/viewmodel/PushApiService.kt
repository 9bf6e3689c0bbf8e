/*
 * Sends every remote request through one object that first makes sure an FCM push token is cached
 * and, for most actions, that a freshly refreshed Firebase access token is at hand. It then hands
 * both tokens and the caller's loose arguments to a handler on UserViewModel, PropertyViewModel,
 * ZHubViewModel or DeviceRepository. Control goes from requestApi to apiCallFirstCheck, then
 * either straight to apiCall or through getTokenAndApiCall, which calls apiCall once the access
 * token task completes. The push token lives in the shared pushToken field, filled by the first
 * successful fetch or by onNewToken and read by later token-bearing requests. Most of the work
 * runs in Task listeners, so results reach the app only through the handlers' own state.
 */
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

/**
 * Being an object, it has a single instance, so the pushToken field below is shared by every
 * requestApi call and by onNewToken.
 */
object PushApiService : FirebaseMessagingService() {
    /**
     * While this still holds its initial value, requestApi fetches a token before dispatching. The
     * shown code only writes it with a fetched or delivered token and never resets it.
     */
    private var pushToken: String = ""
    /**
     * Shared log tag for the token warnings in requestApi and in AccessTokenFailureListener.
     */
    private const val TAG = "TokenAPICode"

    /**
     * One shared listener that getTokenAndApiCall attaches to every access token task. It only
     * logs: the request still goes out, because the completion listener there dispatches with an
     * empty access token on failure too.
     */
    private object AccessTokenFailureListener : OnFailureListener {
        /**
         * The exception is ignored, so the warning carries a fixed message and no cause.
         */
        override fun onFailure(p0: Exception) {
            Log.w(TAG, "Access token failed(listener)!!")
        }
    }

    /**
     * This is the single entry point for remote calls and returns before any request is made. It
     * takes no callback, so any result has to come through the target view model. The meaning of
     * body and param2..5 depends on the pair. For example, requestApi(TargetType.PROPERTY,
     * ApiAction.UPDATE_PROPERTY, "id", body) casts "id" to String and body to
     * PropertyUpdateBodyModel. Unused slots stay null.
     */
    fun requestApi(
        viewModelType: TargetType,
        apiType: ApiAction,
        body: Any? = null,
        param2: Any? = null,
        param3: Any? = null,
        param4: Any? = null,
        param5: Any? = null,
    ) {
        // The fetch happens only while no token is cached; once one is stored, every later call
        // takes the else branch. Two calls made before the first fetch finishes each start their
        // own fetch, and each sends its own request when its task completes.
        if (pushToken == "") // pushToken 값 없을때만 FCM 토큰 요청 및 API 호출
        {
            // getToken returns a Task, so the listeners below run later, on the main thread since
            // no executor is given, and requestApi returns before they fire.
            val task = FirebaseMessaging.getInstance().token
            // A failed task also reaches this listener, but it only logs there; the failure
            // listener attached below is what sends the request. So each request is dispatched
            // exactly once, whether the fetch succeeds or fails.
            task.addOnCompleteListener { completedTask ->
                if (!completedTask.isSuccessful) { // 실패
                    // On failure pushToken keeps its initial value, so the next requestApi call
                    // tries the fetch again.
                    Log.w(TAG, "Fetching FCM registration token failed", completedTask.exception)
                } else {
                    // The token is stored before dispatching, so getTokenAndApiCall's listener,
                    // which reads the field, sees the new value.
                    pushToken = completedTask.result.toString()
                    // For token-bearing actions this starts a second asynchronous step, the access
                    // token refresh, before any handler runs.
                    apiCallFirstCheck(viewModelType, apiType, body, param2, param3, param4, param5)
                    Log.w(TAG, "FCM Push Token : $pushToken")
                }
            }.addOnFailureListener {
                // Dispatches even though no push token was obtained. Token-bearing handlers then
                // get the field's current value, which stays at its initial value unless another
                // fetch or onNewToken set it in the meantime.
                apiCallFirstCheck(viewModelType, apiType, body, param2, param3, param4, param5)
            }
        } else {
            // Cached path: there is no push token round trip, so dispatch starts inside this call.
            // For an action in the no-token list the handler itself runs before requestApi
            // returns, so a bad cast in apiCall throws straight to the caller.
            apiCallFirstCheck(viewModelType, apiType, body, param2, param3, param4, param5)
        }
    }

    /**
     * Splits actions by whether they need an access token: the listed ones go straight to apiCall,
     * and all others wait for a refreshed token first. An action added to ApiAction falls into the
     * token path unless it is added to this list.
     */
    private fun apiCallFirstCheck(
        viewModelType: TargetType,
        apiType: ApiAction,
        anyData1: Any? = null,
        anyData2: Any? = null,
        anyData3: Any? = null,
        anyData4: Any? = null,
        anyData5: Any? = null,
    ) {
        // The choice depends only on the action, not on the target, so a listed action skips the
        // access token whichever TargetType it is sent with.
        when (apiType) {
            // 0. accessToken이 필요 없는 case 리스트 load
            ApiAction.AIR_BNB_SYNCHRONIZE_LISTING,
            ApiAction.AIR_BNB_UPDATE_RESERVATION,
            ApiAction.SEND_VERIFICATION_EMAIL,
            ApiAction.CHECK_EXIST_USER_EMAIL,
            ApiAction.GET_WEATHER_INFO,
            ApiAction.DEBUG_LOG,
            ApiAction.POST_REFUND,
            -> {
                // Both tokens are passed as empty strings here, so every action in this list
                // reaches its handler with pushToken "" and no access token, even when a push
                // token is already cached.
                apiCall("", "", viewModelType, apiType, anyData1, anyData2, anyData3, anyData4, anyData5)
            }
            else -> {
                // Every unlisted action, even one that apiCall has no branch for, still triggers a
                // forced access token refresh before it is dispatched or dropped.
                getTokenAndApiCall(viewModelType, apiType, anyData1, anyData2, anyData3, anyData4, anyData5)
            }
        }
    }

    /**
     * Refreshes the Firebase access token and then calls apiCall with it and the cached push
     * token. The call to apiCall sits in the completion listener, so it runs once the task
     * finishes, whatever the outcome; the separate failure listener only adds a log line.
     */
    private fun getTokenAndApiCall(
        viewModelType: TargetType,
        apiType: ApiAction,
        anyData1: Any? = null,
        anyData2: Any? = null,
        anyData3: Any? = null,
        anyData4: Any? = null,
        anyData5: Any? = null,
    ) {
        // Uses the default FirebaseAuth instance, so the token belongs to that instance's current
        // user.
        val auth = FirebaseAuth.getInstance()

        // 최신을 받아오고자 할 때, true를 넣어주면 된다.
        val taskAccessToken = auth.getAccessToken(true)
        // Runs once per request after the refresh completes. A failed refresh is not reported to
        // anyone; it just becomes an empty access token.
        taskAccessToken.addOnCompleteListener { it ->
            var accessTokenOrNull: String
            if (it.isSuccessful) {
                // GetTokenResult.getToken is nullable, and a null token is mapped to the same
                // empty value as a failed task, so handlers see one form for a missing access
                // token.
                accessTokenOrNull = if (it.result.token != null) it.result.token.toString() else ""
            } else {
                // A failed refresh still leads to dispatch below, so token-bearing handlers must
                // cope with an empty access token.
                accessTokenOrNull = ""
            }
            // pushToken is the object field, read when this listener runs rather than when
            // getTokenAndApiCall was called, so a token stored by onNewToken in the meantime is
            // the one used.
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
        // On failure both this listener and the completion listener run; the code does not depend
        // on their order, and only the completion listener sends the request.
        taskAccessToken.addOnFailureListener(AccessTokenFailureListener)
    }

    /**
     * This routes on the (viewModelType, apiType) pair. A pair with no branch falls into an empty
     * else and silently does nothing, for example a property action sent with TargetType.USER.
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
        // The outer branch picks the handler's owner, and the inner when on apiType needs an arm
        // for the exact action; otherwise its else arm drops the request.
        when (viewModelType) {
            // Most user handlers receive both tokens. SEND_VERIFICATION_EMAIL,
            // CHECK_EXIST_USER_EMAIL, GET_WEATHER_INFO and DEBUG_LOG receive neither, matching the
            // no-token list, and GET_USER_SUBSCRIPTION receives only the access token.
            TargetType.USER -> {
                when (apiType) {
                    // CREATE_USER goes through the access token step, so a null or wrong model in
                    // body throws inside the Task listener, not in the code that called
                    // requestApi.
                    ApiAction.CREATE_USER -> UserViewModel.createUserWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as UserCreateBodyModel,
                    )
                    // Needs no data slots; anything passed in body or param2..5 is ignored.
                    ApiAction.GET_USER -> UserViewModel.getUserWithToken(pushToken, accessTokenGetIdToken)
                    // The slot order is id, then model: requestApi(TargetType.USER,
                    // ApiAction.UPDATE_USER, id, model) puts the id in body and the model in
                    // param2.
                    ApiAction.UPDATE_USER -> UserViewModel.updateUserWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as UserUpdateBodyModel,
                    )
                    ApiAction.DELETE_USER -> UserViewModel.deleteUserWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // Reaches this arm with both tokens empty. When a push token is already
                    // cached, the whole path runs synchronously inside requestApi.
                    ApiAction.SEND_VERIFICATION_EMAIL -> UserViewModel.sendVerificationEmailRemote(
                        anyData1 as UserCreateSendVerificationEmailBodyModel,
                    )
                    ApiAction.CHECK_EXIST_USER_EMAIL -> UserViewModel.checkExistUserEmailRemote(anyData1 as String)
                    // The cached push token is not passed on here; only the access token and the
                    // id in body are.
                    ApiAction.GET_USER_SUBSCRIPTION -> UserViewModel.getUserSubscriptionWithToken(
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // Forwards both tokens and no data slots, so the handler gets the push token
                    // that requestApi or onNewToken cached.
                    ApiAction.CHECK_EXIST_USER_MAIN -> UserViewModel.registerPushToken(
                        pushToken,
                        accessTokenGetIdToken,
                    )
                    //Guest 관련
                    ApiAction.CREATE_GUEST -> UserViewModel.createGuestWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as UserGuestBodyModel,
                    )
                    ApiAction.GET_GUEST_RESERVATION -> UserViewModel.getGuestReservationWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.GET_GUEST_DASHBOARD -> UserViewModel.getGuestDashboardWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                    )
                    ApiAction.GUEST_SECURE_MODE -> UserViewModel.updateGuestSecureModeWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as UserGuestSecureModeBodyModel,
                    )
                    // Needs three non-null strings, in body, param2 and param3; no token is
                    // passed.
                    ApiAction.GET_WEATHER_INFO -> UserViewModel.getWeatherInfoWithToken(
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                    )
                    ApiAction.LOGOUT -> UserViewModel.logoutWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.GUEST_DELETE_ALERT_HISTORY -> UserViewModel.deleteGuestAlertHistoryWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as UserGuestDeleteAlertHistoryBodyModel,
                    )
                    // Only the body model is passed; as a no-token action it never waits on the
                    // access token refresh.
                    ApiAction.DEBUG_LOG -> UserViewModel.postDebugLog(anyData1 as DebugBodyModel)
                    else -> {}
                }
            }
            // Every property handler here receives both tokens. The AIR_BNB_SYNCHRONIZE_LISTING,
            // AIR_BNB_UPDATE_RESERVATION and POST_REFUND arms get empty values for both, because
            // those actions are in the no-token list.
            TargetType.PROPERTY -> {
                when (apiType) {
                    ApiAction.CREATE_PROPERTY -> PropertyViewModel.createPropertyRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as PropertyCreateBodyModel,
                    )
                    ApiAction.GET_PROPERTY_USER -> PropertyViewModel.fetchPropertyUserRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.GET_PROPERTY_PROP -> PropertyViewModel.fetchPropertyPropRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.UPDATE_PROPERTY -> PropertyViewModel.updateProperty(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyUpdateBodyModel,
                    )
                    ApiAction.DELETE_PROPERTY -> PropertyViewModel.deletePropertyRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.SECURE_MODE_PROPERTY -> PropertyViewModel.secureModePropertyRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertySecureModeBodyModel,
                    )
                    ApiAction.CREATE_PROPERTY_INFO -> PropertyViewModel.createPropertyInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyCreateInfoBodyModel,
                    )
                    ApiAction.GET_PROPERTY_INTO -> PropertyViewModel.fetchPropertyInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                    )
                    ApiAction.UPDATE_PROPERTY_INFO -> PropertyViewModel.updatePropertyInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyUpdateInfoBodyModel,
                    )
                    ApiAction.DELETE_PROPERTY_INFO -> PropertyViewModel.deletePropertyInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyDeleteInfoBodyModel,
                    )
                    ApiAction.CREATE_PROPERTY_BOOKING_SITE -> PropertyViewModel.createBookingSiteRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyCreateBookingSiteBodyModel,
                    )
                    ApiAction.GET_PROPERTY_BOOKING_SITE -> PropertyViewModel.fetchPropertyBookingSiteRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                    )
                    ApiAction.UPDATE_PROPERTY_BOOKING_SITE -> PropertyViewModel.updateBookingSiteRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyUpdateBookingSiteBodyModel,
                    )
                    ApiAction.DELETE_PROPERTY_BOOKING_SITE -> PropertyViewModel.deleteBookingSiteRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyDeleteBookingSiteBodyModel,
                    )
                    ApiAction.AIR_BNB_GET_LIST -> PropertyViewModel.requestAirbnbToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // The model comes in body, with no id slot, unlike most property actions that
                    // take an id first.
                    ApiAction.AIR_BNB_SYNCHRONIZE_LISTING -> PropertyViewModel.synchronizeAirbnbListingRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as AirbnbSynchronizeListingBodyModel,
                    )
                    ApiAction.AIR_BNB_UPDATE_RESERVATION -> PropertyViewModel.updateAirbnbReservationRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as PropertyUpdateReservationBodyModel,
                    )
                    ApiAction.AIR_BNB_GET_RESERVATION -> PropertyViewModel.requestAirbnbSync(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.GET_ALERT_HISTORY -> PropertyViewModel.fetchCleaningTypes(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.DELETE_ALERT_HISTORY -> PropertyViewModel.deleteAlertHistoryRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as DeleteAlertHistoryBody,
                    )
                    ApiAction.GET_PROPERTY_DASHBOARD -> PropertyViewModel.fetchPropertyDashboardRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.POST_CHECK_OUT -> PropertyViewModel.postCheckOutRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.SET_LOCAL_INFO -> PropertyViewModel.setLocalInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertySetLocalInfoBodyModel,
                    )
                    ApiAction.GET_LOCAL_INFO -> PropertyViewModel.fetchLocalInfoRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.UPDATE_LOCAL_INFO -> PropertyViewModel.updatePropertyInfoSync(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyUpdateInfoBodyModel,
                    )
                    ApiAction.DELETE_LOCAL_INFO -> PropertyViewModel.fetchPropertyById(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // One of two arms that read all five slots. Each is cast to a non-null String,
                    // so body and param2 to param5 must all be supplied.
                    ApiAction.GET_CLEANING_SERVICE_HISTORY -> PropertyViewModel.fetchCleaningServiceHistoryRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                        anyData4 as String,
                        anyData5 as String,
                    )
                    // Reads four strings, body through param4; param5 is ignored.
                    ApiAction.REQUEST_CLEANING_SERVICE -> PropertyViewModel.requestCleaningServiceRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                        anyData4 as String,
                    )
                    ApiAction.CANCEL_CLEANING_SERVICE -> PropertyViewModel.cancelCleaningServiceRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as PropertyCleaningCancelBodyModel,
                    )
                    // Two strings come first, so the model goes in param3 here rather than param2.
                    ApiAction.SEND_MESSAGE_GUEST_AIRBNB -> PropertyViewModel.sendMessageGuestAirbnbRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as PropertySendMessageGuestAirbnbBodyModel,
                    )
                    ApiAction.GET_PRODUCT_LIST -> PropertyViewModel.fetchProductListRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.VERIFY_AIRBNB_ACCOUNT -> PropertyViewModel.verifyAirbnbAccountRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // Takes no data slots; anything passed in body is ignored.
                    ApiAction.GET_ONE_CLICK_PAYMENT -> PropertyViewModel.fetchUserOrdersRemote(
                        pushToken,
                        accessTokenGetIdToken,
                    )
                    ApiAction.ONE_CLICK_PAYMENT -> PropertyViewModel.payOneClickRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as OneClickPaymentBodyModel,
                    )
                    // Three non-null strings are read, from body, param2 and param3.
                    ApiAction.GET_PAYMENT_LINK -> PropertyViewModel.requestPaymentLinkRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                    )
                    ApiAction.GET_SENSOR_HISTORY -> PropertyViewModel.fetchSensorHistoryRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                        anyData3 as String,
                        anyData4 as String,
                    )
                    ApiAction.ADJUST_CHECK_IN_AND_OUT_TIME -> PropertyViewModel.fetchReservationRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String,
                    )
                    // The only arm whose casts accept null: param2 and param3 may be null, while
                    // body, param4 and param5 must still be non-null strings.
                    ApiAction.GET_ORDER_HISTORY -> PropertyViewModel.fetchOrderHistoryRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as String?,
                        anyData3 as String?,
                        anyData4 as String,
                        anyData5 as String,
                    )
                    // POST_REFUND is in the no-token list, so both token arguments arrive as
                    // "". It also has to be requested with TargetType.PROPERTY.
                    ApiAction.POST_REFUND -> PropertyViewModel.postRefundRemote(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as PostRefundBodyModel,
                    )

                    else -> {}
                }
            }
            // Create takes its model in body; the other z hub actions take an id in body, and
            // update and device creation add a model in param2.
            TargetType.ZHUB -> {
                when (apiType) {
                    ApiAction.CREATE_Z_HUB -> ZHubViewModel.createZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as ZHubCreateBodyModel,
                    )
                    ApiAction.GET_Z_HUB -> ZHubViewModel.fetchZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    ApiAction.UPDATE_Z_HUB -> ZHubViewModel.updateZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as ZhubUpdateBodyModel,
                    )
                    ApiAction.DELETE_Z_HUB -> ZHubViewModel.deleteZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )
                    // The id in body and the model in param2 are both required; a missing model
                    // throws at the cast.
                    ApiAction.CREATE_DEVICES_TO_Z_HUB -> ZHubViewModel.createDevicesToZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as ZHubCreateDeviceToZHubBodyModel,
                    )
                    ApiAction.DELETE_DEVICES_TO_Z_HUB -> ZHubViewModel.deleteDevicesFromZHubWithToken(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                    )

                    else -> {}
                }
            }
            // Device actions go to DeviceRepository rather than a view model. Each arm passes both
            // tokens and an id or model in body, and update and control also read a model from
            // param2.
            TargetType.DEVICE -> {
                when (apiType) {
                    // The model comes in body with no id; the other device arms take an id there.
                    ApiAction.CREATE_DEVICE -> DeviceRepository
                        .createDeviceAsync(pushToken, accessTokenGetIdToken, anyData1 as DeviceCreateBodyModel)
                    ApiAction.GET_DEVICE -> DeviceRepository
                        .getDeviceAsync(pushToken, accessTokenGetIdToken, anyData1 as String)
                    ApiAction.UPDATE_DEVICE -> DeviceRepository.updateDeviceAsync(
                        pushToken,
                        accessTokenGetIdToken,
                        anyData1 as String,
                        anyData2 as DeviceUpdateBodyModel,
                    )
                    ApiAction.FORGOT_DEVICE_FROM_ZHUB -> DeviceRepository
                        .forgetDeviceAsync(pushToken, accessTokenGetIdToken, anyData1 as String)
                    ApiAction.CONTROL_DEVICE -> DeviceRepository.controlDeviceAsync(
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
     * registration only happens if a caller later requests CHECK_EXIST_USER_MAIN.
     */
    override fun onNewToken(token: String) {
        // The base FirebaseMessagingService handling runs first, and only then is the cached value
        // replaced.
        super.onNewToken(token)
        // Overwrites whatever requestApi cached. Requests whose access token refresh is still
        // pending also pick up this value, because getTokenAndApiCall reads the field only when
        // its listener runs.
        pushToken = token
    }
}
