package app.data.viewmodel.device

import androidx.lifecycle.MutableLiveData
import app.database.CacheStore
import app.remote.api.ErrorMapper
import app.data.type.ApiAction
import app.data.type.ResultCode
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.listing.AirbnbAuthorizeEmailModel
import com.evsato.premo.sdk.api.model.listing.AirbnbAuthorizeModel
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.PropertyResultModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import com.evsato.premo.sdk.api.model.property.response.PropertyUpdateResponse
import com.evsato.premo.sdk.api.model.property.response.allinformation.PropertyDashboardResponse
import com.evsato.premo.sdk.api.model.property.response.booking.PropertyGetBookingSiteResponse
import com.evsato.premo.sdk.api.model.property.response.booking.PropertyUpdateBookingSiteResponse
import com.evsato.premo.sdk.api.model.property.response.info.PropertyCreateInfoResponse
import com.evsato.premo.sdk.api.model.property.response.info.PropertyGetInfoResponse
import com.evsato.premo.sdk.api.model.property.response.local.PropertyUpdateLocalInfoResponse
import io.reactivex.functions.Consumer

/**
 * Holds one LiveData per property call. Being an object, every screen shares the same holders, so
 * a value posted for one screen is seen by every observer of that field. postValue may be called
 * from any thread. If several values are posted before the main thread runs, observers only see
 * the last one.
 */
object PropertyViewModel {
    val orderResult: MutableLiveData<PropertyResultModel> = MutableLiveData()
    val createInfoResult: MutableLiveData<PropertyCreateInfoResponse> = MutableLiveData()
    val bookingSiteResult: MutableLiveData<PropertyGetBookingSiteResponse> = MutableLiveData()
    /**
     * This is the only nullable holder, because its consumer forwards null responses unchanged.
     */
    val updateLocalInfoResult: MutableLiveData<PropertyUpdateLocalInfoResponse?> = MutableLiveData()
    /**
     * This is the one failure channel for every handler in this object. Each failure consumer sets
     * apiType before posting, so observers filter on apiType to tell which call failed.
     */
    val responseFailedResult: MutableLiveData<ResponseFailedModel> = MutableLiveData()
    val airbnbAuthorizeLoginResult: MutableLiveData<AirbnbAuthorizeModel> = MutableLiveData()
    val airbnbAuthorizeSyncResult: MutableLiveData<AirbnbAuthorizeModel> = MutableLiveData()
    val airbnbEmailResult: MutableLiveData<AirbnbAuthorizeEmailModel> = MutableLiveData()
    val cleaningResult: MutableLiveData<PropertyResultModel> = MutableLiveData()
    val dashboardResult: MutableLiveData<PropertyDashboardResponse> = MutableLiveData()
    val updatePropertyResult: MutableLiveData<PropertyUpdateResponse> = MutableLiveData()
    val localInfoResult: MutableLiveData<PropertyResultModel> = MutableLiveData()
    val propertyInfoResult: MutableLiveData<PropertyGetInfoResponse> = MutableLiveData()
    val bookingSiteUpdateResult: MutableLiveData<PropertyUpdateBookingSiteResponse> = MutableLiveData()
    val deletePropertyResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    class PropertyResultConsumer : Consumer<PropertyResultModel> {
        companion object {
            /**
             * The consumers keep no state, so one shared instance serves every subscription.
             */
            val instance = PropertyResultConsumer()
        }

        override fun accept(model: PropertyResultModel) {
            // Only successful results reach orderResult. Any other code is dropped, so observers
            // of orderResult get no signal for a failed call.
            if (model.result.code == ResultCode.SUCCESS.value) {
                orderResult.postValue(model)
            }
        }
    }

    class PropertyResultRelay : Consumer<PropertyResultModel> {
        companion object {
            val instance = PropertyResultRelay()
        }

        /**
         * This posts every result, successful or not. Observers of cleaningResult must check the
         * result code themselves.
         */
        override fun accept(model: PropertyResultModel) {
            cleaningResult.postValue(model)
        }
    }

    class PropertyUpdateResponseConsumer : Consumer<PropertyUpdateResponse> {
        companion object {
            val instance = PropertyUpdateResponseConsumer()
        }

        /**
         * Null responses are dropped and nothing is posted. On success the cache is written before
         * the post, so observers that read CacheStore already see the new property. A success with
         * a null payload throws at the !!, and a payload that is not a PropertyModel throws at the
         * cast. In both cases nothing is posted.
         */
        override fun accept(response: PropertyUpdateResponse?) {
            response?.let {
                if (it.result.code == ResultCode.SUCCESS.value) {
                    // The payload is forced non-null and cast here. Unlike the dashboard consumer,
                    // there is no null check first.
                    CacheStore.updateProperty(it.payload!! as PropertyModel)
                }
                updatePropertyResult.postValue(it)
            }
        }
    }

    class PropertyGetResultConsumer : Consumer<PropertyResultModel> {
        companion object {
            val instance = PropertyGetResultConsumer()
        }

        override fun accept(model: PropertyResultModel) {
            localInfoResult.postValue(model)
        }
    }

    class PropertyGetInfoConsumer : Consumer<PropertyGetInfoResponse> {
        companion object {
            val instance = PropertyGetInfoConsumer()
        }

        /**
         * A null response is ignored, so observers get nothing for it.
         */
        override fun accept(response: PropertyGetInfoResponse?) {
            response?.let {
                propertyInfoResult.postValue(it)
            }
        }
    }

    class PropertyUpdateBookingSiteConsumer : Consumer<PropertyUpdateBookingSiteResponse> {
        companion object {
            val instance = PropertyUpdateBookingSiteConsumer()
        }

        override fun accept(response: PropertyUpdateBookingSiteResponse?) {
            response?.let {
                bookingSiteUpdateResult.postValue(it)
            }
        }
    }

    class PropertyCreateInfoConsumer : Consumer<PropertyCreateInfoResponse> {
        companion object {
            val instance = PropertyCreateInfoConsumer()
        }

        override fun accept(response: PropertyCreateInfoResponse?) {
            response?.let {
                createInfoResult.postValue(it)
            }
        }
    }

    class PropertyGetBookingSiteConsumer : Consumer<PropertyGetBookingSiteResponse> {
        companion object {
            val instance = PropertyGetBookingSiteConsumer()
        }

        override fun accept(response: PropertyGetBookingSiteResponse?) {
            response?.let {
                bookingSiteResult.postValue(it)
            }
        }
    }

    class PropertyUpdateLocalInfoConsumer : Consumer<PropertyUpdateLocalInfoResponse> {
        companion object {
            val instance = PropertyUpdateLocalInfoConsumer()
        }

        /**
         * Unlike the other consumers, this one posts null too. That is why updateLocalInfoResult
         * is declared with a nullable type, and its observers must handle null.
         */
        override fun accept(response: PropertyUpdateLocalInfoResponse?) {
            updateLocalInfoResult.postValue(response)
        }
    }

    /**
     * This class has no shared instance because it carries the id the dashboard is cached under. A
     * new consumer is needed for each propertyId.
     */
    class PropertyDashboardConsumer(private val propertyId: String) : Consumer<PropertyDashboardResponse> {
        override fun accept(response: PropertyDashboardResponse?) {
            response?.let {
                // The null check means a success without a payload skips the cache but is still
                // posted below. A payload of another type still throws at the cast.
                if (it.result.code == ResultCode.SUCCESS.value && it.payload != null) {
                    CacheStore.saveDashboard(propertyId, it.payload!! as PropertyDashboardModel)
                }
                dashboardResult.postValue(it)
            }
        }
    }

    class AirbnbAuthorizeConsumer : Consumer<AirbnbAuthorizeModel> {
        companion object {
            val instance = AirbnbAuthorizeConsumer()
        }

        /**
         * AirbnbAuthorizeAlternateConsumer takes the same model type, but this consumer feeds
         * airbnbAuthorizeLoginResult and the alternate one feeds airbnbAuthorizeSyncResult.
         * Swapping the two sends results to the wrong observers.
         */
        override fun accept(model: AirbnbAuthorizeModel?) {
            model?.let {
                airbnbAuthorizeLoginResult.postValue(it)
            }
        }
    }

    class AirbnbAuthorizeEmailConsumer : Consumer<AirbnbAuthorizeEmailModel> {
        companion object {
            val instance = AirbnbAuthorizeEmailConsumer()
        }

        override fun accept(model: AirbnbAuthorizeEmailModel?) {
            model?.let {
                airbnbEmailResult.postValue(it)
            }
        }
    }

    class AirbnbAuthorizeAlternateConsumer : Consumer<AirbnbAuthorizeModel> {
        companion object {
            val instance = AirbnbAuthorizeAlternateConsumer()
        }

        override fun accept(model: AirbnbAuthorizeModel?) {
            model?.let {
                airbnbAuthorizeSyncResult.postValue(it)
            }
        }
    }

    /**
     * This class is built per propertyId, like the dashboard consumer. On success the cached
     * property and its local info are removed before observers hear of the delete. A failed result
     * leaves the cache alone but is still posted.
     */
    class PropertyStateConsumer(private val propertyId: String) : Consumer<PropertyResultModel> {
        override fun accept(model: PropertyResultModel?) {
            model?.let {
                if (it.result.code == ResultCode.SUCCESS.value) {
                    CacheStore.removePropertyAndLocalInfo(propertyId)
                }
                deletePropertyResult.postValue(it)
            }
        }
    }

    class GetBookingSiteErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = GetBookingSiteErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(GetBookingSiteFailureConsumer.instance)
        }

        class GetBookingSiteFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = GetBookingSiteFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                // The tag must be set before postValue. Observers read apiType as soon as the
                // value arrives.
                model.apiType = ApiAction.GET_PROPERTY_BOOKING_SITE
                responseFailedResult.postValue(model)
            }
        }
    }

    class UpdateLocalInfoErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = UpdateLocalInfoErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(UpdateLocalInfoFailureConsumer.instance)
        }

        class UpdateLocalInfoFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = UpdateLocalInfoFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.UPDATE_LOCAL_INFO
                responseFailedResult.postValue(model)
            }
        }
    }

    class CheckInOutTimeErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = CheckInOutTimeErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(CheckInOutTimeFailureConsumer.instance)
        }

        class CheckInOutTimeFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = CheckInOutTimeFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                // This handler tags failures as ADJUST_CHECK_IN_AND_OUT_TIME. No matching success
                // consumer appears in this object.
                model.apiType = ApiAction.ADJUST_CHECK_IN_AND_OUT_TIME
                responseFailedResult.postValue(model)
            }
        }
    }

    class CreatePropertyInfoErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = CreatePropertyInfoErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(CreatePropertyInfoFailureConsumer.instance)
        }

        class CreatePropertyInfoFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = CreatePropertyInfoFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.CREATE_PROPERTY_INFO
                responseFailedResult.postValue(model)
            }
        }
    }

    class AirbnbAuthorizeEmailAirLockErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = AirbnbAuthorizeEmailAirLockErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(AirbnbAuthorizeEmailAirLockFailureConsumer.instance)
        }

        class AirbnbAuthorizeEmailAirLockFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = AirbnbAuthorizeEmailAirLockFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                // The AIR_LOCK_URL action is kept separate from the login action below, so
                // observers can tell the two email authorize failures apart.
                model.apiType = ApiAction.AIR_BNB_AUTHORIZE_EMAIL_AIR_LOCK_URL
                responseFailedResult.postValue(model)
            }
        }
    }

    class AirbnbAuthorizeEmailLoginErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = AirbnbAuthorizeEmailLoginErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(AirbnbAuthorizeEmailLoginFailureConsumer.instance)
        }

        class AirbnbAuthorizeEmailLoginFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = AirbnbAuthorizeEmailLoginFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                // This tag is distinct from AIR_BNB_AUTHORIZE_EMAIL_AIR_LOCK_URL, so the two email
                // flows can be handled separately.
                model.apiType = ApiAction.AIR_BNB_AUTHORIZE_EMAIL_LOGIN_AIR_LOCK_URL
                responseFailedResult.postValue(model)
            }
        }
    }

    class UpdatePropertyErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = UpdatePropertyErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(UpdatePropertyFailureConsumer.instance)
        }

        class UpdatePropertyFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = UpdatePropertyFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.UPDATE_PROPERTY
                responseFailedResult.postValue(model)
            }
        }
    }

    class DeleteAlertHistoryErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = DeleteAlertHistoryErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(DeleteAlertHistoryFailureConsumer.instance)
        }

        class DeleteAlertHistoryFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = DeleteAlertHistoryFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                // This handler tags failures as DELETE_ALERT_HISTORY. No matching success consumer
                // appears in this object.
                model.apiType = ApiAction.DELETE_ALERT_HISTORY
                responseFailedResult.postValue(model)
            }
        }
    }

    class DeleteLocalInfoErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = DeleteLocalInfoErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(DeleteLocalInfoFailureConsumer.instance)
        }

        class DeleteLocalInfoFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = DeleteLocalInfoFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                // This handler tags failures as DELETE_LOCAL_INFO. No matching success consumer
                // appears in this object.
                model.apiType = ApiAction.DELETE_LOCAL_INFO
                responseFailedResult.postValue(model)
            }
        }
    }

    class GetPropertyDashboardErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = GetPropertyDashboardErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(GetPropertyDashboardFailureConsumer.instance)
        }

        class GetPropertyDashboardFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = GetPropertyDashboardFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.GET_PROPERTY_DASHBOARD
                responseFailedResult.postValue(model)
            }
        }
    }

    class GetPropertyIntoErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = GetPropertyIntoErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(GetPropertyIntoFailureConsumer.instance)
        }

        class GetPropertyIntoFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = GetPropertyIntoFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                // The tag is GET_PROPERTY_INTO, matching the handler name as spelled. Observers
                // must compare against this same constant.
                model.apiType = ApiAction.GET_PROPERTY_INTO
                responseFailedResult.postValue(model)
            }
        }
    }

    class UpdatePropertyBookingSiteErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = UpdatePropertyBookingSiteErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.lazyInstance.toResponseModel(e, ResponseFailedModel::class.java).subscribe(UpdatePropertyBookingSiteFailureConsumer.instance)
        }

        class UpdatePropertyBookingSiteFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = UpdatePropertyBookingSiteFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.UPDATE_PROPERTY_BOOKING_SITE
                responseFailedResult.postValue(model)
            }
        }
    }
}
