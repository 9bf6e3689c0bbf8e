/*
 * Device record holding identity, owner and hub ids, link type, four numeric status slots, tamper
 * and battery status, and an image URL.
 */
package com.evsato.premo.sdk.api.model.device

import java.io.Serializable

/**
 * Implements Serializable; every field is a String, Int or Boolean, so all of them serialize.
 */
class DeviceModel : Serializable{
    var id: String = ""
    var modelName: String = ""
    var name: String = ""
    var type: Int = 0
    var userId: String = ""
    var zHubId: String = ""
    var note: String = ""
    var multiLinkType: Int = 0
    var statusValue1: Int = 0
    var statusValue2: Int = 0
    var statusValue3: Int = 0
    var statusValue4: Int = 0
    var supportMasterPin: Boolean = false
    var tamperStatus: Int = 0
    var batteryStatus: Int = 0
    var productImageUrl: String = ""
}
