// Stand-in for GSYVideoPlayer's player (a renderer): it keeps what it is set up with, plays nothing.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class StandardGSYVideoPlayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val backButton = View(context)
    var url = ""
    var playing = false

    fun setLooping(looping: Boolean) {}

    fun setUp(url: String, cacheWithPlay: Boolean, title: String) = true.also { this.url = url; playing = false }

    /**
     * This only sets a flag, while GSYVideoPlayer's player starts loading and playing the set url.
     */
    fun startPlayLogic() { playing = true }
}
