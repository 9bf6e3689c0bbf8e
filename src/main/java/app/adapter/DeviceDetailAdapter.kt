/*
 * Lists the WeatherRecord entries for one device kind and drives the rename and remove dialogs for
 * each row. Binding shows the record's region as its name and picks an icon by comparing the
 * device label with string resources. The row's "more" icon opens HubSensorDetailDialog. "Rename"
 * leads to DeviceRenameDialog and then a "rename" action. Any other choice goes through
 * DeviceDeleteDialog, then LoadingDialogFragment, then RemoveDeviceDialog, and ends in a "delete"
 * action. setOnItemActionListener must be called before any of these callbacks fire, because the
 * listener is lateinit.
 */
package app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R.id as ViewIds
import app.data.model.hub.WeatherRecord
import app.dialog.DeviceDeleteDialog
import app.dialog.DeviceRenameDialog
import app.dialog.HubSensorDetailDialog
import app.dialog.LoadingDialogFragment
import app.dialog.RemoveDeviceDialog
import app.progress.ProgressViewHolder
import com.evsato.premo.R

/**
 * `device` is a display label that is matched against localized strings; it is not an id.
 */
class DeviceDetailAdapter(
	private val fm: FragmentManager,
	private val device: String
) :
	RecyclerView.Adapter<ProgressViewHolder>() {

	private val items = ArrayList<WeatherRecord>()
	/**
	 * If this is read before setOnItemActionListener is called, Kotlin throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var listener: OnDeviceActionListener

	override fun getItemCount(): Int = items.size

	fun getItem(i: Int): WeatherRecord = items[i]

	@SuppressLint("UseCompatLoadingForDrawables")
	override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
		val view = holder.itemView
		val data = items[position]

		val tv = view.findViewById<TextView>(ViewIds.tv_device_detail_name)
		tv.text = data.region

		//set device icon
		val device: String = this.device
		// Only the gas, motion and smoke labels set an icon. Other labels keep whatever drawable
		// the view already shows.
		if (device == view.context.getString(R.string.gas_sensor)) {
			val icon = view.findViewById<AppCompatImageView>(ViewIds.iv_device_detail_icon)
			icon.setImageDrawable(
				ContextCompat.getDrawable(
					view.context,
					R.drawable.ic_gassensor_icon
				)
			)
		} else if (device == view.context.getString(R.string.motion_sensor)) {
			val icon = view.findViewById<AppCompatImageView>(ViewIds.iv_device_detail_icon)
			icon.setImageDrawable(
				ContextCompat.getDrawable(
					view.context,
					R.drawable.ic_motionsensor_icon
				)
			)
		} else if (device == view.context.getString(R.string.smoke_sensor)) {
			val icon = view.findViewById<AppCompatImageView>(ViewIds.iv_device_detail_icon)
			icon.setImageDrawable(
				ContextCompat.getDrawable(
					view.context,
					R.drawable.ic_smokesensor_icon
				)
			)
		}

		val ivMore = view.findViewById<AppCompatImageView>(ViewIds.iv_device_detail_more)
		// The listener is replaced on every bind, so it always holds the record for the row's
		// current position.
		ivMore.setOnClickListener {
			// call hub detail details dialog fragment to proceed further
			val dialogFragment = HubSensorDetailDialog.newInstance(device, data.region)
			dialogFragment.show(fm, "hubSensorDetailDialogFragment")
			// Any result other than exactly "Rename" starts the delete flow.
			dialogFragment.setOnContentListener { type ->
				when (type) {
					"Rename" -> {
						// show rename dialog
						showRenameDialog(data.region, data)
					}

					else -> {
						// show delete dialog
						showDeleteDialog(device, data.region, data)
					}
				}
			}
		}
	}

	override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ProgressViewHolder {
		val v: View = LayoutInflater.from(viewGroup.context).inflate(
			R.layout.list_item_device_detail, viewGroup, false
		)
		return ProgressViewHolder(v)
	}

	/**
	 * Appends to the existing rows instead of replacing them, then rebinds the whole list.
	 */
	fun addItems(items: ArrayList<WeatherRecord>) {
		this.items.addAll(items)
		notifyDataSetChanged()
	}

	interface OnDeviceActionListener {
		fun onAction(content: String, device: WeatherRecord)
	}

	private fun showDeleteDialog(device: String, deviceName: String, b: WeatherRecord) {
		val dialog: DeviceDeleteDialog =
			DeviceDeleteDialog.newInstance(device, deviceName)
		dialog.show(
			fm,
			"deviceDeleteDialogFragment"
		)
		// Confirming the delete opens the loading dialog first and does not remove the device yet.
		dialog.setActionCallback {
			// call loading dialog fragment to proceed further
			showDetailOptions(b)
		}
	}

	private fun showDetailOptions(b: WeatherRecord) {
		// call loading dialog fragment to proceed further
		val dialogFragment =
			LoadingDialogFragment.newInstance(
				"DeviceDetailAdapter",
				b.city
			)
		// Only a "Delete" result from this dialog continues to the remove step.
		dialogFragment.show(fm, "loadingDialogFragment")
		dialogFragment.setContentCallback { type ->
			if (type == "Delete") {
				// remove device
				showRemoveDialog(device, b)
			}
		}
	}

	private fun showRemoveDialog(device: String, b: WeatherRecord) {
		// show remove dialog
		val dialog = RemoveDeviceDialog.newInstance(device, b.id)
		dialog.show(fm, "removeDeviceDialogFragment")
		dialog.setOnRemoveListener {
			// response success of device remove dialog
			listener.onAction("delete", b)
		}
	}

	private fun showRenameDialog(name: String, b: WeatherRecord) {
		val dialog: DeviceRenameDialog =
			DeviceRenameDialog.newInstance(name)
		dialog.show(fm, "deviceRenameDialogFragment")
		// Changes the record's region in place before the listener is told. The adapter does not
		// refresh the row itself.
		dialog.setOnConfirmListener { name ->
			//response success of device rename dialog
			b.region = name
			// response to change name
			listener.onAction("rename", b)
		}
	}

	/**
	 * Wraps the lambda in the interface so every dialog callback reaches the caller through a
	 * single listener.
	 */
	fun setOnItemActionListener(listener: (type: String, device: WeatherRecord) -> Unit) {
		this.listener = object : OnDeviceActionListener {
			override fun onAction(content: String, device: WeatherRecord) {
				listener.invoke(content, device)
			}
		}
	}
}
