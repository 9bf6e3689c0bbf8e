/*
 * Renders motion-sensor history as a list of rows, each titled as a motion event with a round icon
 * and a line built from the event's formatted time. Data arrives through addItems and is removed
 * through clearItems, each followed by a full rebind. During binding, records whose event code is
 * not the motion-detected code are collapsed. A day header appears on the first row and wherever a
 * record's calendar day differs from the record before it.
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
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evsato.premo.R.id as ViewIds
import app.data.type.MotionEventCode
import app.progress.ProgressViewHolder
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.sensorhistory.SensorHistoryModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class MotionSensorHistoryAdapter : RecyclerView.Adapter<ProgressViewHolder>() {

    private var tag = "MotionSensorHistoryAdapter"

    private val items = ArrayList<SensorHistoryModel>()

    fun getItem(i: Int): SensorHistoryModel {
        return items[i]
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {

        val itemView = holder.itemView
        val item = items[position]

        // eventTime holds seconds, and times 1000 it becomes epoch milliseconds, so 86400 maps to
        // one day after the epoch.
        val dateTime = Date(item.eventTime * 1000)
        // The pattern comes from a string resource and is formatted with the default locale.
        val sdf = SimpleDateFormat(itemView.context.getString(R.string.checkIn_display_time_format))
        val date1String = sdf.format(dateTime)

        itemView.apply {

            // Title
            findViewById<TextView>(ViewIds.tv_menu_topic).text = context.getString(R.string.motion_detected)
            // Icon
            Glide.with(context)
                .load(R.drawable.ic_history_motion)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.drawable.ic_history_motion)
                .placeholder(R.drawable.ic_history_motion)
                .into(findViewById<ImageView>(ViewIds.iv_sensor_icon))

            // A visible row gets its description by inserting the formatted time into the
            // history_door_sensor_secure_on format string. Both branches set visibility, so a
            // recycled GONE row reappears when its new record matches.
            if (item.eventCode == MotionEventCode.MOTION_DETECTED.value) {
                findViewById<ConstraintLayout>(ViewIds.whole_layout).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tv_description).text = String.format(Locale.getDefault(), context.getString(R.string.history_door_sensor_secure_on), date1String)
            }
            else {
                findViewById<ConstraintLayout>(ViewIds.whole_layout).visibility = View.GONE
            }

            val simpleDate1: Date = Date(item.eventTime * 1000)
            val date2 = Date()

            // Now minus one day is the reference for yesterday. The strings are compared as text,
            // so two instants match exactly when they fall on the same weekday, month, day and
            // year in the default time zone.
            val calendar = GregorianCalendar(Locale.KOREA)
            calendar.time = date2
            calendar.add(Calendar.DATE, -1) // -1 day.
            val sdformat = SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault())
            val todayDateString = sdformat.format(date2)
            val yesterdayDateString = sdformat.format(calendar.time)

            if (sdformat.format(simpleDate1) == todayDateString) {
                findViewById<TextView>(ViewIds.tv_date).text = context.getString(R.string.today)
            } else if (sdformat.format(simpleDate1) == yesterdayDateString) {
                findViewById<TextView>(ViewIds.tv_date).text = context.getString(R.string.yesterday)
            } else {
                findViewById<TextView>(ViewIds.tv_date).text = sdformat.format(simpleDate1)
            }

            // Hide all the dates.
            findViewById<TextView>(ViewIds.tv_date).visibility = View.GONE

            // Always show the date of the first item in the list.
            if (position == 0) {
                findViewById<TextView>(ViewIds.tv_date).visibility = View.VISIBLE
            } else if (position >= 1) {
                // Show the date when the day differs from the previous item.
                val eventTime = items[position - 1].eventTime

                val cal1 = Calendar.getInstance()
                cal1.timeInMillis = eventTime * 1000
                val cal2 = Calendar.getInstance()
                cal2.timeInMillis = item.eventTime * 1000
                // Each day key is year*1000+DAY_OF_YEAR, and because DAY_OF_YEAR is at most 366
                // the keys never collide. For example, the last day of leap year Y gives
                // Y*1000+366 and the next day gives (Y+1)*1000+1.
                val dateBefore = cal1.get(Calendar.YEAR) * 1000 + cal1.get(Calendar.DAY_OF_YEAR)
                val dateCurrent = cal2.get(Calendar.YEAR) * 1000 + cal2.get(Calendar.DAY_OF_YEAR)

                // A header needs both a non-zero event time after truncation to Int and a change
                // of day from the previous record.
                if (item.eventTime.toInt() != 0) {
                    // If the date is different.
                    if (dateBefore != dateCurrent) {
                        findViewById<TextView>(ViewIds.tv_date).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Inflates the same list_item_history layout as GasSensorHistoryAdapter, so both rely on view
     * IDs such as tv_date and whole_layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_history, parent, false)
        return ProgressViewHolder(view)
    }

    fun addItems(newItems: ArrayList<SensorHistoryModel>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
