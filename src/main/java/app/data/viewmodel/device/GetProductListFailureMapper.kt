/*
 * Tags a failed product-list reply and posts it to the shared failure stream on PropertyViewModel.
 */
package app.data.viewmodel.device

import app.data.type.ApiAction
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import io.reactivex.functions.Consumer

internal object GetProductListFailureMapper: Consumer<ResponseFailedModel> {
    override fun accept(failedModel: ResponseFailedModel) {
        // The tag is set before posting, because it is what lets observers separate this failure
        // from other requests' failures.
        failedModel.apiType = ApiAction.GET_PRODUCT_LIST
        PropertyViewModel.responseFailedResult.postValue(failedModel)
    }
}
