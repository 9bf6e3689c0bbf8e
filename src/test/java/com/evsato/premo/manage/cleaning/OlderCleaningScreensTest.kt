/*
 * Drives the earlier cleaning booking screens one at a time. next only checks which screen a tap
 * starts, and where a screen needs data, the test opens it with the extras the previous screen
 * would pass. slot produces a day and an hour in the formats those screens write, so the
 * confirmation and access screens can be given a slot ahead or in the past. The payment test asks
 * the backend for a pay link over HTTP, checks that the payment screen's WebView loads it, then
 * calls the view's WebViewClient directly to reach the success screen.
 */
package com.evsato.premo.manage.cleaning

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import com.evsato.premo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The cleaning screens of the earlier booking flow, joined as far as their code joins them. */
@RunWith(RobolectricTestRunner::class)
class OlderCleaningScreensTest : HostPropertyTest() {

    /** Day and hour as the day and time screens write them. */
    private fun slot(daysAhead: Int): Pair<String, String> {
        // Days are added on a local Calendar, so −1 gives yesterday and 3 gives three days from
        // today.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAhead) }.time
        // Uses the default locale's day name. The hour is fixed at 11 AM, so only the day decides
        // whether the slot is past or ahead.
        return SimpleDateFormat("yyyy.MM.dd (EEE)", Locale.getDefault()).format(day) to "11:00 AM"
    }

    @Test
    fun startLeadsToTheDayAndRoomsLeadToConfirmation() {
        val start = open(CleaningStartActivity::class.java)
        // No address extra is passed, so the line after the property name is empty.
        assertEquals("Sea house\n", start.findViewById<TextView>(R.id.cleaning_location).text.toString())
        val day = next(start, R.id.btn_next, SelectDayActivity::class.java)
        // Only checks that the time screen is started. The rooms screen is opened below with
        // extras built by hand.
        next(day, R.id.btn_next, StartTimeActivity::class.java)

        val (date, hour) = slot(3)
        // The extras carry the address, the day and the hour under the keys geoaddress, selectday
        // and selectpicker.
        val rooms = open(HowManyRoomsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HowManyRoomsActivity::class.java)
            .putExtra("geoaddress", "1 Pier road").putExtra("selectday", date).putExtra("selectpicker", hour))
        val confirm = next(rooms, R.id.btn_next, ConfirmationActivity::class.java)
        // The description names the signed-in account's email.
        assertEquals("We will send the cleaning details to host@example.com.", confirm.findViewById<TextView>(R.id.tv_description).text.toString())
        // a slot ahead: nothing to refuse, and the screen sends nothing on
        tap(confirm.findViewById(R.id.btn_next))
        // An empty message counts the same as no message.
        assertNull(shownMessage(confirm)?.takeIf { it.isNotEmpty() })
        assertNull(shadowOf(confirm).nextStartedActivity)
    }

    @Test
    fun slotsInThePastAreRefused() {
        // Yesterday at 11 AM, which both screens below must refuse.
        val (date, hour) = slot(-1)
        // One set of extras is reused: Intent(extras) copies it and setClass aims the copy at each
        // screen.
        val extras = Intent().putExtra("price", "$40").putExtra("selectday", date).putExtra("selectpicker", hour).putExtra("geoaddress", "1 Pier road")
        val confirm = open(ConfirmationActivity::class.java, Intent(extras).setClass(RuntimeEnvironment.getApplication(), ConfirmationActivity::class.java))
        tap(confirm.findViewById(R.id.btn_next))
        // The confirmation screen refuses with the reservation-failure string.
        assertEquals(confirm.getString(R.string.get_access_cleaning_reservation_fail), shownMessage(confirm))

        val access = open(GetAccessActivity::class.java, Intent(extras).setClass(RuntimeEnvironment.getApplication(), GetAccessActivity::class.java))
        assertEquals("Sea house\n1 Pier road", access.findViewById<TextView>(R.id.cleaning_location).text.toString())
        // Tapping the PIN row checks its radio button and unchecks the home one.
        tap(access.findViewById(R.id.pin_layout))
        assertEquals(true, access.findViewById<RadioButton>(R.id.rbtn_pin).isChecked)
        assertEquals(false, access.findViewById<RadioButton>(R.id.rbtn_home).isChecked)
        tap(access.findViewById(R.id.btn_next))
        // The access screen refuses the same slot with the 24-hour-notice string.
        assertEquals(access.getString(R.string.bookings_have_to_be_made_24h_or_more_in_advance), shownMessage(access))
    }

    @Test
    fun paymentScreensChooseAMethodAndFollowThePayLink() {
        val method = open(PaymentMethodActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PaymentMethodActivity::class.java)
            .putExtra("price", "$40").putExtra("newdate", "2030.01.07 (Mon) | 11:00 AM").putExtra("geoaddress", "1 Pier road"))
        // The price extra is shown exactly as passed.
        assertEquals("$40", method.findViewById<TextView>(R.id.dollar).text.toString())
        // The location line is the user's name, then the address extra.
        assertEquals("Mia\n1 Pier road", method.findViewById<TextView>(R.id.cleaning_location).text.toString())
        tap(method.findViewById(R.id.google_pay_layout))
        assertEquals(View.VISIBLE, method.findViewById<View>(R.id.google_pay_check).visibility)
        // The card check is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, method.findViewById<View>(R.id.bank_card_check).visibility)

        // the backend's pay link for a product, and the page it leads to once paid
        val linkCall = URL(System.getProperty("premo.api.url") + "v1/pay/paylink?userid=$uid&prod=CLN-STD-10&qty=1").openConnection() as HttpURLConnection
        linkCall.setRequestProperty("accessToken", uid)
        // The body is a bare JSON string, so it is parsed and its string value taken.
        val link = com.google.gson.JsonParser.parseString(linkCall.inputStream.reader().readText()).asString
        val pay = open(CleaningPaymentActivity::class.java, Intent(RuntimeEnvironment.getApplication(), CleaningPaymentActivity::class.java)
            .putExtra("PAYMENT_LINK", link).putExtra("PAYMENT_SUCCESS_LINK", "$link/complete"))
        val web = pay.findViewById<WebView>(R.id.web_view)
        // On open, the WebView loads the pay link.
        assertEquals(link, shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // Navigating to the pay link itself starts no screen.
        client.shouldOverrideUrlLoading(web, link)
        assertNull(shadowOf(pay).nextStartedActivity)
        // A URL that begins with the success link, even with a query string added, starts the
        // success screen.
        client.shouldOverrideUrlLoading(web, "$link/complete?cardNo=4242424242424242")
        assertEquals(CleaningManagerSuccessActivity::class.java.name, shadowOf(pay).nextStartedActivity.component!!.className)
    }
}
