/*
 * Feeds a fixed list of InnModel places to a RecyclerView, with one item_inn row for each. A row
 * hides a name or detail that is null, and shows the more icon only while Firebase Auth has a
 * signed-in user, checked again at every bind. Taps on a row or its more icon go to an optional
 * SelectPlaceAdapterListener. It can be set at any time, because the click handlers read it only
 * when clicked.
 */
package com.dalravik.innnotgood.ui.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.innnotgood.R
import com.dalravik.innnotgood.model.InnModel
import com.google.firebase.auth.FirebaseAuth
import kotlinx.android.synthetic.main.item_inn.view.*

class InnAdapter(private val places: List<InnModel>) :
    RecyclerView.Adapter<InnAdapter.ViewHolder>() {

    private val auth = FirebaseAuth.getInstance()
    private var listener: SelectPlaceAdapterListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_inn, parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return places.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Any exception thrown while binding is caught and printed, so the row may keep views from
        // its previous binding.
        try {
            holder.bind(places[position])
        } catch (ex: Exception) {
            print(ex)
        }

    }

    interface SelectPlaceAdapterListener {
        fun onPlaceClick(place: InnModel)
        fun onMoreClick(place: InnModel, view: View)
    }

    fun setListener(listener: SelectPlaceAdapterListener) {
        this.listener = listener
    }

    // Expects a non-empty list. With zero places the index is -1 and the lookup throws.
    fun getLastItemId(): String? {
        return places[places.size - 1].key
    }

    inner class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        fun bind(place: InnModel) {
            if (checkLogin()) {
                itemView.ic_more.visibility = View.VISIBLE
            } else {
                itemView.ic_more.visibility = View.GONE
            }

            if (place.addressPerson != null) {
                itemView.tvName.visibility = View.VISIBLE
                itemView.tvName.text = place.addressPerson
            } else {
                itemView.tvName.visibility = View.GONE
            }
            if (place.detail != null) {
                itemView.tvInfor.visibility = View.VISIBLE
                itemView.tvInfor.text = place.detail
            } else {
                itemView.tvInfor.visibility = View.GONE
            }

            // Handlers are set again on every bind, replacing those from the holder's previous
            // place, so a recycled row reports its current place.
            itemView.ic_more.setOnClickListener {
                listener?.onMoreClick(place, itemView.ic_more)
            }


            itemView.setOnClickListener {
                listener?.onPlaceClick(place)
            }
        }
    }

    fun checkLogin(): Boolean = auth.currentUser != null

}
