/*
 * A RecyclerView that lays pictures out three per row and binds each ImageInfo to an item view:
 * the picture that Glide loads from its image source, and a label for its download state. Callers
 * replace the whole list through listAdapter.setListData, which redraws every item.
 */
package com.valdeza.assists.simple

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/** The picture list: each picture with its download state. */
class ImageListView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    /**
     * The adapter and the grid manager are attached while the view is constructed, so items show
     * as soon as data is set.
     */
    val listAdapter = ImageAdapter().also { adapter = it; layoutManager = GridLayoutManager(context, 3) }

    class ImageAdapter : Adapter<ViewHolder>() {
        val listData = mutableListOf<ImageInfo>()

        fun setListData(list: List<ImageInfo>) {
            // Entries are copied into the adapter's own list, so later changes to the caller's
            // list don't show. The ImageInfo objects themselves are shared, so a changed
            // downloadState shows on the next bind.
            listData.clear()
            listData.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount() = listData.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)) {}

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = listData[position]
            Glide.with(holder.itemView).load(item.image).into(holder.itemView.findViewById<ImageView>(R.id.iv_image)!!)
            // by ImageInfo's downloadState: normal, downloading, success, fail
            val state = arrayOf("", "下载中", "已保存", "下载失败")[item.downloadState]
            // The lookup above has four entries, so a downloadState outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException here.
            holder.itemView.findViewById<TextView>(R.id.tv_state)!!.text = state
        }
    }
}
