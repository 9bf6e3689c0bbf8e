/*
 * Keeps a location's coordinates, temperature and description, copied from the constructor
 * arguments in init; the accessor functions return the current values, which callers can still
 * change through the mutable properties.
 */
package com.evsato.premo.sdk.api.model.weather

class WeatherModel(lat: Double, lon: Double, temp: Double, desc: String) {

    var lat: Double = 0.0
    var lon: Double = 0.0
    var temp: Double = 0.0
    var desc: String = ""

    init{
        this.lat = lat
        this.lon = lon
        this.temp = temp
        this.desc = desc
    }

    fun desc(): String{
        return desc
    }

    fun lat(): Double{
        return lat
    }

    fun lon(): Double{
        return lon
    }

    fun temp(): Double{
        return temp
    }

}
