/*
 * Shows gas alert history rows, each with the alert message, its formatted time and a fixed gas
 * icon cropped to a circle. setItems replaces the rows with a copy of the given list, and
 * clearItems empties them. Both redraw the whole list.
 */
package app.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R.id as ViewIds
import app.progress.ProgressViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SecurityGasAlertAdapter : RecyclerView.Adapter<ProgressViewHolder>() {

    private val items = ArrayList<PropertyAlertHistoryModel>()

    fun clearItems(item: ArrayList<GuestReservationModel>) {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = items[position]

        itemView.findViewById<TextView>(ViewIds.tv_security_title).text = item.alertMessage
        // createTime is treated as seconds and multiplied by 1000 for Date, so 45 becomes 45000
        // ms. The pattern comes from a string resource and is formatted in the device's default
        // locale and time zone.
        val date = SimpleDateFormat(itemView.context.getString(R.string.whole_date_format), Locale.getDefault()).format(Date(item.createTime * 1000))
        itemView.findViewById<TextView>(ViewIds.tv_security_msg).text = date

        // The same gas drawable serves as image, placeholder and error, so the icon looks the same
        // whether Glide has loaded, is loading or has failed.
        Glide.with(itemView.context).load(R.drawable.ic_alert_gas)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .error(R.drawable.ic_alert_gas)
                .placeholder(R.drawable.ic_alert_gas)
                .into(itemView.findViewById<ImageView>(ViewIds.iv_alert_icon))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
        val itemView = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.security_gas_alert_list_item, viewGroup, false)
        return ProgressViewHolder(itemView)
    }

    /**
     * The list's references are copied into the adapter's own list, so later changes to the
     * caller's list size do not reach the rows.
     */
    fun setItems(item: ArrayList<PropertyAlertHistoryModel>) {
        items.clear()
        items.addAll(item)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
