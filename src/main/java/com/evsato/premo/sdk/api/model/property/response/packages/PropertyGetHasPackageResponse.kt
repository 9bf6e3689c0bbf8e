package com.evsato.premo.sdk.api.model.property.response.packages

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.packages.PropertyHasPackageModel

/**
 * 【Response】프로퍼티 패키지 유무 확인
 *
 */
class PropertyGetHasPackageResponse : BaseListResponseModel<PropertyHasPackageModel>()
