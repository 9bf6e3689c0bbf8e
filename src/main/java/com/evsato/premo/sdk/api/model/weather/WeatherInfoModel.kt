/*
 * Holds a weather report in the shape Gson maps from JSON: top-level keys fill the fields named in
 * @SerializedName, and the nested objects for coordinates, conditions, main readings, wind, clouds
 * and sys fill the inner classes. Every field starts with an empty or zero default, and toString
 * walks the whole tree by calling each inner object's own toString.
 */
package com.evsato.premo.sdk.api.model.weather

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class WeatherInfoModel {


    @SerializedName("coord")
    var coord: WeatherInfoModel.LocationModel = LocationModel()

    @SerializedName("weather")
    var weather: ArrayList<WeatherModel> = ArrayList<WeatherModel>()

    @SerializedName("base")
    var base: String = ""

    @SerializedName("main")
    var main: WeatherInfoModel.MainModel = MainModel()

    @SerializedName("visibility")
    var visibility: String = ""

    @SerializedName("wind")
    var wind: WeatherInfoModel.WindModel = WindModel()

    @SerializedName("clouds")
    var clouds: WeatherInfoModel.CloudsModel = CloudsModel()

    @SerializedName("dt")
    var dt: Int = 0

    @SerializedName("sys")
    var sys: SysModel = SysModel()

    @SerializedName("timezone")
    var timezone: Int = 0

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("cod")
    var cod: Int = 0

    inner class LocationModel {
        var lat: Double = 0.0
        /**
         * Gson reads the JSON key "lon" into lng; lat has no annotation, so its key is the field
         * name itself.
         */
        @SerializedName("lon")
        var lng: Double = 0.0

        override fun toString(): String {
            return "LocationModel(lat=$lat, lng=$lng)"
        }


    }

    inner class WeatherModel {
        var id: Int = 0
        var main: String = ""
        @SerializedName("description")
        var description: String = ""
        var icon: String = ""

        override fun toString(): String {
            return "WeatherModel(id=$id, main='$main', description='$description', icon='$icon')"
        }
    }

    inner class MainModel{
        @SerializedName("temp")
        var temp:Double = 0.0

        /**
         * The snake_case key "feels_like" maps to feelsLike; pressure and humidity below have no
         * annotation, so their field names are their keys.
         */
        @SerializedName("feels_like")
        var feelsLike:Double = 0.0

        @SerializedName("temp_min")
        var tempMin:Double = 0.0

        @SerializedName("temp_max")
        var tempMax:Double = 0.0

        var pressure:Int = 0

        var humidity:Int = 0

        override fun toString(): String {
            return "MainModel(temp=$temp, feelsLike=$feelsLike, tempMin=$tempMin, tempMax=$tempMax, pressure=$pressure, humidity=$humidity)"
        }


    }

    inner class WindModel{
        var speed = 0.0
        var deg = 0

        override fun toString(): String {
            return "WindModel(speed=$speed, deg=$deg)"
        }
    }

    inner class CloudsModel{
        var all = 0

        override fun toString(): String {
            return "CloudsModel(all=$all)"
        }
    }

    inner class SysModel{
        var type = 0
        var id = 0

        var message = 0.0

        var country = ""
        var sunrise = 0
        var sunset = 0

        override fun toString(): String {
            return "SysModel(type=$type, id=$id, message=$message, country='$country', sunrise=$sunrise, sunset=$sunset)"
        }
    }

    override fun toString(): String {
        // weather prints as a bracketed list of each item's toString; string fields are quoted and
        // numbers are not.
        return "WeatherInfoModel(coord=$coord, weather=$weather, base='$base', main=$main, visibility='$visibility', wind=$wind, clouds=$clouds, dt=$dt, sys=$sys, timezone=$timezone, id=$id, name='$name', cod=$cod)"
    }


}
