/*
 * Lets the user pick a point on a map and writes its latitude and longitude into the cached
 * current property, then finishes with RESULT_OK. onCreate gets the fused location client and
 * calls fetchLastLocation, which either asks for location permission or reads the last known fix;
 * the map fragment is requested only inside that fix callback. As a result, onMapReady runs after
 * currentLocation has been set when a fix exists, and mMap stays unset until permission is granted
 * and lastLocation succeeds. onRequestPermissionsResult repeats the fetch once permission is
 * granted.
 */
package com.evsato.premo.manage.propertyinfo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import app.database.CacheStore
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.evsato.premo.R
import kotlinx.android.synthetic.main.activity_location_pick.*
import java.io.IOException
import java.util.Locale

class LocationPickActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Set only in onMapReady; the done button checks isInitialized before reading the camera, so
     * taps before the map loads do nothing.
     */
    private lateinit var mMap: GoogleMap
    /**
     * These address fields are filled by reverseGeocode from the first geocoder result and keep
     * their previous values when the lookup fails or finds nothing.
     */
    private var countryName: String? = null
    private var adminArea: String? = null
    private var locality: String? = null
    private var streetAddress: String? = null
    private var postalCode: String? = null
    /**
     * Assigned only when lastLocation returns a non-null fix, so onMapReady must check
     * isInitialized before reading it.
     */
    private lateinit var currentLocation: Location
    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's permission
     * request.
     */
    private val locationPermissionRequestCode = 101

    private fun setupViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(baseContext, R.color.ghostWhite_def)
        }
        val room = tv_pick_location_msg
        val msg = this.getString(R.string.locaion_pick_msg_red)
        highlightWordRed(room, msg)

        val backBtn = tv_back
        backBtn.setOneClickListener {
            onBackPressed()
        }

        val doneBtn = btn_select_location
        doneBtn.setOneClickListener {
            // The map only exists after the location fetch and onMapReady have both completed.
            if (!this@LocationPickActivity::mMap.isInitialized) return@setOneClickListener
            val returnIntent = Intent()
            val cameraPosition = this.mMap.cameraPosition
            // Geocoder.getFromLocation blocks, so this click waits for the address lookup before
            // the coordinates are stored.
            reverseGeocode(cameraPosition.target)
            val location = HashSet<String>()
            location.add(cameraPosition.target.latitude.toString())
            location.add(cameraPosition.target.longitude.toString())
            // Coordinates are written straight into the object CacheStore returns; if it returns
            // null nothing is stored, yet the activity still finishes with RESULT_OK.
            CacheStore.getCurrentProperty(this)?.latitude = cameraPosition.target.latitude
            CacheStore.getCurrentProperty(this)?.longitude = cameraPosition.target.longitude
            // The result intent carries no extras; the coordinates travel only through CacheStore.
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }

    @SuppressLint("MissingPermission")
    private fun fetchLastLocation() {
        // The request is made only when neither fine nor coarse permission is held, so coarse-only
        // access skips it; the request itself asks only for fine location.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                locationPermissionRequestCode
            )
            // Returns without loading the map; the fetch resumes from onRequestPermissionsResult
            // once the user answers.
            return
        }
        // lastLocation can yield null when the device has no cached fix. Then the map opens at
        // its default position.
        fusedLocationProviderClient.lastLocation.addOnSuccessListener { location ->
            if (location != null) {
                currentLocation = location
            }
            // The map is requested after currentLocation is set when a fix exists; onMapReady
            // checks whether it was set.
            val supportMapFragment =
                supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
            supportMapFragment!!.getMapAsync(this)
        }
    }

    /**
     * Asks for at most one address; an IOException returns early and leaves the address fields
     * unchanged.
     */
    private fun reverseGeocode(location: LatLng) {
        val geocoder = Geocoder(this, Locale.getDefault())
        val addresses = try {
            geocoder.getFromLocation(location.latitude, location.longitude, 1)
        } catch (e: IOException) {
            return
        }
        if (addresses.size > 0) {
            val address = addresses[0]
            val addressInfo = "address: $addresses"
            countryName = address.countryName
            adminArea = address.adminArea
            locality = address.locality
            // Falls back to subLocality when the address has no locality.
            if (locality == null) {
                locality = address.subLocality
            }
            if (locality == null) {
                locality = address.subLocality
            }
            postalCode = address.postalCode
            // For thoroughfare "Main St" and subThoroughfare "12" this gives "Main St 12".
            streetAddress = address.thoroughfare + " " + address.subThoroughfare
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_pick)
        this.fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // The location fetch starts before the views are wired, and it is that fetch which
        // eventually asks for the map.
        this.fetchLastLocation()
        setupViews()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.locationPermissionRequestCode) {
            // Only the first result is checked, which matches the single fine-location permission
            // that was requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.fetchLastLocation()
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.mMap = googleMap
        // With no fix the camera stays at the map's default position, but mMap is already stored,
        // so the done button still works.
        if (!this::currentLocation.isInitialized) return
        val latitude = this.currentLocation!!.latitude
        val longitude = this.currentLocation!!.longitude
        val currentLatLng = LatLng(latitude, longitude)
        // Zoom 18 frames the fix closely, at roughly street-building scale.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 18f)
        this.mMap!!.moveCamera(cameraUpdate)
    }
}
