/*
 * Shows cleaning appointments in a RecyclerView, one row per CleaningHistoryModel held in items.
 * onBindViewHolder fills each row and attaches two taps: cancel opens CancelCleaningDialog, and
 * view details opens the receipt URL. Dialog outcomes go back to the owner through
 * CleaningActionListener. addItems, clear and removeItemById change the list and notify the
 * RecyclerView.
 */
package app.cleaning

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.evsato.premo.R.id as ViewIds
import app.dialog.CancelCleaningDialog
import app.data.type.OrderStatus
import app.progress.ProgressViewHolder
import app.ui.util.AppUtils

import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningHistoryModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

internal class CleaningHistoryAdapter(private val fragmentManager: FragmentManager,
                                      private val onClickListener: CleaningActionListener) :
    RecyclerView.Adapter<ProgressViewHolder>() {

  private val items = ArrayList<CleaningHistoryModel>()

  private var status = ""

  /**
   * Opens the receipt string as a URI with ACTION_VIEW. If no installed app can handle it,
   * ActivityNotFoundException is caught and the tap does nothing.
   */
  class ReceiptClickListener(private val receipt: String,
                             private val context: Context) : View.OnClickListener {

    override fun onClick(view: View) {
      val clickMessage = "click -> $receipt"
      try {
        context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(receipt) })
      } catch (e: ActivityNotFoundException) {
      }
    }

  }

  /**
   * The fee text is the currency symbol followed by the formatted cancelFee. On success only the
   * cleanId is reported, so removing the row is left to the listener.
   */
  class CancelClickListener(private val historyModel: CleaningHistoryModel,
                            private val view: View,
                            private val adapter: CleaningHistoryAdapter,
                            private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
      // The dialog receives the item at the position captured when the row was bound, while the
      // fee and the cleanId come from the captured historyModel.
      CancelCleaningDialog
          .create(adapter.items[position],
              historyModel.currencySymbol + AppUtils.instance.formatNumber(historyModel.cancelFee.toDouble())!!,
              object : CancelCleaningDialog.CancelListener {
                override fun onFailure(msg: String) {
                  adapter.onClickListener.onMessage(msg)
                }

                override fun onSuccess() {
                  adapter.onClickListener.onCancel(historyModel.cleanId)
                }

              }).show(adapter.fragmentManager, "cancelAppointmentDialogFragment")
    }
  }

  /**
   * Replaces whatever text Linkify matched with the receipt string, so the link target is always
   * the receipt and never the visible text.
   */
  class ReceiptLinkFilter(private val receipt: String) : Linkify.TransformFilter {

    override fun transformUrl(matcher: Matcher?, url: String?): String = receipt

  }

  interface CleaningActionListener {
    fun onMessage(msg: String)
    fun onCancel(cleanId: String)
  }

  private fun linkReceipt(context: Context, textView: TextView, receipt: String) {
    val transformFilter = ReceiptLinkFilter(receipt)
    // The scheme is an empty string, so the URL built for each match is exactly the receipt
    // returned by ReceiptLinkFilter.
    Linkify.addLinks(textView, Pattern.compile(context.getString(R.string.cleaning_manager_view_detail)), "", null, transformFilter)
    textView.setLinkTextColor(ContextCompat.getColor(context, R.color.dodgerBlue))
  }

  private fun setupDetailLink(context: Context, textView: TextView, receipt: String) {
    val text = context.getString(R.string.cleaning_manager_view_detail)
    val detailText = context.getString(R.string.cleaning_manager_view_detail)
    val spannableString = SpannableString(text)
    // Both strings come from the same resource, so startIndex is 0 and the colour span covers the
    // whole text.
    val startIndex = text.indexOf(detailText)
    val endIndex = startIndex + detailText.length
    spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.dodgerBlue)),
        startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.text = spannableString
    // The whole TextView is clickable, not only the coloured span.
    textView.setOnClickListener(ReceiptClickListener(receipt, context))
  }

  fun setStatus(status: String) {
    this.status = status
  }

  fun clear() {
    this.items.clear()
    this.notifyDataSetChanged()
  }

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(holder: ProgressViewHolder, position: Int) {
    val view = holder.itemView
    val historyModel = items[position]

    // cleaningTime is treated as seconds and multiplied by 1000 because Date expects milliseconds.
    view.findViewById<TextView>(ViewIds.cleaning_date).text = SimpleDateFormat(view.context.getString(R.string.whole_date_divide_format), Locale.getDefault()).format(Date(historyModel.cleaningTime * 1000))
    view.findViewById<TextView>(ViewIds.dollar).text = String.format(Locale.getDefault(), view.context.getString(R.string.cleaning_manager_symbol), AppUtils.instance.formatNumber(historyModel.price.toDouble()))

    view.findViewById<TextView>(ViewIds.apart_size).text = historyModel.cleaningName

    // The isNotEmpty check guarantees at least one " | " was appended, so trimming the last three
    // characters can't go negative.
    if (historyModel.otherProd.isNotEmpty()) {
      view.findViewById<TextView>(ViewIds.cleaning_time).visibility = View.VISIBLE
      var otherProText = ""
      for (i in historyModel.otherProd)
        otherProText += i + " | "
      // For example, ["Oven", "Fridge"] builds "Oven | Fridge | ", and dropping the trailing three
      // characters gives "Oven | Fridge".
      view.findViewById<TextView>(ViewIds.cleaning_time).text = otherProText.substring(0, otherProText.length - 3)
    } else view.findViewById<TextView>(ViewIds.cleaning_time).visibility = View.GONE


    view.findViewById<TextView>(ViewIds.room_bathroom_num).text = historyModel.cleaningDesc

    view.findViewById<TextView>(ViewIds.tv_cancel).run {
      // Cancel is offered only for PAID orders, but the listener is attached in every case.
      visibility = if (historyModel.status == OrderStatus.PAID.value) View.VISIBLE else View.GONE
      setOnClickListener(CancelClickListener(historyModel, view, this@CleaningHistoryAdapter, position))
    }

    if (historyModel.status == OrderStatus.CLEANING.value)
      view.findViewById<TextView>(ViewIds.in_progress).visibility = View.VISIBLE
    else
      view.findViewById<TextView>(ViewIds.in_progress).visibility = View.INVISIBLE

    val receiptMessage = "${historyModel.price.toDouble()} ${historyModel.receiptUrl}"
    val context = view.context
    view.findViewById<TextView>(ViewIds.view_details).run {
      setupDetailLink(context, this, historyModel.receiptUrl)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_appoint_cleaning, parent, false)
    return ProgressViewHolder(view)
  }

  fun addItems(items: ArrayList<CleaningHistoryModel>) {
    this.items.addAll(items)
    this.notifyDataSetChanged()
  }

  fun removeItemById(cleanId: String) {
    var targetIndex = -1
    // The loop doesn't stop at the first match, so with duplicate cleanIds the last matching index
    // wins. If there is no match, targetIndex stays -1 and nothing changes.
    items.forEachIndexed { index, cleaningHistoryModel ->
      if (cleaningHistoryModel.cleanId == cleanId)
        targetIndex = index
    }
    if (targetIndex != -1) {
      items.removeAt(targetIndex)
      notifyItemRemoved(targetIndex)
      // Rebinding every row also refreshes the positions captured by CancelClickListener, which
      // now point one slot lower for rows after the removed one.
      notifyDataSetChanged()
    }
  }

  override fun getItemCount(): Int = items.size

}
