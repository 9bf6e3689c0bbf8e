/*
 * Another concrete BaseResponseModel subclass whose type argument is UserModel.
 */
package com.evsato.premo.sdk.api.model.user.response

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.user.UserModel

class UserUpdateResponse : BaseResponseModel<UserModel>()
