/*
 * Serializable ranked entry with an active flag and city, region, country.
 */
package app.data.model.hub

import java.io.Serializable

class WeatherRecord :Serializable{
    var rank = 0
    var id = 0
    var active = false
    var city = ""
    var region = ""
    var country = ""
}
