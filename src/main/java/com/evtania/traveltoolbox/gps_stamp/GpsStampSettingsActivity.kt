/*
 * Edits the GPS stamp options held in the shared AppManager singleton: north reference, date and
 * time formats, five visibility flags, and a label naming the chosen coordinate format.
 * initListeners runs once in onCreate and makes each toggle or switch write its field as soon as
 * it changes. onResume pulls the current values back into the widgets, and onPause calls save().
 * Picking a coordinate format goes through DisplayingCoordinatesActivity, and onResume refreshes
 * the label from cordType when the user returns.
 */
package com.evtania.traveltoolbox.gps_stamp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.llollox.androidtoggleswitch.widgets.ToggleSwitch
import com.evtania.traveltoolbox.R
import com.evtania.traveltoolbox.gps_stamp.utils.AppManager

class GpsStampSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gps_stamp_settings_activity)
        initListeners()
    }

    private fun initListeners() {
        // The back arrow acts like the system back key, so onPause and its save() still run.
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { onBackPressed() }
        val northToggle: ToggleSwitch = findViewById(R.id.north_toggle)
        northToggle.setOnChangeListener(object : ToggleSwitch.OnChangeListener {
            override fun onToggleSwitchChanged(position: Int) {
                // Toggle index 0 means true north and any other index means not; reloadData
                // applies the reverse mapping.
                AppManager.getInstance().isTrueNorth = position == 0
            }
        })
        val dateToggle: ToggleSwitch = findViewById(R.id.date_toggle)
        dateToggle.setOnChangeListener(object : ToggleSwitch.OnChangeListener {
            override fun onToggleSwitchChanged(position: Int) {
                // The date and time toggles store the toggle index itself, so reordering their
                // options changes what the stored value means.
                AppManager.getInstance().dateFormatType = position
            }
        })
        val timeToggle: ToggleSwitch = findViewById(R.id.time_toggle)
        timeToggle.setOnChangeListener(object : ToggleSwitch.OnChangeListener {
            override fun onToggleSwitchChanged(position: Int) {
                AppManager.getInstance().timeFormatType = position
            }
        })
        val timeFormatSwitch: Switch = findViewById(R.id.displayingTimeFormatSwitch)
        timeFormatSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppManager.getInstance().isTimeVisible = isChecked
        }
        val timeGmtSwitch: Switch = findViewById(R.id.displayingGmtTimeSwitch)
        timeGmtSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppManager.getInstance().isGmtTimeVisible = isChecked
        }
        val coordSwitch: Switch = findViewById(R.id.displayingCoordinatesSwitch)
        coordSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppManager.getInstance().isCoordinatesVisible = isChecked
        }
        val addressSwitch: Switch = findViewById(R.id.displayingAddressSwitch)
        addressSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppManager.getInstance().isAddressVisible = isChecked
        }
        val dateSwitch: Switch = findViewById(R.id.displayingDateSwitch)
        dateSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppManager.getInstance().isDateVisible = isChecked
        }
    }

    override fun onPause() {
        super.onPause()
        // The listeners only change AppManager fields; this is the only save() call in this
        // screen, so edits are saved whenever it leaves the foreground, including when it opens
        // the coordinate list.
        AppManager.getInstance().save()
    }

    override fun onResume() {
        super.onResume()
        val btnSelectedCoordinates: TextView = findViewById(R.id.btnSelectedCoordinates)
        // cordType is used as an index into arrTitles, so it must be between 0 and 6; after the
        // user picks the third row on the list screen, this shows Dec Mins.
        btnSelectedCoordinates.text = arrTitles[AppManager.getInstance().cordType]
        // Runs in onResume rather than onCreate, so the widgets show the AppManager values each
        // time the screen comes back to the front.
        reloadData()
    }

    private fun reloadData() {
        val northToggle: ToggleSwitch = findViewById(R.id.north_toggle)
        northToggle.checkedPosition = if (AppManager.getInstance().isTrueNorth) 0 else 1
        val timeToggle: ToggleSwitch = findViewById(R.id.time_toggle)
        timeToggle.checkedPosition = AppManager.getInstance().timeFormatType
        val dateToggle: ToggleSwitch = findViewById(R.id.date_toggle)
        dateToggle.checkedPosition = AppManager.getInstance().dateFormatType
        val dateSwitch: Switch = findViewById(R.id.displayingDateSwitch)
        // Switch.setChecked fires the change listener when the state changes, but the listener
        // stores the value just read, so AppManager stays the same.
        dateSwitch.isChecked = AppManager.getInstance().isDateVisible
        val addressSwitch: Switch = findViewById(R.id.displayingAddressSwitch)
        addressSwitch.isChecked = AppManager.getInstance().isAddressVisible
        val coordSwitch: Switch = findViewById(R.id.displayingCoordinatesSwitch)
        coordSwitch.isChecked = AppManager.getInstance().isCoordinatesVisible
        val timeGmtSwitch: Switch = findViewById(R.id.displayingGmtTimeSwitch)
        timeGmtSwitch.isChecked = AppManager.getInstance().isGmtTimeVisible
        val timeFormatSwitch: Switch = findViewById(R.id.displayingTimeFormatSwitch)
        timeFormatSwitch.isChecked = AppManager.getInstance().isTimeVisible
    }

    fun btnSelectCoordClick(view: View?) {
        // The (View) parameter is the signature an XML onClick handler needs; the view's context
        // starts the coordinate list.
        DisplayingCoordinatesActivity.start(view!!.context)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, GpsStampSettingsActivity::class.java))
        }

        /**
         * Titles looked up by cordType; their order must match the rows of
         * DisplayingCoordinatesActivity's adapter, which writes that index.
         */
        val arrTitles = arrayOf(
            "Dec Degs",
            "Dec Degs Micro",
            "Dec Mins",
            "Deg Min Secs",
            "Dec Mins Secs",
            "UTM",
            "MGRS, USNG"
        )
    }
}
