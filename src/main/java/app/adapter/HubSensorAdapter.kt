/*
 * Lists a hub's sensors, one row per WeatherCondition group, with the group's description as the
 * name and a battery badge taken from its records. onBindViewHolder matches the description
 * against localized sensor-name strings for two purposes: to record each sensor type's record
 * count in the public count fields, and to choose which history screen a tap opens. Rows are added
 * through addItems, which triggers a full rebind.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evsato.premo.R.id as ViewIds
import app.data.model.hub.WeatherCondition
import app.guest.events.HubEventListener
import app.progress.ProgressViewHolder
import com.evsato.premo.R
import com.evsato.premo.device.DoorLockHistoryActivity
import com.evsato.premo.device.DoorSensorHistoryActivity
import com.evsato.premo.device.EnvironmentSensorHistoryActivity
import com.evsato.premo.device.GasSensorHistoryActivity
import com.evsato.premo.device.MotionSensorHistoryActivity
import com.evsato.premo.device.SmokeSensorHistoryActivity

class HubSensorAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<ProgressViewHolder>() {

    private var tag = "HubSensorAdapter"

    private val items = ArrayList<WeatherCondition>()
    /**
     * Each count is written only when a row of that type is bound. It holds that row's record
     * count and stays 0 until such a row has been bound.
     */
    var doorSensorCount: Int = 0
    var lockSensorCount: Int = 0
    var smokeSensorCount: Int = 0
    var environmentSensorCount: Int = 0
    var gasSensorCount: Int = 0
    var motionSensorCount: Int = 0

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {

        val itemView = holder.itemView
        val item = items[position]
        // Captured by the click listener below, and refers to the same group as item.
        val clickedItem = items[position]

        // Matching is exact string equality against the current locale's resources. A description
        // that differs in language or spelling updates no count and, below, opens no screen.
        if (item.description == itemView.context.getString(R.string.door_sensor)) {
            doorSensorCount = item.items.size
        } else if (item.description == itemView.context.getString(R.string.premo_lock)) {
            lockSensorCount = item.items.size
        } else if (item.description == itemView.context.getString(R.string.smoke_sensor)) {
            smokeSensorCount = item.items.size
        } else if (item.description == itemView.context.getString(R.string.environment_sensor)) {
            environmentSensorCount = item.items.size
        } else if (item.description == itemView.context.getString(R.string.gas_sensor)) {
            gasSensorCount = item.items.size
        } else if (item.description == itemView.context.getString(R.string.motion_sensor)) {
            motionSensorCount = item.items.size
        }

        itemView.apply {

            findViewById<TextView>(ViewIds.sensor_name).text = item.description
            // Visibility is reset on every bind because the rank-0 branch sets it to INVISIBLE and
            // views are recycled.
            findViewById<TextView>(ViewIds.battery_state).visibility = View.VISIBLE
            // Gas sensor rows always show a plug icon with a fixed 100% and never read item.items.
            if (item.description == itemView.context.getString(R.string.gas_sensor)) {
                findViewById<TextView>(ViewIds.battery_state)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.ic_plug),
                        null, null, null
                    )
                findViewById<TextView>(ViewIds.battery_state).text = "100%"
            } else {
                // The rank of the first record is shown as a battery percentage. item.items must
                // be non-empty, or this line throws.
                findViewById<TextView>(ViewIds.battery_state).text =
                    item.items[0].rank.toString() + "%"

                // Rank 0 hides the badge, any other value below 30 adds the low-battery icon, and
                // 30 or more clears any icon left by an earlier bind. For example, rank 25 shows
                // 25% with the low icon, and rank 80 shows 80% with no icon.
                if (item.items[0].rank == 0) {
                    findViewById<TextView>(ViewIds.battery_state).visibility = View.INVISIBLE
                } else if (item.items[0].rank < 30) {
                    findViewById<TextView>(ViewIds.battery_state)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.drawable.ic_battery_low),
                            null, null, null
                        )
                } else {
                    findViewById<TextView>(ViewIds.battery_state)
                        .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }

            setOnClickListener {
                // The when has no else branch, so a description matching none of the six strings
                // makes the tap do nothing.
                when (item.description) {
                    itemView.context.getString(R.string.premo_lock) -> DoorLockHistoryActivity.start(
                        context,
                        clickedItem
                    )
                    itemView.context.getString(R.string.environment_sensor) -> EnvironmentSensorHistoryActivity.start(
                        context, clickedItem
                    )
                    itemView.context.getString(R.string.door_sensor) -> DoorSensorHistoryActivity.start(
                        context,
                        clickedItem
                    )
                    itemView.context.getString(R.string.gas_sensor) -> GasSensorHistoryActivity.start(
                        context, clickedItem
                    )
                    itemView.context.getString(R.string.smoke_sensor) -> SmokeSensorHistoryActivity.start(
                        context, clickedItem
                    )
                    itemView.context.getString(R.string.motion_sensor) -> MotionSensorHistoryActivity.start(
                        context, clickedItem
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.contain_hub_sensor_list_item, viewGroup, false)
        return ProgressViewHolder(view)
    }

    /**
     * Appends without clearing, so adding the same groups twice lists them twice.
     */
    fun addItems(newItems: ArrayList<WeatherCondition>) {
        items.addAll(newItems)
        notifyDataSetChanged()
    }
    fun getItem(i: Int): WeatherCondition {
        return items[i]
    }

    private var callback: HubEventListener? = null

    fun setCallback(callback: HubEventListener) {
        this.callback = callback
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
