/*
 * Holds one current-weather JSON document as mutable properties that Gson fills, binding each by
 * its field name or by the key given in @SerializedName. The outer object owns one inner location,
 * main, wind, clouds and sys model plus a list of condition entries. Every class prints its fields
 * through toString, so the outer toString renders the whole tree on one line. The explicit get() =
 * field and set(value) blocks act like default accessors.
 */
package app.places.model

import com.google.gson.annotations.SerializedName

/**
 * Has a no-argument constructor, so Gson runs the property initializers and any key missing from
 * the JSON keeps its default: an empty string, zero, or a freshly built nested model.
 */
class WeatherInfoModel2 {
    @SerializedName("coord")
    var coord: LocationModel = LocationModel()
        get() = field
        set(value) {
            field = value
        }

    /**
     * The JSON key holds an array, so it maps to a list; an empty array gives an empty list.
     */
    @SerializedName("weather")
    var weather: ArrayList<WeatherModel2> = ArrayList()
        get() = field
        set(value) {
            field = value
        }

    @SerializedName("base")
    var base: String = ""
        get() = field
        set(value) {
            field = value
        }

    @SerializedName("main")
    var main: MainModel = MainModel()
        get() = field
        set(value) {
            field = value
        }

    /**
     * Typed as String, so the value is kept as text rather than read as a number.
     */
    @SerializedName("visibility")
    var visibility: String = ""
        get() = field
        set(value) {
            field = value
        }

    @SerializedName("wind")
    var wind: WindModel = WindModel()
        get() = field
        set(value) {
            field = value
        }

    @SerializedName("clouds")
    var clouds: CloudsModel = CloudsModel()
        get() = field
        set(value) {
            field = value
        }

    /**
     * Read from the JSON key dt; the outer toString labels it dt again, not time.
     */
    @SerializedName("dt")
    var time: Int = 0
        get() = field
        set(value) {
            field = value
        }

    @SerializedName("sys")
    var sys: SysModel = SysModel()
        get() = field
        set(value) {
            field = value
        }

    @SerializedName("timezone")
    var timezone: Int = 0
        get() = field
        set(value) {
            field = value
        }

    @SerializedName("id")
    var id: Int = 0
        get() = field
        set(value) {
            field = value
        }

    @SerializedName("name")
    var name: String = ""
        get() = field
        set(value) {
            field = value
        }

    @SerializedName("cod")
    var cod: Int = 0
        get() = field
        set(value) {
            field = value
        }

    /**
     * Latitude binds to the key lat by its field name, while longitude comes from lon and is
     * stored as lng; toString prints the Kotlin names.
     */
    inner class LocationModel {
        var lat: Double = 0.0
            get() = field
            set(value) {
                field = value
            }

        @SerializedName("lon")
        var lng: Double = 0.0
            get() = field
            set(value) {
                field = value
            }

        override fun toString(): String {
            return "LocationModel(lat=$lat, lng=$lng)"
        }
    }

    inner class WeatherModel2 {
        var id = 0
            get() = field
            set(value) {
                field = value
            }

        var main: String = ""
            get() = field
            set(value) {
                field = value
            }

        @SerializedName("description")
        var description: String = ""
            get() = field
            set(value) {
                field = value
            }

        var icon: String = ""
            get() = field
            set(value) {
                field = value
            }

        override fun toString(): String {
            return "WeatherModel(id=$id, main='$main', description='$description', icon='$icon')"
        }
    }

    inner class MainModel {
        @SerializedName("temp")
        var temp: Double = 0.0
            get() = field
            set(value) {
                field = value
            }

        @SerializedName("feels_like")
        var feelsLike: Double = 0.0
            get() = field
            set(value) {
                field = value
            }

        @SerializedName("temp_min")
        var tempMin: Double = 0.0
            get() = field
            set(value) {
                field = value
            }

        @SerializedName("temp_max")
        var tempMax: Double = 0.0
            get() = field
            set(value) {
                field = value
            }

        var pressure: Int = 0
            get() = field
            set(value) {
                field = value
            }

        var humidity: Int = 0
            get() = field
            set(value) {
                field = value
            }

        override fun toString(): String {
            return "MainModel(temp=$temp, feelsLike=$feelsLike, tempMin=$tempMin, tempMax=$tempMax, pressure=$pressure, humidity=$humidity)"
        }
    }

    inner class WindModel {
        var speed: Double = 0.0
            get() = field
            set(value) {
                field = value
            }

        var deg: Int = 0
            get() = field
            set(value) {
                field = value
            }

        override fun toString(): String {
            return "WindModel(speed=$speed, deg=$deg)"
        }
    }

    /**
     * The single field all binds to the key of the same name inside clouds.
     */
    inner class CloudsModel {
        var all: Int = 0
            get() = field
            set(value) {
                field = value
            }

        override fun toString(): String {
            return "CloudsModel(all=$all)"
        }
    }

    /**
     * All six members bind by field name; sunrise and sunset are Int values taken straight from
     * the JSON without conversion.
     */
    inner class SysModel {
        var type: Int = 0
            get() = field
            set(value) {
                field = value
            }

        var id: Int = 0
            get() = field
            set(value) {
                field = value
            }

        var message: Double = 0.0
            get() = field
            set(value) {
                field = value
            }

        var country: String = ""
            get() = field
            set(value) {
                field = value
            }

        var sunrise: Int = 0
            get() = field
            set(value) {
                field = value
            }

        var sunset: Int = 0

        override fun toString(): String {
            return "SysModel(type=$type, id=$id, message=$message, country='$country', sunrise=$sunrise, sunset=$sunset)"
        }

    }

    /**
     * Builds one line by embedding each nested model's own toString; the weather list prints
     * through the list's toString, one entry per WeatherModel2.
     */
    override fun toString(): String {
        return "WeatherInfoModel(coord=$coord, weather=$weather, base='$base', main=$main, visibility='$visibility', wind=$wind, clouds=$clouds, dt=$time, sys=$sys, timezone=$timezone, id=$id, name='$name', cod=$cod)"
    }
}
