package com.weldaza.fma.views.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of entities in sections: each label the [labelProvider] gives (in the order the labels
 * first appear) is a row of [convertLayoutId] with the label in [textViewId], followed by the
 * entities of that label. Adapter positions count the label rows; [getItem] gives the label there.
 */
abstract class EntityListAdapter<T : Any>(
    val context: Context,
    @LayoutRes private val convertLayoutId: Int,
    @IdRes private val textViewId: Int,
    items: List<T>,
    private val labelProvider: ItemTextProvider<T>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The section label of an entity. */
    fun interface ItemTextProvider<T> {
        fun getText(item: T): String
    }

    private class Label(val text: String)

    private val items = items.toMutableList()
    private val rows = mutableListOf<Any>()

    init {
        rebuildRows()
    }

    @LayoutRes
    abstract fun getLayoutId(viewType: Int): Int

    /** Text shown for an empty list; blank shows nothing. */
    open fun getEmptyMessage(): String = ""

    abstract fun onBindItem(position: Int, viewHolder: RecyclerView.ViewHolder, viewType: Int)

    abstract fun createViewHolder(viewType: Int, view: View): RecyclerView.ViewHolder

    abstract fun createConvertViewHolder(convertView: View): IconViewHolder

    open inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** A section label row; its icon stays hidden. */
    abstract inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun getIconView(): View
    }

    private fun rebuildRows() {
        rows.clear()
        items.groupBy { labelProvider.getText(it) }.forEach { (label, group) ->
            rows.add(Label(label))
            rows.addAll(group)
        }
    }

    /** The entity or (on a label row) the label text at an adapter position. */
    fun getItem(position: Int): Any = rows[position].let { if (it is Label) it.text else it }

    /** The entity at an index of the entities alone. */
    fun getItemAt(position: Int): T = items[position]

    fun findItemsByLabel(label: String): List<T> = items.filter { labelProvider.getText(it) == label }

    fun addItem(item: T) {
        items += item
        rebuildRows()
        notifyDataSetChanged()
    }

    fun setItems(newItems: List<T>) {
        items.clear()
        items += newItems
        rebuildRows()
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        rebuildRows()
        notifyDataSetChanged()
    }

    /** Removes the entity at an adapter position; the caller notifies the removal. */
    fun removeAt(position: Int) {
        val rowCount = rows.size
        items.remove(rows.removeAt(position))
        rebuildRows()
        if (rows.size != rowCount - 1) notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (rows[position] is Label) LABEL_VIEW_TYPE else CONTENT_VIEW_TYPE

    override fun getItemId(position: Int): Long = rows[position].let { if (it is Label) it.text.hashCode() else it.hashCode() }.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == LABEL_VIEW_TYPE) {
            createConvertViewHolder(inflater.inflate(convertLayoutId, parent, false))
        } else {
            createViewHolder(viewType, inflater.inflate(getLayoutId(viewType), parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (row is Label && holder is EntityListAdapter<*>.IconViewHolder) {
            holder.itemView.findViewById<TextView>(textViewId)?.text = row.text
            holder.getIconView().visibility = View.GONE
        } else {
            onBindItem(position, holder, holder.itemViewType)
        }
    }

    companion object {
        const val CONTENT_VIEW_TYPE = -59
        const val LABEL_VIEW_TYPE = -58
    }
}
