/*
 * Handles a set-local-info reply for one property: on success it caches the returned local
 * information under the property id given at construction, and then posts the reply in every case.
 */
package app.data.viewmodel.device

import app.data.type.ResultCode
import app.database.CacheStore
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import com.evsato.premo.sdk.api.model.property.response.local.PropertySetLocalInfoResponse
import io.reactivex.functions.Consumer
import java.util.ArrayList

internal class SetLocalInfoResponseSubscriber(private val propertyId: String) : Consumer<PropertySetLocalInfoResponse?> {
    override fun accept(response: PropertySetLocalInfoResponse?) {
        // A null reply skips both the cache write and the post.
        val responseResult = response ?: return

        // Add payload to cache
        if (responseResult.result.code == ResultCode.SUCCESS.value && responseResult.payload != null) {
            // Both the SUCCESS code and a non-null payload are needed, so a successful reply with
            // no payload leaves the cache unchanged.
            val list: ArrayList<PropertyLocalInformationModel> = responseResult.payload!!
            CacheStore.setPropertyLocationInfo(propertyId, list)
        }

        // This runs after the cache step and for non-success codes too, so observers also hear
        // about failed results.
        PropertyViewModel.setLocalInfoResult.postValue(responseResult)
    }
}
