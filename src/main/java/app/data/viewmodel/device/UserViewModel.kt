/*
 * A process-wide ViewModel object sends user, guest, subscription, weather and logout requests and
 * publishes each outcome through its own LiveData field. Most operations come as a pair. A short
 * method passes a TargetType.USER request, an ApiAction and positional arguments to
 * PushApiService.requestApi. A longer method calls PremoApiController directly and subscribes to
 * the result. On a success result code, that subscriber first writes the payload into CacheStore
 * and then sets the matching LiveData. Errors from every direct call go through ErrorMapper into
 * the single shared failureResult, tagged with the ApiAction so observers can tell which request
 * failed.
 */
package app.data.viewmodel.device

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.database.CacheStore
import app.database.PremoApiController
import app.remote.api.ErrorMapper
import app.data.type.ApiAction
import app.data.type.ResultCode
import app.data.type.TargetType
import app.data.viewmodel.PushApiService
import app.data.viewmodel.SingleLiveEvent
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.guest.body.UserGuestDeleteAlertHistoryBodyModel
import com.evsato.premo.sdk.api.model.guest.body.UserGuestSecureModeBodyModel
import com.evsato.premo.sdk.api.model.guest.response.GuestDashboardResponse
import com.evsato.premo.sdk.api.model.guestreservation.response.GuestReservationResponse
import com.evsato.premo.sdk.api.model.property.PropertyResultModel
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

/**
 * Every direct call here discards the Disposable that subscribe returns, so no request is
 * cancelled by this object. This annotation stops lint from flagging each of those calls.
 */
@SuppressLint("CheckResult")
object UserViewModel: ViewModel() {

    private val TAG = "UserViewModel"

    /**
     * Because this is an object, every observer in the process shares these fields, and a new
     * observer receives the latest value still held.
     */
    var createUserResult = MutableLiveData<UserCreateResponse>()
    var getUserResult = MutableLiveData<UserGetResponse>()
    var updateUserResult = MutableLiveData<UserUpdateResponse>()

    /**
     * Delete, email-check, main-check and verification outcomes all use UserResultModel, but each
     * has its own field, so observers can tell them apart.
     */
    var deleteUserResult = MutableLiveData<UserResultModel>()
    var checkEmailResult = MutableLiveData<UserResultModel>()
    var checkMainResult = MutableLiveData<UserResultModel>()
    var sendVerificationResult = MutableLiveData<UserResultModel>()

    var subscriptionResult = MutableLiveData<UserSubscriptionResponse>()

    val createGuestResult = MutableLiveData<GuestCreateResponse>()
    val guestReservationResult = MutableLiveData<GuestReservationResponse>()
    val guestDashboardResult = MutableLiveData<GuestDashboardResponse>()
    /**
     * Only updateGuestSecureModeWithToken sets this, whereas propertyResult is set by
     * deleteGuestAlertHistoryWithToken.
     */
    val secureModeResult = MutableLiveData<PropertyResultModel>()

    val propertyResult = MutableLiveData<PropertyResultModel>()
    val weatherResult = MutableLiveData<WeatherInfoModel>()

    /**
     * This is the only result typed as SingleLiveEvent instead of MutableLiveData.
     */
    val logoutResult = SingleLiveEvent<UserResultModel>()
    val debugResult = MutableLiveData<UserResultModel>()

    /**
     * All direct calls report errors through this one field, so observers must check apiType to
     * see which request the error belongs to.
     */
    var failureResult = MutableLiveData<ResponseFailedModel>()

    /**
     * Posts the outcome to checkMainResult and tags failures as CHECK_EXIST_USER_MAIN, the same
     * action that checkExistUserMain sends.
     */
    fun registerPushToken(pushToken: String, accessToken: String) {
        PremoApiController.getInstance().checkUserExists(pushToken, accessToken).subscribe({ responseModel ->
            responseModel?.let {
                "$TAG::reqCheckExistUserMain".let { _ ->
                    checkMainResult.value = it
                }
                "reqCheckExistUserMainAPI Success:${it.result.msg}".let { i ->
                }
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                // The tag is set before assigning value, so observers never see an untagged error.
                it.apiType = ApiAction.CHECK_EXIST_USER_MAIN
                // Assigning value is only allowed on the main thread, so this path depends on
                // ErrorMapper's stream delivering there.
                failureResult.value = it
                "reqCheckExistUserMainAPI Fail code  msg errorCode :${it.statusCode} + ${it.message} + ${it.errorCode}".let { i ->
                }
            }
        })
    }

    fun sendDebugLog(debugBodyModel: DebugBodyModel) {
        PushApiService.requestApi(TargetType.USER, ApiAction.DEBUG_LOG, body = debugBodyModel)
    }

    /**
     * Nothing is cached here, because a debug log response only confirms receipt.
     */
    fun postDebugLog(debugBodyModel: DebugBodyModel) {
        PremoApiController.getInstance().createDebugLog(debugBodyModel).subscribe({ responseModel ->
            responseModel?.let {
                // Like every value assignment in this object, this one needs the subscriber to run
                // on the main thread.
                debugResult.value = it
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it?.let { warp ->
                    it.apiType = ApiAction.DEBUG_LOG
                    failureResult.value = it
                }
            }
        })
    }

    fun createGuest(userGuestBodyModel: UserGuestBodyModel) {
        PushApiService.requestApi(TargetType.USER, ApiAction.CREATE_GUEST, body = userGuestBodyModel)
    }
    fun createGuestWithToken(pushToken: String, accessToken: String, userGuestBodyModel: UserGuestBodyModel) {
        // Sends both tokens with the request body. Only a success result code stores the returned
        // guest.
        PremoApiController.getInstance().createGuest(pushToken, accessToken, userGuestBodyModel).subscribe({ response ->
            response?.let {
                "$TAG::reqCreateGuest".let {
                    // The response is posted whatever its code, so observers must check
                    // result.code themselves. Only the cache write depends on success.
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        // A success response must carry a payload, because the non-null assertion
                        // throws on a null one.
                        CacheStore.setGuestModel(response.payload!!)
                    }
                    // This is set after the cache write, so an observer that reads CacheStore on
                    // this event sees the new guest.
                    createGuestResult.value = response
                }
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.CREATE_GUEST
                failureResult.value = it
            }
        })
    }

    fun createUser(userCreateBodyModel: UserCreateBodyModel) {
        PushApiService.requestApi(TargetType.USER, ApiAction.CREATE_USER, body = userCreateBodyModel)
    }

    /**
     * Follows the same flow as createGuestWithToken, with the created user stored through
     * setUserModel.
     */
    fun createUserWithToken(pushToken: String, accessToken: String, userCreateBodyModel: UserCreateBodyModel) {
        PremoApiController.getInstance().createUser(pushToken, accessToken, userCreateBodyModel).subscribe({ response ->
            response?.let {
                "$TAG::reqCreateUser".let {
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        // Precondition: a success response must include the user payload.
                        CacheStore.setUserModel(response.payload!!)
                    }
                    createUserResult.value = response
                }
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it?.let { err ->
                    err.apiType = ApiAction.CREATE_USER
                    failureResult.value = err
                }
            }
        })
    }

    /**
     * The user id goes in the body slot, as it does for subscription and logout requests.
     */
    fun deleteUser(id: String) {
        "reqDeleteUser -> id:$id".let {
            PushApiService.requestApi(TargetType.USER, ApiAction.DELETE_USER, body = id)
        }
    }

    /**
     * On success, removes the user by the id passed in, not by anything in the response.
     */
    fun deleteUserWithToken(pushToken: String, accessToken: String, id: String) {
        PremoApiController.getInstance().deleteUser(pushToken, accessToken, id).subscribe({ response ->
            response?.let {
                "$TAG::reqDeleteUserAPI".let {
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        // The cache entry is keyed by the caller's id, so a success for an id that
                        // was never cached changes nothing here.
                        CacheStore.removeUser(id)
                    }
                    deleteUserResult.value = response
                }
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.DELETE_USER
                failureResult.value = it
            }
        })
    }

    fun getGuestDashboard(userId: String, reservId: String) {
        // The user id goes in body and the reservation id in param2. getGuestDashboardWithToken
        // takes them in the same order.
        PushApiService.requestApi(TargetType.USER, ApiAction.GET_GUEST_DASHBOARD, body = userId, param2 = reservId)
    }

    fun getGuestDashboardWithToken(pushToken: String, accessToken: String, userId: String, reservId: String) {
        // Unlike the user calls, there is no null check on the response here. The success test
        // reads result.code directly.
        PremoApiController.getInstance().getGuestDashboard(pushToken, accessToken, userId, reservId).subscribe({ response ->
            "$TAG::reqGetGuestDashboard".let {
                if (response.result.code == ResultCode.SUCCESS.value) {
                    // A success with no payload leaves the cached dashboard for this reservation
                    // as it was, instead of failing.
                    response.payload?.let { model ->
                        CacheStore.saveDashboard(reservId, model)
                    }
                }
                guestDashboardResult.value = response
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.GET_GUEST_DASHBOARD
                failureResult.value = it
            }
        })
    }

    fun getGuestReservation(userId: String) {
        PushApiService.requestApi(TargetType.USER, ApiAction.GET_GUEST_RESERVATION, body = userId)
    }

    fun getGuestReservationWithToken(pushToken: String, accessToken: String, userId: String) {
        PremoApiController.getInstance().getGuestReservation(pushToken, accessToken, userId).subscribe({ response ->
            "$TAG::reqGetGuestReservation".let {
                if (response.result.code == ResultCode.SUCCESS.value) {
                    // The payload is passed without a null check, so whatever
                    // CacheStore.setGuestReservationList does with null applies.
                    CacheStore.setGuestReservationList(response.payload)
                }
                guestReservationResult.value = response
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.GET_GUEST_RESERVATION
                failureResult.value = it
            }
        })
    }

    fun getUser() {
        // No argument is sent. The identity comes only from what the token-taking variant
        // receives.
        PushApiService.requestApi(TargetType.USER, ApiAction.GET_USER)
    }

    fun getUserWithToken(pushToken: String, accessToken: String) {
        // A success replaces the cached user list with the returned payload.
        PremoApiController.getInstance().getUser(pushToken, accessToken).subscribe({ response ->
            response?.let {
                "$TAG::reqGetUserAPI"
                "reqGetUserAPI -> ${response.result.code}".let {
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        // Precondition: a success response must carry a non-null list.
                        CacheStore.setUserModelList(response.payload!!)
                    }
                    getUserResult.value = response
                }
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.GET_USER
                failureResult.value = it
            }
        })
    }

    fun getUserSubscription(id: String) {
        PushApiService.requestApi(TargetType.USER, ApiAction.GET_USER_SUBSCRIPTION, body = id)
    }

    /**
     * Unlike the other token calls, this takes only the access token.
     */
    fun getUserSubscriptionWithToken(accessToken: String, id: String) {
        PremoApiController.getInstance().getSubscriptions(accessToken, id).subscribe({ response ->
            if (response.result.code == ResultCode.SUCCESS.value) {
                CacheStore.saveSubscriptionList(response.payload!!)
            } else {
                CacheStore.clearSubscriptions()
            }
            // The response is posted after the cache is updated or cleared, whatever its code.
            subscriptionResult.value = response
        }, { throwable ->
            ErrorMapper.getInstance().toResponseModel(throwable, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.GET_USER_SUBSCRIPTION
                failureResult.value = it
            }
        })
    }

    fun getWeatherInfo(lat: String, lon: String, appid: String) {
        // Latitude, longitude and app id travel as body, param2 and param3, all as strings.
        PushApiService.requestApi(TargetType.USER, ApiAction.GET_WEATHER_INFO, body = lat, param2 = lon, param3 = appid)
    }

    fun getWeatherInfoWithToken(lat: String, lon: String, appid: String) {
        // Takes no tokens. The call carries only the coordinates and app id.
        PremoApiController.getInstance().getWeatherInfo(lat, lon, appid).subscribe({ result ->
            "$TAG::reqGetWeatherInfo".let {
                // There is no result-code check here, so any non-null result replaces the cached
                // weather info.
                result?.let {
                    CacheStore.setWeatherInfo(result)
                }
                weatherResult.value = result
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.GET_WEATHER_INFO
                failureResult.value = it
            }
        })
    }

    fun deleteGuestAlertHistory(reservId: String, userGuestDeleteAlertHistoryBodyModel: UserGuestDeleteAlertHistoryBodyModel) {
        // The reservation id goes in body and the delete model in param2.
        PushApiService.requestApi(TargetType.USER, ApiAction.GUEST_DELETE_ALERT_HISTORY, body = reservId, param2 = userGuestDeleteAlertHistoryBodyModel)
    }

    fun deleteGuestAlertHistoryWithToken(pushToken: String, accessToken: String, reservId: String, userGuestDeleteAlertHistoryBodyModel: UserGuestDeleteAlertHistoryBodyModel) {
        // No cache is updated. The response goes to propertyResult, which it shares with no other
        // method here.
        PremoApiController.getInstance().guestDeleteAlertHistory(pushToken, accessToken, reservId, userGuestDeleteAlertHistoryBodyModel).subscribe({ response ->
            response?.let {
                propertyResult.value = response
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it?.let { err ->
                    err.apiType = ApiAction.GUEST_DELETE_ALERT_HISTORY
                    failureResult.value = err
                }
            }
        })
    }

    fun updateGuestSecureMode(reservId: String, userGuestSecureModeBodyModel: UserGuestSecureModeBodyModel) {
        PushApiService.requestApi(TargetType.USER, ApiAction.GUEST_SECURE_MODE, body = reservId, param2 = userGuestSecureModeBodyModel)
    }

    fun updateGuestSecureModeWithToken(pushToken: String, accessToken: String, reservId: String, userGuestSecureModeBodyModel: UserGuestSecureModeBodyModel) {
        // The secure-mode result is posted to secureModeResult whether or not the code is success.
        PremoApiController.getInstance().guestSecureMode(pushToken, accessToken, reservId, userGuestSecureModeBodyModel).subscribe({ response ->
            if (response.result.code == ResultCode.SUCCESS.value) {
                // The cache takes the mode from the request body, not from the response. It stores
                // what was asked for once the server accepts it.
                CacheStore.updateGuestSecureMode(reservId, userGuestSecureModeBodyModel.mode)
            }
            secureModeResult.value = response
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.GUEST_SECURE_MODE
                failureResult.value = it
            }
        })
    }

    fun logout(id: String) {
        PushApiService.requestApi(TargetType.USER, ApiAction.LOGOUT, body = id)
    }

    fun logoutWithToken(pushToken: String, accessToken: String, id: String) {
        // On success, every cached user is cleared, not only the one whose id was passed.
        PremoApiController.getInstance().logout(pushToken, accessToken, id).subscribe({ response ->
            response?.let {
                "$TAG::reqLogout".let {
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        CacheStore.clearUsers()
                    }
                    // This goes through the SingleLiveEvent field. The cache is already cleared by
                    // the time observers react.
                    logoutResult.value = response
                }
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it?.let { err ->
                    err.apiType = ApiAction.LOGOUT
                    failureResult.value = err
                }
            }
        })
    }

    fun sendVerificationEmail(userCreateSendVerificationEmailBodyModel: UserCreateSendVerificationEmailBodyModel) {
        PushApiService.requestApi(TargetType.USER, ApiAction.SEND_VERIFICATION_EMAIL, body = userCreateSendVerificationEmailBodyModel)
    }

    fun sendVerificationEmailRemote(userCreateSendVerificationEmailBodyModel: UserCreateSendVerificationEmailBodyModel) {
        // Needs no tokens, which fits sending a verification email before an account can sign in.
        PremoApiController.getInstance().sendVerificationEmail(userCreateSendVerificationEmailBodyModel).subscribe({ responseModel ->
            responseModel?.run {
                "$TAG::reqCheckSendVerificationEmail".let {
                    // Inside run, this is the response model itself.
                    sendVerificationResult.value = this
                }
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.SEND_VERIFICATION_EMAIL
                failureResult.value = it
            }
        })
    }

    fun updateUser(id: String, userUpdateBodyModel: UserUpdateBodyModel) {
        // The id goes in body and the update model in param2. updateUserWithToken takes them in
        // the same order.
        PushApiService.requestApi(TargetType.USER, ApiAction.UPDATE_USER, body = id, param2 = userUpdateBodyModel)
    }

    fun updateUserWithToken(pushToken: String, accessToken: String, id: String, userUpdateBodyModel: UserUpdateBodyModel) {
        PremoApiController.getInstance().updateUser(pushToken, accessToken, id, userUpdateBodyModel).subscribe({ response ->
            response?.let {
                "$TAG::reqUpdateUserAPI".let {
                    // A success stores the returned user through setUserModel, the same call that
                    // createUserWithToken uses.
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        CacheStore.setUserModel(response.payload!!)
                    }
                    updateUserResult.value = response
                }
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                it.apiType = ApiAction.UPDATE_USER
                failureResult.value = it
            }
        })
    }

    fun checkExistUserEmail(email: String) {
        PushApiService.requestApi(TargetType.USER, ApiAction.CHECK_EXIST_USER_EMAIL, body = email)
    }

    fun checkExistUserEmailRemote(email: String) {
        // Needs no tokens. The response goes to checkEmailResult without touching the cache.
        PremoApiController.getInstance().checkUserEmailExists(email).subscribe({ responseModel ->
            responseModel?.run {
                "$TAG::reqCheckExistUserEmail".let {
                    checkEmailResult.value = this
                }
            }
        }, { th ->
            ErrorMapper.getInstance().toResponseModel(th, ResponseFailedModel::class.java).subscribe {
                // The error is tagged CHECK_EXIST_USER_EMAIL, so observers can tell it apart from
                // the main-check failure that registerPushToken reports.
                it?.let { err ->
                    err.apiType = ApiAction.CHECK_EXIST_USER_EMAIL
                    failureResult.value = err
                }
            }
        })
    }

    fun checkExistUserMain() {
        // Sends no argument. Its direct counterpart, registerPushToken, receives the push and
        // access tokens.
        PushApiService.requestApi(TargetType.USER, ApiAction.CHECK_EXIST_USER_MAIN)
    }

}
