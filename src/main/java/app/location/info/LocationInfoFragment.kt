/*
 * Edits up to four local-information rows for the current property and saves them through
 * PropertyViewModel. On view creation it requests a fetch and fills the rows from the cached
 * property. Each onStart registers result observers, and onStop removes them. Tapping a row's
 * location goes through an optional permission dialog and then a place-recommendation dialog, and
 * the picked place replaces that row. Save sends only the rows that have a googlePlaceId.
 */
package app.location.info

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.core.BaseFragment
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.ui.util.AppPreferences
import app.dialog.LocationPermissionDialog
import app.dialog.LocationRecommendDialog
import app.places.model.PlaceSearchResponse.Place
import com.evsato.premo.R
import com.evsato.premo.manage.propertyinfo.PropertyInfoActivity
import com.evsato.premo.sdk.api.model.property.body.PropertySetLocalInfoBodyModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import kotlinx.android.synthetic.main.fragment_location_info.*
import org.koin.android.ext.android.inject

class LocationInfoFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = LocationInfoFragment()
    }

    private lateinit var adapter: LocationInfoAdapter
    private val propertyViewModel by inject<PropertyViewModel>()
    private var locationInfoList = ArrayList<PropertyLocalInformationModel>()
    /**
     * True only between a save click and the next successful save result. Because observers are
     * added again on each onStart, the LiveData can deliver its last value again, and this flag
     * stops that replay from showing the success message a second time.
     */
    private var setLocalInfoResult: Boolean = false
    private var latitude = ""
    private var longitude = ""
    /**
     * Row chosen by the latest location tap; -1 until the first tap. showRecommendDialog writes
     * the picked place into this row.
     */
    private var selectedPosition = -1
    private var isAdding = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_location_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeData()
        populateLocationList()
    }

    override fun onStop() {
        super.onStop()
        removeObserveForRecommendList()
    }

    private fun initializeData() {
        propertyViewModel.fetchLocalInfo(CacheStore.getCurrentProperty(requireContext()).id)

        // Coordinates are split on a single space, so "35.1 139.7" gives latitude "35.1" and
        // longitude "139.7". A value with no space leaves both empty.
        CacheStore.getCurrentProperty(requireContext()).gpsCoordinate?.split(" ")?.takeIf { it.size > 1 }?.also {
            latitude = it[0]
            longitude = it[1]
        }

        adapter = LocationInfoAdapter(object : LocationInfoAdapter.ItemActionListener {
            override fun onOtherInfoChanged(position: Int, value: String) {
                // The adapter is given only the row position; the new text itself is not used
                // here.
                adapter.setCursorPosition(position)
            }

            override fun onLocationClicked(position: Int) {
                selectedPosition = position
                checkLocationPermission()
                adapter.setFocusedPosition(position)
            }
        })

        list_location_info.adapter = adapter

        // Go back
        tv_back.setOneClickListener {
            requireActivity().onBackPressed()
        }

        // Save info
        btn_save_info.setOneClickListener {
            setLocalInfoResult = true
            val items = adapter.items
            val itemList = arrayListOf<PropertyLocalInformationModel>()
            // Rows are removed from a copy while the loop walks the adapter's own list, so the
            // list being iterated is never modified during the loop.
            itemList.addAll(items)
            items.forEach {
                // A row left without a picked place keeps an empty googlePlaceId and is left out
                // of the request.
                when (it.googlePlaceId) {
                    "" -> itemList.remove(it)
                }
            }
            val request = PropertySetLocalInfoBodyModel()
            request.localInfoList = itemList
            propertyViewModel.setLocalInfo(CacheStore.getCurrentProperty(requireContext()).id, request)
        }
    }

    private fun observeResults() {
        // These observers are registered in onStart with the fragment as owner, and
        // removeObserveForRecommendList drops them in onStop.
        propertyViewModel.localInfoFetchResult.observe(this) {
            // The rows are rebuilt from CacheStore's current property, not from the fetch result
            // object.
            if (it != null && it.result.code == ResultCode.SUCCESS.value) {
                populateLocationList()
            }
        }

        propertyViewModel.setLocalInfoResult.observe(this) {
            if (it != null && it.result.code == ResultCode.SUCCESS.value) {
                // Return 'Save Success!' to PropertyInfoActivity
                if (setLocalInfoResult) {
                    (activity as PropertyInfoActivity).showSaveSuccess()
                    setLocalInfoResult = false
                }
            }
        }

        // Response Failed Handling
        propertyViewModel.responseFailedResult.observe(this) {
            // The progress indicator is dismissed, and the failure message built here is not shown
            // or passed on.
            dismissProgress()
            val failedMessage = "Observe responseFailedModel::${it.apiType} ${it.statusCode} ${it.message} error:${it.error} errorMessage:${it.errorMessage} apiName:${it.apiName}"

        }
    }

    private fun removeObserveForRecommendList() {
        propertyViewModel.localInfoFetchResult.removeObservers( this)
        propertyViewModel.setLocalInfoResult.removeObservers( this)
        propertyViewModel.responseFailedResult.removeObservers( this)
    }

    // Always fill four rows; rows without saved info stay empty
    private fun populateLocationList() {
        locationInfoList.clear()
        val locationInfo = CacheStore.getCurrentProperty(requireContext())
        // Always four rows. For example, two saved entries give rows 0 and 1 with copied data and
        // rows 2 and 3 empty, and six saved entries show only the first four.
        for (i in 0..3) {
            if (locationInfo.locationInfoList.size > 0 && i < locationInfo.locationInfoList.size) {
                // data exist
                val locationInfoModel = PropertyLocalInformationModel().apply {
                    this.name = locationInfo.locationInfoList[i].name
                    this.otherInfo = locationInfo.locationInfoList[i].otherInfo
                    this.googlePlaceId = locationInfo.locationInfoList[i].googlePlaceId
                }
                locationInfoList.add(locationInfoModel)
            } else {
                // data empty
                locationInfoList.add(PropertyLocalInformationModel())
            }
        }
        adapter.replaceItems(locationInfoList)
    }

    override fun onStart() {
        super.onStart()
        observeResults()
    }

    fun checkLocationPermission() {
        // When the stored flag is true, it is cleared first, so the permission dialog appears once
        // per time the flag is set. Every later tap goes straight to the recommendation dialog.
        if (AppPreferences.create(requireContext()).isLocationPermissionGranted) {
            AppPreferences.create(requireContext()).isLocationPermissionGranted = false
            val locationPermissionDialogFragment = LocationPermissionDialog.newInstance()
            locationPermissionDialogFragment.show(parentFragmentManager, "locationPermissionDialogFragment")
            locationPermissionDialogFragment.setOnConfirmListener {
                // Only the "Confirm" result continues to the recommendation dialog; any other
                // result does nothing more.
                when (it) {
                    "Confirm" -> showRecommendDialog()
                }
            }
        } else {
            showRecommendDialog()
        }
    }

    fun showRecommendDialog() {
        val locationRecommendDialogFragment = LocationRecommendDialog.newInstance()
        locationRecommendDialogFragment.show(parentFragmentManager, "locationRecommendDialogFragment")
        locationRecommendDialogFragment.setOnItemClickListener(object :
            LocationRecommendDialog.RecommendItemClickListener {
            override fun onItemClick(v: View, position: Int, recommendList: ArrayList<Place>?) {
                // A position of -1 from the dialog is ignored, so the row stays unchanged.
                when (position) {
                    -1 -> {}
                    else -> {
                        // The picked place replaces the row chosen in onLocationClicked. otherInfo is
                        // not set here.
                        val locationInfoModel = PropertyLocalInformationModel().apply {
                            this.name = recommendList!![position].getName()
                            this.googlePlaceId = recommendList[position].getPlaceId()
                        }
                        // If no location tap has happened, selectedPosition is still -1 when this
                        // runs.
                        adapter.updateItem(selectedPosition, locationInfoModel)
                    }
                }
            }
        })
    }

    /**
     * Hides the soft keyboard for the field's window and then clears the field's focus, so the
     * cursor no longer shows in it.
     */
    fun hideKeyboard(editText: EditText) {
        val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
    }
}
