/*
 * Fills cards for a list of place results with the place name, address, today's opening hours, a
 * photo, a host avatar and an optional host comment. Data arrives through separate setters:
 * setGuestInfos sets the item count and refreshes the list, while setPlaceIds and setLocalInfos
 * fill side lists without notifying. They must therefore be set before setGuestInfos, or be
 * followed by a refresh. placeIds is read by position and needs at least as many entries as
 * guestInfos. Local entries are matched to places by place id, and setUrl supplies one avatar
 * image for every row.
 */
package app.location.info

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.places.model.PlaceInfo
import app.progress.ProgressViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import kotlinx.android.synthetic.main.list_item_guest_location_info.view.*
import java.util.Calendar
import java.util.Locale

class GuestLocationAdapter : RecyclerView.Adapter<ProgressViewHolder>() {

    /**
     * Public, and the only source of the item count.
     */
    val guestInfos: ArrayList<PlaceInfo.PlaceResult> = ArrayList()
    /**
     * Each entry is passed to Glide as the photo source for the row at the same position.
     */
    private val placeIds: ArrayList<String> = ArrayList()
    private val localInfos: ArrayList<PropertyLocalInformationModel> = ArrayList()

    /**
     * Captured from the bound view on each bind, so it is not initialised until the first row is
     * bound.
     */
    private lateinit var context: Context

    /**
     * Loaded into the host avatar of every row.
     */
    private var url: String = ""

    fun setUrl(url: String) {
        this.url = url
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        holder.itemView.apply {
            val data = guestInfos[position]

            this@GuestLocationAdapter.context = this.context

            guestLocationInfoTitle.text = data.getName()
            if (data.getFormattedAddress().isNotEmpty()) {
                tvGuestLocationInfoAddress.text = data.getFormattedAddress()
                guestLocationInfoBlueLocation.visibility = View.VISIBLE
                tvGuestLocationInfoAddress.visibility = View.VISIBLE
            } else {
                guestLocationInfoBlueLocation.visibility = View.GONE
                tvGuestLocationInfoAddress.visibility = View.GONE
            }

            // When a place has no opening hours, the else branch hides both time views.
            data.getOpeningHours()?.let {
                val c: Calendar = Calendar.getInstance()
                val dayOfWeek: Int = c.get(Calendar.DAY_OF_WEEK)
                // Map Calendar.DAY_OF_WEEK (Sunday = 1) to the Monday-first weekdayText index
                val index: Int = when (dayOfWeek) {
                    // Sunday (1) maps to 6 and Saturday (7) maps to 5. Weekdays use (dayOfWeek -
                    // 2) % 5, so Monday (2) gives 0 and Friday (6) gives 4.
                    1 -> {
                        6
                    }
                    7 -> {
                        5
                    }
                    else -> {
                        (dayOfWeek - 2) % 5
                    }
                }
                guestLocationInfoBlueTime.visibility = View.VISIBLE
                tvGuestLocationInfoTime.visibility = View.VISIBLE
                // Only the text after the first colon is kept, so "Monday: 9:00 AM – 5:00 PM"
                // shows " 9:00 AM – 5:00 PM". With no colon, indexOf returns -1 and the whole
                // entry is shown.
                tvGuestLocationInfoTime.text = String.format(
                        Locale.getDefault(), this.context.getString(R.string.today_open_time),
                        it.getWeekdayText()[index].substring(it.getWeekdayText()[index].indexOf(":") + 1)
                )
            } ?: run {
                guestLocationInfoBlueTime.visibility = View.GONE
                tvGuestLocationInfoTime.visibility = View.GONE
            }

            // The comment is reset and the host views are shown again, since views are recycled.
            // If no local entry matches, the host section stays visible with an empty comment. A
            // match with empty otherInfo hides it, and when several entries match, the later ones
            // override the earlier ones.
            tvGuestLocationInfoHostComment.text = ""
            guestLocationInfoHost.visibility = View.VISIBLE
            tvGuestLocationInfoHostComment.visibility = View.VISIBLE
            for (i in localInfos.indices) {
                if (data.getPlaceId() == localInfos[i].googlePlaceId) {
                    if (localInfos[i].otherInfo.isNotEmpty()) {
                        tvGuestLocationInfoHostComment.text = localInfos[i].otherInfo
                    } else {
                        guestLocationInfoHost.visibility = View.GONE
                        tvGuestLocationInfoHostComment.visibility = View.GONE
                    }
                }
            }


            // The image is center-cropped first and then its corners are rounded with a 20-pixel
            // radius. The placeholder image also covers a failed load.
            Glide.with(this.context)
                    .load(placeIds[position])
                    .apply(RequestOptions()
                            .transform(
                                    CenterCrop(),
                                    RoundedCorners(20)
                            )
                    )
                    .error(R.drawable.ic_placeholder_image)
                    .placeholder(R.drawable.ic_placeholder_image)
                    .into(guestLocationInfoPhoto)

            // Every row shows the same url as a circular avatar, and falls back to the person icon
            // while loading or on error.
            Glide.with(this.context)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .error(R.drawable.ic_person)
                    .placeholder(R.drawable.ic_person)
                    .into(guestLocationInfoHost)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_guest_location_info, parent, false)
        return ProgressViewHolder(rootView);
    }

    /**
     * The only setter that calls notifyDataSetChanged, so it redraws rows using whatever placeIds
     * and localInfos hold at that moment.
     */
    fun setGuestInfos(l: ArrayList<PlaceInfo.PlaceResult>) {
        guestInfos.clear()
        guestInfos.addAll(l)
        notifyDataSetChanged()
    }

    /**
     * Does not notify, so rows already shown keep their old photos until the next bind.
     */
    fun setPlaceIds(l: ArrayList<String>) {
        placeIds.clear()
        placeIds.addAll(l)
    }

    /**
     * Does not notify either, so host comments change only when rows are next bound.
     */
    fun setLocalInfos(l: ArrayList<PropertyLocalInformationModel>) {
        localInfos.clear()
        localInfos.addAll(l)
    }

    override fun getItemCount(): Int {
        return guestInfos.size
    }
}
