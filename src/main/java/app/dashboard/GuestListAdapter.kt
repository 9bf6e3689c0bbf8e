/*
 * Lists upcoming guest reservations in a RecyclerView hosted by an UpcomingGuestDialogFragment.
 * setItems replaces the whole list. Each bound row shows the guest's photo, name and
 * check-in/check-out dates. Tapping the invite icon opens InviteGuestDialogFragment on the shared
 * FragmentManager and hides the host dialog.
 */
package app.dashboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.evsato.premo.R.id as ViewIds
import app.dialog.InviteGuestDialogFragment
import app.dialog.UpcomingGuestDialogFragment
import app.progress.ProgressViewHolder
import app.ui.util.ImageLoader

import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

internal class GuestListAdapter(
  private val fragmentManager: FragmentManager,
  private val dialogFragment: UpcomingGuestDialogFragment
) : RecyclerView.Adapter<ProgressViewHolder>() {

  private val tag = "UpcomingGuestAdapter"

  class InviteClickListener(private val model: PropertyReservationModel,
                            private val adapter: GuestListAdapter,
                            private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
      // Null name, pin and activation fields become empty strings so the invite dialog always
      // receives non-null values; reservId is passed as the guest id unchanged.
      val lastName = model.guestLastName ?: ""
      val firstName = model.guestFirstName ?: ""
      val pinCode = model.pinCode ?: ""
      val activationCode = model.activationCode ?: ""
      val guestId = model.reservId
      InviteGuestDialogFragment
          .newInstance(lastName, firstName, pinCode, activationCode, guestId)
          .show(adapter.fragmentManager, "inviteGuestDialogFragment")
      // hide() only makes the host dialog's window invisible without dismissing it, and the safe
      // call makes this a no-op when the fragment has no dialog.
      adapter.dialogFragment.dialog?.hide()
    }
  }

  private val items = ArrayList<PropertyReservationModel>()

  fun getItem(position: Int) = items[position]

  override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
    val view = holder.itemView
    val bindMessage = "onBindViewHolder::position:$position item:${items[position]}"
    val item = items[position]
    // The format receives the first name before the last name.
    val guestName = String.format(view.context.getString(R.string.guest_name_format),
        item.guestFirstName, item.guestLastName)
    // checkIn and checkOut are in seconds and are multiplied by 1000 for Date. Both are formatted
    // with the same date pattern and placed into the visiting-time template.
    val options = String.format(view.context.getString(R.string.dialog_calendar_detail_visiting_time),
        SimpleDateFormat(view.context.getString(R.string.date_format), Locale.getDefault()).format(Date(item.checkIn * 1000)),
        SimpleDateFormat(view.context.getString(R.string.date_format), Locale.getDefault()).format(Date(item.checkOut * 1000)))
    ImageLoader.load(view.context, item.guestImage, view.findViewById(ViewIds.guest_img), 16f, false)
    view.findViewById<TextView>(ViewIds.tv_guest_name).text = guestName
    view.findViewById<TextView>(ViewIds.tv_guest_date).text = options
    view.findViewById<ImageView>(ViewIds.img_invite)
        .setOnClickListener(InviteClickListener(item, this, position))
  }

  override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ProgressViewHolder {
    val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.guest_list_item, viewGroup, false)
    return ProgressViewHolder(view)
  }

  /**
   * Clears before adding, so repeated calls replace the list rather than append to it, and the
   * whole list is redrawn.
   */
  fun setItems(items: ArrayList<PropertyReservationModel>) {
    this.items.clear()
    this.items.addAll(items)
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return items.size
  }
}
