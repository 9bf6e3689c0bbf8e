/*
 * Turns any request failure into an instance of the requested model type. For an HTTP error the
 * body is parsed into that type; when there is no body, or it cannot be read or parsed, a fresh
 * instance is built. When the type is ResponseFailedModel, the kind of failure is then recorded in
 * its flags.
 */
package app.remote.api

import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observable
import retrofit2.HttpException
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Converts the Throwable of a failed request into a model: an HTTP error's body is read as the model
 * (its result, error_code, client_error_info ...); a ResponseFailedModel also gets the status code,
 * the message and the flag telling what kind of failure it was.
 */
class ErrorMapper private constructor() {

    // a Void field (ResponseFailedModel.payLoad) can hold nothing: leave it out of the mapping
    private val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes) = f.declaredClass == Void::class.java
        override fun shouldSkipClass(clazz: Class<*>) = false
    }).create()

    fun <T> toResponseModel(throwable: Throwable, clazz: Class<T>): Observable<T> {
        // map runs here, at the call, not when the Observable is subscribed.
        return Observable.just(map(throwable, clazz))
    }

    private fun <T> map(throwable: Throwable, clazz: Class<T>): T {
        var body: String? = null
        var parsed: T? = null
        var parseFailed = false
        if (throwable is HttpException) {
            body = try {
                // Reading the error body consumes it; a failed read is treated like an empty body.
                throwable.response()?.errorBody()?.string()
            } catch (e: IOException) {
                null
            }
            if (!body.isNullOrBlank()) {
                try {
                    parsed = gson.fromJson(body, clazz)
                } catch (e: JsonParseException) {
                    parseFailed = true
                }
            }
        }
        // Without a parsed body, the type needs a no-argument constructor.
        val model: T = parsed ?: clazz.getDeclaredConstructor().newInstance()
        if (model is ResponseFailedModel) {
            model.message = throwable.message ?: throwable.javaClass.simpleName
            // EOFException, SocketTimeoutException and MalformedJsonException are all
            // IOExceptions, so they are tested before the IOException branch that would otherwise
            // take them.
            when (throwable) {
                is HttpException -> {
                    model.isHttpException = true
                    model.statusCode = throwable.code()
                    if (body.isNullOrBlank()) model.isEmptyResponseBody = true
                    // Example: a 502 whose body is not JSON gets status 502, isParseError and the
                    // raw body in error.
                    if (parseFailed) {
                        model.isParseError = true
                        model.error = body ?: ""
                    }
                }
                is JsonParseException, is MalformedJsonException -> model.isParseError = true
                is EOFException -> model.isEmptyResponseBody = true
                is SocketTimeoutException -> model.isSocketTimeout = true
                is IOException -> model.isNetworkError = true
                else -> model.isUnknownError = true
            }
        }
        return model
    }

    companion object {
        /**
         * lazy's default mode is synchronized, so concurrent first calls still build one mapper.
         */
        private val holder: Lazy<ErrorMapper> = lazy { ErrorMapper() }

        fun getInstance(): ErrorMapper = holder.value
    }
}
