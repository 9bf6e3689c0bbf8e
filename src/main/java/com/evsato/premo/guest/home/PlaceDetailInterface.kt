/*
 * Retrofit definition of a single GET to the place details endpoint. Place id, requested fields
 * and key go as query parameters, and the result is a Call<PlaceInfo>.
 */
package com.evsato.premo.guest.home

import app.places.model.PlaceInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PlaceDetailInterface {

    @GET("/maps/api/place/details/json")
    fun getPlaceDetailInfo(
        @Query("place_id") placeId: String,
        @Query("fields") fields: String,
        @Query("key") key: String
    ): Call<PlaceInfo>


}
