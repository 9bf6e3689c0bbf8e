/*
 * Shows a menu of device kinds the user can add and decides what tapping each tile does. On view
 * creation it reads the current property's hub from CacheStore and shows either the premium or the
 * standard background. It then attaches a click handler to each device tile: if the hub already
 * has a device of that kind, the cached subscription name goes to MainActivity; otherwise
 * RegisterDeviceActivity opens with that kind's label string. The new-package tiles always open
 * ConnectYourHomeActivity. Each click runs a fresh CacheStore lookup, keyed by the current
 * property id.
 */
package app.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.BaseFragment
import com.evsato.premo.R.id as ViewIds
import app.data.type.PackageType
import app.database.CacheStore
import com.evsato.premo.R
import com.evsato.premo.deviceregister.RegisterDeviceActivity
import com.evsato.premo.home.MainActivity
import com.evsato.premo.startregister.ConnectYourHomeActivity

/**
 * Must be hosted by MainActivity, because onViewCreated casts the activity to that type.
 */
class AddNewDeviceFragment : BaseFragment() {
	private val TAG = "AddNewDeviceFragment"

	companion object {
		@JvmStatic
		fun newInstance(): AddNewDeviceFragment {
			return AddNewDeviceFragment()
		}
	}

	private var prodCode: String = ""

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_add_new_device, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The `as` cast throws ClassCastException if the host activity is not MainActivity.
		val mainActivity = activity as MainActivity

		// subscription name
		val subscriptionName = getSubscriptionName()

		val logMessage = "onViewCreated::mProdCode:" + prodCode

		// update background
		updateBackground()

		//to add smoke device
		val clSmoke = requireView().findViewById<ConstraintLayout>(ViewIds.smoke_layout)
		// The subscription name was read once, before the listeners were attached, so every click
		// passes that value even if the cache changes later. The same exists-or-register rule
		// repeats for each sensor tile below.
		clSmoke.setOneClickListener {
			if (hasDeviceOfType(DeviceType.SMOKE_SENSOR)) {
				mainActivity.setSubscriptionName(subscriptionName)
			} else {
				// call register device activity
				RegisterDeviceActivity.start(
					requireContext(),
					getString(R.string.smoke_sensor)
				)
			}
		}

		//handle door sensor click
		val clDoor = requireView().findViewById<ConstraintLayout>(ViewIds.door_layout)
		clDoor.setOneClickListener {
			if (hasDeviceOfType(DeviceType.DOOR_SENSOR)) {
				mainActivity.setSubscriptionName(subscriptionName)
			} else {
				// call register device activity
				RegisterDeviceActivity.start(
					requireContext(),
					getString(R.string.door_sensor)
				)
			}
		}

		//handle new sensor(ENVIRONMENT) device click
		val clClimate = requireView().findViewById<ConstraintLayout>(ViewIds.climate_layout)
		clClimate.setOneClickListener {
			if (hasDeviceOfType(DeviceType.ENVIRONMENT_SENSOR)) {
				mainActivity.setSubscriptionName(subscriptionName)
			} else {
				// call register device activity
				RegisterDeviceActivity.start(
					requireContext(),
					getString(R.string.environment_sensor)
				)
			}
		}

		//handle new sensor(GAS) device click
		val clGas = requireView().findViewById<ConstraintLayout>(ViewIds.gas_layout)
		clGas.setOneClickListener {
			if (hasDeviceOfType(DeviceType.GAS_SENSOR)) {
				mainActivity.setSubscriptionName(subscriptionName)
			} else {
				// call register device activity
				RegisterDeviceActivity.start(
					requireContext(),
					getString(R.string.gas_sensor)
				)
			}
		}

		//handle new sensor(MOTION) device click
		val clMotion = requireView().findViewById<ConstraintLayout>(ViewIds.motion_layout)
		clMotion.setOneClickListener {
			if (hasDeviceOfType(DeviceType.MOTION_SENSOR)) {
				mainActivity.setSubscriptionName(subscriptionName)
			} else {
				// call register device activity
				RegisterDeviceActivity.start(
					requireContext(),
					getString(R.string.motion_sensor)
				)
			}
		}

		//to add doorlock device
		val clDoorlock = requireView().findViewById<ConstraintLayout>(ViewIds.doorlock_layout)
		// This tile and doorlock_layout2 below behave the same, so both door lock tiles check for
		// DOOR_LOCK and open the same registration label.
		clDoorlock.setOneClickListener {
			if (hasDeviceOfType(DeviceType.DOOR_LOCK)) {
				mainActivity.setSubscriptionName(subscriptionName)
			} else {
				// call register device activity
				RegisterDeviceActivity.start(
					requireContext(),
					getString(R.string.premo_lock)
				)
			}
		}

		//to add new package items
		val clNewPackage = requireView().findViewById<ConstraintLayout>(ViewIds.new_package_layout)
		clNewPackage.setOneClickListener {
			// Opens with two empty strings, so no package or property is preselected from here.
			ConnectYourHomeActivity.start(
				requireContext(),
				"",
				""
			)
		}

		//to add doorlock device
		val clDoorlock1 = requireView().findViewById<ConstraintLayout>(ViewIds.doorlock_layout2)
		clDoorlock1.setOneClickListener {
			if (hasDeviceOfType(DeviceType.DOOR_LOCK)) {
				mainActivity.setSubscriptionName(subscriptionName)
			} else {
				// call register device activity
				RegisterDeviceActivity.start(
					requireContext(),
					getString(R.string.premo_lock)
				)
			}
		}

		//to add new package items (second layout)
		val clNewPackage1 = requireView().findViewById<ConstraintLayout>(ViewIds.new_package_layout2)
		clNewPackage1.setOneClickListener {
			ConnectYourHomeActivity.start(
				requireContext(),
				"",
				""
			)
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * Rebuilds the hub from the cache for the current property and scans its device list in order.
	 * Each device's raw type goes through toDeviceKind and is compared with the requested kind;
	 * the scan stops at the first match. A null or empty list gives false. Example: with devices
	 * mapping to [DOOR_SENSOR, GAS_SENSOR], asking for GAS_SENSOR returns true on the second
	 * entry.
	 */
	private fun hasDeviceOfType(deviceRegType: DeviceType): Boolean {
		val type = CacheStore.getCurrentProperty(requireContext()).id
		val dash = CacheStore.buildZHub(type)

		var isExist = false
		if (dash.deviceList != null && dash.deviceList!!.isNotEmpty()) {
			for (device in dash.deviceList!!) {
				if (toDeviceKind(device.type) == deviceRegType) {
					isExist = true
					break
				}
			}
		}
		return isExist
	}

	/**
	 * Uses the dashboard, not buildZHub. Its zHub and subscription.subsId must be non-null,
	 * because `!!` throws otherwise. Premium needs a non-empty hub id, a non-empty subsId, and a
	 * prodCode that contains the premium package value anywhere, so a code with extra text around
	 * that value still counts.
	 */
	private fun isPremium(): Boolean {
		val type = CacheStore.getCurrentProperty(requireContext()).id
		val dash = CacheStore.buildDashboard(type)

		var isExist = false
		if (dash.zHub!!.id.isNotEmpty() &&
			dash.zHub!!.subscription.subsId!!.isNotEmpty()
		) {
			if (dash.zHub!!.subscription.prodCode.indexOf(PackageType.PKG_PRM.value) >= 0) {
				isExist = true
			}
		}
		val logMessage = "isPremium::check:$isExist"
		return isExist
	}

	/**
	 * Keeps exactly one of the two background ScrollViews visible. showStandardLayout does the
	 * reverse.
	 */
	private fun showPremiumLayout() {
		requireView().findViewById<ScrollView>(ViewIds.premium_background).visibility = View.VISIBLE
		requireView().findViewById<ScrollView>(ViewIds.standard_background).visibility = View.GONE
		val logMessage = "onViewCreated::premium::mProdCode:$prodCode"
	}

	/**
	 * Must run after the view exists, since both branches call requireView().
	 */
	private fun updateBackground() {
		if (isPremium()) {
			showPremiumLayout()
		} else {
			showStandardLayout()
		}
	}

	private fun showStandardLayout() {
		requireView().findViewById<ScrollView>(ViewIds.premium_background).visibility = View.GONE
		requireView().findViewById<ScrollView>(ViewIds.standard_background).visibility = View.VISIBLE

		val logMessage = "onViewCreated::standard::mProdCode:$prodCode"
	}

	/**
	 * A null subsName becomes an empty string, so callers always get a non-null name.
	 */
	private fun getSubscriptionName(): String {
		val type = CacheStore.getCurrentProperty(requireContext()).id
		val id = CacheStore.buildZHub(type).subscription.subsName
		if (id == null) {
			return ""
		}
		return id
	}
}
