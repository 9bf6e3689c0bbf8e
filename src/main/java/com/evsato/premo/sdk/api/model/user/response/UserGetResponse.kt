/*
 * A concrete response type that fixes BaseListResponseModel's type argument to UserModel.
 */
package com.evsato.premo.sdk.api.model.user.response

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.user.UserModel

class UserGetResponse : BaseListResponseModel<UserModel>()
