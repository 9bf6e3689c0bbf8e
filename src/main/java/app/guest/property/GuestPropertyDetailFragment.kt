/*
 * Shows the guest's current stay, read from CacheStore: property and host photos through Glide, a
 * map marker and a reverse-geocoded address from the stay's coordinate, the door PIN and the Wi-Fi
 * details. onViewCreated wires the PIN edit dialog and the two observers, sets up map touch
 * handling, asks for location permission and then binds the cached stay. Changing the PIN sends a
 * lock command through deviceViewModel. pinCodeRequested, shared by setDoorLockPinCode and both
 * observers, lets a successful control result trigger a reservation fetch through userViewModel,
 * after which loadReservation binds the cached stay again. Map work runs through nested callbacks:
 * map ready, then map loaded places the marker, then the camera animation shows its info window
 * again.
 */
package app.guest.property

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.core.BaseFragment
import app.data.type.LockCommand
import app.data.type.ResultCode
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.UserViewModel
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.dialog.SetPinCodeDialog
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.device.body.DeviceControlBodyModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.view.MySupportMapFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import soup.neumorphism.NeumorphImageView
import java.io.IOException

/**
 * Built through newInstance with no arguments; every value it shows comes from CacheStore rather
 * than from fragment arguments.
 */
class GuestPropertyDetailFragment : BaseFragment() {

    companion object {
        /**
         * onRequestPermissionsResult matches this code to pick out the location request made in
         * requestLocationPermission.
         */
        private const val LOCATION_PERMISSION_REQUEST = 800

        @JvmStatic
        fun newInstance(): GuestPropertyDetailFragment = GuestPropertyDetailFragment()
    }

    /**
     * Assigned in initMapFragment. showMapLocation reads it, so initMapFragment must run before
     * any bind; onViewCreated calls it before loadReservation.
     */
    private lateinit var mapFragment: MySupportMapFragment
    private val deviceViewModel: DeviceRepository by viewModel()
    private val userViewModel: UserViewModel by viewModel()

    /** Set from sending the door PIN until the stay is read back with it. */
    private var pinCodeRequested = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guest_property_info_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are registered before the first bind, and the map fragment is looked up
        // before loadReservation, because bindReservation may call showMapLocation.
        setupPinEditClick()
        observePinCode()
        initMapFragment()
        requestLocationPermission()
        loadReservation()
    }

    private fun setupPinEditClick() {
        val textView = requireView().findViewById<TextView>(ViewIds.tv_edit_doorlock_pin)
        textView.setOneClickListener {
            // Each click builds a new dialog. The listener's type string picks the outcome:
            // "success" sends the PIN, "security" and "mismatch" show a failure message, and any
            // other value does nothing.
            val setPinCodeDialog = SetPinCodeDialog.newInstance()
            setPinCodeDialog.show(childFragmentManager, "setNewMasterPinCodeDialogFragment")
            // the listener the lock screens give it (DoorLockHistoryActivity.showSetMasterPinDialog)
            setPinCodeDialog.setOnPinCodeListener { type, newPinCode ->
                when (type) {
                    "success" -> setDoorLockPinCode(newPinCode)
                    "security" -> showMessage(requireActivity(), R.drawable.ic_fail_gray, getString(R.string.master_pincode_set_error))
                    "mismatch" -> showMessage(requireActivity(), R.drawable.ic_fail_gray, getString(R.string.pincode_mismatch))
                }
            }
        }
    }

    /** Sends the PIN to the stay's door lock, found among the guest dashboard's devices, as the lock screens send theirs. */
    private fun setDoorLockPinCode(pinCode: String) {
        // The !! throws if the cached stay has no reservation id.
        val reservId = CacheStore.getCurrentReservation(requireContext()).reservId!!
        // Takes the first dashboard device whose type is in 2000..2999. If there is none, it
        // returns before the flag is set, so nothing is sent. deviceStatusList!! throws if the
        // dashboard has no list.
        val lock = CacheStore.loadDashboard(reservId).deviceStatusList!!.firstOrNull { it.type in 2000..2999 } ?: return
        // Set before the command goes out, so the controlResult observer sees a pending request
        // when the result arrives.
        pinCodeRequested = true
        // The body carries the lock's own type, the SET_PRIVATE_PIN_CODE command code and the PIN
        // as its single parameter.
        deviceViewModel.controlDevice(lock.id, DeviceControlBodyModel().apply {
            devType = lock.type
            cmdCode = LockCommand.SET_PRIVATE_PIN_CODE.value
            cmdParams = arrayListOf(pinCode)
        })
    }

    /** Once the lock has the PIN, the stays are read again, and the details show the stay's new PIN. */
    private fun observePinCode() {
        // Any control result that is not a success, or that arrives with no pending request,
        // clears the flag, so a later reservation result will not rebind.
        deviceViewModel.controlResult.observe(viewLifecycleOwner, { result ->
            if (pinCodeRequested && result.result.code == ResultCode.SUCCESS.value) {
                // The flag stays set here and is cleared only when the reservation result arrives.
                // getCurrentUser()!! throws if no user is cached.
                userViewModel.getGuestReservation(CacheStore.getCurrentUser()!!.id)
            } else {
                pinCodeRequested = false
            }
        })
        userViewModel.guestReservationResult.observe(viewLifecycleOwner, {
            // The flag is cleared before rebinding, so only the first reservation result after a
            // successful PIN command calls loadReservation.
            if (pinCodeRequested) {
                pinCodeRequested = false
                loadReservation()
            }
        })
    }

    private fun requestLocationPermission() {
        // Runtime permission requests exist only from API 23 (M); on older versions nothing is
        // asked. The answer comes back in onRequestPermissionsResult under
        // LOCATION_PERMISSION_REQUEST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_PERMISSION_REQUEST
            )
        }
    }

    private fun initMapFragment() {
        // The cast throws if the child fragment at address_map is missing or is not a
        // MySupportMapFragment.
        mapFragment = childFragmentManager.findFragmentById(R.id.address_map) as MySupportMapFragment
        mapFragment.setOnMapTouchListener {
            // 지도를 터치하는 동안 스크롤뷰가 터치 이벤트를 가로채지 않도록 한다
            requireView().findViewById<ScrollView>(ViewIds.scroll_view).requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun showMapLocation(latitude: Double, longitude: Double) {
        // Every bind asks for the map again with a new callback that carries this coordinate. The
        // nested callbacks read latitude and longitude from it.
        mapFragment.getMapAsync(MapReadyCallback(latitude, longitude))
    }

    /**
     * Waits for the map, then hands marker placement to MarkerPlacer, which runs only once the map
     * has finished loading.
     */
    private inner class MapReadyCallback(
        private val latitude: Double,
        private val longitude: Double,
    ) : OnMapReadyCallback {
        override fun onMapReady(googleMap: GoogleMap) {
            googleMap.setOnMapLoadedCallback(MarkerPlacer(googleMap))
        }

        private inner class MarkerPlacer(
            private val googleMap: GoogleMap,
        ) : GoogleMap.OnMapLoadedCallback {
            override fun onMapLoaded() {
                val markerOptions = MarkerOptions()
                    .position(LatLng(latitude, longitude))
                    .icon(createMarkerIcon())
                // Clearing removes the markers of earlier binds, so only the current stay's marker
                // remains.
                googleMap.clear()
                val marker = googleMap.addMarker(markerOptions)
                // Zooms to level 16 over 1500 ms. MarkerAnimationCallback shows the info window
                // again whether the animation finishes or is cancelled.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.position, 16.0f), 1500, MarkerAnimationCallback(marker))
                marker.showInfoWindow()
            }

            private inner class MarkerAnimationCallback(
                private val marker: Marker,
            ) : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    marker.showInfoWindow()
                }

                override fun onCancel() {
                    marker.showInfoWindow()
                }
            }
        }
    }

    private fun createMarkerIcon(): BitmapDescriptor {
        val icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_map_marker, null)!!
        // The bitmap takes the drawable's intrinsic size, and setBounds on the next lines makes
        // the drawable fill it.
        val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        icon.setBounds(0, 0, canvas.width, canvas.height)
        icon.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Blocking lookup on the calling thread that keeps the first address line of the first result.
     * No result, a failed lookup or a detached fragment gives "-".
     */
    private fun reverseGeocode(latitude: Double, longitude: Double): String {
        val gc = Geocoder(context ?: return "-")
        val address: Address = try {
            // Only IOException is caught. Other exceptions from getFromLocation, such as
            // IllegalArgumentException for an out-of-range latitude, still propagate to the
            // caller.
            gc.getFromLocation(latitude, longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        } ?: return "-"
        return address.getAddressLine(0) ?: "-"
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                requireContext()
                val s = "size : " + grantResults.size
            }
        }
    }

    /**
     * Public so that GuestPropertyTabsFragment and the PIN observer can rebind. It needs the view
     * to exist, because bindReservation calls requireView throughout.
     */
    fun loadReservation() {
        bindReservation(CacheStore.getCurrentReservation(requireContext()))
    }

    private fun bindReservation(data: GuestReservationModel) {

        // The query string is cut off before loading, e.g. "a.jpg?x=1" becomes "a.jpg". imageUrl
        // is required: the !! on the next line throws if it is null.
        val url = data.imageUrl.toString()
        val queryIndex = data.imageUrl!!.indexOf("?")
        val urlStripped = if (queryIndex >= 0) url.substring(0, queryIndex) else url
        // The image is center-cropped and then given corners rounded by 20 px. The placeholder
        // image shows while it loads and also on error.
        Glide.with(requireActivity())
            .load(urlStripped)
            .apply(
                RequestOptions().transform(
                    CenterCrop(),
                    RoundedCorners(20)
                )
            )
            .error(R.drawable.ic_placeholder_image)
            .placeholder(R.drawable.ic_placeholder_image)
            .into(requireView().findViewById<NeumorphImageView>(ViewIds.img_property))

        // The same host photo fills three round views: the host profile and the icons beside the
        // other-address and other-Wi-Fi rows. If hostImageUrl is null, these views keep whatever
        // they already show.
        data.hostImageUrl?.let {
            Glide.with(this)
                .load(it)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.drawable.ic_person)
                .placeholder(R.drawable.ic_person)
                .into(requireView().findViewById<ImageView>(ViewIds.img_host_profile))
            Glide.with(this)
                .load(it)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.drawable.ic_person)
                .placeholder(R.drawable.ic_person)
                .into(requireView().findViewById<ImageView>(ViewIds.img_profile_address))
            Glide.with(this)
                .load(it)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.drawable.ic_person)
                .placeholder(R.drawable.ic_person)
                .into(requireView().findViewById<ImageView>(ViewIds.img_other_wifi_info))
        }

        // gpsCoordinate holds latitude and longitude separated by one space, e.g. "37.5 127.0"
        // gives 37.5 and 127.0. Non-numeric text throws. also returns its receiver, so the run
        // branch fires when the coordinate is null or has no second part.
        data.gpsCoordinate?.takeIf { it.split(" ").size > 1 }?.also {
            val strs = it.split(" ")
            val latitude = strs[0].toDoubleOrNull()!!
            val longitude = strs[1].toDoubleOrNull()!!
            showMapLocation(latitude, longitude)

            requireView().findViewById<TextView>(ViewIds.tv_address).text = reverseGeocode(latitude, longitude)

            // The other-address rows are hidden when addrOther is null or empty. This runs only
            // inside the coordinate branch, so without a coordinate these rows keep their current
            // visibility.
            data.addrOther.let {
                if (it.isNullOrEmpty()) {
                    requireView().findViewById<ImageView>(ViewIds.img_profile_address).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.tv_profile_address).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(ViewIds.img_profile_address).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds.tv_profile_address).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(ViewIds.tv_profile_address).text = data.addrOther
                }
            }
        }?: run {
            // Reached when gpsCoordinate is null or splits into fewer than two parts; it shows a
            // failure message and no map.
            showUnavailableLocation()
        }

        // The PIN, SSID and password each show "-" when they are null or empty.
        data.pinCode.let {
            if (it.isNullOrEmpty()) {
                requireView().findViewById<TextView>(ViewIds.tv_doorlock_pin).text = "-"
            } else {
                requireView().findViewById<TextView>(ViewIds.tv_doorlock_pin).text = data.pinCode
            }
        }

        data.wifiSsid.let {
            if (it.isNullOrEmpty()) {
                requireView().findViewById<TextView>(ViewIds.tv_wifi_name).text = "-"
            } else {
                requireView().findViewById<TextView>(ViewIds.tv_wifi_name).text = data.wifiSsid
            }
        }

        data.wifiPassword.also {
            if (it.isNullOrEmpty()) {
                requireView().findViewById<TextView>(ViewIds.tv_wifi_password).text = "-"
            } else {
                requireView().findViewById<TextView>(ViewIds.tv_wifi_password).text = data.wifiPassword
            }
        }

        // Unlike addrOther, the other-Wi-Fi rows are shown or hidden whether or not a coordinate
        // exists.
        data.wifiOtherInfo.also {
            if (it.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(ViewIds.img_other_wifi_info).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.tv_other_wifi_info).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(ViewIds.img_other_wifi_info).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_other_wifi_info).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_other_wifi_info).text = data.wifiOtherInfo
            }
        }
    }
    
    /**
     * Reports through showMessage with the grey failure icon and the location-failure text.
     */
    private fun showUnavailableLocation() {
        val imgResId = R.drawable.ic_fail_gray
        val message = getString(R.string.fail_to_get_property_location)
        showMessage(requireActivity(), imgResId, message)
    }
}
