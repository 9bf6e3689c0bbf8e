/*
 * Posts a create-booking-site reply to PropertyViewModel.createBookingSiteResult for whoever
 * observes it.
 */
package app.data.viewmodel.device

import com.evsato.premo.sdk.api.model.property.response.booking.PropertyCreateBookingSiteResponse
import io.reactivex.functions.Consumer

internal object CreateBookingSiteResponseSubscriber : Consumer<PropertyCreateBookingSiteResponse?> {
    override fun accept(response: PropertyCreateBookingSiteResponse?) {
        // A null reply stops here and nothing is posted, so observers get no update for that call.
        val responseResult = response ?: return
        PropertyViewModel.createBookingSiteResult.postValue(responseResult)
    }
}
