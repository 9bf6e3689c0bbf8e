/*
 * Starts property-related server calls and hands each result to a LiveData holder on this object,
 * covering properties, booking sites, local info, cleaning, payments, alerts, sensor history and
 * Airbnb linking. Many operations come in two forms. One form only passes TargetType.PROPERTY, an
 * ApiAction and its arguments to PushApiService.requestApi. The token-taking form calls the
 * controller and subscribes one success consumer and one error consumer. Success consumers compare
 * result.code with ResultCode.SUCCESS.value and may write CacheStore before posting. Error
 * consumers turn the Throwable into a ResponseFailedModel through ErrorMapper, stamp its apiType
 * and post it to the shared responseFailedResult.
 */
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
import app.database.CacheStore
import app.remote.api.ErrorMapper
import app.data.type.ResultCode
import com.evsato.premo.sdk.api.model.property.PropertyModel
import io.reactivex.functions.Consumer
import retrofit2.Response
import okhttp3.ResponseBody

/**
 * No call here keeps the Disposable that subscribe returns, and this lint suppression allows that.
 * A started request therefore cannot be cancelled from this object, and its callbacks still post
 * after the screen that asked for it is gone.
 *
 * Holds one LiveData per property call. Being an object, every screen shares the same holders, so
 * a value posted for one screen is seen by every observer of that field. postValue may be called
 * from any thread. If several values are posted before the main thread runs, observers only see
 * the last one.
 *
 * This is one process-wide instance, so each holder keeps its last value across screens, and a new
 * observer receives that value on subscribe.
 *
 * Shared holder of per-call LiveData. Every write uses postValue, so consumers may run on any
 * thread and observers receive values on the main thread. postValue keeps only the latest pending
 * value, so two results posted close together may reach observers as just the last one.
 */
@SuppressLint("CheckResult")
object PropertyViewModel : ViewModel() {

    val name = "PropertyViewModel"

    /**
     * Posted by PropertyCreateConsumer for every non-null response, whatever its code. On success
     * the payload has already been saved to CacheStore when the post is made.
     */
    val createPropertyResult: MutableLiveData<PropertyCreateResponse> = MutableLiveData()

    /**
     * Two consumers post here: propertyGet, from fetchPropertyPropRemote, and propertyList, from
     * fetchPropertyUserRemote. An observer gets both kinds of response with the same type and
     * cannot tell from the value which call produced it.
     */
    val propertyGetResult: MutableLiveData<PropertyGetResponse> = MutableLiveData()

    /**
     * Posted by PropertyUpdateResponseConsumer. A successful response reaches this holder only
     * after its payload has been written to the cached property.
     */
    val updatePropertyResult: MutableLiveData<PropertyUpdateResponse> = MutableLiveData()

    /**
     * Posted by PropertyStateConsumer. On success, the property and its local info have been
     * removed from CacheStore before the model is posted.
     */
    val deletePropertyResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * This is written by SecureModePropertyConsumer.
     */
    val propertyListResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * Posted by PropertyCreateInfoConsumer, from createPropertyInfoRemote, for non-null responses
     * only.
     */
    val createInfoResult: MutableLiveData<PropertyCreateInfoResponse> = MutableLiveData()

    /**
     * Posted by PropertyGetInfoConsumer, from fetchPropertyInfoRemote, for any non-null response,
     * success code or not.
     */
    val propertyInfoResult: MutableLiveData<PropertyGetInfoResponse> = MutableLiveData()

    /**
     * Posted by the lazy updateInfo consumer, from updatePropertyInfoRemote, unfiltered by result
     * code.
     */
    val updateInfoResult: MutableLiveData<PropertyUpdateInfoResponse> = MutableLiveData()

    /**
     * Posted by the lazy propertyLocal consumer, from deletePropertyInfoRemote.
     */
    val propertyLocalResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val createBookingSiteResult: MutableLiveData<PropertyCreateBookingSiteResponse> = MutableLiveData()

    /**
     * Posted by PropertyGetBookingSiteConsumer, from fetchPropertyBookingSiteRemote.
     */
    val bookingSiteResult: MutableLiveData<PropertyGetBookingSiteResponse> = MutableLiveData()

    /**
     * Posted by PropertyUpdateBookingSiteConsumer, from updateBookingSiteRemote.
     */
    val updateBookingSiteResult: MutableLiveData<PropertyUpdateBookingSiteResponse> = MutableLiveData()

    /**
     * Posted by the lazy deleteBookingSite consumer, from deleteBookingSiteRemote.
     */
    val deleteBookingSiteResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * Posted by VoidResponseConsumer, from fetchAirbnbAccounts. The value is the whole retrofit
     * Response with no body model, so an observer reads its status code itself.
     */
    val voidResponse: MutableLiveData<retrofit2.Response<Void>> = MutableLiveData()

    val airbnbAuthorizeResult: MutableLiveData<AirbnbAuthorizeModel> = MutableLiveData()

    /**
     * Posted by AirbnbAuthorizeEmailConsumer2, from authorizeAirbnbV1, for non-null models only.
     */
    val airbnbV1EmailResult: MutableLiveData<AirbnbV1AuthorizeEmailModel> = MutableLiveData()

    val airbnbEmailResult: MutableLiveData<AirbnbAuthorizeEmailModel> = MutableLiveData()

    /**
     * Posted by AirbnbAuthorizeConsumer, from authorizeAirbnbEmailLogin. Three holders share the
     * AirbnbAuthorizeModel type, so the holder an observer watches is what tells the flows apart.
     */
    val airbnbAuthorizeLoginResult: MutableLiveData<AirbnbAuthorizeModel> = MutableLiveData()

    /**
     * Posted by the lazy airbnbList consumer, from requestAirbnbToken, unfiltered by result code.
     */
    val airbnbListResult: MutableLiveData<PropertyAirbnbGetListResponse> = MutableLiveData()

    /**
     * This is written by AirbnbAuthorizeAlternateConsumer.
     */
    val airbnbAuthorizeSyncResult: MutableLiveData<AirbnbAuthorizeModel> = MutableLiveData()

    /**
     * Posted by the lazy synchronizeList consumer. On success the payload has already been passed
     * to CacheStore.setPropertyList.
     */
    val synchronizeListResult: MutableLiveData<PropertySynchronizeListResponse> = MutableLiveData()

    /**
     * Posted by PropertyResultConsumer2, from updateAirbnbReservationRemote, for non-null models.
     */
    val syncResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * Posted by ReservationGet, from requestAirbnbSync. A successful response with a payload has
     * already marked the current guest in CacheStore.
     */
    val reservationResult: MutableLiveData<PropertyGetReservationResponse> = MutableLiveData()

    /**
     * Posted by the lazy alertHistory consumer, from fetchCleaningTypes, with no code check, so
     * responses with failure codes arrive here too.
     */
    val alertHistoryResult: MutableLiveData<PropertyAlertHistoryResponse> = MutableLiveData()

    /**
     * Posted by PropertyResultRelay, which deleteAlertHistoryRemote subscribes.
     */
    val cleaningResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * Posted by PropertyDashboardConsumer. On success with a payload, the dashboard has already
     * been saved under the requested property id.
     */
    val dashboardResult: MutableLiveData<PropertyDashboardResponse> = MutableLiveData()

    /**
     * Posted by PackageResultConsumer, which fetchReservationRemote subscribes.
     */
    val packageResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val createLocalInfoResult: MutableLiveData<PropertyCreateLocalInfoResponse> = MutableLiveData()

    val setLocalInfoResult: MutableLiveData<PropertySetLocalInfoResponse> = MutableLiveData()

    /**
     * Posted by LocalInfoConsumer for every non-null response. A successful one has already stored
     * its payload in CacheStore under the property id.
     */
    val localInfoFetchResult: MutableLiveData<PropertyGetLocalInfoResponse> = MutableLiveData()

    /**
     * The type is nullable because PropertyUpdateLocalInfoConsumer posts whatever it receives
     * without a null check, so observers of this holder must handle null.
     */
    val updateLocalInfoResult: MutableLiveData<PropertyUpdateLocalInfoResponse?> = MutableLiveData()

    /**
     * Posted by PropertyGetResultConsumer, which fetchPropertyById subscribes.
     */
    val localInfoResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val cleaningTypeResult: MutableLiveData<CleaningTypeResponse> = MutableLiveData()

    /**
     * Posted by CleaningHistoryConsumer for every response, success or not. The post happens
     * before that consumer touches the cache.
     */
    val cleaningHistoryResult: MutableLiveData<CleaningHistoryResponse> = MutableLiveData()

    /**
     * Posted by the lambda in requestCleaningServiceRemote with the raw Response. Its status and
     * body are left to the observer.
     */
    val cleaningRequestResponse: MutableLiveData<retrofit2.Response<ResponseBody>> = MutableLiveData()

    /**
     * Posted by CleaningCancelConsumer, which passes its argument on unchecked, so null can reach
     * observers.
     */
    val cleaningCancelResult: MutableLiveData<CleaningCancelResponse> = MutableLiveData()

    val paymentLinkResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val hasPackageResult: MutableLiveData<PropertyGetHasPackageResponse> = MutableLiveData()

    /**
     * This is written by payOneClickRemote and verifyAirbnbAccountRemote.
     */
    val oneClickResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val productListResult: MutableLiveData<ProductListResponse> = MutableLiveData()

    /**
     * Posted by OneClickPaymentResponseConsumer, from fetchUserOrdersRemote, only when the result
     * code is success.
     */
    val oneClickPaymentResult: MutableLiveData<GetOneClickPaymentResponse> = MutableLiveData()

    /**
     * Posted by the lazy alert consumer, from secureModePropertyRemote, only on success. A failure
     * code posts nothing anywhere.
     */
    val alertResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    val stringResult: MutableLiveData<String> = MutableLiveData()

    /**
     * Posted by the lazy sensorHistory consumer only on success. A response carrying a failure
     * code is dropped, and responseFailedResult receives only thrown errors.
     */
    val sensorHistoryResult: MutableLiveData<GetSensorHistoryResponse> = MutableLiveData()

    /**
     * Posted by PropertyResultConsumer, from postRefundRemote, only on success.
     */
    val orderResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * Posted by OrderHistoryConsumer, from fetchOrderHistoryRemote, only on success.
     */
    val orderHistoryResult: MutableLiveData<OrderHistoryResponse> = MutableLiveData()

    /**
     * Posted by PropertyResultSuccessConsumer, from sendMessageGuestAirbnbRemote, only on success.
     */
    val userResult: MutableLiveData<PropertyResultModel> = MutableLiveData()

    /**
     * One failure holder for every call here that maps its error through ErrorMapper. Each failure
     * consumer sets apiType to its own ApiAction before posting, so observers filter by apiType.
     * For example, a failed fetchPropertyDashboardRemote posts a model tagged
     * GET_PROPERTY_DASHBOARD, and a booking-site screen watching this holder should ignore it.
     */
    val responseFailedResult: MutableLiveData<ResponseFailedModel> = MutableLiveData()

    /**
     * Private, and reached only through responseBodyResult(), which is how ResponseBodyConsumer
     * writes to it.
     */
    private val responseBody: MutableLiveData<retrofit2.Response<ResponseBody>> = MutableLiveData()

    /**
     * Success consumer for postRefundRemote. It posts to orderResult only when the code is
     * success, so a refund answered with a failure code leaves every holder untouched.
     */
    class PropertyResultConsumer : Consumer<PropertyResultModel> {
        companion object {
            /**
             * A single shared instance is enough because the consumer keeps no per-call state.
             * Each subscription here reuses it.
             */
            val instance = PropertyResultConsumer()
        }

        override fun accept(model: PropertyResultModel) {
            if (model.result.code == ResultCode.SUCCESS.value) {
                orderResult.postValue(model)
            }
        }
    }

    /**
     * Passes every model to cleaningResult whatever its code. deleteAlertHistoryRemote subscribes
     * it, so observers of cleaningResult must check result.code themselves.
     */
    class PropertyResultRelay : Consumer<PropertyResultModel> {
        companion object {
            val instance = PropertyResultRelay()
        }

        override fun accept(model: PropertyResultModel) {
            cleaningResult.postValue(model)
        }
    }

    /**
     * Success consumer for updateProperty. It writes the cache before posting, so anything reading
     * CacheStore after this post sees the updated property.
     */
    class PropertyUpdateResponseConsumer : Consumer<PropertyUpdateResponse> {
        companion object {
            val instance = PropertyUpdateResponseConsumer()
        }

        /**
         * The parameter is declared nullable, so a null emission is ignored by the let instead of
         * posting null.
         */
        override fun accept(response: PropertyUpdateResponse?) {
            response?.let {
                if (it.result.code == ResultCode.SUCCESS.value) {
                    // payload is force-unwrapped only inside the success branch. A success
                    // response with a null payload would throw here, before the post.
                    CacheStore.updateProperty(it.payload!!)
                }
                // Posted whatever the code, so the observer decides between success and a failure
                // code.
                updatePropertyResult.postValue(it)
            }
        }
    }

    /**
     * Sends each model unfiltered to localInfoResult. fetchPropertyById subscribes it.
     */
    class PropertyGetResultConsumer : Consumer<PropertyResultModel> {
        companion object {
            val instance = PropertyGetResultConsumer()
        }

        override fun accept(model: PropertyResultModel) {
            localInfoResult.postValue(model)
        }
    }

    /**
     * Relays non-null info responses from fetchPropertyInfoRemote to propertyInfoResult without a
     * code check.
     */
    class PropertyGetInfoConsumer : Consumer<PropertyGetInfoResponse> {
        companion object {
            val instance = PropertyGetInfoConsumer()
        }

        override fun accept(response: PropertyGetInfoResponse?) {
            response?.let {
                propertyInfoResult.postValue(it)
            }
        }
    }

    /**
     * Relays non-null responses from updateBookingSiteRemote to updateBookingSiteResult.
     */
    class PropertyUpdateBookingSiteConsumer : Consumer<PropertyUpdateBookingSiteResponse> {
        companion object {
            val instance = PropertyUpdateBookingSiteConsumer()
        }

        override fun accept(response: PropertyUpdateBookingSiteResponse?) {
            response?.let {
                updateBookingSiteResult.postValue(it)
            }
        }
    }

    /**
     * Relays non-null responses from createPropertyInfoRemote to createInfoResult.
     */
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

    /**
     * Relays non-null responses from fetchPropertyBookingSiteRemote to bookingSiteResult.
     */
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

    /**
     * Unlike its neighbours, this consumer does no null check, which is why updateLocalInfoResult
     * is typed nullable.
     */
    class PropertyUpdateLocalInfoConsumer : Consumer<PropertyUpdateLocalInfoResponse> {
        companion object {
            val instance = PropertyUpdateLocalInfoConsumer()
        }

        override fun accept(response: PropertyUpdateLocalInfoResponse?) {
            updateLocalInfoResult.postValue(response)
        }
    }

    /**
     * Built per call because it carries the property id used as the cache key. A shared instance
     * could not know which property the dashboard belongs to.
     */
    class PropertyDashboardConsumer(private val propertyId: String) : Consumer<PropertyDashboardResponse> {
        override fun accept(response: PropertyDashboardResponse?) {
            response?.let {
                // The cache is written only when the code is success and payload is non-null. A
                // success with an empty payload still posts but saves nothing.
                if (it.result.code == ResultCode.SUCCESS.value && it.payload != null) {
                    CacheStore.saveDashboard(propertyId, it.payload!!)
                }
                dashboardResult.postValue(it)
            }
        }
    }

    /**
     * Relays the login result from authorizeAirbnbEmailLogin to airbnbAuthorizeLoginResult.
     */
    class AirbnbAuthorizeConsumer : Consumer<AirbnbAuthorizeModel> {
        companion object {
            val instance = AirbnbAuthorizeConsumer()
        }

        override fun accept(model: AirbnbAuthorizeModel?) {
            model?.let {
                airbnbAuthorizeLoginResult.postValue(it)
            }
        }
    }

    /**
     * Relays the result of authorizeAirbnb to airbnbEmailResult for non-null models.
     */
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

    /**
     * Same shape as AirbnbAuthorizeConsumer, but it writes airbnbAuthorizeSyncResult. It exists so
     * the two flows land in different holders.
     */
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
     * Built per call with the deleted property's id. On success the cache entry for that id and
     * its local info are removed before the result is posted.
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

    /**
     * Failure path of fetchPropertyBookingSiteRemote. ErrorMapper turns the Throwable into a
     * ResponseFailedModel stream, and the nested consumer tags it GET_PROPERTY_BOOKING_SITE and
     * posts it to responseFailedResult.
     */
    class GetBookingSiteErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = GetBookingSiteErrorHandler()
        }

        /**
         * Kotlin does not need this annotation. It only lists the two exceptions in the JVM
         * signature for Java callers.
         */
        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(GetBookingSiteFailureConsumer.instance)
        }

        class GetBookingSiteFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = GetBookingSiteFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                // apiType is set before postValue, so no observer ever receives an untagged model
                // from this path.
                model.apiType = ApiAction.GET_PROPERTY_BOOKING_SITE
                responseFailedResult.postValue(model)
            }
        }
    }

    /**
     * Failure path of updatePropertyInfoSync. Failures are tagged UPDATE_LOCAL_INFO, the same
     * action the dispatching updateLocalInfo uses.
     */
    class UpdateLocalInfoErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = UpdateLocalInfoErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(UpdateLocalInfoFailureConsumer.instance)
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

    /**
     * Failure path of fetchReservationRemote. Failures are tagged ADJUST_CHECK_IN_AND_OUT_TIME.
     */
    class CheckInOutTimeErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = CheckInOutTimeErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(CheckInOutTimeFailureConsumer.instance)
        }

        class CheckInOutTimeFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = CheckInOutTimeFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.ADJUST_CHECK_IN_AND_OUT_TIME
                responseFailedResult.postValue(model)
            }
        }
    }

    /**
     * Failure path of createPropertyInfoRemote. Failures are tagged CREATE_PROPERTY_INFO.
     */
    class CreatePropertyInfoErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = CreatePropertyInfoErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(CreatePropertyInfoFailureConsumer.instance)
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

    /**
     * Failure path of authorizeAirbnbEmail. Failures are tagged
     * AIR_BNB_AUTHORIZE_EMAIL_AIR_LOCK_URL.
     */
    class AirbnbAuthorizeEmailAirLockErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = AirbnbAuthorizeEmailAirLockErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(AirbnbAuthorizeEmailAirLockFailureConsumer.instance)
        }

        class AirbnbAuthorizeEmailAirLockFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = AirbnbAuthorizeEmailAirLockFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.AIR_BNB_AUTHORIZE_EMAIL_AIR_LOCK_URL
                responseFailedResult.postValue(model)
            }
        }
    }

    /**
     * Failure path of authorizeAirbnbEmailLogin. Failures are tagged
     * AIR_BNB_AUTHORIZE_EMAIL_LOGIN_AIR_LOCK_URL, distinct from the email tag above, so the two
     * airlock calls can be told apart.
     */
    class AirbnbAuthorizeEmailLoginErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = AirbnbAuthorizeEmailLoginErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(AirbnbAuthorizeEmailLoginFailureConsumer.instance)
        }

        class AirbnbAuthorizeEmailLoginFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = AirbnbAuthorizeEmailLoginFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.AIR_BNB_AUTHORIZE_EMAIL_LOGIN_AIR_LOCK_URL
                responseFailedResult.postValue(model)
            }
        }
    }

    /**
     * Failure path of updateProperty. Failures are tagged UPDATE_PROPERTY, the action
     * updatePropertyRecord dispatches.
     */
    class UpdatePropertyErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = UpdatePropertyErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(UpdatePropertyFailureConsumer.instance)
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

    /**
     * Failure path of deleteAlertHistoryRemote. Failures are tagged DELETE_ALERT_HISTORY.
     */
    class DeleteAlertHistoryErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = DeleteAlertHistoryErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(DeleteAlertHistoryFailureConsumer.instance)
        }

        class DeleteAlertHistoryFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = DeleteAlertHistoryFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.DELETE_ALERT_HISTORY
                responseFailedResult.postValue(model)
            }
        }
    }

    /**
     * Failure path of fetchPropertyById. Failures are tagged DELETE_LOCAL_INFO, matching the
     * controller call it makes.
     */
    class DeleteLocalInfoErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = DeleteLocalInfoErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(DeleteLocalInfoFailureConsumer.instance)
        }

        class DeleteLocalInfoFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = DeleteLocalInfoFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.DELETE_LOCAL_INFO
                responseFailedResult.postValue(model)
            }
        }
    }

    /**
     * Failure path of fetchPropertyDashboardRemote. Failures are tagged GET_PROPERTY_DASHBOARD.
     */
    class GetPropertyDashboardErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = GetPropertyDashboardErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(GetPropertyDashboardFailureConsumer.instance)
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

    /**
     * Failure path of fetchPropertyInfoRemote. Failures are tagged GET_PROPERTY_INTO, the same
     * constant fetchPropertyInfo dispatches.
     */
    class GetPropertyIntoErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = GetPropertyIntoErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(GetPropertyIntoFailureConsumer.instance)
        }

        class GetPropertyIntoFailureConsumer : Consumer<ResponseFailedModel> {
            companion object {
                val instance = GetPropertyIntoFailureConsumer()
            }

            override fun accept(model: ResponseFailedModel) {
                model.apiType = ApiAction.GET_PROPERTY_INTO
                responseFailedResult.postValue(model)
            }
        }
    }

    /**
     * Failure path of updateBookingSiteRemote. Failures are tagged UPDATE_PROPERTY_BOOKING_SITE.
     */
    class UpdatePropertyBookingSiteErrorHandler : Consumer<Throwable> {
        companion object {
            val instance = UpdatePropertyBookingSiteErrorHandler()
        }

        @Throws(IllegalAccessException::class, InstantiationException::class)
        override fun accept(e: Throwable) {
            ErrorMapper.getInstance().toResponseModel(e, ResponseFailedModel::class.java).subscribe(UpdatePropertyBookingSiteFailureConsumer.instance)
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

    /**
     * The lazy delegate builds this consumer on first use and then reuses the same instance for
     * every later fetchPropertyPropRemote.
     */
    private val propertyGet by lazy {
        Consumer<PropertyGetResponse> { response ->
            if (response != null) {
                // payload is null-checked in the same condition, so the loop below only runs over
                // a real list. Each property is merged into the cache one by one rather than
                // replacing the whole list.
                if (response.result.code == ResultCode.SUCCESS.value && response.payload != null) {
                    for (property in response.payload!!) {
                        CacheStore.updateProperty(property)
                    }
                }
                // Posted after the cache loop and whatever the code, so an observer on a success
                // sees every returned property already in the cache.
                propertyGetResult.postValue(response)
            }
        }
    }

    /**
     * Success consumer for fetchPropertyUserRemote. Unlike propertyGet, it hands the whole payload
     * to setPropertyList in one call instead of updating properties one by one.
     */
    private val propertyList by lazy {
        Consumer<PropertyGetResponse> { response ->
            if (response != null) {
                if (response.result.code == ResultCode.SUCCESS.value) {
                    CacheStore.setPropertyList(response.payload)
                }
                propertyGetResult.postValue(response)
            }
        }
    }

    private val updateInfo by lazy {
        Consumer<PropertyUpdateInfoResponse> { response ->
            if (response != null) {
                updateInfoResult.postValue(response)
            }
        }
    }

    /**
     * Failure path of requestAirbnbToken. It maps the Throwable inline and tags the result
     * AIR_BNB_GET_LIST.
     */
    private val airbnbListErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.AIR_BNB_GET_LIST
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val airbnbList by lazy {
        Consumer<PropertyAirbnbGetListResponse> { response ->
            if (response != null) {
                airbnbListResult.postValue(response)
            }
        }
    }

    private val deleteBookingSite by lazy {
        Consumer<PropertyResultModel> { model ->
            if (model != null) {
                deleteBookingSiteResult.postValue(model)
            }
        }
    }

    /**
     * Built per call with the property id that requestAirbnbSync received. The id is the cache key
     * under which the reservation payload marks the current guest.
     */
    private class ReservationGet(private val id: String) : Consumer<PropertyGetReservationResponse> {
        override fun accept(response: PropertyGetReservationResponse) {
            if (response.result.code == ResultCode.SUCCESS.value && response.payload != null) {
                CacheStore.markCurrentGuest(id, response.payload)
            }
            reservationResult.postValue(response)
        }
    }

    /**
     * Failure path of requestAirbnbSync. Failures are tagged AIR_BNB_GET_RESERVATION.
     */
    private val airbnbReservationErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.AIR_BNB_GET_RESERVATION
                        responseFailedResult.postValue(model)
                    })
        }
    }

    private val propertyLocal by lazy {
        Consumer<PropertyResultModel> { model ->
            if (model != null) {
                propertyLocalResult.postValue(model)
            }
        }
    }

    /**
     * The parameter type is non-null, so unlike most lazy consumers here there is no null guard. A
     * failure code posts nothing.
     */
    private val sensorHistory by lazy {
        Consumer<GetSensorHistoryResponse> { response ->
            if (response.result.code == ResultCode.SUCCESS.value) {
                sensorHistoryResult.postValue(response)
            }
        }
    }

    /**
     * Success consumer for synchronizeAirbnbListingRemote. It replaces the cached property list on
     * success, then posts either way.
     */
    private val synchronizeList by lazy {
        Consumer<PropertySynchronizeListResponse> { response ->
            if (response != null) {
                if (response.result.code == ResultCode.SUCCESS.value) {
                    CacheStore.setPropertyList(response.payload)
                }
                synchronizeListResult.postValue(response)
            }
        }
    }

    private val alertHistory by lazy {
        Consumer<PropertyAlertHistoryResponse> { response ->
            alertHistoryResult.postValue(response)
        }
    }

    /**
     * Success-only relay to alertResult, used by secureModePropertyRemote.
     */
    private val alert by lazy {
        Consumer<PropertyResultModel> { response ->
            if (response.result.code == ResultCode.SUCCESS.value) {
                alertResult.postValue(response)
            }
        }
    }

    /**
     * Failure path of verifyAirbnbAccountRemote. Failures are tagged VERIFY_AIRBNB_ACCOUNT.
     */
    private val verifyAirbnbAccountErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.VERIFY_AIRBNB_ACCOUNT
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path shared by authorizeAirbnb and authorizeAirbnbV1. Both calls' failures arrive
     * tagged AIR_BNB_AUTHORIZE_EMAIL_URL and cannot be told apart by apiType.
     */
    private val airbnbAuthorizeEmailErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.AIR_BNB_AUTHORIZE_EMAIL_URL
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path of fetchPropertyPropRemote. Failures are tagged GET_PROPERTY_PROP.
     */
    private val getPropertyPropErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.GET_PROPERTY_PROP
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path of fetchPropertyUserRemote. Failures are tagged GET_PROPERTY_USER.
     */
    private val getPropertyUserErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.GET_PROPERTY_USER
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path of deletePropertyInfoRemote. Failures are tagged DELETE_PROPERTY_INFO.
     */
    private val deletePropertyInfoErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.DELETE_PROPERTY_INFO
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path of updatePropertyInfoRemote. Failures are tagged UPDATE_PROPERTY_INFO.
     */
    private val updatePropertyInfoErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.UPDATE_PROPERTY_INFO
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path of fetchSensorHistoryRemote. Failures are tagged GET_SENSOR_HISTORY.
     */
    private val getSensorHistoryErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.GET_SENSOR_HISTORY
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path of deleteBookingSiteRemote. Failures are tagged DELETE_PROPERTY_BOOKING_SITE.
     */
    private val deletePropertyBookingSiteErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.DELETE_PROPERTY_BOOKING_SITE
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path of deletePropertyRemote. Failures are tagged DELETE_PROPERTY.
     */
    private val deletePropertyErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.DELETE_PROPERTY
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path of fetchCleaningTypes. Failures are tagged GET_ALERT_HISTORY, matching the
     * controller call it makes.
     */
    private val getAlertHistoryErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.GET_ALERT_HISTORY
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Failure path of synchronizeAirbnbListingRemote. Failures are tagged
     * AIR_BNB_SYNCHRONIZE_LISTING.
     */
    private val airbnbSynchronizeListingErrorConsumer by lazy {
        Consumer<Throwable> { error ->
            ErrorMapper.getInstance().toResponseModel(error, ResponseFailedModel::class.java).subscribe(
                    Consumer<ResponseFailedModel> { model ->
                        model.apiType = ApiAction.AIR_BNB_SYNCHRONIZE_LISTING
                        responseFailedResult.postValue(model)
                    })
        }
    }

    /**
     * Posts every model unchecked. payOneClickRemote and verifyAirbnbAccountRemote both subscribe
     * it, so one holder carries two different calls' results.
     */
    private val oneClick by lazy {
        Consumer<PropertyResultModel> { model ->
            oneClickResult.postValue(model)
        }
    }

    /**
     * Failure path of fetchOrderHistoryRemote, written as a Kotlin object, so there is one
     * instance with no companion. Despite its name, the nested consumer handles the mapped failure
     * model and tags it GET_ORDER_HISTORY.
     */
    object OrderHistoryErrorConsumer : Consumer<Throwable> {
        object OrderHistorySuccessConsumer : Consumer<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.GET_ORDER_HISTORY
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(OrderHistorySuccessConsumer)
        }

    }

    object OrderHistoryConsumer : Consumer<OrderHistoryResponse> {
        override fun accept(result: OrderHistoryResponse?) {
            // A failure code is dropped here: it is not posted to orderHistoryResult or to
            // responseFailedResult.
            if (result!!.result.code == ResultCode.SUCCESS.value) orderHistoryResult.postValue(result)
        }
    }

    /**
     * Success consumer for fetchCleaningServiceHistoryRemote. It posts every response first, then
     * stores a non-null payload in the cache whatever the result code.
     */
    object CleaningHistoryConsumer : Consumer<CleaningHistoryResponse> {
        override fun accept(result: CleaningHistoryResponse?) {
            cleaningHistoryResult.postValue(result)
            if (result!!.payload != null) CacheStore.setCleaningHistoryList(result.payload!!)
        }
    }

    /**
     * Success-only relay to oneClickPaymentResult, used by fetchUserOrdersRemote.
     */
    object OneClickPaymentResponseConsumer : Consumer<GetOneClickPaymentResponse> {
        override fun accept(result: GetOneClickPaymentResponse) {
            if (result.result.code == ResultCode.SUCCESS.value) oneClickPaymentResult.postValue(result)
        }
    }

    /**
     * Failure path of fetchCleaningServiceHistoryRemote. Failures are tagged
     * GET_CLEANING_SERVICE_HISTORY.
     */
    object CleaningServiceHistoryErrorConsumer : Consumer<Throwable> {
        object CleaningServiceHistorySuccessConsumer : Consumer<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.GET_CLEANING_SERVICE_HISTORY
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(CleaningServiceHistorySuccessConsumer)
        }

    }

    /**
     * Relays the V1 email authorization result from authorizeAirbnbV1 to airbnbV1EmailResult for
     * non-null models.
     */
    object AirbnbAuthorizeEmailConsumer2 : Consumer<AirbnbV1AuthorizeEmailModel> {
        override fun accept(t1: AirbnbV1AuthorizeEmailModel?) {
            t1?.let {
                val s2 = "Observe [Airbnb] it.accessToke:${it.accessToken}, it.generated:${it.generated}"
                airbnbV1EmailResult.postValue(it)
            }
        }
    }

    /**
     * Built per call with the property id and the request body, so on success it can write the
     * body's mode into the cache for that property.
     */
    class SecureModePropertyConsumer(val propertyId : String ,private val body: PropertySecureModeBodyModel) : Consumer<PropertyResultModel> {
        override fun accept(t1: PropertyResultModel?) {
            t1?.let {
                // This if has no braces, so only the cache write below depends on success. The
                // post to propertyListResult runs for every non-null result.
                if (it.result.code == ResultCode.SUCCESS.value)

                    CacheStore.updatePropertySecureMode(propertyId, body.mode)
                propertyListResult.postValue(t1)
            }
        }
    }

    /**
     * Relays non-null results of updateAirbnbReservationRemote to syncResult.
     */
    object PropertyResultConsumer2 : Consumer<PropertyResultModel> {
        override fun accept(result: PropertyResultModel?) {
            result?.let { syncResult.postValue(it) }
        }
    }

    /**
     * Failure path of secureModePropertyRemote. Failures are tagged SECURE_MODE_PROPERTY.
     */
    object SecureModeErrorConsumer : Consumer<Throwable> {
        object SecureModeSuccessConsumer : Consumer<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.SECURE_MODE_PROPERTY
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(SecureModeSuccessConsumer)
        }

    }

    object IoErrorConsumer : Consumer<Throwable> {
        override fun accept(t1: Throwable) {
            val client = PremoApiController.getInstance()
            client.handleError(t1, false)
                .subscribe(StatusCodeConsumer)
        }

        object StatusCodeConsumer : Consumer<ResponseFailedModel> {
            override fun accept(t1: ResponseFailedModel?) {
                t1!!.statusCode
            }
        }
    }

    /**
     * Built per call. key is the property id used as the CacheStore key for the location info
     * payload.
     */
    class LocalInfoConsumer(private val key: String) : Consumer<PropertyGetLocalInfoResponse> {
        override fun accept(result: PropertyGetLocalInfoResponse?) {
            if (result != null) {
                // The cache write needs both a success code and a non-null payload. The post below
                // happens for any non-null response.
                if (result.result.code == ResultCode.SUCCESS.value) {
                    if(result.payload != null) {
                        CacheStore.setPropertyLocationInfo(key, result.payload!!)
                    }
                }
                localInfoFetchResult.postValue(result)
            }
        }
    }

    /**
     * Success-only relay to userResult, used by sendMessageGuestAirbnbRemote.
     */
    object PropertyResultSuccessConsumer : Consumer<PropertyResultModel> {
        override fun accept(t1: PropertyResultModel) {
            if (t1.result.code == ResultCode.SUCCESS.value)
                t1.let { userResult.postValue(it) }
        }
    }

    /**
     * Relays the raw Void response of fetchAirbnbAccounts when it is non-null.
     */
    object VoidResponseConsumer : Consumer<retrofit2.Response<Void>> {
        override fun accept(t1: retrofit2.Response<Void>?) {
            t1?.let { voidResponse.postValue(t1) }
        }
    }

    /**
     * Writes through responseBodyResult() because the backing responseBody field is private. It
     * posts null if it receives null.
     */
    object ResponseBodyConsumer : Consumer<Response<ResponseBody>> {
        override fun accept(t1: Response<ResponseBody>?) {
            responseBodyResult().postValue(t1)
        }
    }
    /**
     * Failure path of requestCleaningServiceRemote. Failures are tagged REQUEST_CLEANING_SERVICE.
     */
    object RequestCleaningErrorConsumer : Consumer<Throwable> {

        object RequestCleaningSuccessConsumer : Consumer<ResponseFailedModel> {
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

    /**
     * Posts whatever it receives from cancelCleaningServiceRemote, null included, without checking
     * the code.
     */
    object CleaningCancelConsumer : Consumer<CleaningCancelResponse> {
        override fun accept(result: CleaningCancelResponse?) {
            cleaningCancelResult.postValue(result)
        }
    }

    /**
     * Failure path of cancelCleaningServiceRemote. Failures are tagged CANCEL_CLEANING_SERVICE.
     */
    object CancelCleaningErrorConsumer : Consumer<Throwable> {
        object CancelCleaningSuccessConsumer : Consumer<ResponseFailedModel> {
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

    /**
     * Failure path of fetchLocalInfoRemote. Failures are tagged GET_LOCAL_INFO.
     */
    object GetLocalInfoErrorConsumer : Consumer<Throwable> {
        object GetLocalInfoSuccessConsumer : Consumer<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.GET_LOCAL_INFO;
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(GetLocalInfoSuccessConsumer)
        }
    }

    /**
     * Failure path of fetchUserOrdersRemote. Failures are tagged GET_ONE_CLICK_PAYMENT, matching
     * the controller call it makes.
     */
    object GetOneClickPaymentErrorConsumer : Consumer<Throwable> {
        object GetOneClickPaymentSuccessConsumer : Consumer<ResponseFailedModel> {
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

    /**
     * Failure path of payOneClickRemote. Failures are tagged ONE_CLICK_PAYMENT.
     */
    object OneClickPaymentErrorConsumer : Consumer<Throwable> {
        object OneClickPaymentSuccessConsumer : Consumer<ResponseFailedModel> {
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

    /**
     * Failure path of postCheckOutRemote. Failures are tagged POST_CHECK_OUT.
     */
    object PostCheckOutErrorConsumer : Consumer<Throwable> {
        object PostCheckOutSuccessConsumer : Consumer<ResponseFailedModel> {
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


    /**
     * Failure path of postRefundRemote. Failures are tagged POST_REFUND.
     */
    object PostRefundErrorConsumer : Consumer<Throwable> {
        object PostRefundSuccessConsumer : Consumer<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.POST_REFUND
                responseFailedResult.postValue(t2)
            }
        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(PostRefundSuccessConsumer)
        }

    }

    /**
     * Failure path of fetchAirbnbAccounts. Failures are tagged AIR_BNB_URL.
     */
    object AirbnbUrlErrorConsumer : Consumer<Throwable> {
        object AirbnbUrlSuccessConsumer : Consumer<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.AIR_BNB_URL
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(AirbnbUrlSuccessConsumer)
        }

    }
    /**
     * Success consumer for fetchReservationRemote. It writes packageResult without a code check.
     */
    object PackageResultConsumer : Consumer<PropertyResultModel> {
        override fun accept(t: PropertyResultModel?) {
            t.let { packageResult.postValue(t) }
        }
    }

    /**
     * Failure path of updateAirbnbReservationRemote. Failures are tagged
     * AIR_BNB_UPDATE_RESERVATION.
     */
    object AirbnbUpdateReservationErrorConsumer : Consumer<Throwable> {
        object AirbnbUpdateReservationSuccessConsumer : Consumer<ResponseFailedModel> {
            override fun accept(t2: ResponseFailedModel) {
                t2.apiType = ApiAction.AIR_BNB_UPDATE_RESERVATION
                responseFailedResult.postValue(t2)
            }

        }

        override fun accept(t1: Throwable) {
            ErrorMapper.getInstance().toResponseModel(t1, ResponseFailedModel::class.java).subscribe(AirbnbUpdateReservationSuccessConsumer)
        }

    }

    /**
     * Success consumer for createPropertyRemote. A non-null success saves the new property to
     * CacheStore before posting, and non-success responses are posted without touching the cache.
     */
    object PropertyCreateConsumer: Consumer<PropertyCreateResponse> {
        override fun accept(result: PropertyCreateResponse?) {
            if (result != null) {
                if (result.result.code == ResultCode.SUCCESS.value) {
                    CacheStore.saveProperty(result.payload!!)
                }
                createPropertyResult.postValue(result)
            }
        }
    }

    /**
     * Returns the same private holder on every call, so writers and observers share one instance.
     */
    fun responseBodyResult() : MutableLiveData<retrofit2.Response<ResponseBody>> {
        return responseBody
    }



    /**
     * Calls the controller's deleteAlertHistory with the given sequence body. Results go
     * unfiltered to cleaningResult, and failures reach responseFailedResult tagged
     * DELETE_ALERT_HISTORY.
     */
    fun deleteAlertHistoryRemote(pushToken: String, accessToken: String, propId: String, seq: DeleteAlertHistoryBody) {
        PremoApiController.getInstance().deleteAlertHistory(
            pushToken,
            accessToken,
            propId,
            seq
        ).subscribe(
            PropertyResultRelay.instance,
            DeleteAlertHistoryErrorHandler.instance)

    }

    /**
     * Token form of the UPDATE_PROPERTY call that updatePropertyRecord dispatches. Success
     * refreshes the cached property before updatePropertyResult is posted.
     */
    fun updateProperty(pushToken: String, accessToken: String, id: String, propertyUpdateBodyModel: PropertyUpdateBodyModel) {
        PremoApiController.getInstance().updateProperty(
            pushToken,
            accessToken,
            id, propertyUpdateBodyModel
        ).subscribe(
            PropertyUpdateResponseConsumer.instance,
            UpdatePropertyErrorHandler.instance)

    }

    /**
     * Dispatches DELETE_LOCAL_INFO with only the property id. No tokens or subscription happen
     * here, so no holder is written by this call itself.
     */
    fun deleteLocalInfo(propertyId: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.DELETE_LOCAL_INFO,
            propertyId
        )
    }

    /**
     * Dispatches UPDATE_PROPERTY_BOOKING_SITE with the id first and the body second. This argument
     * order matches updateBookingSiteRemote after its two tokens.
     */
    fun requestBookingSiteUpdate(id: String, propertyUpdateBookingSiteBodyModel: PropertyUpdateBookingSiteBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.UPDATE_PROPERTY_BOOKING_SITE,
            id,
            propertyUpdateBookingSiteBodyModel
        )
    }

    /**
     * Calls the controller's deleteLocalInfo for propertyId. The model goes to localInfoResult,
     * and failures are tagged DELETE_LOCAL_INFO.
     */
    fun fetchPropertyById(pushToken: String, accessToken: String, propertyId: String) {
        PremoApiController.getInstance().deleteLocalInfo(
            pushToken,
            accessToken,
            propertyId
        ).subscribe(
            PropertyGetResultConsumer.instance,
            DeleteLocalInfoErrorHandler.instance)
    }

    /**
     * Sends the booking-site update with the tokens. Responses go to updateBookingSiteResult, and
     * failures are tagged UPDATE_PROPERTY_BOOKING_SITE.
     */
    fun updateBookingSiteRemote(pushToken: String, accessToken: String, id: String, propertyUpdateBookingSiteBodyModel: PropertyUpdateBookingSiteBodyModel) {
        PremoApiController.getInstance().updatePropertyBookingSite(
            pushToken,
            accessToken,
            id, propertyUpdateBookingSiteBodyModel
        ).subscribe(
            PropertyUpdateBookingSiteConsumer.instance,
            UpdatePropertyBookingSiteErrorHandler.instance
        )
    }

    /**
     * Dispatches DELETE_PROPERTY, the same action that deletePropertyRemote's failures carry.
     */
    fun deleteProperty(id: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.DELETE_PROPERTY,
            id
        )
    }

    /**
     * Dispatches UPDATE_PROPERTY_INFO with id and body in that order.
     */
    fun updatePropertyInfo(id: String, propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.UPDATE_PROPERTY_INFO,
            id,
            propertyUpdateInfoBodyModel
        )
    }

    /**
     * A new PropertyStateConsumer is built with this id, so a successful delete clears exactly
     * this property and its local info from the cache.
     */
    fun deletePropertyRemote(pushToken: String, accessToken: String, id: String) {
        PremoApiController.getInstance().deleteProperty(
            pushToken,
            accessToken,
            id
        ).subscribe(
            PropertyStateConsumer(id),
            deletePropertyErrorConsumer
        )
    }

    /**
     * Results go to updateInfoResult whatever their code. Failures are tagged
     * UPDATE_PROPERTY_INFO.
     */
    fun updatePropertyInfoRemote(pushToken: String, accessToken: String, id: String, propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel) {
        PremoApiController.getInstance().updatePropertyInfo(
            pushToken,
            accessToken,
            id, propertyUpdateInfoBodyModel
        ).subscribe(
            updateInfo,
            updatePropertyInfoErrorConsumer
        )
    }

    /**
     * Dispatches DELETE_PROPERTY_BOOKING_SITE with id and body in that order.
     */
    fun deleteBookingSite(id: String, propertyDeleteBookingSiteBodyModel: PropertyDeleteBookingSiteBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.DELETE_PROPERTY_BOOKING_SITE,
            id,
            propertyDeleteBookingSiteBodyModel
        )
    }

    /**
     * Dispatches VERIFY_AIRBNB_ACCOUNT with the account string as its only argument.
     */
    fun verifyAirbnbAccount(account: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.VERIFY_AIRBNB_ACCOUNT,
            account
        )
    }

    /**
     * Results go to deleteBookingSiteResult for non-null models. Failures are tagged
     * DELETE_PROPERTY_BOOKING_SITE.
     */
    fun deleteBookingSiteRemote(pushToken: String, accessToken: String, id: String, propertyDeleteBookingSiteBodyModel: PropertyDeleteBookingSiteBodyModel) {
        PremoApiController.getInstance().deletePropertyBookingSite(
            pushToken,
            accessToken,
            id,
            propertyDeleteBookingSiteBodyModel
        ).subscribe(
            deleteBookingSite,
            deletePropertyBookingSiteErrorConsumer
        )
    }

    /**
     * The result goes to oneClickResult, where the Airbnb sign-in screen reads it.
     */
    fun verifyAirbnbAccountRemote(pushToken: String, accessToken: String, account: String) {
        // Failures of this call are tagged VERIFY_AIRBNB_ACCOUNT. Successes share oneClickResult
        // with payOneClickRemote, so a screen that starts both calls receives both results there.
        PremoApiController.getInstance().verifyAirbnbAccount(
            pushToken,
            accessToken,
            account
        ).subscribe(
            oneClick,
            verifyAirbnbAccountErrorConsumer
        )

    }

    /**
     * Dispatches DELETE_PROPERTY_INFO with id and body in that order.
     */
    fun deletePropertyInfo(id: String, deletePropertyInfoBodyModel: PropertyDeleteInfoBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.DELETE_PROPERTY_INFO,
            id,
            deletePropertyInfoBodyModel
        )
    }

    /**
     * Results go to propertyLocalResult for non-null models. Failures are tagged
     * DELETE_PROPERTY_INFO.
     */
    fun deletePropertyInfoRemote(pushToken: String, accessToken: String, id: String, deletePropertyInfoBodyModel: PropertyDeleteInfoBodyModel) {
        PremoApiController.getInstance().deletePropertyInfo(
            pushToken,
            accessToken,
            id, deletePropertyInfoBodyModel
        ).subscribe(
            propertyLocal,
            deletePropertyInfoErrorConsumer
        )
    }

    /**
     * Dispatches GET_ALERT_HISTORY with the property id.
     */
    fun fetchAlertHistory(propertyId: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_ALERT_HISTORY,
            propertyId
        )
    }

    /**
     * Calls the controller's getAlertHistory. Every response goes to alertHistoryResult, and
     * failures are tagged GET_ALERT_HISTORY.
     */
    fun fetchCleaningTypes(pushToken: String, accessToken: String, propertyId: String) {
        PremoApiController.getInstance().getAlertHistory(pushToken, accessToken, propertyId)
            .subscribe(
                alertHistory, getAlertHistoryErrorConsumer

            )
    }

    /**
     * offset, limit and test are strings passed on unparsed, so a non-numeric value is only
     * rejected, if at all, past this point.
     */
    fun fetchCleaningServiceHistory(propertyId: String, status: String, offset: String, limit: String, test: String) {
        // The five values are passed in this fixed order after the action, and
        // fetchCleaningServiceHistoryRemote takes them in the same order.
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

    /**
     * Results go to cleaningHistoryResult through CleaningHistoryConsumer, which also caches a
     * non-null payload. Failures are tagged GET_CLEANING_SERVICE_HISTORY.
     */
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
            CleaningHistoryConsumer,
            CleaningServiceHistoryErrorConsumer
        )
    }

    /**
     * Dispatches GET_LOCAL_INFO with the property id.
     */
    fun fetchLocalInfo(propertyId: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_LOCAL_INFO,
            propertyId
        )
    }

    /**
     * propertyId is passed both to the request and to LocalInfoConsumer, so the cached location
     * info is stored under the id that was asked for.
     */
    fun fetchLocalInfoRemote(pushToken: String, accessToken: String, propertyId: String) {
        PremoApiController.getInstance().getLocalInfo(pushToken, accessToken, propertyId)
            .subscribe(
                LocalInfoConsumer(propertyId),
                GetLocalInfoErrorConsumer
            )
    }

    /**
     * Dispatches GET_ONE_CLICK_PAYMENT with no arguments beyond the target and action.
     */
    fun fetchOneClickPayment() {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_ONE_CLICK_PAYMENT
        )
    }

    /**
     * Calls the controller's getOneClickPayment. Only success responses reach
     * oneClickPaymentResult, and failures are tagged GET_ONE_CLICK_PAYMENT.
     */
    fun fetchUserOrdersRemote(pushToken: String, accessToken: String) {
        PremoApiController.getInstance().getOneClickPayment(pushToken, accessToken)
            .subscribe(
                OneClickPaymentResponseConsumer,
                GetOneClickPaymentErrorConsumer
            )
    }

    /**
     * category and propid may be null and are passed on as null in their positions, so the
     * argument list keeps its fixed order.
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
     * Only success responses reach orderHistoryResult. A failure code is dropped silently, and
     * thrown errors are tagged GET_ORDER_HISTORY.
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
            OrderHistoryConsumer,
            OrderHistoryErrorConsumer
        )
    }

    /**
     * Dispatches GET_PAYMENT_LINK with user id, product and quantity, all as strings, in that
     * order.
     */
    fun requestPaymentLink(userid: String, prod: String, qty: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_PAYMENT_LINK,
            userid,
            prod,
            qty
        )
    }

    fun requestPaymentLinkRemote(pushToken: String, accessToken: String, userid: String, prod: String, qty: String) {
        PremoApiController.getInstance().getPaymentLink(pushToken, accessToken, userid, prod, qty)
            .subscribe(
                StringEventSubscriber,
                GetPaymentLinkErrorHandler
            )
    }

    /**
     * Dispatches GET_PRODUCT_LIST with the category.
     */
    fun fetchProductList(category: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_PRODUCT_LIST,
            category
        )
    }

    fun fetchProductListRemote(pushToken: String, accessToken: String, category: String) {
        PremoApiController.getInstance().getProductList(pushToken, accessToken, category).subscribe(
            ProductListResponseSubscriber,
            GetProductListErrorHandler
        )
    }

    /**
     * Dispatches GET_PROPERTY_BOOKING_SITE with the property id and the site name.
     */
    fun fetchPropertyBookingSite(id: String, siteName: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_BOOKING_SITE,
            id,
            siteName
        )
    }

    /**
     * Responses go to bookingSiteResult. Failures are tagged GET_PROPERTY_BOOKING_SITE.
     */
    fun fetchPropertyBookingSiteRemote(pushToken: String, accessToken: String, id: String, siteName: String) {
        PremoApiController.getInstance().getPropertyBookingSite(pushToken, accessToken, id, siteName)
            .subscribe(
                PropertyGetBookingSiteConsumer.instance,
                GetBookingSiteErrorHandler.instance
            )
    }

    /**
     * Dispatches GET_PROPERTY_DASHBOARD with the property id.
     */
    fun fetchPropertyDashboard(propertyId: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_DASHBOARD,
            propertyId
        )
    }

    /**
     * A PropertyDashboardConsumer is built with propId, so a successful dashboard is cached under
     * this id. Failures are tagged GET_PROPERTY_DASHBOARD.
     */
    fun fetchPropertyDashboardRemote(pushToken: String, accessToken: String, propId: String) {
        PremoApiController.getInstance().getPropertyDashboard(pushToken, accessToken, propId)
            .subscribe(
                PropertyDashboardConsumer(propId),
                GetPropertyDashboardErrorHandler.instance
            )
    }

    /**
     * Dispatches GET_PROPERTY_INTO with the id and a language code, in that order.
     */
    fun fetchPropertyInfo(id: String, lang: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_INTO,
            id,
            lang
        )
    }

    /**
     * Dispatches ADJUST_CHECK_IN_AND_OUT_TIME with the property id and the reservation id.
     */
    fun adjustCheckInAndOutTime(propertyId: String, reservId: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.ADJUST_CHECK_IN_AND_OUT_TIME,
            propertyId,
            reservId
        )
    }

    /**
     * Responses go to propertyInfoResult. Failures are tagged GET_PROPERTY_INTO.
     */
    fun fetchPropertyInfoRemote(pushToken: String, accessToken: String, id: String, lang: String) {
        PremoApiController.getInstance().getPropertyInfo(pushToken, accessToken, id, lang)
            .subscribe(
                PropertyGetInfoConsumer.instance,
                GetPropertyIntoErrorHandler.instance
            )
    }

    /**
     * Calls the controller's adjustCheckInAndOutTime. Results go to packageResult, and failures
     * are tagged ADJUST_CHECK_IN_AND_OUT_TIME.
     */
    fun fetchReservationRemote(pushToken: String, accessToken: String, propertyId: String, reservId: String) {
        PremoApiController.getInstance().adjustCheckInAndOutTime(pushToken, accessToken, propertyId, reservId)
                .subscribe(
                    PackageResultConsumer,
                    CheckInOutTimeErrorHandler.instance
                )
    }

    /**
     * Dispatches GET_PROPERTY_PROP with the property id.
     */
    fun fetchPropertyProp(propId: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_PROP,
            propId
        )
    }

    /**
     * This has no dispatching form and no tokens. The airlock fields are passed straight to
     * airbnbAuthorizeEmailAirlockUrl, and its result goes to airbnbAuthorizeResult.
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
            { airbnbAuthorizeResult.postValue(it) },
            AirbnbAuthorizeEmailAirLockErrorHandler.instance
        )

    }

    /**
     * Calls the controller's getProperty. Each returned property is merged into the cache before
     * propertyGetResult is posted, and failures are tagged GET_PROPERTY_PROP.
     */
    fun fetchPropertyPropRemote(pushToken: String, accessToken: String, propId: String) {
        PremoApiController.getInstance().getProperty(pushToken, accessToken, propId)
            .subscribe(
                propertyGet,
                getPropertyPropErrorConsumer
            )
    }

    /**
     * Same airlock arguments as authorizeAirbnbEmail but with a login body. The result goes to
     * airbnbAuthorizeLoginResult, and failures are tagged with the login airlock action.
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
            AirbnbAuthorizeConsumer.instance,
            AirbnbAuthorizeEmailLoginErrorHandler.instance
        )
    }

    /**
     * Dispatches GET_PROPERTY_USER with the user id.
     */
    fun fetchPropertyUser(userId: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_PROPERTY_USER,
            userId
        )
    }

    /**
     * userAgent and cookie are sent instead of the push and access tokens. The request goes to
     * airbnbAuthorizeEmailUrl, and its result to airbnbEmailResult.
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
            AirbnbAuthorizeEmailConsumer.instance,
            airbnbAuthorizeEmailErrorConsumer
        )
    }

    /**
     * Results pass through propertyList, which replaces the cached property list on success and
     * then posts to propertyGetResult. Failures are tagged GET_PROPERTY_USER.
     */
    fun fetchPropertyUserRemote(pushToken: String, accessToken: String, userId: String) {
        PremoApiController.getInstance().getPropertyUser(pushToken, accessToken, userId)
            .subscribe(
                propertyList,
                getPropertyUserErrorConsumer
            )
    }

    /**
     * Dispatches AIR_BNB_GET_LIST with the token string.
     */
    fun fetchAirbnbListing(aToken: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.AIR_BNB_GET_LIST,
            aToken
        )
    }

    /**
     * Dispatches GET_SENSOR_HISTORY with property id, device category, offset and limit, all
     * strings, in that order.
     */
    fun fetchSensorHistory(propertyId: String, dev_cat: String, offset: String, limit: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.GET_SENSOR_HISTORY,
            propertyId,
            dev_cat,
            offset,
            limit
        )
    }

    /**
     * Calls the controller's getAirbnbList with aToken. Responses go to airbnbListResult, and
     * failures are tagged AIR_BNB_GET_LIST.
     */
    fun requestAirbnbToken(pushToken: String, accessToken: String, aToken: String) {
        PremoApiController.getInstance().getAirbnbList(pushToken, accessToken, aToken).subscribe(
            airbnbList,
            airbnbListErrorConsumer
        )
    }

    /**
     * Only success responses reach sensorHistoryResult. Failures thrown by the request are tagged
     * GET_SENSOR_HISTORY.
     */
    fun fetchSensorHistoryRemote(pushToken: String, accessToken: String, propertyId: String, dev_cat: String, offset: String, limit: String) {
        PremoApiController.getInstance().getSensorHistory(
            pushToken,
            accessToken,
            propertyId,
            dev_cat,
            offset,
            limit
        ).subscribe(
            sensorHistory,
            getSensorHistoryErrorConsumer
        )
    }

    /**
     * Dispatches AIR_BNB_GET_RESERVATION with the id.
     */
    fun fetchAirbnbReservation(id: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.AIR_BNB_GET_RESERVATION,
            id
        )
    }

    /**
     * Dispatches ONE_CLICK_PAYMENT with the body as the only argument.
     */
    fun payOneClick(oneClickPaymentBodyModel: OneClickPaymentBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.ONE_CLICK_PAYMENT,
            oneClickPaymentBodyModel
        )
    }

    /**
     * Calls the controller's getAirbnbReservation. ReservationGet is built with the same id, so a
     * successful payload marks the current guest for that id before reservationResult is posted.
     */
    fun requestAirbnbSync(pushToken: String, accessToken: String, id: String) {
        PremoApiController.getInstance().getAirbnbReservation(pushToken, accessToken, id).subscribe(
            ReservationGet(id),
            airbnbReservationErrorConsumer
        )
    }

    /**
     * Every model goes to oneClickResult unchecked. Failures are tagged ONE_CLICK_PAYMENT.
     */
    fun payOneClickRemote(pushToken: String, accessToken: String, oneClickPaymentBodyModel: OneClickPaymentBodyModel) {
        PremoApiController.getInstance().oneClickPayment(pushToken, accessToken, oneClickPaymentBodyModel)
            .subscribe(
                oneClick,
                OneClickPaymentErrorConsumer
            )
    }

    /**
     * Dispatches AIR_BNB_SYNCHRONIZE_LISTING with the listing body.
     */
    fun synchronizeAirbnbListing(airbnbSynchronizeListingBodyModel: AirbnbSynchronizeListingBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.AIR_BNB_SYNCHRONIZE_LISTING,
            airbnbSynchronizeListingBodyModel
        )
    }

    /**
     * Dispatches POST_CHECK_OUT with the property id.
     */
    fun postCheckOut(propertyId: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.POST_CHECK_OUT,
            propertyId
        )
    }

    /**
     * On success the synchronized payload replaces the cached property list, then
     * synchronizeListResult is posted. Failures are tagged AIR_BNB_SYNCHRONIZE_LISTING.
     */
    fun synchronizeAirbnbListingRemote(pushToken: String, accessToken: String, airbnbSynchronizeListingBodyModel: AirbnbSynchronizeListingBodyModel) {
        PremoApiController.getInstance().airbnbSynchronizeListing(
            pushToken, accessToken,
            airbnbSynchronizeListingBodyModel
        ).subscribe(
            synchronizeList,
            airbnbSynchronizeListingErrorConsumer
        )
    }

    /**
     * Failures are tagged POST_CHECK_OUT.
     */
    fun postCheckOutRemote(pushToken: String, accessToken: String, propertyId: String) {
        PremoApiController.getInstance().postCheckout(pushToken, accessToken, propertyId)
            .subscribe(
                PropertyResultSubscriber,
                PostCheckOutErrorConsumer
            )
    }

    /**
     * Dispatches AIR_BNB_UPDATE_RESERVATION with the reservation body.
     */
    fun updateAirbnbReservation(propertyUpdateReservationBodyModel: PropertyUpdateReservationBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.AIR_BNB_UPDATE_RESERVATION,
            propertyUpdateReservationBodyModel
        )
    }

    /**
     * Dispatches POST_REFUND with the refund body.
     */
    fun postRefund(refundBodyModel: PostRefundBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.POST_REFUND,
            refundBodyModel
        )
    }

    /**
     * Non-null results go to syncResult. Failures are tagged AIR_BNB_UPDATE_RESERVATION.
     */
    fun updateAirbnbReservationRemote(pushToken: String, accessToken: String, propertyUpdateReservationBodyModel: PropertyUpdateReservationBodyModel) {
        PremoApiController.getInstance().airbnbUpdateReservation(pushToken, accessToken, propertyUpdateReservationBodyModel)
            .subscribe(
                PropertyResultConsumer2,
                AirbnbUpdateReservationErrorConsumer
            )
    }

    /**
     * Only success results reach orderResult. Failures are tagged POST_REFUND.
     */
    fun postRefundRemote(pushToken: String, accessToken: String, refundBodyModel: PostRefundBodyModel) {
        PremoApiController.getInstance().postRefund(pushToken, accessToken, refundBodyModel)
            .subscribe(
                PropertyResultConsumer.instance,
                PostRefundErrorConsumer
            )
    }

    /**
     * Takes no tokens or arguments. The raw Void response goes to voidResponse, and failures are
     * tagged AIR_BNB_URL.
     */
    fun fetchAirbnbAccounts() {
        PremoApiController.getInstance().getAirbnbUrl()
            .subscribe(
                VoidResponseConsumer,
                AirbnbUrlErrorConsumer
            )
    }

    /**
     * Dispatches REQUEST_CLEANING_SERVICE with property id, clean time, product and quantity, all
     * strings, in that order.
     */
    fun requestCleaningService(propertyId: String, cleanTime: String, prod: String, qty: String) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.REQUEST_CLEANING_SERVICE,
            propertyId,
            cleanTime,
            prod,
            qty
        )
    }

    /**
     * The !! turns a null return from the controller into a NullPointerException thrown here,
     * before any subscription. The error consumer only sees failures of the stream itself, and
     * those are tagged AIR_BNB_AUTHORIZE_EMAIL_URL.
     */
    fun authorizeAirbnbV1(bev: String, airBnbV1AuthorizeBodyModel: AirbnbV1AuthorizeBodyModel) {
        PremoApiController.getInstance().airbnbV1AuthorizeEmail(
            bev,
            airBnbV1AuthorizeBodyModel
        )!!.subscribe(
            AirbnbAuthorizeEmailConsumer2,
            airbnbAuthorizeEmailErrorConsumer
        )
    }

    /**
     * The raw Response is posted to cleaningRequestResponse without checking its status. Failures
     * are tagged REQUEST_CLEANING_SERVICE.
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
            RequestCleaningErrorConsumer
        )
    }

    /**
     * Dispatches CANCEL_CLEANING_SERVICE with the property id and the cancel body.
     */
    fun cancelCleaningService(propertyId: String, propertyCleaningCancelBodyModel: PropertyCleaningCancelBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.CANCEL_CLEANING_SERVICE,
            propertyId,
            propertyCleaningCancelBodyModel
        )
    }

    /**
     * Dispatches SECURE_MODE_PROPERTY with id and body in that order.
     */
    fun secureModeProperty(id: String, propertySecureModeBodyModel: PropertySecureModeBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.SECURE_MODE_PROPERTY,
            id,
            propertySecureModeBodyModel
        )
    }

    /**
     * Results go to cleaningCancelResult unchecked. Failures are tagged CANCEL_CLEANING_SERVICE.
     */
    fun cancelCleaningServiceRemote(pushToken: String, accessToken: String, propertyId: String, propertyCleaningCancelBodyModel: PropertyCleaningCancelBodyModel) {
        PremoApiController.getInstance().cancelCleaningService(pushToken, accessToken, propertyId, propertyCleaningCancelBodyModel)
            .subscribe(
                CleaningCancelConsumer,
                CancelCleaningErrorConsumer
            )
    }

    /**
     * Only a success result reaches alertResult, and a failure code posts nothing. Thrown errors
     * are tagged SECURE_MODE_PROPERTY.
     */
    fun secureModePropertyRemote(pushToken: String, accessToken: String, id: String, propertySecureModeBodyModel: PropertySecureModeBodyModel) {
        PremoApiController.getInstance().secureModeProperty(pushToken, accessToken, id, propertySecureModeBodyModel)
            .subscribe(
                alert,
                SecureModeErrorConsumer
            )
    }

    /**
     * Dispatches CREATE_PROPERTY with the create body.
     */
    fun createProperty(propertyCreateBodyModel: PropertyCreateBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.CREATE_PROPERTY,
            propertyCreateBodyModel
        )
    }

    /**
     * Dispatches SEND_MESSAGE_GUEST_AIRBNB with property id, reservation id and message body, in
     * that order.
     */
    fun sendMessageGuestAirbnb(propertyId: String, reservId: String, propertySendMessageGuestAirbnbBodyModel: PropertySendMessageGuestAirbnbBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.SEND_MESSAGE_GUEST_AIRBNB,
            propertyId,
            reservId,
            propertySendMessageGuestAirbnbBodyModel
        )
    }

    /**
     * On success the new property is saved to CacheStore before createPropertyResult is posted.
     */
    fun createPropertyRemote(pushToken: String, accessToken: String, propertyCreateBodyModel: PropertyCreateBodyModel) {
        PremoApiController.getInstance().createProperty(pushToken, accessToken, propertyCreateBodyModel)
            .subscribe(
                PropertyCreateConsumer,
                CreatePropertyErrorHandler
            )
    }

    /**
     * Only a success result reaches userResult.
     */
    fun sendMessageGuestAirbnbRemote(pushToken: String, accessToken: String, propertyId: String, reservId: String, propertySendMessageGuestAirbnbBodyModel: PropertySendMessageGuestAirbnbBodyModel) {
        PremoApiController.getInstance().sendMessageGuestAirbnb(
            pushToken,
            accessToken,
            propertyId,
            reservId,
            propertySendMessageGuestAirbnbBodyModel
        ).subscribe(
            PropertyResultSuccessConsumer,
            SendGuestMessageErrorHandler
        )
    }

    /**
     * Dispatches CREATE_PROPERTY_BOOKING_SITE with id and body in that order.
     */
    fun createBookingSite(id: String, propertyCreateBookingSiteBodyModel: PropertyCreateBookingSiteBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.CREATE_PROPERTY_BOOKING_SITE,
            id,
            propertyCreateBookingSiteBodyModel
        )
    }

    /**
     * Dispatches SET_LOCAL_INFO with property id and body in that order.
     */
    fun setLocalInfo(propertyId: String, propertySetLocalInfoBodyModel: PropertySetLocalInfoBodyModel) {
        PushApiService.requestApi(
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
            CreateBookingSiteResponseSubscriber,
            CreateBookingSiteErrorHandler
        )
    }

    /**
     * The success subscriber is built per call with propertyId.
     */
    fun setLocalInfoRemote(pushToken: String, accessToken: String, propertyId: String, propertySetLocalInfoBodyModel: PropertySetLocalInfoBodyModel) {
        PremoApiController.getInstance().setLocalInfo(
            pushToken,
            accessToken,
            propertyId,
            propertySetLocalInfoBodyModel
        ).subscribe(
            SetLocalInfoResponseSubscriber(propertyId),
            SetLocalInfoErrorHandler
        )
    }

    /**
     * Dispatches CREATE_PROPERTY_INFO with id and body in that order.
     */
    fun createPropertyInfo(id: String, propertyCreateInfoBodyModel: PropertyCreateInfoBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.CREATE_PROPERTY_INFO,
            id,
            propertyCreateInfoBodyModel
        )
    }

    /**
     * Dispatches UPDATE_LOCAL_INFO, but the body type is PropertyUpdateInfoBodyModel, the same
     * type updatePropertyInfo sends.
     */
    fun updateLocalInfo(propertyId: String, propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.UPDATE_LOCAL_INFO,
            propertyId,
            propertyUpdateInfoBodyModel
        )
    }

    /**
     * Calls the controller's createPropertyInfoById. Responses go to createInfoResult, and
     * failures are tagged CREATE_PROPERTY_INFO.
     */
    fun createPropertyInfoRemote(pushToken: String, accessToken: String, id: String, propertyCreateInfoBodyModel: PropertyCreateInfoBodyModel) {
        PremoApiController.getInstance().createPropertyInfoById(pushToken, accessToken, id, propertyCreateInfoBodyModel)
            .subscribe(
                PropertyCreateInfoConsumer.instance,
                CreatePropertyInfoErrorHandler.instance
            )
    }

    /**
     * Calls the controller's updateLocalInfo. Results go to updateLocalInfoResult, null included,
     * and failures are tagged UPDATE_LOCAL_INFO.
     */
    fun updatePropertyInfoSync(pushToken: String, accessToken: String, propertyId: String, propertyUpdateInfoBodyModel: PropertyUpdateInfoBodyModel) {
        PremoApiController.getInstance().updateLocalInfo(pushToken, accessToken, propertyId, propertyUpdateInfoBodyModel)
            .subscribe(
                PropertyUpdateLocalInfoConsumer.instance,
                UpdateLocalInfoErrorHandler.instance
            )
    }

    /**
     * Dispatches DELETE_ALERT_HISTORY with the property id and the sequence body.
     */
    fun deleteAlertHistory(propId: String, seq: DeleteAlertHistoryBody) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.DELETE_ALERT_HISTORY,
            propId,
            seq
        )
    }

    /**
     * Dispatches UPDATE_PROPERTY, the action whose token form is updateProperty.
     */
    fun updatePropertyRecord(id: String, propertyUpdateBodyModel: PropertyUpdateBodyModel) {
        PushApiService.requestApi(
            TargetType.PROPERTY,
            ApiAction.UPDATE_PROPERTY,
            id,
            propertyUpdateBodyModel
        )
    }
}
