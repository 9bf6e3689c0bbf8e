/*
 * Has the same single-item shape as the create response: BaseResponseModel typed to PropertyModel,
 * with no extra members.
 */
package com.evsato.premo.sdk.api.model.property.response

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.property.PropertyModel

class PropertyUpdateResponse: BaseResponseModel<PropertyModel>() {
}
