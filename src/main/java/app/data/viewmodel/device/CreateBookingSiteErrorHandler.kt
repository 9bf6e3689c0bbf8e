/*
 * Turns any error from the create-booking-site request into a ResponseFailedModel through
 * ErrorMapper and hands that model to CreateBookingSiteFailureMapper.
 */
package app.data.viewmodel.device

import app.remote.api.ErrorMapper
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import io.reactivex.functions.Consumer

internal object CreateBookingSiteErrorHandler : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ErrorMapper.getInstance()
            .toResponseModel(throwable, ResponseFailedModel::class.java)
            .subscribe(CreateBookingSiteFailureMapper)
    }
}
