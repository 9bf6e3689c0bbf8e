/*
 * Lets the user choose one of three lock cards, then starts HubPairingActivity with the device
 * type, device name and chosen index. Each card's click listener stores its index from 0 to 2. It
 * then calls highlightSelectedCard, which outlines the tapped card in dodger blue and the other
 * two in ghost white, and finally enables and activates the next button. selectedIndex is the only
 * state that links the card listeners to the next handler, which reads it when it is clicked.
 */
package com.evsato.premo.deviceregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.core.BaseActivity
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton
import soup.neumorphism.NeumorphCardView

class SelectYourLockActivity: BaseActivity() {

    /**
     * -1 means no card chosen; card clicks set it to 0, 1 or 2, and it reaches HubPairingActivity
     * as -1 only if next is pressed before any card.
     */
    var selectedIndex = -1 // Selected lock
    var pairingDevice = ""
    var deviceName = ""

    companion object {
        fun start(context: Context, device: String, deviceName: String) {
            val intent = Intent(context, SelectYourLockActivity::class.java)
            intent.putExtra("pairingDevice", device)
            intent.putExtra("deviceName", deviceName)
            context.startActivity(intent)
        }
    }

    private fun setupListeners() {
        if (intent.hasExtra("pairingDevice")) {
            pairingDevice = intent.getStringExtra("pairingDevice").toString()
        }

        if (intent.hasExtra("deviceName")) {
            deviceName = intent.getStringExtra("deviceName").toString()
        }

        // The three card listeners differ only in the index and the card; a new card needs a
        // listener, a branch in highlightSelectedCard and a matching index.
        findViewById<NeumorphCardView>(R.id.lock1_bg).setOnClickListener {
            selectedIndex = 0
            highlightSelectedCard(findViewById(R.id.lock1_bg))
            findViewById<NeumorphButton>(R.id.btn_next).apply {
                isEnabled = true
                setButtonActive(this)
            }
        }

        findViewById<NeumorphCardView>(R.id.lock2_bg).setOnClickListener {
            selectedIndex = 1
            highlightSelectedCard(findViewById(R.id.lock2_bg))
            findViewById<NeumorphButton>(R.id.btn_next).apply {
                isEnabled = true
                setButtonActive(this)
            }
        }

        findViewById<NeumorphCardView>(R.id.lock3_bg).setOnClickListener {
            selectedIndex = 2
            highlightSelectedCard(findViewById(R.id.lock3_bg))
            findViewById<NeumorphButton>(R.id.btn_next).apply {
                isEnabled = true
                setButtonActive(this)
            }
        }

        // Back button
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            // Closes this screen directly with finish() instead of going through onBackPressed
            // like the other screens.
            finish()
        }

        findViewById<NeumorphButton>(R.id.btn_next).setOneClickListener {
            // selectedIndex is read when next is clicked, so the last card tapped is the one sent.
            HubPairingActivity.start(this, pairingDevice, deviceName, selectedIndex)
        }
    }

    /**
     * Looks the three cards up again and matches the argument against them; a view that is none of
     * them falls through and leaves all outlines unchanged.
     */
    private fun highlightSelectedCard(cardView: NeumorphCardView) {
        val hub1Card = findViewById<NeumorphCardView>(R.id.lock1_bg)
        val hub2Card = findViewById<NeumorphCardView>(R.id.lock2_bg)
        val hub3Card = findViewById<NeumorphCardView>(R.id.lock3_bg)
        when (cardView) {
            hub1Card -> {
                highlightCard(hub1Card)
                unhighlightCard(hub2Card)
                unhighlightCard(hub3Card)
            }
            hub2Card -> {
                highlightCard(hub2Card)
                unhighlightCard(hub1Card)
                unhighlightCard(hub3Card)
            }
            hub3Card -> {
                highlightCard(hub3Card)
                unhighlightCard(hub2Card)
                unhighlightCard(hub1Card)
            }
        }
    }

    private fun unhighlightCard(cardView: NeumorphCardView) {
        // Ghost white is the unselected outline and dodger blue the selected one, so the two
        // methods must keep these colors distinct.
        cardView.setStrokeColor(resources.getColorStateList(R.color.ghostWhite))
    }

    private fun highlightCard(cardView: NeumorphCardView) {
        cardView.setStrokeColor(resources.getColorStateList(R.color.dodgerBlue))
    }

    /**
     * The layout must be set before setupListeners, which reads the extras and finds every card
     * and button by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_your_lock)

        setupListeners()
    }
}
