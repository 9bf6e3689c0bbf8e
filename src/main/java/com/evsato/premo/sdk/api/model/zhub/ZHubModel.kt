/*
 * Holds one hub record: identifiers, names, status and type numbers, a subscription that defaults
 * to a fresh SubscriptionModel, and a device list that stays null until assigned.
 */
package com.evsato.premo.sdk.api.model.zhub

import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.user.subscription.SubscriptionModel

import java.util.ArrayList

class ZHubModel {


    var status: Int = 0
    var deviceList:ArrayList<DeviceModel>? = null
    var id:String = ""
    var modelName: String = ""
    var serialNo: String = ""
    var name: String = ""
    var userId: String = ""
    var propId: String = ""
    var productImageUrl = ""
    var subscription: SubscriptionModel = SubscriptionModel()
    var type:Int = 0
}
