/*
 * Lets the user type a place name and searches for places around the coordinate cached for the
 * current property, listing the results. onCreate records the screen size, and onStart later uses
 * it to set the dialog to 90% of the screen height. onCreateDialog parses the coordinate, builds
 * the Retrofit client and wires the views. The search button or the keyboard's Next action calls
 * requestPlaces, whose asynchronous callback switches between the empty view con1 and the list and
 * fills the adapter. Picking an item or closing reports to the RecommendItemClickListener, which
 * must be set before either can happen.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import app.core.BaseDialogFragment
import app.location.info.LocationAdapter
import app.places.model.PlaceSearchResponse
import app.database.CacheStore
import app.ui.util.AppPreferences

import com.evsato.premo.R
import com.evsato.premo.manage.propertyinfo.PlaceSearchInterface

import kotlinx.android.synthetic.main.dialog_location_recommend.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LocationRecommendDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): LocationRecommendDialog {
            return LocationRecommendDialog()
        }
    }

    private var recommendList = ArrayList<PlaceSearchResponse.Place>()

    private lateinit var itemClickListner: RecommendItemClickListener

    /**
     * Each response replaces this list, so positions from item clicks index the list that was
     * shown last.
     */
    private var recommendResults = ArrayList<PlaceSearchResponse.Place>()

    private lateinit var adapter: LocationAdapter

    private val screenSize = Point()

    /**
     * These stay empty when no usable coordinate is cached, and the request then sends "," as the
     * location.
     */
    private var latitude = ""
    private var longitude = ""

    private var lastKeyword: String? = null

    private lateinit var mView: View

    private lateinit var mRetrofit: Retrofit
    private lateinit var mRetrofitAPI: PlaceSearchInterface

    private lateinit var mCallPlaceList: Call<PlaceSearchResponse>

    /**
     * Empty results show con1 and hide the list; otherwise the reverse. The progress indicator is
     * hidden once the request finishes, whether it succeeds or fails.
     */
    private val placeCallback = object : Callback<PlaceSearchResponse> {

        override fun onResponse(call: Call<PlaceSearchResponse>, response: Response<PlaceSearchResponse>) {
            // Retrofit returns a null body for unsuccessful HTTP responses, and those are shown
            // like an empty result.
            val response = response.body()
            if (response == null) {
                hideProgress()
                mView.con1.visibility = View.VISIBLE
                mView.recyclerView.visibility = View.GONE
                return
            }
            recommendResults = response.getResults()
            if (recommendResults.isEmpty()) {
                mView.con1.visibility = View.VISIBLE
                mView.recyclerView.visibility = View.GONE
            } else {
                mView.con1.visibility = View.GONE
                mView.recyclerView.visibility = View.VISIBLE
            }
            hideProgress()
            // An empty result is still handed to the adapter, which replaces any rows from the
            // previous search.
            adapter.setItems(recommendResults)
        }

        override fun onFailure(call: Call<PlaceSearchResponse>, t: Throwable) {
            t.printStackTrace()
            hideProgress()
            mView.con1.visibility = View.VISIBLE
            mView.recyclerView.visibility = View.GONE
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The pixel size is read here because onCreate runs before onStart, which needs the
        // height.
        windowManager.defaultDisplay.getSize(screenSize)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_location_recommend, null)

        isCancelable = false

        mView = view
        builder.setView(view)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The stored coordinate is "latitude longitude"
        CacheStore.getCurrentProperty(requireContext()).gpsCoordinate?.split(" ")?.takeIf { it.size > 1 }?.also {
            // For example, "37.5 127.0" gives latitude "37.5" and longitude "127.0"; a single
            // token leaves both empty, and any tokens after the second are ignored.
            latitude = it[0]
            longitude = it[1]
        }

        // mRetrofitAPI must exist before any search, and searches start only from the listeners
        // set up below.
        setupRetrofit()

        setupFocusHint(view.layout_edit_location_info_name,
            view.edit_location_info_name,
            view.tv_location_info_name_hint,
            context?.getString(R.string.location_name)!!
        )

        adapter = LocationAdapter()
        adapter.setItemClickListener(object : LocationAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The receiver gets the position along with the whole result list, so it can look
                // up the chosen place itself.
                itemClickListner.onItemClick(view, position, recommendResults)
                this@LocationRecommendDialog.dismiss()
            }
        })
        view.recyclerView.adapter = adapter

        view.location_info_find.setOneClickListener {
            hideKeyboard(view.edit_location_info_name)

            // Blank input does nothing; otherwise the progress indicator appears here and the
            // callback hides it.
            if (view.edit_location_info_name.text.isNotEmpty()) {
                setProgressDialogFor(requireActivity())
                requestPlaces(latitude, longitude, "", view.edit_location_info_name.text.toString())
            }
        }

        view.tv_close.setOneClickListener {

            hideKeyboard(view.edit_location_info_name)

            // Position -1 with a null list tells the receiver that the dialog was closed without a
            // choice.
            itemClickListner.onItemClick(view, -1, null)
            this@LocationRecommendDialog.dismiss()
        }

        view.edit_location_info_name.setOnEditorActionListener { v, actionId, event ->
            var handled = false
            // Only the Next action is consumed; other actions return false, so default editor
            // handling still applies.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboard(view.edit_location_info_name)

                if (view.edit_location_info_name.text.isNotEmpty()) {
                    setProgressDialogFor(requireActivity())
                    requestPlaces(latitude, longitude, "", view.edit_location_info_name.text.toString())
                }
                handled = true
            }
            handled
        }

        return dialog
    }

    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        val deviceHeight = screenSize.y
        // For example, a screen 2000 px tall gives a dialog height of 1800 px.
        params?.height = (deviceHeight * (0.9)).toInt()
        dialog?.window?.attributes = params as WindowManager.LayoutParams
        dialog!!.setCanceledOnTouchOutside(false)
    }

    fun hideKeyboard(editText: EditText) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
        // Clearing focus also removes the cursor from the field after the keyboard is hidden.
        editText.clearFocus()
    }

    fun setOnItemClickListener(itemClickListener: RecommendItemClickListener) {
        this.itemClickListner = itemClickListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun requestPlaces(latitude: String, longitude: String, type: String, keyword: String) {
        lastKeyword = keyword
        // The location is sent as "latitude,longitude", together with a radius of 1000, an empty
        // type, the typed keyword and the language stored in app preferences.
        mCallPlaceList = mRetrofitAPI.getPlaceInfo(
            "$latitude,$longitude",
            1000,
            type,
            keyword,
            AppPreferences.FACTORY.create(requireContext()).language,
            "YOUR_MAPS_API_KEY"
        )
        // The request runs in the background; on Android, Retrofit delivers placeCallback on the
        // main thread, so it can touch the views.
        mCallPlaceList.enqueue(placeCallback)
    }

    private fun setupRetrofit() {
        // The Gson converter maps the JSON response into PlaceSearchResponse.
        mRetrofit = Retrofit.Builder()
            .baseUrl("https://maps.googleapis.com")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        mRetrofitAPI = mRetrofit.create(PlaceSearchInterface::class.java)
    }

    /**
     * The close button calls this with position -1 and a null list; item taps pass the current
     * results.
     */
    interface RecommendItemClickListener {
        fun onItemClick(
            view: View,
            position: Int,
            recommendList: ArrayList<PlaceSearchResponse.Place>?
        )
    }


}
