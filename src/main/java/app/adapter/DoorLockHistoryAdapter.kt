/*
 * Shows door-lock unlock history as a RecyclerView list, with one list_item_history row per
 * SensorHistoryModel. Callers fill the list with addItems and empty it with clear, and each call
 * redraws the whole list. onBindViewHolder picks the row's title, avatar and description from the
 * event code, and it hides rows whose code it does not handle. It also labels each row's date
 * header as today, yesterday or a full date. The header shows on the first row and wherever a
 * row's calendar day differs from the row above, so rows from one day share a single header only
 * when they sit next to each other.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R.id as ViewIds
import app.data.type.UnlockType
import app.progress.ProgressViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.sensorhistory.SensorHistoryModel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class DoorLockHistoryAdapter : RecyclerView.Adapter<ProgressViewHolder>() {
    private var tag: String = "DoorLockHistoryAdapter"
    /**
     * Backing list in display order; only addItems and clear change it, and both call
     * notifyDataSetChanged.
     */
    private val items = ArrayList<SensorHistoryModel>()

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getItem(position: Int):SensorHistoryModel{
        return items[position]
    }

    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val view = holder.itemView
        // A reused row may have been hidden for an earlier item; only the else branch below hides it.
        view.findViewById<ConstraintLayout>(ViewIds.wholeLayout).visibility = View.VISIBLE

        val item = items[position]
        // eventTime is treated as seconds; the factor 1000 turns it into the milliseconds Date
        // expects.
        val date = Date(item.eventTime*1000)
        // The row time pattern comes from a string resource, and the formatter uses the default
        // locale and time zone.
        val timeFormat = SimpleDateFormat(view.context.getString(R.string.checkIn_display_time_format))
        val ondate = timeFormat.format(date)
        // Master and guest PIN unlocks take the title from data1 and load the circle-cropped
        // avatar from data2, with ic_person shown while loading or on error.
        if(item.eventCode==UnlockType.UNLOCK_WITH_MASTER_PIN.value || item.eventCode==UnlockType.SECURE_UNLOCK_WITH_MASTER_PIN.value) {
            view.findViewById<TextView>(ViewIds.tvMenuTopic).text = item.data1
            Glide.with(view.context)
                .load(item.data2)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.ic_person)
                .error(R.drawable.ic_person)
                .into(view.findViewById<ImageView>(ViewIds.imageView))
            // The description reads as the PIN kind, a vertical bar, then the formatted time.
            view.findViewById<TextView>(ViewIds.tvDescription).text = String.format(Locale.getDefault(), "%s | %s", view.context.getString(R.string.master_pin), ondate)

        }else if(item.eventCode==UnlockType.UNLOCK_WITH_GUEST_PIN.value || item.eventCode==UnlockType.SECURE_UNLOCK_WITH_GUEST_PIN.value) {
            view.findViewById<TextView>(ViewIds.tvMenuTopic).text = item.data1
            Glide.with(view.context)
                .load(item.data2)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.ic_person)
                .error(R.drawable.ic_person)
                .into(view.findViewById<ImageView>(ViewIds.imageView))

            view.findViewById<TextView>(ViewIds.tvDescription).text = String.format(Locale.getDefault(), "%s | %s", view.context.getString(R.string.guest_pin), ondate)

        }else if(item.eventCode==UnlockType.CLEANER_UNLOCKED.value) {

            // Cleaner unlocks use a fixed title and the fixed ic_person icon, and the description
            // holds only the time.
            view.findViewById<TextView>(ViewIds.tvMenuTopic).text = view.context.getString(R.string.cleaning_service)

            Glide.with(view.context)
                .load(R.drawable.ic_person)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.ic_person)
                .error(R.drawable.ic_person)
                .into(view.findViewById<ImageView>(ViewIds.imageView))

            view.findViewById<TextView>(ViewIds.tvDescription).text = ondate
        }else{
            // Any other event code collapses the row, but the date header text and visibility
            // below are still computed for it.
            view.findViewById<ConstraintLayout>(ViewIds.wholeLayout).visibility = View.GONE
        }

        val setDate: Date = Date(item.eventTime*1000L)
        val todayDate: Date = Date()
        // Yesterday is the current instant minus one calendar day, so the check also works across
        // month and year ends.
        val gc: Calendar = GregorianCalendar(Locale.KOREA)
        gc.time = todayDate
        gc.add(Calendar.DAY_OF_MONTH, -1)
        // Two instants count as the same day when this full-date pattern formats them to the same
        // string in the default time zone.
        val tempDateFormat: DateFormat = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())

        var todayDateStr = tempDateFormat.format(todayDate)
        var yesterdayDateStr = tempDateFormat.format(gc.time)
        if(tempDateFormat.format(setDate)==todayDateStr){
            view.findViewById<TextView>(ViewIds.tvDate).text = view.context.getString(R.string.today)
        }else if(tempDateFormat.format(setDate)==yesterdayDateStr){
            view.findViewById<TextView>(ViewIds.tvDate).text = view.context.getString(R.string.yesterday)
        }else {
            view.findViewById<TextView>(ViewIds.tvDate).text = tempDateFormat.format(setDate)
        }

        // the date header is shown for the first item and whenever the calendar day changes
        view.findViewById<TextView>(ViewIds.tvDate).visibility = View.GONE
        if(position==0){
            view.findViewById<TextView>(ViewIds.tvDate).visibility = View.VISIBLE
        }else if(position>=1) {
            val prevItem = items[position-1]

            var prevDateStr = Calendar.getInstance()
            prevDateStr.timeInMillis = prevItem.eventTime * 1000
            var nowDateStr = Calendar.getInstance()
            nowDateStr.timeInMillis = item.eventTime * 1000

            // The day key is year*1000 plus day of year; day of year is at most 366, so day 45
            // gives year*1000+45, which no other day of any year can match.
            val pday = prevDateStr.get(Calendar.YEAR) * 1000 + prevDateStr.get(Calendar.DAY_OF_YEAR)
            val nnow = nowDateStr.get(Calendar.YEAR) * 1000 + nowDateStr.get(Calendar.DAY_OF_YEAR)

            // The empty branch leaves the header hidden, so an item whose eventTime is 0 never
            // shows a header past the first row.
            if (item.eventTime.toInt() == 0 || pday == nnow) {
            } else {
                view.findViewById<TextView>(ViewIds.tvDate).visibility = View.VISIBLE
            }
        }

    }

    /**
     * Every row uses the same list_item_history layout; viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        return ProgressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_history, parent, false))
    }

    /**
     * Appends to the current list rather than replacing it; call clear first to reload.
     */
    fun addItems(items: ArrayList<SensorHistoryModel>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
