/*
 * A concrete response type that fixes BaseResponseModel's type argument to UserModel.
 */
package com.evsato.premo.sdk.api.model.user.response

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.user.UserModel

class UserCreateResponse : BaseResponseModel<UserModel>()
