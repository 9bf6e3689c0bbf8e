package app.data.viewmodel.device

import com.evsato.premo.sdk.api.model.property.payment.response.ProductListResponse
import io.reactivex.functions.Consumer

internal object ProductListResponseSubscriber : Consumer<ProductListResponse> {
    override fun accept(response: ProductListResponse) {
        // Every reply is posted, failures included, so the screen that asked can end its wait.
        PropertyViewModel.productListResult.postValue(response)
    }
}
