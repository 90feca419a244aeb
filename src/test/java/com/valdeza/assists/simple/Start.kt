/*
 * Runs ParseActivity under Robolectric with the link system property on the clipboard and the
 * local endpoint in parse_url, pumps the main looper until the progress view hides or the activity
 * finishes, then prints both titles and whichever of video URL and image links is visible.
 */
package com.valdeza.assists.simple

import android.os.Looper.getMainLooper
import android.view.View.VISIBLE
import com.blankj.utilcode.util.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's start, Robolectric being its Android host; not a test (see README). */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        ClipboardUtils.copyText(System.getProperty("link"))
        SPUtils.getInstance().put("parse_url", "http://127.0.0.1:3008/qsy/beb666")
        val activity = Robolectric.buildActivity(ParseActivity::class.java).setup().get()
        val bind = activity.viewBind
        while (bind.flProgress.visibility == VISIBLE && !activity.isFinishing) {
            // Advances Robolectric's main-looper clock 100 ms and runs tasks due by then, then
            // sleeps 100 ms of real time so other threads can run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        println("${bind.tvTitle.text}\n${bind.tvContentTitle.text}")
        if (bind.detailPlayer.visibility == VISIBLE) println(bind.detailPlayer.url)
        if (bind.imageList.visibility == VISIBLE) bind.imageList.listAdapter.listData.forEach { println(it.image) }
    }
}
