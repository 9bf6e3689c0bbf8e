/*
 * Runs device create, get, update, forget and control calls against the device API and publishes
 * each outcome through LiveData fields on this singleton. Each action has a push entry that
 * forwards to PushApiService and a direct async entry that takes push and access tokens, calls
 * PremoApiController and subscribes a success consumer and an error handler for that action.
 * Success consumers update CacheStore for successful create, update and forget results before
 * setting their LiveData; the get and control consumers only publish. Every error handler turns
 * the Throwable into a ResponseFailedModel through ErrorMapper, tags it with the action and posts
 * it to the one shared failure LiveData.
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
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.device.DeviceResultModel
import com.evsato.premo.sdk.api.model.device.body.DeviceControlBodyModel
import com.evsato.premo.sdk.api.model.device.body.DeviceCreateBodyModel
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import com.evsato.premo.sdk.api.model.device.response.DeviceCreateResponse
import com.evsato.premo.sdk.api.model.device.response.DeviceGetResponse
import com.evsato.premo.sdk.api.model.device.response.DeviceUpdateResponse
import io.reactivex.functions.Consumer

/**
 * The Disposables returned by every subscribe call below are dropped, and this annotation keeps
 * lint from flagging that.
 */
@SuppressLint("CheckResult")
object DeviceRepository : ViewModel() {

    /**
     * Because this is a singleton, each LiveData keeps its last value for the life of the process,
     * so a newly attached observer at once receives the result of an earlier call.
     */
    val createResponse = MutableLiveData<DeviceCreateResponse>()
    val getResponse = MutableLiveData<DeviceGetResponse>()
    val updateResponse = MutableLiveData<DeviceUpdateResponse>()
    val forgetResult = MutableLiveData<DeviceResultModel>()
    val controlResult=MutableLiveData<DeviceResultModel>()
    /**
     * All five actions report errors here, so observers tell them apart only by the apiType that
     * the failure consumers set.
     */
    val failure = MutableLiveData<ResponseFailedModel>()

    //======================================= Push Requests ====================================//
    fun createDevice(deviceCreateBodyModel: DeviceCreateBodyModel) {
        // The push variants hand the action to PushApiService, which calls the matching direct
        // variant below with the tokens; the results then reach the LiveData fields here.
        val pushApiService = PushApiService
        pushApiService.requestApi(
            TargetType.DEVICE,
            ApiAction.CREATE_DEVICE,
            deviceCreateBodyModel
        )
    }

    fun getDevice(userId: String) {
        val pushApiService = PushApiService
        // The user id is the only argument passed for GET_DEVICE.
        pushApiService.requestApi(TargetType.DEVICE, ApiAction.GET_DEVICE, userId)
    }

    fun updateDevice(id: String, deviceUpdateBodyModel: DeviceUpdateBodyModel) {
        val pushApiService = PushApiService
        pushApiService.requestApi(
            TargetType.DEVICE,
            ApiAction.UPDATE_DEVICE,
            id,
            deviceUpdateBodyModel
        )
    }

    fun forgetDevice(id: String) {
        val pushApiService = PushApiService
        pushApiService.requestApi(TargetType.DEVICE, ApiAction.FORGOT_DEVICE_FROM_ZHUB, id)
    }

    fun controlDevice(id: String,deviceControlBodyModel: DeviceControlBodyModel){
        val pushApiService=PushApiService
        pushApiService.requestApi(TargetType.DEVICE,ApiAction.CONTROL_DEVICE,id,deviceControlBodyModel)
    }

    //======================================= Direct Requests ==================================//
    fun createDeviceAsync(
        pushToken: String,
        accessToken: String,
        deviceCreateBodyModel: DeviceCreateBodyModel
    ) {
        // The request starts as soon as it is subscribed here, and the method returns nothing that
        // a caller could use to cancel it.
        val premoApiController = PremoApiController.getInstance()
        premoApiController.createDevice(pushToken, accessToken, deviceCreateBodyModel)
            .subscribe(
                CreateResponseConsumer(deviceCreateBodyModel),
                CreateErrorHandler
            )
    }

    fun getDeviceAsync(
        pushToken: String,
        accessToken: String,
        userId: String
    ) {
        val premoApiController = PremoApiController.getInstance()
        premoApiController.getDevice(pushToken, accessToken, userId)
            .subscribe(
                GetResponseConsumer,
                GetErrorHandler
            )
    }

    fun updateDeviceAsync(
        pushToken: String,
        accessToken: String,
        id: String,
        deviceUpdateBodyModel: DeviceUpdateBodyModel
    ) {
        val premoApiController = PremoApiController.getInstance()
        premoApiController.updateDevice(pushToken, accessToken, id, deviceUpdateBodyModel)
            .subscribe(
                UpdateResponseConsumer,
                UpdateErrorHandler
            )
    }

    fun forgetDeviceAsync(
        pushToken: String,
        accessToken: String,
        id: String
    ) {
        val premoApiController = PremoApiController.getInstance()
        premoApiController.forgetDeviceFromZHub(pushToken, accessToken, id)
            .subscribe(
                ForgetResultConsumer(id),
                ForgetErrorHandler
            )
    }

    fun controlDeviceAsync(pushToken: String, accessToken: String, id: String, deviceControlBodyModel: DeviceControlBodyModel){
        val premoApiController=PremoApiController.getInstance()
        premoApiController.controlDevice(pushToken,accessToken,id,deviceControlBodyModel)
            .subscribe(
                ControlResultConsumer,
                ControlErrorHandler
            )
    }

    //======================================= Response Consumers ===============================//
    class CreateResponseConsumer(private val deviceCreateBodyModel: DeviceCreateBodyModel) :
        Consumer<DeviceCreateResponse> {
        override fun accept(response: DeviceCreateResponse?) {
            response?.let {
                // Only a success code touches the cache. On any other code the cache stays as it
                // was, but the response is still posted below so observers can inspect the code.
                if (response.result.code == ResultCode.SUCCESS.value) {
                    // A successful response with a null payload changes no cache entry and is
                    // still published.
                    response.payload?.let { deviceModel ->
                        CacheStore.updateHubDevice(
                            deviceCreateBodyModel.zHubId,
                            deviceModel
                        )
                    }
                }
                // Set after the cache update, so an observer triggered by this value already finds
                // the new device in the cache. Assigning value calls setValue, which LiveData only
                // allows on the main thread.
                createResponse.value = it
            }
        }
    }

    object CreateErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // The error is mapped asynchronously, and the failure is posted only when the mapped
            // model arrives through the nested consumer.
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java)
                .subscribe(CreateFailureConsumer)
        }

        object CreateFailureConsumer : Consumer<ResponseFailedModel> {
            override fun accept(model: ResponseFailedModel) {
                // The apiType is overwritten on the mapped model so the shared failure LiveData
                // records which action failed.
                model.apiType = ApiAction.CREATE_DEVICE
                failure.value = model
            }
        }
    }

    object GetResponseConsumer : Consumer<DeviceGetResponse> {
        override fun accept(response: DeviceGetResponse?) {
            // A null response is dropped silently: neither getResponse nor failure is set.
            response?.let {
                getResponse.value = it
            }
        }
    }

    object GetErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java)
                .subscribe(GetFailureConsumer)
        }

        object GetFailureConsumer : Consumer<ResponseFailedModel> {
            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.GET_DEVICE
                failure.value = model
            }
        }
    }

    object UpdateResponseConsumer : Consumer<DeviceUpdateResponse> {
        override fun accept(response: DeviceUpdateResponse?) {
            response?.let {
                // The same rule as for create applies: the cache changes only on success with a
                // payload, and every non-null response is published.
                if (response.result.code == ResultCode.SUCCESS.value) {
                    response.payload?.let { deviceModel ->
                        CacheStore.updateDevice(deviceModel)
                    }
                }
                updateResponse.value = it
            }
        }
    }

    object UpdateErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java)
                .subscribe(UpdateFailureConsumer)
        }

        object UpdateFailureConsumer : Consumer<ResponseFailedModel> {
            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.UPDATE_DEVICE
                failure.value = model
            }
        }
    }

    class ForgetResultConsumer(private val deviceId: String) : Consumer<DeviceResultModel> {
        override fun accept(model: DeviceResultModel?) {
            model?.let {
                // With a success code the device is removed from the cache by the id that was
                // requested. With any other code the cache is left alone and the result is still
                // posted.
                if (model.result.code == ResultCode.SUCCESS.value) {
                    CacheStore.removeDevice(deviceId)
                }
                forgetResult.value = model
            }
        }
    }

    object ForgetErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java)
                .subscribe(ForgetFailureConsumer)
        }

        object ForgetFailureConsumer : Consumer<ResponseFailedModel> {
            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.FORGOT_DEVICE_FROM_ZHUB
                failure.value = model
            }
        }
    }

    object ControlResultConsumer: Consumer<DeviceResultModel>{
        override fun accept(model: DeviceResultModel?) {
         model?.let {
            // Control results are only published and never change the cache.
            controlResult.value=it
         }
        }

    }

    object ControlErrorHandler: Consumer<Throwable>{
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java)
                .subscribe(ControlFailureConsumer)
        }

        object ControlFailureConsumer: Consumer<ResponseFailedModel>{
            override fun accept(model: ResponseFailedModel) {
                // This tag is how observers of failure tell a control error apart from the other
                // four actions.
                model.apiType=ApiAction.CONTROL_DEVICE
                failure.value=model
            }

        }
    }

}
