/*
 * Fixes the list response base to GuestReservationModel items, giving reservation list results a
 * concrete item type.
 */
package com.evsato.premo.sdk.api.model.guestreservation.response

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel

class GuestReservationResponse: BaseListResponseModel<GuestReservationModel>()
