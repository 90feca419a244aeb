// Stand-in for GSYVideoPlayer's detail activity: the members its subclasses give.
package com.shuyu.gsyvideoplayer

import androidx.appcompat.app.AppCompatActivity
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * GSYVideoPlayer's own class also handles orientation and the player's pause, resume and release;
 * none of that happens here.
 */
abstract class GSYBaseActivityDetail<T : StandardGSYVideoPlayer> : AppCompatActivity() {
    abstract fun getGSYVideoPlayer(): T
    abstract fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder
    abstract fun clickForFullScreen()
    abstract fun getDetailOrientationRotateAuto(): Boolean
}
