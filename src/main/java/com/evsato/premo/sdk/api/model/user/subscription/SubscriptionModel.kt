/*
 * Holds one subscription record: its ids, name, product code, expiry, linked property and status.
 */
package com.evsato.premo.sdk.api.model.user.subscription

import app.data.type.PackageType
import com.evsato.premo.sdk.api.model.property.PropertyModel

class SubscriptionModel {
    var zHubId: String? = null
    var subsId: String? = null
    var subsName: String? = null
    /**
     * Defaults to the NONE package value.
     */
    var prodCode: String = PackageType.NONE.value
    var expireTime: Long? = 0
    var property: PropertyModel? = null
    var status: Int? = 0
}
