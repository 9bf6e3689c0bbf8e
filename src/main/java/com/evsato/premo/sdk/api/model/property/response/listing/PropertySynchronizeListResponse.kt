package com.evsato.premo.sdk.api.model.property.response.listing

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.PropertyModel

/**
 * 【Response】에어비앤비 리스팅 싱크로나이즈
 *
 */
class PropertySynchronizeListResponse : BaseListResponseModel<PropertyModel>()
