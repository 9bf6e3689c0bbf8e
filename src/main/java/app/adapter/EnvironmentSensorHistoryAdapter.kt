/*
 * Shows environment-sensor history as a RecyclerView list of list_item_history rows, one per
 * SensorHistoryModel. addItems appends to the list, clear empties it, and each call redraws
 * everything. onBindViewHolder displays only temperature-update events, titled from data1 with a
 * fixed environment icon, and collapses every other row. Each row's date header reads today,
 * yesterday or the full date. The header is shown on the first row and on rows whose day text
 * differs from the row above.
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
import app.data.type.SensorEventCode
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

class EnvironmentSensorHistoryAdapter : RecyclerView.Adapter<ProgressViewHolder>() {
    private var tag: String = "EnvironmentSensorHistoryAdapter"
    /**
     * Backing list in display order; only addItems and clear change it.
     */
    private val items = ArrayList<SensorHistoryModel>()

    fun getItem(position: Int):SensorHistoryModel{
        return items[position]
    }

    fun clear(){
        items.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val view = holder.itemView

        val item = items[position]
        // eventTime is treated as seconds and scaled by 1000 into the milliseconds Date expects.
        val date = Date(item.eventTime*1000)
        val timeFormat = SimpleDateFormat(view.context.getString(R.string.checkIn_display_time_format))
        val ondate = timeFormat.format(date)
        // Visibility is set in both branches, so a recycled row always takes the state of its
        // current item.
        if(item.eventCode==SensorEventCode.TEMPERATURE_UPDATED.value) {
            view.findViewById<ConstraintLayout>(ViewIds.wholeLayout).visibility = View.VISIBLE
            // data1 supplies the title text unchanged.
            view.findViewById<TextView>(ViewIds.tvMenuTopic).text = item.data1
            Glide.with(view.context)
                .load(R.drawable.ic_history_environment)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.drawable.ic_history_environment)
                .error(R.drawable.ic_history_environment)
                .into(view.findViewById<ImageView>(ViewIds.imageView))
            // history_temperature is a format string that receives the formatted time as its
            // argument.
            view.findViewById<TextView>(ViewIds.tvDescription).text = String.format(Locale.getDefault(), view.context.getString(R.string.history_temperature), ondate)

        }else{
            view.findViewById<ConstraintLayout>(ViewIds.wholeLayout).visibility = View.GONE
        }

        val setDate: Date = Date(item.eventTime*1000L)
        val todayDate: Date = Date()
        // Yesterday is the current instant minus one calendar day, which rolls over month and year
        // ends.
        val gc: Calendar = GregorianCalendar(Locale.KOREA)
        gc.time = todayDate
        gc.add(Calendar.DAY_OF_MONTH, -1)
        // Same-day tests compare strings in this full-date pattern, formatted in the default time
        // zone.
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

        // the date header is shown for the first item and whenever the date changes
        view.findViewById<TextView>(ViewIds.tvDate).visibility = View.GONE
        // The first row always shows its header. Later rows show it only when their date
        // differs from the row above.
        if(position==0){
            view.findViewById<TextView>(ViewIds.tvDate).visibility = View.VISIBLE
        }else if(position>=1) {
            val prevItem = items[position-1]

            var prevDateStr = Calendar.getInstance()
            prevDateStr.timeInMillis = prevItem.eventTime * 1000
            var nowDateStr = Calendar.getInstance()
            nowDateStr.timeInMillis = item.eventTime * 1000

            // Days are compared as full-date strings, the same form the header text uses, so the
            // header appears where that text changes.
            val pday = tempDateFormat.format(prevDateStr.time)
            val nnow = tempDateFormat.format(nowDateStr.time)

            // The empty branch leaves the header hidden, so an item whose eventTime is 0 never
            // shows one past the first row.
            if (item.eventTime.toInt() == 0 || pday == nnow) {
            } else {
                view.findViewById<TextView>(ViewIds.tvDate).visibility = View.VISIBLE
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
        return ProgressViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_history, parent, false))
    }

    /**
     * Appends rather than replaces; call clear first to reload.
     */
    fun addItems(items: ArrayList<SensorHistoryModel>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
