/*
 * Shows the cached current property's name and reverse-geocoded address, and passes that address
 * on to SelectDayActivity when the user continues. Everything is read from CacheStore rather than
 * from intent extras, and resolveAddress is called afresh wherever an address is needed. As a
 * result, the next button geocodes again at tap time instead of reusing the text already shown.
 */
package com.evsato.premo.manage.cleaning

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.widget.TextView
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton
import java.io.IOException
import java.util.Locale

class CleaningStartActivity : BaseActivity() {
    private var locationName: String = ""

    companion object Launcher {
        /**
         * Starts this screen with no extras, because the property comes from CacheStore.
         */
        fun launch(context: Context) {
            val intent = Intent(context, CleaningStartActivity::class.java)
            context.startActivity(intent)
        }
    }

        @SuppressLint("SetTextI18n")
    private fun bindViews() {

                locationName = CacheStore.getCurrentProperty(this).name

        // Renders the name, a newline, then the address, so with no coordinates or no geocoder
        // match the second line is empty.
        findViewById<TextView>(ViewIds.cleaning_location).text = CacheStore.getCurrentProperty(this).name + "\n" +resolveAddress()

        findViewById<NeumorphButton>(ViewIds.btn_next).setOneClickListener {
            SelectDayActivity.startWithGeoAddress(
                this,
                resolveAddress()
            )
        }

        findViewById<TextView>(ViewIds.tv_back).setOneClickListener {
            onBackPressed()
        }
    }

    // Reverse-geocodes the current property's coordinates into the first address line.
    private fun resolveAddress(): String {

        // The !! throws if the property's coordinate string is null; an empty string skips
        // geocoding and yields "".
        if (CacheStore.getCurrentProperty(this).gpsCoordinate!!.isEmpty()) {
            locationName = ""
        } else {
            val geoCoder = Geocoder(this, Locale.getDefault())
            val address = try {
                // Requests at most one address for the property's latitude and longitude; an
                // IOException from the geocoder becomes null.
                geoCoder.getFromLocation(
                    CacheStore.getCurrentProperty(this).latitude,
                    CacheStore.getCurrentProperty(this).longitude,
                    1
                )
            } catch (e: IOException) {
                null
            }
            // No match, or an unavailable geocoder, falls through to the empty string.
            if (address != null && address.size > 0) {
                // The first address line can itself be null, which is mapped to "".
                return address[0].getAddressLine(0) ?: ""
            }
        }
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleaning_start)
        bindViews()
        resolveAddress()
    }
}
