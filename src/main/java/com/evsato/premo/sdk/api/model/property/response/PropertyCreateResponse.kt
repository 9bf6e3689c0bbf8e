/*
 * Binds BaseResponseModel to PropertyModel for create responses and adds no members of its own.
 */
package com.evsato.premo.sdk.api.model.property.response

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.property.PropertyModel

class PropertyCreateResponse : BaseResponseModel<PropertyModel>() {
}
