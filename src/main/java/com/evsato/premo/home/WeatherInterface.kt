/*
 * Declares a Retrofit GET to the weather endpoint that sends latitude, longitude and app id as
 * query parameters and returns a call for WeatherInfoModel2.
 */
package com.evsato.premo.home

import app.places.model.WeatherInfoModel2
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface WeatherInterface {

    @GET("/data/2.5/weather")
    fun getWeatherInfo(@Query("lat")lat : String, @Query("lon")lon : String, @Query("appid")appid : String) : Call<WeatherInfoModel2>

}
