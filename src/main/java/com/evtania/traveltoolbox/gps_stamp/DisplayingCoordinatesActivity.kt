/*
 * Shows seven coordinate formats, each with a sample string, and lets the user pick one as the
 * shared AppManager cordType. onCreate attaches the inner adapter to a RecyclerView. The adapter
 * reads and writes cordType directly: each bind marks the row whose position equals it, and a tap
 * stores the row's position, calls save() and rebinds every row. The companion start() opens the
 * screen and btnBackClick closes it.
 */
package com.evtania.traveltoolbox.gps_stamp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evtania.traveltoolbox.R
import com.evtania.traveltoolbox.gps_stamp.utils.AppManager

class DisplayingCoordinatesActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_displaying_coordinates)
        val recyclerView = findViewById<RecyclerView>(R.id.recView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CoordinatesdAdapter()
    }

    fun btnBackClick(view: View?) {
        finish()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    DisplayingCoordinatesActivity::class.java
                )
            )
        }
    }

    private inner class CoordinatesdAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Row titles, kept in step with arrCoord and in the same order as
         * GpsStampSettingsActivity.arrTitles, since both are looked up by cordType.
         */
        var arrTitles = arrayOf(
            "Dec Degs",
            "Dec Degs Micro",
            "Dec Mins",
            "Deg Min Secs",
            "Dec Mins Secs",
            "UTM",
            "MGRS, USNG"
        )
        /**
         * Fixed sample strings showing one point in each format; they are not computed from any
         * location.
         */
        var arrCoord = arrayOf(
            "38.959390°  -95.265483°",
            "38.959390N  95.265483W",
            "3857.5634N  09515.92890W",
            "38°57'33.804\"N  95°15'55.739\"W",
            "385733.804N  0951555.739W",
            "15S 303704E  4314710N",
            "15S UD 03704 14710"
        )

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.item_selected_cord,
                parent,
                false
            )
            return RegularViewHolder(v)
        }

        override fun onBindViewHolder(hol: RecyclerView.ViewHolder, position: Int) {
            val holder = hol as RegularViewHolder
            holder.txtTitle.text = arrTitles[position]
            holder.txtCoord.text = arrCoord[position]
            // Only the row at index cordType shows a selected dot; with cordType 3, the Deg Min
            // Secs row is marked.
            holder.imgDot.isSelected = AppManager.getInstance().cordType == position
            // The tag carries the row index, so the click lambda reads the position the view is
            // currently bound to.
            holder.itemView.tag = position
            holder.itemView.setOnClickListener { v: View ->
                AppManager.getInstance().cordType = v.tag as Int
                AppManager.getInstance().save()
                // Rebinds every row so the old selection's dot is cleared as well as the new one
                // set.
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int {
            // The count comes from arrTitles, so arrCoord needs at least as many entries or
            // binding throws.
            return arrTitles.size
        }

        private inner class RegularViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var imgDot: ImageView
            var txtTitle: TextView
            var txtCoord: TextView

            init {
                imgDot = itemView.findViewById(R.id.imgDot)
                txtTitle = itemView.findViewById(R.id.txtTitle)
                txtCoord = itemView.findViewById(R.id.txtCoord)
            }
        }
    }
}
