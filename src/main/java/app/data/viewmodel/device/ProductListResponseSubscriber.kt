package app.data.viewmodel.device

import app.data.type.ResultCode
import com.evsato.premo.sdk.api.model.property.payment.response.ProductListResponse
import io.reactivex.functions.Consumer

internal object ProductListResponseSubscriber : Consumer<ProductListResponse> {
    override fun accept(response: ProductListResponse) {
        // Non-success codes are dropped without emitting anything, not even on
        // responseFailedResult.
        if (response.result.code != ResultCode.SUCCESS.value) return
        PropertyViewModel.productListResult.postValue(response)
    }
}
