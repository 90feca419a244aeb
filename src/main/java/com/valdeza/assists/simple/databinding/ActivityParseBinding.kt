/*
 * Inflates the parse screen and finds each child view once, keeping it as a field. Because each
 * lookup uses !!, construction throws at once if the layout lacks any of these ids. inflate passes
 * no parent, so the root's XML layout params are not applied while it is inflated.
 */
package com.valdeza.assists.simple.databinding

import android.view.LayoutInflater
import android.widget.*
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.valdeza.assists.simple.ImageListView
import com.valdeza.assists.simple.R

/** View binding of activity_parse.xml, as the generator would write it. */
class ActivityParseBinding private constructor(val root: LinearLayout) {
    val flProgress: ProgressBar = root.findViewById(R.id.fl_progress)!!
    val tvTitle: TextView = root.findViewById(R.id.tv_title)!!
    val btnClose: Button = root.findViewById(R.id.btn_close)!!
    val flContent: LinearLayout = root.findViewById(R.id.fl_content)!!
    val tvContentTitle: TextView = root.findViewById(R.id.tv_content_title)!!
    val detailPlayer: StandardGSYVideoPlayer = root.findViewById(R.id.detail_player)!!
    val imageList: ImageListView = root.findViewById(R.id.image_list)!!
    val tvText: TextView = root.findViewById(R.id.tv_text)!!
    val btnDownload: Button = root.findViewById(R.id.btn_download)!!

    companion object {
        /**
         * The cast throws ClassCastException if the layout's root is not a LinearLayout.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityParseBinding(inflater.inflate(R.layout.activity_parse, null) as LinearLayout)
    }
}
