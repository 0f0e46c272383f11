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
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.solrelix.dorderio.R

/**
 * The folders of the user's projects, read from the back-end and shown in a row above the
 * projects; a tap opens the folder in the projects list ("cmdOpenFolder"), and a project dragged
 * onto a folder is moved into it ("cmdUpdateParentIdOfElement").
 */
class ProjectFolders : RecyclerScreenFragment<Folder>(), FolderDragListener {
    override val screen = Screen.PROJECT_FOLDERS

    override val recycler: Recycler<*> get() = this

    /** The folder row that a dragged project is over, highlighted. */
    override var dragView: View? = null

    override fun setHighlightedView(view: View?) {
        dragView = view
    }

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

    inner class ViewHolder(v: View) : ItemViewHolder(v), FolderDragListener.DropTarget {
        private val name = v.findViewById<TextView>(R.id.tvName)!!

        /** The folder that the row shows. */
        private var folder: Folder? = null

        override val dropView: View get() = itemView

        override val scale = 1.1f

        /** A project dropped here goes into the row's folder. */
        override val parent: Any? get() = folder?.id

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
