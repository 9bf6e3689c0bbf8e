/*
 * Lists hub groups in a RecyclerView, where each row shows the hub's description, a label that
 * depends on whether the hub has any sensor groups, and a nested sensor list. A row's menu button
 * opens HubSensorDetailDialog, and its content callback leads to either the rename dialog or the
 * delete dialog. Confirming either dialog reports HUB_RENAME or HUB_REMOVE, with the affected
 * WeatherGroup, to the HubEventListener given through setCallback. Every dialog is shown on the
 * FragmentManager passed at construction, and the device string is handed to the detail and delete
 * dialogs.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.data.model.hub.WeatherGroup
import app.dialog.DeviceDeleteDialog
import app.dialog.DeviceRenameDialog
import app.dialog.HubSensorDetailDialog
import app.guest.events.HubEventFlag
import app.guest.events.HubEventListener
import app.progress.ProgressViewHolder
import com.evsato.premo.R
import java.util.Locale

class RegisteredDeviceAdapter(private val fragmentManager: FragmentManager,private val device:String) : RecyclerView.Adapter<ProgressViewHolder>() {
    private var logTag : String ="RegisteredDeviceAdapter"

    private val items = ArrayList<WeatherGroup>()
    private var callback: HubEventListener? = null

    /**
     * Handles a row's menu button for the position captured when the row was bound, and reads
     * items and dialog helpers straight from the owning adapter.
     */
    class DeviceClickListener(private val view: View, private val adapter: RegisteredDeviceAdapter, private val position: Int): View.OnClickListener{
        override fun onClick(v: View) {

            var hubSensorDetailDialog = HubSensorDetailDialog.newInstance(adapter.device,adapter.items[position].description)
            hubSensorDetailDialog.show(adapter.fragmentManager,"hubSensorDetailDialogFragment")
            // The listener is attached after show(), and any content value other than "Rename"
            // takes the delete path.
            hubSensorDetailDialog.setOnContentListener { content ->

                if(content == "Rename"){

                    adapter.showRenameDialog(adapter.items[position])

                }else{

                    adapter.showDeleteDialog(adapter.device,adapter.items[position])
                }
            }


        }

    }

    /**
     * Appends rather than replaces, so passing the same list twice shows each hub twice; the whole
     * list is then redrawn.
     */
    fun addItems(items: ArrayList<WeatherGroup>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun getItem(position:Int) = items[position]

    /**
     * May be null, in which case confirmed renames and deletions still close their dialogs but
     * report nothing.
     */
    fun setCallback(callback: HubEventListener?) {
        this.callback = callback
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.list_item_registered_device, viewGroup, false)

        return ProgressViewHolder(v)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {

        val weather = items[position]

        val hubTv = holder.itemView.findViewById<TextView>(R.id.tv_registered_device_name)
        // The localized template receives the hub's description as its only argument.
        hubTv.text = String.format(
            Locale.getDefault(),
            holder.itemView.context.getString(R.string.registered_device_hub_name),
            weather.description
        )


        val noDeviceTxt = holder.itemView.findViewById<TextView>(R.id.tv_label_sensor)
        // weather.items holds the hub's sensor groups, so an empty list selects the "no device"
        // text.
        if(weather.items.size == 0){
            noDeviceTxt.setText(holder.itemView.context.getString(R.string.registered_device_no_device))
        }else{
            noDeviceTxt.setText(R.string.registered_device_sensors)
        }

        val sensorListMessage = "adapter sensorList -> size:${weather.items.size}"
        // A fresh nested adapter is built on every bind, so the sensor list always mirrors the
        // current groups of this item.
        val deviceAdapter = HubSensorAdapter()
        deviceAdapter.addItems(weather.items)
        val deviceRecyclerView = holder.itemView.findViewById<RecyclerView>(R.id.list_connected_devices_to_hub)
        deviceRecyclerView.adapter = deviceAdapter

        val deviceMenu = holder.itemView.findViewById<ImageButton>(R.id.btn_registered_device_menu)
        // Each bind installs a new listener, replacing the one from the view's previous position.
        deviceMenu.setOnClickListener(DeviceClickListener(holder.itemView,this,position))
    }

    private fun showDeleteDialog(hubId:String,hubData:WeatherGroup) {
        // Create the dialog.
        val deviceDeleteDialog = DeviceDeleteDialog.newInstance(hubId,hubData.description)
        // Show the dialog.
        deviceDeleteDialog.show(fragmentManager, "deviceDeleteDialogFragment")
        deviceDeleteDialog.setActionCallback {

            callback?.onEvent(HubEventFlag.HUB_REMOVE, hubData)
        }
    }

    private fun showRenameDialog(hubData:WeatherGroup) {
        // Create the dialog.
        val deviceRenameDialog = DeviceRenameDialog.newInstance(hubData.description)
        // Show the dialog.
        deviceRenameDialog.show(fragmentManager, "deviceRenameDialogFragment")
        deviceRenameDialog.setOnConfirmListener { newName ->

            hubData.description=newName
            callback?.onEvent(HubEventFlag.HUB_RENAME, hubData)
        }
    }
}
