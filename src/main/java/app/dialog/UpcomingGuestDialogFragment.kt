/*
 * Shows a dialog that the user cannot cancel, listing upcoming reserved guests for the current
 * property. The list is filled from the cached dashboard when the dialog is built. onCreate
 * records the screen size, and onStart later uses it to set the window height, so that order is
 * required. A second path asks PropertyViewModel for a fresh dashboard behind a progress
 * indicator, then refills the list when a result arrives or hides the indicator on failure.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseDialogFragment
import app.dashboard.GuestListAdapter
import app.database.CacheStore
import app.data.viewmodel.device.PropertyViewModel
import com.evsato.premo.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class UpcomingGuestDialogFragment() : BaseDialogFragment() {
    private val TAG = "UpcomingGuestDialogFragment"
    private val viewModel: PropertyViewModel by viewModel()
    private lateinit var adapter: GuestListAdapter
    private val screenSize = Point()
    private var sizeApplied: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_upcoming_guest, null)
        isCancelable = false
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val manager = childFragmentManager
        adapter = GuestListAdapter(manager, this)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        val dashBoard = CacheStore.buildDashboard(CacheStore.getCurrentProperty(requireContext()).id);
        // If the cached dashboard has no nextReservedGuest, the adapter is left with no items.
        dashBoard.nextReservedGuest?.let { guests ->
            adapter.setItems(guests)
        }
        dialogView.findViewById<TextView>(R.id.tv_close).setOneClickListener {
            dismiss();
        }
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        val display = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager;
        // Fills screenSize in pixels; onStart reads its y value, so this must run first.
        display.getDefaultDisplay().getSize(screenSize)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The dialog takes 90% of the screen height
        val params   = dialog?.window?.attributes;
        val height   = screenSize.y
        // Example: a screen height of 2000 px gives a dialog height of 1800 px. The width keeps
        // its existing setting.
        params?.height = (height * 0.9).toInt();
        dialog?.window?.attributes = params as WindowManager.LayoutParams
        dialog!!.setCanceledOnTouchOutside(false);
        sizeApplied = false;
    }

    companion object {
        fun create(): UpcomingGuestDialogFragment {
            return UpcomingGuestDialogFragment()
        }
    }

    private fun unobserve() {
        viewModel.dashboardResult.removeObservers(this);
    }

    private fun requestDashboard() {
        val id = CacheStore.getCurrentProperty(requireContext()).id;
        setProgressDialogFor(requireActivity())
        // The progress indicator is hidden only by the observers that observeDashboard registers,
        // on either a result or a failure, so they must be in place for it to go away.
        viewModel.fetchPropertyDashboard(id);
    }

    private fun observeDashboard() {
        // These observers are bound to the activity's lifecycle, not this fragment's. A null
        // dashboard skips the list update but still hides progress, while a null payload or guest
        // list throws.
        viewModel.dashboardResult.observe(requireActivity(), Observer { dashboard ->
            dashboard?.let {
                adapter.setItems(dashboard.payload!!.nextReservedGuest!!);
                // The empty-state text shows only when the refreshed list has zero items.
                view?.findViewById<TextView>(R.id.tv_empty)?.visibility =
                        if (adapter.itemCount == 0) View.VISIBLE else View.GONE;
            };
            hideProgress();
        });
        viewModel.responseFailedResult.observe(requireActivity(), Observer { responseFailed ->
            hideProgress();
        });
    }
}
