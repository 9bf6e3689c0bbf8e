/*
 * Mirrors an airlock object in Airbnb API JSON read by Gson. Each @SerializedName maps a
 * snake_case key onto a camelCase property. Unannotated properties such as escapable, flow,
 * airlockId and redux use their own names as keys.
 */
package com.evsato.premo.sdk.api.model.listing

import com.google.gson.annotations.SerializedName

class AirbnbAirlockModel {

    @SerializedName("action_name")
    var actionName = ""
    var escapable: Boolean = false
    var flow = ""
    @SerializedName("fallback_friction")
    var fallbackFriction = ""
    @SerializedName("friction_data")
    val frictionData: ArrayList<AirbnbFrictionDataModel> = ArrayList()
    var airlockId = ""
    @SerializedName("header_text")
    var headerText = ""
    var id: Long = 0
    var redux: Boolean = false
    var status = 0
    @SerializedName("user_id")
    var userId = ""
    @SerializedName("completion_redirect_url")
    var completionRedirectRrl = ""
    @SerializedName("error_redirect_url")
    var errorRedirectRrl = ""
    @SerializedName("keep_webview_open_on_redirect")
    var keepWebviewOpenOnRedirect: Boolean = false
    @SerializedName("should_replay_request")
    var shouldReplayRequest: Boolean = false
}
