package app.remote.api

import android.content.Context
import android.util.Log
import com.evsato.premo.sdk.api.PremoAPIService
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Base of PremoApiController: builds the Retrofit service for the backend's `v1/...` paths.
 * The backend address comes from the system property `premo.api.url`, else [DEFAULT_BASE_URL].
 */
open class PremoClient {

    private var context: Context? = null

    private val apiService: PremoAPIService by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(PremoAPIService::class.java)
    }

    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    fun getService(): PremoAPIService = apiService

    /**
     * Turns a failed request into a ResponseFailedModel (status code, server message, kind of failure).
     * With printLog the failure is also written to the log.
     */
    fun handleError(throwable: Throwable, printLog: Boolean): Observable<ResponseFailedModel> {
        if (printLog) {
            Log.e(TAG, "request failed", throwable)
        }
        return ErrorMapper.getInstance().toResponseModel(throwable, ResponseFailedModel::class.java)
    }

    companion object {
        private const val TAG = "PremoClient"
        const val BASE_URL_PROPERTY = "premo.api.url"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8765/"

        fun baseUrl(): String {
            val url = System.getProperty(BASE_URL_PROPERTY)
            if (url.isNullOrBlank()) return DEFAULT_BASE_URL
            return if (url.endsWith("/")) url else "$url/"
        }
    }
}
