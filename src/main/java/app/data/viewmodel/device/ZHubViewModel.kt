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
import com.evsato.premo.sdk.api.model.zhub.ZHubResultModel
import com.evsato.premo.sdk.api.model.zhub.body.ZHubCreateBodyModel
import com.evsato.premo.sdk.api.model.zhub.body.ZHubCreateDeviceToZHubBodyModel
import com.evsato.premo.sdk.api.model.zhub.body.ZhubUpdateBodyModel
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubCreateDeviceBelongToResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubCreateResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubGetResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubUpdateResponse

/**
 * Z-hub requests and their results.
 */
@SuppressLint("CheckResult")
object ZHubViewModel : ViewModel() {

    private const val CHECK_RESULT_LINT = "CheckResult"

    //region LiveData

    /**
     * To add Z Hub device
     */
    val createZHub = MutableLiveData<ZHubCreateResponse>()

    /**
     * To get Z Hub list
     */
    val getZHub = MutableLiveData<ZHubGetResponse>()

    /**
     * To update Z Hub
     */
    val updateZHub = MutableLiveData<ZHubUpdateResponse>()

    /**
     * To delete Z Hub
     */
    val deleteZHub = MutableLiveData<ZHubResultModel>()

    /**
     * To add device to Z hub
     */
    val createDeviceBelong = MutableLiveData<ZHubCreateDeviceBelongToResponse>()

    /**
     * To delete device from Z hub
     */
    val deleteDevices = MutableLiveData<ZHubResultModel>()

    /**
     * Failure
     */
    val failure = MutableLiveData<ResponseFailedModel>()

    //endregion

    //region  Function

    //region Internal service version
    /**
     * create Z-hub device.
     *
     * @param zHubCreateBodyModel: data body for creating z hub device
     */
    fun createZHub(zHubCreateBodyModel: ZHubCreateBodyModel) {
        // This only hands the body to PushApiService under this target and action. This method
        // itself never touches CacheStore or the LiveData above.
        PushApiService.requestApi(TargetType.ZHUB, ApiAction.CREATE_Z_HUB, zHubCreateBodyModel)
    }

    /**
     * get Z-Hub list by property id.
     *
     * @param propId: Property id
     */
    fun fetchZHub(propId: String) {
        // Same hand-off as createZHub, with the property id as the sole argument.
        PushApiService.requestApi(TargetType.ZHUB, ApiAction.GET_Z_HUB, propId)
    }

    /**
     * update Z-Hub.
     *
     * @param id            : Z hub device id
     * @param zHubUpdateBodyModel    : data body for updating z hub
     */
    fun updateZHub(id: String, zHubUpdateBodyModel: ZhubUpdateBodyModel) {
        // The hub id goes before the body, matching the order used by updateZHubWithToken.
        PushApiService.requestApi(TargetType.ZHUB, ApiAction.UPDATE_Z_HUB, id, zHubUpdateBodyModel)
    }

    /**
     * delete Z-Hub.
     *
     * @param id: Z Hub id
     */
    fun deleteZHub(id: String) {
        PushApiService.requestApi(TargetType.ZHUB, ApiAction.DELETE_Z_HUB, id)
    }

    /**
     * create devices to Z-hub.
     *
     * @param id: Z Hub id
     * @param zHubCreateDeviceToZHubBodyModel: data body for creating device to z hub device
     */
    fun createDevicesToZHub(
            id: String,
            zHubCreateDeviceToZHubBodyModel: ZHubCreateDeviceToZHubBodyModel) {
        // The hub id goes before the body, matching the order used by
        // createDevicesToZHubWithToken.
        PushApiService.requestApi(TargetType.ZHUB, ApiAction.CREATE_DEVICES_TO_Z_HUB, id, zHubCreateDeviceToZHubBodyModel)
    }

    /**
     * delete devices from Z-Hub.
     *
     * @param id: Device id
     */
    fun deleteDevicesFromZHub(id: String) {
        PushApiService.requestApi(TargetType.ZHUB, ApiAction.DELETE_DEVICES_TO_Z_HUB, id)
    }
    //endregion

    //region Push Server version
    /**
     * create Z-hub device.
     * @param pushToken: Push token
     * @param accessToken: Access token
     * @param zHubCreateBodyModel: data body for creating z hub device
     */
    fun createZHubWithToken(pushToken: String, accessToken: String, zHubCreateBodyModel: ZHubCreateBodyModel) {
        // The returned Disposable is not kept, so this call cannot be cancelled. Its result always
        // lands in this shared object, even after the caller has gone.
        PremoApiController.getInstance().createZHub(pushToken, accessToken, zHubCreateBodyModel)
                .subscribe({ response ->
                    response?.let {
                        // The cache is refreshed only on a success code. A success response must
                        // carry a payload, or the !! throws inside the subscriber.
                        if (it.result.code == ResultCode.SUCCESS.value) {
                            CacheStore.refreshHub(it.payload!!)

                        }
                        // This is published whatever the result code, so observers must check the
                        // code themselves. The cache is written first so an observer reading
                        // CacheStore already sees the new hub.
                        createZHub.value = it
                    }
                },
                        { error ->
                            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java)
                                    .subscribe { model ->
                                        model.apiType = ApiAction.CREATE_Z_HUB
                                        // All calls share this one failure stream. apiType is how
                                        // an observer tells which request failed. setValue is only
                                        // legal on the main thread, so the mapped error is
                                        // expected to arrive there.
                                        failure.value = model
                                    }
                        })
    }

    /**
     * get Z-Hub list by property id.
     *
     * @param propId: Property id
     */
    fun fetchZHubWithToken(pushToken: String, accessToken: String, propId: String) {
        PremoApiController.getInstance().getZHub(pushToken, accessToken, propId)
                .subscribe({ response ->
                    response?.let {
                        it.payload?.let { payload ->
                            "zHubGetLiveData $propId ${it.result.code} ${it.result.msg} $payload"
                        } ?: kotlin.run {
                            "zHubGetLiveData $propId ${it.result.code} ${it.result.msg} ${it.payload}"
                        }

                        // Unlike the other calls, a null payload just skips caching and never
                        // throws. The response is still published below.
                        it.payload?.let { payload ->
                            if (it.result.code == ResultCode.SUCCESS.value) {
                                // Hubs are cached under the property id they were fetched for, so
                                // a later fetch for the same property replaces them.
                                CacheStore.saveZHubsForProp(propId, payload)
                            }
                        }

                        // Published after the cache write, for the same ordering reason as in
                        // createZHubWithToken.
                        getZHub.value = it
                    }
                },
                        { error ->
                            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java)
                                    .subscribe { model ->
                                        model.apiType = ApiAction.GET_Z_HUB
                                        failure.value = model
                                    }
                        })
    }

    /**
     * update Z-Hub.
     *
     * @param accessToken: Access token
     * @param id              : Z hub device id
     * @param zHubUpdateBodyModel    : data body for updating z hub
     */
    fun updateZHubWithToken(pushToken: String, accessToken: String, id: String, zHubUpdateBodyModel: ZhubUpdateBodyModel) {
        PremoApiController.getInstance().updateZHub(pushToken, accessToken, id, zHubUpdateBodyModel)
                .subscribe({ response ->
                    response?.let {
                        if (it.result.code == ResultCode.SUCCESS.value) {
                            // This uses the same success-then-payload rule as create: a success
                            // code with a null payload throws here.
                            CacheStore.saveZHub2(it.payload!!)

                        }
                        updateZHub.value = it
                    }
                },
                        { error ->
                            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java)
                                    .subscribe { model ->
                                        model.apiType = ApiAction.UPDATE_Z_HUB
                                        failure.value = model
                                    }
                        })
    }

    /**
     * delete Z-Hub.
     *
     * @param id: Z Hub id
     */
    fun deleteZHubWithToken(pushToken: String, accessToken: String, id: String) {
        PremoApiController.getInstance().deleteZHub(pushToken, accessToken, id)
                .subscribe({ response ->
                    response?.let {
                        if (it.result.code == ResultCode.SUCCESS.value) {
                            // On success the cache entry keyed by this hub id is removed before
                            // observers are told.
                            CacheStore.removeProperty(id)

                        }
                        deleteZHub.value = it
                    }
                },
                        { error ->
                            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java)
                                    .subscribe { model ->
                                        model.apiType = ApiAction.DELETE_Z_HUB
                                        failure.value = model
                                    }
                        })
    }

    /**
     * create devices to Z-hub.
     *
     * @param accessToken: Access token
     * @param zHubCreateDeviceToZHubBodyModel: data body for creating device to z hub device
     */
    fun createDevicesToZHubWithToken(
            pushToken: String,
            accessToken: String,
            id: String,
            zHubCreateDeviceToZHubBodyModel: ZHubCreateDeviceToZHubBodyModel) {

        PremoApiController.getInstance().createDevicesBelongingToZHub(pushToken, accessToken, id, zHubCreateDeviceToZHubBodyModel)
                .subscribe({ response ->
                    response?.let {
                        if (it.result.code == ResultCode.SUCCESS.value) {
                            // The returned device list is stored against the hub id passed in, not
                            // an id from the response.
                            CacheStore.setDeviceList(id, it.payload!!)
                        }
                        createDeviceBelong.value = it
                    }
                },
                        { error ->
                            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java)
                                    .subscribe { model ->
                                        model.apiType = ApiAction.CREATE_DEVICES_TO_Z_HUB
                                        failure.value = model
                                    }
                        })
    }

    /**
     * delete devices from Z-Hub.
     *
     * @param id: Device id
     */
    fun deleteDevicesFromZHubWithToken(pushToken: String, accessToken: String, id: String) {
        PremoApiController.getInstance().deleteDeviceFromZHub(pushToken, accessToken, id)
                .subscribe({ response ->
                    response?.let {
                        // No cache change is made for this call; only the response is forwarded.
                        deleteDevices.value = it
                    }
                },
                        { error ->
                            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java)
                                    .subscribe { model ->
                                        model.apiType = ApiAction.DELETE_DEVICES_TO_Z_HUB
                                        failure.value = model
                                    }
                        })
    }
    //endregion

    //endregion
}
