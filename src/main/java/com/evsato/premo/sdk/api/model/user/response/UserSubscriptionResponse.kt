/*
 * A concrete subclass of BaseListResponseModel whose SubscriptionModel type argument is kept at
 * runtime for reflection.
 */
package com.evsato.premo.sdk.api.model.user.response

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.user.subscription.SubscriptionModel

class UserSubscriptionResponse : BaseListResponseModel<SubscriptionModel>()
