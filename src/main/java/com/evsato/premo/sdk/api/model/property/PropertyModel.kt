/*
 * Describes a property with its address, Wi-Fi details, house rules and local information entries,
 * and derives latitude and longitude from the space-separated gpsCoordinate string. Reading either
 * coordinate gives -9999.0 when the string is null, lacks that part or fails to parse. Setting
 * latitude resets the longitude part to -9999, so latitude must be set before longitude.
 */
package com.evsato.premo.sdk.api.model.property

import app.data.type.AllowState
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel

class PropertyModel {
    var id: String = ""
    var name: String = ""
    var type: Int = 0
    var countryCode: String = ""
    var timeZone: String = ""
    var secureMode: Int = 0
    var status: Int = 0
    // "latitude longitude", separated by a single space
    var gpsCoordinate: String? = null
    var zipCode: String = ""
    var wifiSsid: String = ""
    var wifiPassword: String = ""
    var wifiOtherInfo: String = ""
    var imageUrl: String = ""
    var userId: String? = null

    var countryName: String = ""
    var cityName: String = ""
    var addr1: String = ""
    var addr2: String = ""
    var addrOther: String = ""
    var ruleCheckOutArrange: String? = null
    var ruleAllowSmoking = AllowState.NOT_ALLOW.value
    var ruleAllowParty = AllowState.NOT_ALLOW.value
    var ruleLimitArea: String? = null
    var ruleGarbage: String? = null

    var locationInfoList: ArrayList<PropertyLocalInformationModel> = ArrayList()

    /**
     * Joins a subset of fields with single spaces; null values print as the text null, and the
     * result ends with a trailing space.
     */
    override fun toString(): String {
        return "$id $type $userId $name $countryCode $timeZone " +
                "$secureMode $status $gpsCoordinate $zipCode $wifiSsid $wifiPassword " +
                "$imageUrl $addrOther " +
                "$ruleAllowSmoking $ruleAllowParty $ruleLimitArea $ruleGarbage $ruleCheckOutArrange "
    }

    var latitude: Double
        get() {
            // Example: "35.6 139.7" gives 35.6; null, "" or " 139.7" give -9999.0, and "abc 1"
            // reaches the catch.
            return if (gpsCoordinate?.split(" ")?.getOrNull(0).isNullOrEmpty()) {
                -9999.0
            } else try {
                gpsCoordinate!!.split(" ")[0].toDouble()
            } catch (e: Exception) {
                -9999.0
            }
        }
        set(latitude) {
            gpsCoordinate = latitude.toString() + " " + "-9999"
        }

    var longitude: Double
        get() {
            return if (gpsCoordinate?.split(" ")?.getOrNull(1).isNullOrEmpty()) {
                -9999.0
            } else try {
                gpsCoordinate!!.split(" ")[1].toDouble()
            } catch (e: Exception) {
                -9999.0
            }
        }
        set(longitude) {
            // Reads latitude through its getter first, so a missing latitude is written as
            // -9999.0; setting 139.7 on a null gpsCoordinate gives "-9999.0 139.7".
            gpsCoordinate = latitude.toString() + " " + longitude.toString()
        }
}
