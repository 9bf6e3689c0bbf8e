/*
 * Response type binding BaseListResponseModel to ZHubModel items, without adding any members.
 */
package com.evsato.premo.sdk.api.model.zhub.reponse

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

class ZHubGetResponse : BaseListResponseModel<ZHubModel>() {
}
