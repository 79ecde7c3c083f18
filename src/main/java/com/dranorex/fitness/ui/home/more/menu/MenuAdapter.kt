/*
 * Shows a list of menu entries, each built from an icon and a text taken from resource ids, and
 * reports a tapped entry to the given callback. Rows read mMenuList by index when they are bound,
 * so a change to that list only reaches the screen after the matching notify call.
 */
package com.dranorex.fitness.ui.home.more.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dranorex.fitness.R

class MenuAdapter(var mMenuList: ArrayList<MenuItem>,
                  private var mMenuClickCallback: MenuClickCallback) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    override fun getItemCount(): Int {
        return mMenuList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_more_menu, parent, false)
        return MenuViewHolder(v)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, pos: Int) {
        val menuItem = mMenuList[pos]
        holder.ivMenuIcon.setImageResource(menuItem.menuIconResId)
        holder.tvMenuText.setText(menuItem.menuTextResId)
        // The listener captures this row's item, so a tap reports the entry bound at that moment,
        // not one looked up again by position.
        holder.itemView.setOnClickListener { mMenuClickCallback.onMenuClick(menuItem) }
    }

    interface MenuClickCallback {
        fun onMenuClick(menuItem: MenuItem)
    }

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivMenuIcon: ImageView = itemView.findViewById(R.id.ivMenuIcon)
        var tvMenuText: TextView = itemView.findViewById(R.id.tvMenuText)
    }
}
