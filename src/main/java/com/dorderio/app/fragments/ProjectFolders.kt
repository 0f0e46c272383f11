package com.dorderio.app.fragments

import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Folder
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.userId
import com.dorderio.core.base.gson
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.solrelix.dorderio.R

/**
 * The folders of the user's projects, read from the back-end and shown in a row above the
 * projects; a tap opens the folder in the projects list ("cmdOpenFolder").
 */
class ProjectFolders : RecyclerScreenFragment<Folder>() {
    override val screen = Screen.PROJECT_FOLDERS

    /** The key of the folders in [Cache.lists]: one list per user. */
    private val listKey: String get() = Screen.PROJECT_FOLDERS.name + "_" + userId

    override fun isHorizontal() = true

    override fun fetchItems(offset: Int): List<Folder>? =
        if (offset == 0) fetchApiList(context, "brand/companies/%1\$s/folders".format(companyId))
            ?.map { gson.fromJson(it.toString(), Folder::class.java) }
            ?.also { Cache.lists[listKey] = it }
        else emptyList()

    @Suppress("UNCHECKED_CAST")
    override fun cachedItems(): List<Folder>? = Cache.lists[listKey] as List<Folder>?

    override fun getItemLayout(viewType: Int) = R.layout.item_project_folder

    override fun createViewHolder(v: View, viewType: Int) = ViewHolder(v)

    override fun isSelected(item: Folder) = item.id == Folder.currentId()

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val name = v.findViewById<TextView>(R.id.tvName)!!

        /** The folder that the row shows. */
        private var folder: Folder? = null

        init {
            v.setOnClickListener {
                folder?.let { CommandEvent("cmdOpenFolder", longValue = it.id).send() }
            }
        }

        override fun bind(position: Int, item: Folder) {
            folder = item
            name.text = item.name
            itemView.isSelected = isSelected(item)
        }
    }
}
