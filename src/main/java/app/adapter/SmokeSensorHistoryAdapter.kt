/*
 * Binds a list of sensor history records to rows of list_item_history. Each row shows a smoke
 * label, a circular smoke icon and a date heading. addItems appends records and rebinds
 * everything, and clear empties the list. Each bind converts eventTime from seconds to
 * milliseconds and labels the heading as today, yesterday or a full date. The heading is shown
 * only where the row's day differs from the row above, so the result depends on the order kept in
 * items.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R.id as ViewIds
import app.data.type.EventCode
import app.progress.ProgressViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.sensorhistory.SensorHistoryModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class SmokeSensorHistoryAdapter : RecyclerView.Adapter<ProgressViewHolder>() {

    private var tag: String = "SmokeSensorHistoryAdapter"

    /**
     * Records are kept in insertion order; a row's date heading is judged against the item before
     * it, so this order matters.
     */
    private val items: ArrayList<SensorHistoryModel> = arrayListOf()

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
     */
    fun getItem(i: Int): SensorHistoryModel {
        return items[i]
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val item = holder.itemView

        val data = items[position]
        // eventTime is in seconds; multiplying by 1000 gives the milliseconds Date expects.
        val date = Date(data.eventTime * 1000)
        val sdf = SimpleDateFormat(item.context.getString(R.string.checkIn_display_time_format))
        val formattedDate = sdf.format(date)
        val txt = item.findViewById<TextView>(ViewIds.tv_menu_topic)
        txt.text = item.context.getString(R.string.smoke_detected)

        Glide.with(item.context).load(R.drawable.ic_history_smoke).apply(
            RequestOptions.bitmapTransform(
                CircleCrop()
            )
        ).error(R.drawable.ic_history_smoke).placeholder(R.drawable.ic_history_smoke)
            .into(item.findViewById<ImageView>(ViewIds.iv_history_icon))

        // Visibility is set in both branches because a recycled holder keeps the state of the row
        // it showed before; any other event code hides the whole row body.
        if (data.eventCode == EventCode.SMOKE_DETECTED.value) {
            val temperature = item.findViewById<TextView>(ViewIds.tv_description)
            temperature.text = formattedDate
            item.findViewById<ConstraintLayout>(ViewIds.whole_layout)?.visibility = View.VISIBLE
        } else {
            val temperatureLayout =
                item.findViewById<ConstraintLayout>(ViewIds.whole_layout)
            temperatureLayout.visibility = View.GONE
        }

        val today = Date(data.eventTime * 1000)

        val cal = Date()
        // Today and yesterday come from stepping a calendar back one day from now and formatting
        // both with the full-date pattern, so a record matches when its formatted day string is
        // equal.
        val gcal = GregorianCalendar(Locale.KOREA)
        gcal.time = cal
        gcal.add(Calendar.DATE, -1)
        val dfTodayMidnight = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())
        val strTodayMidnight = dfTodayMidnight.format(cal)
        val strYesterdayMidnight = dfTodayMidnight.format(gcal.time)

        // The heading text is the today string, the yesterday string, or the formatted day itself
        // for older records.
        if (dfTodayMidnight.format(today) == strTodayMidnight) item.findViewById<TextView>(ViewIds.tv_date).text =
            item.context.getString(R.string.today) else if (dfTodayMidnight.format(today) == strYesterdayMidnight) item.findViewById<TextView>(
            ViewIds.tv_date
        ).text = item.context.getString(R.string.yesterday) else item.findViewById<TextView>(ViewIds.tv_date).text = dfTodayMidnight.format(
            today
        )
        // Show the date header only for the first item or when the day changes from the previous item
        item.findViewById<TextView>(ViewIds.tv_date).visibility = View.GONE
        // Rows after the first compare the calendar day (year and day-of-year) with the previous item. A row whose
        // eventTime is 0 never gets a header unless it is first.
        if (position == 0) {
            item.findViewById<TextView>(ViewIds.tv_date).visibility =
                View.VISIBLE
        } else if (position >= 1) {
            val oldData = items[position - 1]
            val cal1 = Calendar.getInstance()
            cal1.timeInMillis = oldData.eventTime * 1000
            val cal2 = Calendar.getInstance()
            cal2.timeInMillis = data.eventTime * 1000
            // The key packs year and day-of-year into one number: days 45 and 46 of year N give
            // N*1000+45 and N*1000+46, and day-of-year never exceeds 366, so keys from different
            // years never collide.
            var day = cal1[Calendar.YEAR] * 1000 + cal1[Calendar.DAY_OF_YEAR]
            var day1 = cal2[Calendar.YEAR] * 1000 + cal2[Calendar.DAY_OF_YEAR]
            if (data.eventTime.toInt() != 0) {
                if (day != day1) {
                    item.findViewById<TextView>(ViewIds.tv_date).visibility =
                        View.VISIBLE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_history, parent, false)
        return ProgressViewHolder(view)
    }

    /**
     * Appends rather than replaces; the full rebind also refreshes the heading of the first
     * appended row, which depends on the last existing one.
     */
    fun addItems(items: ArrayList<SensorHistoryModel>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
