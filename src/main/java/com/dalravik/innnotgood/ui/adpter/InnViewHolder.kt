/*
 * Binds an InnModel's name and detail into an item_inn row, hiding each view whose value is null.
 * It matches InnAdapter's holder but sets no more icon and no click handlers.
 */
package com.dalravik.innnotgood.ui.adpter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.innnotgood.model.InnModel
import kotlinx.android.synthetic.main.item_inn.view.*

class  InnViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

    fun setItem(innModel: InnModel) {
        if (innModel.addressPerson != null) {
            itemView.tvName.visibility = View.VISIBLE
            itemView.tvName.text = innModel.addressPerson
        } else {
            itemView.tvName.visibility = View.GONE
        }
        if (innModel.detail != null) {
            itemView.tvInfor.visibility = View.VISIBLE
            itemView.tvInfor.text = innModel.detail
        } else {
            itemView.tvInfor.visibility = View.GONE
        }


    }

}
