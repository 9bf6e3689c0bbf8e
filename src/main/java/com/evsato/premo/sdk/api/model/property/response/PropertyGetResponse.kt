/*
 * A list response typed to PropertyModel items, adding nothing to BaseListResponseModel.
 */
package com.evsato.premo.sdk.api.model.property.response

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.PropertyModel

class PropertyGetResponse : BaseListResponseModel<PropertyModel>() {
}
