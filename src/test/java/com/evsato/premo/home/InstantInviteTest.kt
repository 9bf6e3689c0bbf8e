package com.evsato.premo.home

import android.widget.CheckBox
import android.widget.TextView
import com.evsato.premo.AppRun
import com.evsato.premo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstantInviteTest : InvitationTestBase() {

    @Test
    fun instantInviteLetsTheGuestInNowThenSendsItsMessage() {
        val (home, invite) = openInvitation()
        invite.findViewById<CheckBox>(R.id.checkbox_instant_invite).isChecked = true
        val message = app.getString(R.string.invite_guest_instant_invite_msg, pin, code, app.getString(R.string.link_app_install))
        assertEquals(message, invite.findViewById<TextView>(R.id.tv_invite_msg).text.toString())
        assertEquals(message, clipboard())

        tap(invite.findViewById(R.id.btn_copy_invite))
        idleUntil { app.getString(R.string.main_guest_invite_sent) in AppRun.visibleTexts(home) }
        assertEquals(message, sent())
        assertTrue(backend.store.reservations.getValue(reservId).get("checkIn").asLong <= System.currentTimeMillis() / 1000)
    }
}
