/*
 * Forwards each property result to PropertyViewModel.paymentLinkResult.
 */
package app.data.viewmodel.device

import com.evsato.premo.sdk.api.model.property.PropertyResultModel
import io.reactivex.functions.Consumer

internal object PropertyResultSubscriber : Consumer<PropertyResultModel?> {
    override fun accept(result: PropertyResultModel?) {
        // Unlike the create-booking-site and set-local-info subscribers, this one also posts a
        // null result.
        PropertyViewModel.paymentLinkResult.postValue(result)
    }
}
