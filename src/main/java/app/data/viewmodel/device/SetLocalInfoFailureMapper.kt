/*
 * Marks a failed set-local-info reply and posts it to the shared failure stream on
 * PropertyViewModel.
 */
package app.data.viewmodel.device

import app.data.type.ApiAction
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import io.reactivex.functions.Consumer

internal object SetLocalInfoFailureMapper: Consumer<ResponseFailedModel> {
    override fun accept(failedModel: ResponseFailedModel) {
        // The tag is set before posting, because the shared stream depends on it to tell which
        // request failed.
        failedModel.apiType = ApiAction.SET_LOCAL_INFO
        PropertyViewModel.responseFailedResult.postValue(failedModel)
    }
}
