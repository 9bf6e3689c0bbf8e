/*
 * Serializable named condition with a device type, description and WeatherRecord list.
 */
package app.data.model.hub

import app.adapter.DeviceType

import java.io.Serializable

class WeatherCondition :Serializable{
    var name = ""
    var type = DeviceType.UNKNOWN
    var description = ""
    var items = ArrayList<WeatherRecord>()
}
