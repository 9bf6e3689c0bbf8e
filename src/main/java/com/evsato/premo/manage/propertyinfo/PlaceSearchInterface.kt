/*
 * Retrofit definition of a Places nearby search request; each parameter becomes a query parameter,
 * and executing the returned Call yields a PlaceSearchResponse.
 */
package com.evsato.premo.manage.propertyinfo

import app.places.model.PlaceSearchResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PlaceSearchInterface {
    /**
     * The leading slash resolves this path against the base URL's host root.
     */
    @GET("/maps/api/place/nearbysearch/json")
    fun getPlaceInfo(
        @Query("location") location: String,
        @Query("radius") radius: Int,
        @Query("type") type: String,
        @Query("keyword") keyword: String,
        @Query("language") lang: String,
        @Query("key") key: String
    ): Call<PlaceSearchResponse>
}
