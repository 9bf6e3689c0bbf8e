package app.data.viewmodel.device

import androidx.lifecycle.MutableLiveData
import app.data.type.ApiAction
import app.data.type.ResultCode
import app.database.CacheStore
import app.database.PremoApiController
import app.remote.api.ErrorMapper
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.listing.AirbnbV1AuthorizeEmailModel
import com.evsato.premo.sdk.api.model.payment.order.OrderHistoryResponse
import com.evsato.premo.sdk.api.model.property.PropertyResultModel
import com.evsato.premo.sdk.api.model.property.body.PropertySecureModeBodyModel
import com.evsato.premo.sdk.api.model.property.payment.response.GetOneClickPaymentResponse
import com.evsato.premo.sdk.api.model.property.response.PropertyCreateResponse
import com.evsato.premo.sdk.api.model.property.response.cleaning.CleaningCancelResponse
import com.evsato.premo.sdk.api.model.property.response.cleaning.CleaningHistoryResponse
import com.evsato.premo.sdk.api.model.property.response.local.PropertyGetLocalInfoResponse
import d.a.x0.g_2
import i.i0
import retrofit2.Response

/**
 * Shared holder of per-call LiveData. Every write uses postValue, so consumers may run on any
 * thread and observers receive values on the main thread. postValue keeps only the latest pending
 * value, so two results posted close together may reach observers as just the last one.
 */
object PropertyViewModel {
    val localInfoFetchResult: MutableLiveData<PropertyGetLocalInfoResponse> = MutableLiveData()
    val userResult: MutableLiveData<PropertyResultModel> = MutableLiveData()
    private val responseBody: MutableLiveData<retrofit2.Response<i0>> = MutableLiveData()
    val packageResult: MutableLiveData<PropertyResultModel> = MutableLiveData()
    val voidResponse: MutableLiveData<Response<Void>> = MutableLiveData()
    val cleaningCancelResult: MutableLiveData<CleaningCancelResponse> = MutableLiveData()
    /**
     * One channel for every failed call. Each error consumer stamps apiType before posting, so
     * observers must filter on it to know which request failed.
     */
    internal val responseFailedResult: MutableLiveData<ResponseFailedModel> = MutableLiveData()
    internal val syncResult: MutableLiveData<PropertyResultModel> = MutableLiveData()
    internal val orderHistoryResult: MutableLiveData<OrderHistoryResponse> = MutableLiveData()
    internal val cleaningHistoryResult: MutableLiveData<CleaningHistoryResponse> = MutableLiveData()
    private val oneClickPaymentResult: MutableLiveData<GetOneClickPaymentResponse> = MutableLiveData()
    val airbnbV1EmailResult: MutableLiveData<AirbnbV1AuthorizeEmailModel> = MutableLiveData()
    val propertyListResult: MutableLiveData<PropertyResultModel> = MutableLiveData()
    val createPropertyResult: MutableLiveData<PropertyCreateResponse> = MutableLiveData()

    /**
     * Error consumers share one pattern. ErrorMapper converts the Throwable into a
     * ResponseFailedModel, and the nested consumer tags it and posts it to responseFailedResult.
     */
    object OrderHistoryErrorConsumer : g_2<Throwable> {
        object OrderHistorySuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.GET_ORDER_HISTORY
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(OrderHistorySuccessConsumer)
        }

    }

    object OrderHistoryConsumer : g_2<OrderHistoryResponse> {
        override fun accept(result: OrderHistoryResponse?) {
            // Only SUCCESS codes reach observers, and other codes are dropped with no failure
            // posted. A null result throws here.
            if (result!!.result.code == ResultCode.SUCCESS.value) orderHistoryResult.postValue(result)
        }
    }

    object CleaningHistoryConsumer : g_2<CleaningHistoryResponse> {
        override fun accept(result: CleaningHistoryResponse?) {
            // The response is posted whatever its payload. The cache is replaced only when a
            // payload is present, so a response without one leaves the previously cached list in
            // place.
            cleaningHistoryResult.postValue(result)
            if (result!!.payload != null) CacheStore.setCleaningHistoryList(result.payload!!)
        }
    }

    object OneClickPaymentResponseConsumer : g_2<GetOneClickPaymentResponse> {
        override fun accept(result: GetOneClickPaymentResponse) {
            if (result.result.code == ResultCode.SUCCESS.value) oneClickPaymentResult.postValue(result)
        }
    }

    object CleaningServiceHistoryErrorConsumer : g_2<Throwable> {
        object CleaningServiceHistorySuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.GET_CLEANING_SERVICE_HISTORY
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(CleaningServiceHistorySuccessConsumer)
        }

    }

    object AirbnbAuthorizeEmailConsumer2 : g_2<AirbnbV1AuthorizeEmailModel> {
        override fun accept(t1: AirbnbV1AuthorizeEmailModel?) {
            t1?.let {
                val s2 = "Observe [Airbnb] it.accessToke:${it.accessToken}, it.generated:${it.generated}"
                airbnbV1EmailResult.postValue(it)
            }
        }
    }

    /**
     * This is a class and not an object because each request needs its own propertyId and body.
     * The mode cached is the one sent in the request body, since the response is not read for it.
     */
    class SecureModePropertyConsumer(val propertyId : String ,private val body: PropertySecureModeBodyModel) : g_2<PropertyResultModel> {
        override fun accept(t1: PropertyResultModel?) {
            t1?.let {
                // Without braces only the cache update depends on SUCCESS. The result is posted to
                // propertyListResult for every non-null response.
                if (it.result.code == ResultCode.SUCCESS.value)

                    CacheStore.updatePropertySecureMode(propertyId, body.getMode())
                propertyListResult.postValue(t1)
            }
        }
    }

    object PropertyResultConsumer2 : g_2<PropertyResultModel> {
        override fun accept(result: PropertyResultModel?) {
            // Null results are skipped, so observers of syncResult never see null.
            result?.let { syncResult.postValue(it) }
        }
    }

    object SecureModeErrorConsumer : g_2<Throwable> {
        object SecureModeSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.SECURE_MODE_PROPERTY
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(SecureModeSuccessConsumer)
        }

    }

    object IoErrorConsumer : g_2<Throwable> {
        override fun accept(t1: Throwable) {
            // This path goes through the API client's handleError instead of ErrorMapper, and
            // nothing is posted to responseFailedResult. A failure here is invisible to its
            // observers.
            val client = PremoApiController.getClient()
            client.handleError(t1, false)
                .subscribe(StatusCodeConsumer)
        }

        object StatusCodeConsumer : g_2<ResponseFailedModel> {
            override fun accept(t1: ResponseFailedModel?) {
                t1!!.statusCode
            }
        }
    }

    /**
     * The key picks the cache slot for this request's location info, so a new instance is needed
     * per key.
     */
    class LocalInfoConsumer(private val key: String) : g_2<PropertyGetLocalInfoResponse> {
        override fun accept(result: PropertyGetLocalInfoResponse?) {
            if (result != null) {
                // Caching needs both a SUCCESS code and a payload. The response is still posted
                // for any code, so observers must check result.code themselves.
                if (result.result.code == ResultCode.SUCCESS.value) {
                    if(result.payload != null) {
                        CacheStore.setLocationInfoList(key, result.payload!!)
                    }
                }
                localInfoFetchResult.postValue(result)
            }
        }
    }

    object PropertyResultSuccessConsumer : g_2<PropertyResultModel> {
        override fun accept(t1: PropertyResultModel) {
            // Failed codes are not posted to userResult.
            if (t1.result.code == ResultCode.SUCCESS.value)
                t1.let { userResult.postValue(it) }
        }
    }

    object VoidResponseConsumer : g_2<retrofit2.Response<Void>> {
        override fun accept(t1: retrofit2.Response<Void>?) {
            // A null response is not posted, so observers never see null.
            t1?.let { voidResponse.postValue(t1) }
        }
    }

    object ResponseBodyConsumer : g_2<Response<i0>> {
        override fun accept(t1: Response<i0>?) {
            // The backing LiveData is private. Writes go through the accessor so callers and this
            // consumer share one instance.
            responseBodyResult().postValue(t1)
        }
    }
    object RequestCleaningErrorConsumer : g_2<Throwable> {

        object RequestCleaningSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(failedModel: ResponseFailedModel) {
                failedModel.apiType = ApiAction.REQUEST_CLEANING_SERVICE
                responseFailedResult.postValue(failedModel)
            }
        }


        override fun accept(error: Throwable) {
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java)
                .subscribe(RequestCleaningSuccessConsumer)
        }
    }

    object CleaningCancelConsumer : g_2<CleaningCancelResponse> {
        override fun accept(result: CleaningCancelResponse?) {
            // Posted as is, including null and non-success codes, so observers must check both.
            cleaningCancelResult.postValue(result)
        }
    }

    object CancelCleaningErrorConsumer : g_2<Throwable> {
        object CancelCleaningSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.CANCEL_CLEANING_SERVICE
                responseFailedResult.postValue(t2)
            }
        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java)
                .subscribe(CancelCleaningSuccessConsumer)
        }

    }

    object GetLocalInfoErrorConsumer : g_2<Throwable> {
        object GetLocalInfoSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.GET_LOCAL_INFO;
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(GetLocalInfoSuccessConsumer)
        }
    }

    object GetOneClickPaymentErrorConsumer : g_2<Throwable> {
        object GetOneClickPaymentSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.GET_ONE_CLICK_PAYMENT
                responseFailedResult.postValue(t2)
            }
        }


        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java)
                .subscribe(GetOneClickPaymentSuccessConsumer)
        }
    }

    object OneClickPaymentErrorConsumer : g_2<Throwable> {
        object OneClickPaymentSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.ONE_CLICK_PAYMENT
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java)
                .subscribe(OneClickPaymentSuccessConsumer)
        }

    }

    object PostCheckOutErrorConsumer : g_2<Throwable> {
        object PostCheckOutSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.POST_CHECK_OUT
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java)
                .subscribe(PostCheckOutSuccessConsumer)
        }

    }


    object PostRefundErrorConsumer : g_2<Throwable> {
        object PostRefundSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.POST_REFUND
                responseFailedResult.postValue(t2)
            }
        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(PostRefundSuccessConsumer)
        }

    }

    object AirbnbUrlErrorConsumer : g_2<Throwable> {
        object AirbnbUrlSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.AIR_BNB_URL
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(AirbnbUrlSuccessConsumer)
        }

    }
    object PropertyResultConsumer : g_2<PropertyResultModel> {
        override fun accept(t: PropertyResultModel?) {
            // let is called without a safe call, so a null result is posted too.
            t.let { packageResult.postValue(t) }
        }
    }

    object AirbnbUpdateReservationErrorConsumer : g_2<Throwable> {
        object AirbnbUpdateReservationSuccessConsumer : g_2<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.AIR_BNB_UPDATE_RESERVATION
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(AirbnbUpdateReservationSuccessConsumer)
        }

    }

    object PropertyCreateConsumer: g_2<PropertyCreateResponse> {
        override fun accept(result: PropertyCreateResponse?) {
            if (result != null) {
                // A SUCCESS response must carry a payload. If it is null, the throw happens before
                // anything is posted, so createPropertyResult never gets this response.
                if (result.result.code == ResultCode.SUCCESS.value) {
                    CacheStore.saveProperty(result.payload!!)
                }
                // Posted for any code once the result is non-null, so failures reach observers
                // here as well as successes.
                createPropertyResult.postValue(result)
            }
        }
    }

    /**
     * This is the only access to the private responseBody. Observers and ResponseBodyConsumer both
     * go through it.
     */
    fun responseBodyResult() : MutableLiveData<retrofit2.Response<i0>> {
        return responseBody
    }

}
