// Stand-in for GSYVideoPlayer's option builder: takes the options, plays nothing.
package com.shuyu.gsyvideoplayer.builder

/**
 * Every setter ignores its value here, while GSYVideoPlayer's builder keeps it for build() to
 * apply to a player.
 */
class GSYVideoOptionBuilder {
    fun setCacheWithPlay(cacheWithPlay: Boolean) = this
    fun setVideoTitle(title: String) = this
    fun setIsTouchWiget(isTouchWiget: Boolean) = this
    fun setRotateViewAuto(rotateViewAuto: Boolean) = this
    fun setLockLand(lockLand: Boolean) = this
    fun setShowFullAnimation(showFullAnimation: Boolean) = this
    fun setNeedLockFull(needLockFull: Boolean) = this
    fun setSeekRatio(seekRatio: Float) = this
}
