/*
 * Tests the cleaning appointment list screen against a running backend that already holds paid
 * cleaning orders. paidCleaning creates each order over HTTP through the backend's order page and
 * card form, and gives each order its own cleaning time. The screen loads orders per status tab
 * (upcoming, completed, cancelled) in pages of ten. row scrolls a position into view, which is
 * what makes the next page load. The tests rely on HostPropertyTest having signed in a host and
 * made its property current, and on tap waiting more than a second before each click.
 */
package com.evsato.premo.manage.cleaning

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.evsato.premo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class CleaningManagerTest : HostPropertyTest("37.5 127.0") {

    /** A cleaning [daysAhead] days from now, ordered on the backend's order page and paid with its card form. */
    private fun paidCleaning(daysAhead: Int, prod: String = "CLN-STD-10"): String {
        // Takes the current time in Unix seconds and adds whole days at 86400 seconds each, so
        // daysAhead = 2 gives a time two days from now. The L suffix makes the multiplication
        // Long.
        val time = System.currentTimeMillis() / 1000 + daysAhead * 86400L
        // The base URL comes from the premo.api.url system property and the path is appended to it
        // directly, so the property must end with a slash.
        val page = URL(System.getProperty("premo.api.url") + "v1/prop/$propId/cleaning-order-page?clean-time=$time&prod=$prod&qty=1")
            .openConnection() as HttpURLConnection
        // The signed-in user's uid is sent as the accessToken header.
        page.setRequestProperty("accessToken", uid)
        // Reading a header makes HttpURLConnection send the request. The complete-url header names
        // the card form that finishes the payment.
        val complete = page.getHeaderField("complete-url")
        // Only the header is needed; closing the body releases the connection.
        page.inputStream.close()
        // Fetching the completion URL with a card number pays the order. The response text is
        // discarded.
        URL("$complete?cardNo=4242424242424242").readText()
        // The order id is the path segment right after "/page/", so a completion URL ending in
        // /page/abc/complete gives abc.
        return complete.substringAfter("/page/").substringBefore("/")
    }

    private fun manager(): CleaningManagerActivity =
        open(CleaningManagerActivity::class.java)

    private fun CleaningManagerActivity.list() = findViewById<RecyclerView>(R.id.list_cleaning_appointment)

    /**
     * Returns the bound row view at an adapter position, scrolling it into view first. Scrolling
     * to the last row is what triggers the next page.
     */
    private fun CleaningManagerActivity.row(position: Int): View {
        // Flushes pending adapter updates so the position exists before scrolling.
        shadowOf(Looper.getMainLooper()).idle()
        list().scrollToPosition(position)
        // Runs the layout that the scroll posts. Without it, findViewHolderForAdapterPosition
        // returns null for a row that has not been bound yet.
        shadowOf(Looper.getMainLooper()).idle()
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsArePagedByStatusAndACancelReloadsThem() {
        val screen = manager()
        // Before any order exists, the first load shows the empty image.
        idleUntil { screen.findViewById<View>(R.id.no_appointment_img).visibility == View.VISIBLE }
        assertEquals("Sea house has no cleaning appointment yet.", screen.findViewById<TextView>(R.id.tv_subtitle).text.toString())

        // Twelve upcoming orders, one per day from two to thirteen days ahead. That is more than
        // one page of ten.
        val upcoming = (2..13).map { paidCleaning(it) }
        // A different product, so its row can be recognised under the completed tab. The status
        // set on the next line is what moves it there, as the later assertions check.
        val completed = paidCleaning(20, "CLN-STD-20")
        backend.setOrderStatus(completed, 30)
        tap(screen.findViewById(R.id.upcoming_category))
        // The first page holds ten of the twelve upcoming orders.
        idleUntil { screen.list().adapter!!.itemCount == 10 }
        assertEquals("Cleaning appointments for Sea house", screen.findViewById<TextView>(R.id.tv_subtitle).text.toString())
        // the next page comes once the last row is shown
        screen.row(9)
        // Showing row 9 loads the rest: 10 + 2 = 12.
        idleUntil { screen.list().adapter!!.itemCount == upcoming.size }
        // Upcoming rows offer a cancel.
        assertEquals(View.VISIBLE, screen.row(0).findViewById<View>(R.id.tv_cancel).visibility)

        tap(screen.findViewById(R.id.completed_category))
        idleUntil { screen.list().adapter!!.itemCount == 1 }
        assertEquals("Standard cleaning, up to 20 pyeong", screen.row(0).text(R.id.apart_size))
        // Completed rows hide the cancel.
        assertEquals(View.GONE, screen.row(0).findViewById<View>(R.id.tv_cancel).visibility)

        // back to the upcoming ones: paged again from the start
        tap(screen.findViewById(R.id.upcoming_category))
        // Coming back to the tab restarts paging, so the count is ten again, not twelve.
        idleUntil { screen.list().adapter!!.itemCount == 10 }
        screen.row(9)
        idleUntil { screen.list().adapter!!.itemCount == upcoming.size }

        // the latest is listed first; cancelling it tells the backend and reloads the list
        tap(screen.row(0).findViewById(R.id.tv_cancel))
        // Advances the main looper so the cancel dialog fragment is committed before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        val dialog = screen.supportFragmentManager.findFragmentByTag("cancelAppointmentDialogFragment") as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.btn_cancel).performClick()
        idleUntil { screen.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.isNotEmpty() == true }
        assertEquals(screen.getString(R.string.toast_cancel_success), shownMessage(screen))
        // upcoming.last() is the order thirteen days ahead, the one shown in row 0. Its stored
        // paymentStatus must now be 1.
        assertEquals(1, backend.store.orders.getValue(upcoming.last()).get("paymentStatus").asInt)
        // The reload drops the cancelled order: 12 − 1 = 11 rows.
        idleUntil { screen.list().adapter!!.itemCount == upcoming.size - 1 }

        tap(screen.findViewById(R.id.canceled_category))
        idleUntil { screen.list().adapter!!.itemCount == 1 }
        // The cancelled tab holds that one order, so the empty image stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.no_appointment_img).visibility)
    }

    @Test
    fun cancelRefusedByTheBackendIsShown() {
        val order = paidCleaning(3)
        val screen = manager()
        // With a single order there is a single row.
        idleUntil { screen.list().adapter!!.itemCount == 1 }
        // refunded meanwhile (elsewhere): the backend no longer allows a cancel
        backend.setOrderStatus(order, 1)
        tap(screen.row(0).findViewById(R.id.tv_cancel))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        val dialog = screen.supportFragmentManager.findFragmentByTag("cancelAppointmentDialogFragment") as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.btn_cancel).performClick()
        // Waits for the refusal message, which starts with "Could not cancel".
        idleUntil { screen.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.startsWith("Could not cancel") == true }
        // A refused cancel leaves the list as it was.
        assertEquals(1, screen.list().adapter!!.itemCount)
    }

    @Test
    fun cancelBeforeTheNextPageLoadsListsEachOrderOnce() {
        val upcoming = (2..13).map { paidCleaning(it) }
        val screen = manager()
        // Only the first page of ten is loaded when the cancel is made.
        idleUntil { screen.list().adapter!!.itemCount == 10 }
        // the latest is cancelled while only the first page is loaded
        tap(screen.row(0).findViewById(R.id.tv_cancel))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        val dialog = screen.supportFragmentManager.findFragmentByTag("cancelAppointmentDialogFragment") as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.btn_cancel).performClick()
        idleUntil { screen.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.isNotEmpty() == true }
        // the next page comes once the last row is shown
        screen.row(screen.list().adapter!!.itemCount - 1)
        // Waits for at least eleven rows rather than exactly eleven. An order listed twice would
        // give twelve rows, and the exact checks below would then fail instead of the wait timing
        // out.
        idleUntil { screen.list().adapter!!.itemCount >= upcoming.size - 1 }
        // each order is on its own day: every one left is listed once
        val days = (0 until screen.list().adapter!!.itemCount).map { screen.row(it).text(R.id.cleaning_date) }
        assertEquals(upcoming.size - 1, days.size)
        // A day shown twice would make the distinct list shorter than the full one.
        assertEquals(days.distinct(), days)
    }
}
