/*
 * Response type binding BaseResponseModel to ZHubModel with no members of its own.
 */
package com.evsato.premo.sdk.api.model.zhub.reponse

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

class ZHubCreateResponse : BaseResponseModel<ZHubModel>() {
}
