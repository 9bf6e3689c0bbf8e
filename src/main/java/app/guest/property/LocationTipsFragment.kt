/*
 * Shows the current reservation's property photo, its host photo and the host's local
 * recommendations, each enriched with details fetched from the Google Places API. onViewCreated
 * must build the adapter and the Retrofit service before loadLocationInfo, because binding uses
 * both. One asynchronous request is enqueued per recommended place. Replies land in the shared
 * results, photos and guestInfos lists, and the adapter receives the lists only when the count of
 * successful replies equals expectedCount. Touches on the root view are consumed and reported to
 * an optional EventFlagListener.
 */
package app.guest.property

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseFragment
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.guest.property.event.EventFlag
import app.guest.property.event.EventFlagListener
import app.location.info.GuestLocationAdapter
import app.places.model.PlaceInfo
import app.places.model.PlaceInfo.PlaceResult
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evsato.premo.R
import com.evsato.premo.guest.home.PlaceDetailInterface
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import soup.neumorphism.NeumorphImageView
import java.util.regex.Pattern

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LocationTipsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
class LocationTipsFragment : BaseFragment() {
    private lateinit var mRetrofit: Retrofit
    private lateinit var mRetrofitAPI: PlaceDetailInterface
    /**
     * Holds only the most recently enqueued request. All requests share placeDetailCallback, so
     * replies are told apart only by their arrival order.
     */
    private lateinit var mCallPlaceDetail: Call<PlaceInfo>
    private var listener: EventFlagListener? = null
    /**
     * Holds successful place details in arrival order, which need not match the order of
     * localInfoList.
     */
    private val results = ArrayList<PlaceResult>()
    /**
     * Gets one entry per entry in results, added in the same callback: either a photo URL, or an
     * empty string when the place has no photos.
     */
    private val photos = ArrayList<String>()
    private val guestInfos = ArrayList<PropertyLocalInformationModel>()

    private val placeDetailCallback = object : Callback<PlaceInfo> {
        // Example: with three places requested, expectedCount starts at 3, and one failure drops
        // it to 2. Whichever of the last two events arrives then makes 2 equal results.size, so
        // the adapter is filled either way.
        override fun onFailure(call: Call<PlaceInfo>, t: Throwable) {
            t.printStackTrace()
            val message = "Throwable :" + t
            // A place that could not be fetched is not waited for, so the others are still shown
            expectedCount--
            if ((expectedCount == results.size)) {
                adapter.setPlaceIds(photos)
                adapter.setLocalInfos(guestInfos)
                adapter.setGuestInfos(this@LocationTipsFragment.results)
            }
        }

        override fun onResponse(call: Call<PlaceInfo>, response: Response<PlaceInfo>) {
            // A reply without a body, such as one with an HTTP error status, goes through
            // onFailure so that it still lowers expectedCount.
            val responseBody = response.body() ?: return onFailure(call, HttpException(response))
            val resultMessage = "results : " + responseBody.getResult()
            val responseMessage = "response : " + response
            results.add(responseBody.getResult())
            if (responseBody.getResult().getPhotos() == null || responseBody.getResult().getPhotos()!!.isEmpty()) {
                photos.add("")
            } else {
                // Only the first photo is used, and its own width becomes maxwidth in the photo
                // request URL.
                val width = responseBody.getResult().getPhotos()!![0].getWidth()
                val placeId = responseBody.getResult().getPhotos()!![0].getPhotoReference()
                val final_url = String.format(
                    "https://maps.googleapis.com/maps/api/place/photo?maxwidth=%s&photoreference=%s&key=%s",
                    width,
                    placeId,
                    "YOUR_GOOGLE_MAPS_API_KEY"
                )
                photos.add(final_url)
            }
            // Hand the lists to the adapter once every requested place has answered
            if ((expectedCount == results.size)) {
                adapter.setPlaceIds(photos)
                adapter.setLocalInfos(guestInfos)
                adapter.setGuestInfos(this@LocationTipsFragment.results)
            }
        }
    }

    /**
     * This is set from the localInfoList size before any request. Until then, -1 can never equal a
     * list size.
     */
    private var expectedCount: Int = -1

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_guest_location_tips, container, false)
        // Returning true consumes every touch on the root view. The listener, if set, is told
        // LOCATION with no payload; without setCallback the touch is simply swallowed.
        view.setOnTouchListener { _, _ ->
            true.also {
                listener?.onFlagEvent(EventFlag.LOCATION, null)
            }
        }
        return view
    }

    fun loadLocationInfo() {
        CacheStore.getCurrentReservation(
            requireContext()
        ).apply {
            bindLocationInfo(this)
        }
    }

    fun setCallback(callback: EventFlagListener) {
        listener = callback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.apply {
            // Order matters here: bindLocationInfo uses the lateinit adapter and mRetrofitAPI,
            // which would throw if read before these two calls.
            setupRecyclerView()
            setupRetrofit()
            loadLocationInfo()
            // Runs after binding, so the links apply to whatever text bindLocationInfo left in
            // tv_host_recommendation.
            setupLinkify()
        }
    }

    fun setupRetrofit() {
        //Retrofit
        mRetrofit = Retrofit.Builder()
            .baseUrl("https://maps.googleapis.com")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        //Google MAPS Api
        mRetrofitAPI = mRetrofit.create(PlaceDetailInterface::class.java)
    }

    private fun setupRecyclerView() {
        val mTextView: TextView = requireView().findViewById(ViewIds.tv_recommend)
        // Linkify.ALL turns web addresses, email addresses and phone numbers in the recommendation
        // text into links.
        Linkify.addLinks(mTextView, Linkify.ALL)

        adapter = GuestLocationAdapter()
        val sectionRecyclerView: RecyclerView =
            requireView().findViewById(ViewIds.list_location_info)
        sectionRecyclerView.adapter = adapter
    }

    private fun setupLinkify() {
        val mTextView = requireView().findViewById<TextView>(ViewIds.tv_host_recommendation)
        // Every match is replaced in the link target by the link_feed_back string, whatever text
        // was matched.
        val filter = Linkify.TransformFilter(function = transform@{ _, _ ->

            return@transform getString(R.string.link_feed_back)
        })

        mTextView.run {
            // The scheme is empty, so the link target is exactly the transformed string. The
            // pattern is compiled from a string resource as a regular expression.
            Linkify.addLinks(
                mTextView,
                Pattern.compile(requireActivity().getString(R.string.tv_coming_soon_blue)),
                "",
                null,
                filter
            )
        }
        mTextView.setLinkTextColor(ContextCompat.getColor(requireContext(), R.color.dodgerBlue))
    }

    private lateinit var adapter: GuestLocationAdapter
    /**
     * imageUrl, hostImageUrl and localInfoList must be non-null, because the !! operators below
     * throw NullPointerException otherwise.
     */
    private fun bindLocationInfo(data: GuestReservationModel) {
        //Image
        val queryStart = data.imageUrl!!.indexOf("?")
        // Drops the query string: "a/b.jpg?w=1" has '?' at index 7, giving "a/b.jpg". With no '?',
        // indexOf returns -1 and the URL is used whole.
        val imageUrl = if (queryStart >= 0) data.imageUrl.toString().substring(0, queryStart) else data.imageUrl.toString()
        Glide.with(this).load(imageUrl).apply(
            RequestOptions().transform(
                CenterCrop(), RoundedCorners(20)
            )
        ).error(R.drawable.ic_placeholder_image)
            .placeholder(R.drawable.ic_placeholder_image).into(requireView().findViewById<NeumorphImageView>(ViewIds.Iv_host_photo))

        Glide.with(this).load(data.hostImageUrl).apply(
            RequestOptions.bitmapTransform(
                CircleCrop()
            )
        ).error(R.drawable.ic_person)
            .placeholder(R.drawable.ic_person).into(requireView().findViewById<ImageView>(ViewIds.Iv_host_house_rule))


        //Data
        adapter.setUrl(data.hostImageUrl!!)

        // Every place is expected to answer, and failures lower this count later.
        expectedCount = data.localInfoList!!.size
        // a reload (another stay chosen) starts from empty lists, so the replies count up to this stay's places
        results.clear()
        photos.clear()
        guestInfos.clear()
        // With no places, no request is made, so the callback never updates the adapter. Instead
        // the list is hidden and a notice replaces the host message.
        if (data.localInfoList!!.isEmpty()) {
            requireView().findViewById<RecyclerView>(ViewIds.list_location_info).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_host_recommendation).text = getString(R.string.no_recommendations)
            requireView().findViewById<ImageView>(ViewIds.no_location_tip_img).visibility = View.VISIBLE

        } else if (requireView().findViewById<RecyclerView>(ViewIds.list_location_info).visibility == View.GONE) {
            // a stay with places after one without: the list and the host's message come back
            requireView().findViewById<RecyclerView>(ViewIds.list_location_info).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tv_host_recommendation).text = getString(R.string.host_recommendation_msg)
            requireView().findViewById<ImageView>(ViewIds.no_location_tip_img).visibility = View.GONE
            setupLinkify()
        }
        // Each request is enqueued before its info is added. Retrofit delivers callbacks later on
        // the main thread, so guestInfos is complete before any reply is handled.
        for (info in data.localInfoList!!) {
            fetchPlaceDetail(info.googlePlaceId)
            guestInfos.add(info)
        }
    }

    private fun fetchPlaceDetail(info: String) {
        // Restricts the Places details request to these fields: name, photos, address, opening
        // hours and place id.
        val fields =
            "name,photo,formatted_address,opening_hours,place_id"
        mCallPlaceDetail = mRetrofitAPI.getPlaceDetailInfo(
            info, fields,
            "YOUR_GOOGLE_MAPS_API_KEY"
        )
        // The request runs asynchronously, and its reply reaches placeDetailCallback, which
        // updates the shared lists.
        mCallPlaceDetail.enqueue(placeDetailCallback)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment LocationTipsFragment.
         */
        @JvmStatic
        fun newInstance() =
            LocationTipsFragment().apply {
            }
    }
}
