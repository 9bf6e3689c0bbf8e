/*
 * Shows the manage screen with three cards, each of which opens another screen: the calendar,
 * cleaning management and property info. A touch anywhere on the root view goes to the
 * HubEventListener set through registerCallback as FRAGMENT_TOUCH, so the host has to call
 * registerCallback to hear touches. Each card shows the progress indicator before it starts its
 * activity. onStop hides the indicator once the new activity covers the fragment. The cleaning
 * card hides it itself when it opens the location dialog instead.
 */
package app.dashboard

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.BaseFragment
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.dialog.NoPropertyLocationDialog
import app.guest.events.HubEventFlag
import app.guest.events.HubEventListener
import com.evsato.premo.R
import com.evsato.premo.manage.cleaning.CleaningManagerActivity
import com.evsato.premo.manage.propertyinfo.PropertyInfoActivity
import com.evsato.premo.manage.schedule.CalendarActivity
import soup.neumorphism.NeumorphCardView

class ManageFragment : BaseFragment() {
    /**
     * Stays null until registerCallback runs; touches before then are still consumed but are
     * reported to no one.
     */
    private var callback: HubEventListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_manage, container, false)
        // Returning true consumes every touch on the root, so no touch passes to views beneath the
        // fragment. The event carries no payload.
        view.setOnTouchListener { _, _ ->
            callback?.onEvent(HubEventFlag.FRAGMENT_TOUCH, null)
            true
        }
        return view
    }

    fun registerCallback(callback: HubEventListener) {
        this.callback = callback
    }

    override fun onStop() {
        super.onStop()
        // Each card shows progress before starting an activity, so this hides any indicator still
        // up when that activity covers the fragment or the fragment goes away.
        hideProgress()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<NeumorphCardView>(ViewIds.calendar_bg).setOneClickListener {
            showProgress(requireActivity())
            startActivity(Intent(activity, CalendarActivity::class.java))
        }

        view.findViewById<NeumorphCardView>(ViewIds.cleaning_bg).setOneClickListener {
            showProgress(requireActivity())

            // Read from CacheStore on each tap, so a property chosen elsewhere after the view was
            // built is the one checked.
            val currentProperty = CacheStore.getCurrentProperty(requireContext())

            // Cleaning needs a property location; offer to open the property info otherwise
            if (currentProperty.gpsCoordinate!!.isEmpty()) {
                // No screen starts until the user picks one (and Close starts none), so onStop
                // will not hide the indicator: it is hidden now.
                hideProgress()
                val dialogFragment = NoPropertyLocationDialog.newInstance()
                dialogFragment.show(childFragmentManager, "noPropertyLocationDialogFragment")
                // The dialog reports the chosen option as text. Only the exact string "Property
                // Info" starts PropertyInfoActivity, and any other value does nothing.
                dialogFragment.setOnSelectListener { content ->
                    if (content == "Property Info") {
                        val intent = Intent(activity, PropertyInfoActivity::class.java)
                        startActivity(intent)
                    }
                }
            } else {
                val intent = Intent(activity, CleaningManagerActivity::class.java)
                startActivity(intent)
            }
        }

        view.findViewById<NeumorphCardView>(ViewIds.property_bg).setOneClickListener {
            showProgress(requireActivity())
            startActivity(Intent(activity, PropertyInfoActivity::class.java))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        @JvmStatic
        fun newInstance(): ManageFragment {
            return ManageFragment()
        }
    }
}
