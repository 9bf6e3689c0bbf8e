/*
 * Shows a property's alert history as rows holding the message, the time and an icon chosen by
 * alert type. setItems replaces the rows and clearItems empties them, and both redraw the whole
 * list. Binding formats the alert's createTime and loads the icon through Glide into the row's
 * image view.
 */
package app.dashboard

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R.id as ViewIds
import app.data.type.EventType
import app.progress.ProgressViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SecurityAlertAdapter : RecyclerView.Adapter<ProgressViewHolder>() {

    /**
     * Holds its own copy of the list passed to setItems, so later adds or removes on the caller's
     * list do not change the rows.
     */
    private val items = ArrayList<PropertyAlertHistoryModel>()

    private var icon: Drawable? = null

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = items[position]

        itemView.findViewById<TextView>(ViewIds.tv_security_title).text = item.alertMessage
        // createTime is multiplied by 1000 because Date takes milliseconds, so a value of 90
        // becomes 90000. The pattern comes from a string resource and is formatted in the device's
        // default locale and time zone.
        val date = SimpleDateFormat(itemView.context.getString(R.string.whole_date_format), Locale.getDefault()).format(Date(item.createTime * 1000))
        itemView.findViewById<TextView>(ViewIds.tv_security_msg).text = date

        // drawable resource ids, one per alert type
        val alertType = item.alertType
        // Any type that matches none of the three security event values, unknown ones included,
        // gets the default icon.
        icon = when (alertType) {
            EventType.DOOR_LOCK_UNLOCKED_SECURITY.value -> itemView.context.getDrawable(R.drawable.ic_alert_lock_unlocked)
            EventType.CONTACT_SENSOR_OPENED_SECURITY.value -> itemView.context.getDrawable(R.drawable.ic_alert_door_opened)
            EventType.PIR_SENSOR_DETECTED_SECURITY.value -> itemView.context.getDrawable(R.drawable.ic_alert_motion)
            else -> itemView.context.getDrawable(R.drawable.ic_alert_default)
        }

        // Glide center-crops the drawable and rounds its corners with a 20 pixel radius. The
        // default icon shows while loading and if loading fails.
        Glide.with(itemView.context).load(icon)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(20)))
                .error(R.drawable.ic_alert_default)
                .placeholder(R.drawable.ic_alert_default)
                .into(itemView.findViewById<ImageView>(ViewIds.iv_alert_icon))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
        val itemView = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.security_alert_list_item, viewGroup, false)
        return ProgressViewHolder(itemView)
    }

    /**
     * Clears before adding, so the given list becomes the whole content rather than being
     * appended.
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
