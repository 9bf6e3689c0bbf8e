/*
 * Named group with a description, collecting WeatherCondition entries; not itself Serializable.
 */
package app.data.model.hub

class WeatherGroup {
    var name = ""
    var description = ""
    var items = ArrayList<WeatherCondition>()
}
