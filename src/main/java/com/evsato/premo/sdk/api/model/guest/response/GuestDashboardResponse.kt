/*
 * Gives the shared response base a concrete GuestDashboardModel type argument, fixing its payload
 * type.
 */
package com.evsato.premo.sdk.api.model.guest.response

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.guest.GuestDashboardModel

class GuestDashboardResponse: BaseResponseModel<GuestDashboardModel>()
