/*
 * Shows sensors as rows of name, state text and icon, all taken from HubInfo items. setItems
 * replaces the rows and redraws the list, and getItem lets callers read the HubInfo at a position.
 */
package app.dashboard

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R.id as ViewIds
import app.places.model.HubInfo
import app.progress.ProgressViewHolder
import com.evsato.premo.R

class SensorBatteryAdapter : RecyclerView.Adapter<ProgressViewHolder>() {

    private val items = ArrayList<HubInfo>()

    /**
     * The index must lie in 0 until getItemCount(); otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    fun getItem(i: Int): HubInfo {
        return items[i]
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = items[position]

        itemView.findViewById<TextView>(ViewIds.sensor_title).text = items[position].Name
        itemView.findViewById<TextView>(ViewIds.sensor_state_msg).text = items[position].State
        // Img is used as a drawable resource id and is resolved against the row's context on every
        // bind.
        itemView.findViewById<ImageView>(ViewIds.sensor_icon).setImageDrawable(ContextCompat.getDrawable(itemView.context, items[position].Img))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
        val itemView = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.list_item_sensor_battery, viewGroup, false)
        return ProgressViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces the shown rows with the given list.
     */
    fun setItems(items: ArrayList<HubInfo>) {
        this.items.clear()
        // addAll copies the references into the adapter's own list, so later changes to the
        // caller's list size do not reach the rows until setItems runs again.
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
