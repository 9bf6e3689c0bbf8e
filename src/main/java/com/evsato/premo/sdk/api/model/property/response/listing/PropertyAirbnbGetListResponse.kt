package com.evsato.premo.sdk.api.model.property.response.listing

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.listing.ListingModel

/**
 * 【Response】에어비앤비 리스팅 조회
 *
 */
class PropertyAirbnbGetListResponse : BaseListResponseModel<ListingModel>()
