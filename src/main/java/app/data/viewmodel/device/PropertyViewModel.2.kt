package app.data.viewmodel.device

import androidx.lifecycle.MutableLiveData
import app.data.type.ApiAction
import app.data.type.ResultCode
import app.database.CacheStore
import app.remote.api.ErrorMapper
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.property.PropertyResultModel
import com.evsato.premo.sdk.api.model.property.response.PropertyGetResponse
import com.evsato.premo.sdk.api.model.property.response.alerthistory.PropertyAlertHistoryResponse
import com.evsato.premo.sdk.api.model.property.response.info.PropertyUpdateInfoResponse
import com.evsato.premo.sdk.api.model.property.response.listing.PropertyAirbnbGetListResponse
import com.evsato.premo.sdk.api.model.property.response.listing.PropertySynchronizeListResponse
import com.evsato.premo.sdk.api.model.property.response.reservation.PropertyGetReservationResponse
import com.evsato.premo.sdk.api.model.property.response.sensorhistory.GetSensorHistoryResponse
import d.a.x0.g_2

/**
 * This is one process-wide instance, so each holder keeps its last value across screens, and a new
 * observer receives that value on subscribe.
 */
object PropertyViewModel {

    private val propertyGetResult by lazy {
        MutableLiveData<PropertyGetResponse>()
    }

    /**
     * This returns the mutable holder itself, so callers can also post to it.
     */
    fun getPropertyGetResult(): MutableLiveData<PropertyGetResponse> = propertyGetResult

    private val propertyGet by lazy {
        g_2<PropertyGetResponse> { response ->
            if (response != null) {
                // The cache is written before postValue, so observers reading CacheStore when the
                // response arrives see the updated entries. A failed result or a null payload
                // skips the cache but is still posted.
                if (response.result.code == ResultCode.SUCCESS.value && response.payload != null) {
                    for (property in response.payload) {
                        CacheStore.updateProperty(property)
                    }
                }
                propertyGetResult.postValue(response)
            }
        }
    }

    private val propertyList by lazy {
        g_2<PropertyGetResponse> { response ->
            if (response != null) {
                // On success the whole cached list is replaced with the payload, even if it is
                // null. Failures are posted without touching the cache.
                if (response.result.code == ResultCode.SUCCESS.value) {
                    CacheStore.setPropertyList(response.payload)
                }
                // The list handler posts to the same holder as the single-property handler. If
                // both post before the main thread runs, LiveData delivers only the later value,
                // so an observer cannot tell which request it came from.
                propertyGetResult.postValue(response)
            }
        }
    }

    private val updateInfoResult by lazy {
        MutableLiveData<PropertyUpdateInfoResponse>()
    }

    fun getUpdateInfoResult(): MutableLiveData<PropertyUpdateInfoResponse> = updateInfoResult

    private val updateInfo by lazy {
        g_2<PropertyUpdateInfoResponse> { response ->
            if (response != null) {
                updateInfoResult.postValue(response)
            }
        }
    }

    /**
     * One holder is shared by every error consumer below. Each model is tagged with apiType before
     * posting so observers can tell which API failed.
     */
    private val responseFailedResult by lazy {
        MutableLiveData<ResponseFailedModel>()
    }

    fun getResponseFailedResult(): MutableLiveData<ResponseFailedModel> = responseFailedResult

    private val airbnbListErrorConsumer by lazy {
        // The throwable is mapped to a ResponseFailedModel first. The tag is set on the mapped
        // model, so nothing is posted if mapping emits nothing.
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.AIR_BNB_GET_LIST
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val airbnbListResult by lazy {
        MutableLiveData<PropertyAirbnbGetListResponse>()
    }

    fun getAirbnbListResult(): MutableLiveData<PropertyAirbnbGetListResponse> = airbnbListResult

    private val airbnbList by lazy {
        g_2<PropertyAirbnbGetListResponse> { response ->
            if (response != null) {
                airbnbListResult.postValue(response)
            }
        }
    }

    private val deleteBookingSiteResult by lazy {
        MutableLiveData<PropertyResultModel>()
    }

    fun getDeleteBookingSiteResult(): MutableLiveData<PropertyResultModel> = deleteBookingSiteResult

    private val deleteBookingSite by lazy {
        g_2<PropertyResultModel> { model ->
            if (model != null) {
                deleteBookingSiteResult.postValue(model)
            }
        }
    }

    private val reservationResult by lazy {
        MutableLiveData<PropertyGetReservationResponse>()
    }

    fun getReservationResult(): MutableLiveData<PropertyGetReservationResponse> = reservationResult

    /**
     * This is a class rather than a lazy singleton because each instance carries the property id
     * for one request. Construct a new one per call instead of sharing it.
     */
    private class ReservationGet(private val id: String) : g_2<PropertyGetReservationResponse> {
        override fun accept(response: PropertyGetReservationResponse) {
            // The current guest is marked only for a successful response that has a payload. Every
            // response is posted either way, failures included.
            if (response.result.code == ResultCode.SUCCESS.value && response.payload != null) {
                CacheStore.markCurrentGuest(id, response.payload)
            }
            reservationResult.postValue(response)
        }
    }

    private val airbnbReservationErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.AIR_BNB_GET_RESERVATION
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * This is declared before propertyLocalResult but reads it. That works only because both are
     * lazy and are resolved on first use, not at object initialisation.
     */
    private val propertyLocal by lazy {
        g_2<PropertyResultModel> { model ->
            if (model != null) {
                propertyLocalResult.postValue(model)
            }
        }
    }

    private val propertyLocalResult by lazy {
        MutableLiveData<PropertyResultModel>()
    }

    fun getPropertyLocalResult(): MutableLiveData<PropertyResultModel> = propertyLocalResult

    private val sensorHistoryResult by lazy {
        MutableLiveData<GetSensorHistoryResponse>()
    }

    fun getSensorHistoryResult(): MutableLiveData<GetSensorHistoryResponse> = sensorHistoryResult

    private val sensorHistory by lazy {
        g_2<GetSensorHistoryResponse> { response ->
            if (response.result.code == ResultCode.SUCCESS.value) {
                sensorHistoryResult.postValue(response)
            }
        }
    }

    private val synchronizeListResult by lazy {
        MutableLiveData<PropertySynchronizeListResponse>()
    }

    fun getSynchronizeListResult(): MutableLiveData<PropertySynchronizeListResponse> = synchronizeListResult

    private val synchronizeList by lazy {
        g_2<PropertySynchronizeListResponse> { response ->
            if (response != null) {
                // This writes the same cached list as the property-list handler, so whichever
                // success arrives last wins.
                if (response.result.code == ResultCode.SUCCESS.value) {
                    CacheStore.setPropertyList(response.payload)
                }
                synchronizeListResult.postValue(response)
            }
        }
    }

    private val alertHistoryResult by lazy {
        MutableLiveData<PropertyAlertHistoryResponse>()
    }

    fun getAlertHistoryResult(): MutableLiveData<PropertyAlertHistoryResponse> = alertHistoryResult

    private val alertHistory by lazy {
        // Every response is posted unfiltered, so observers must check the result code themselves.
        g_2<PropertyAlertHistoryResponse> { response ->
            alertHistoryResult.postValue(response)
        }
    }

    private val alertResult by lazy {
        MutableLiveData<PropertyResultModel>()
    }

    fun getAlertResult(): MutableLiveData<PropertyResultModel> = alertResult

    private val alert by lazy {
        g_2<PropertyResultModel> { response ->
            if (response.result.code == ResultCode.SUCCESS.value) {
                alertResult.postValue(response)
            }
        }
    }

    private val verifyAirbnbAccountErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.VERIFY_AIRBNB_ACCOUNT
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val airbnbAuthorizeEmailErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.AIR_BNB_AUTHORIZE_EMAIL_URL
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val getPropertyPropErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.GET_PROPERTY_PROP
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val getPropertyUserErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.GET_PROPERTY_USER
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val deletePropertyInfoErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.DELETE_PROPERTY_INFO
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val updatePropertyInfoErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.UPDATE_PROPERTY_INFO
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val getSensorHistoryErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.GET_SENSOR_HISTORY
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val deletePropertyBookingSiteErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.DELETE_PROPERTY_BOOKING_SITE
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val deletePropertyErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.DELETE_PROPERTY
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val getAlertHistoryErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.GET_ALERT_HISTORY
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val airbnbSynchronizeListingErrorConsumer by lazy {
        g_2<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    g_2<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.AIR_BNB_SYNCHRONIZE_LISTING
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val oneClickResult by lazy {
        MutableLiveData<PropertyResultModel>()
    }

    fun getOneClickResult(): MutableLiveData<PropertyResultModel> = oneClickResult

    private val oneClick by lazy {
        // The model is posted as received, with no null or result-code check.
        g_2<PropertyResultModel> { model ->
            oneClickResult.postValue(model)
        }
    }

}
