package com.valdeza.assists.simple

import android.os.Environment
import android.os.Looper.getMainLooper
import android.view.*
import android.widget.TextView
import com.blankj.utilcode.util.*
import com.valdeza.assist.Assists
import com.valdeza.assists.simple.databinding.ViewFloatingBinding
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration.ofSeconds

@RunWith(RobolectricTestRunner::class)
class ParseActivityTest {
    private val routes = mutableMapOf<String, MockResponse>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = routes[request.path] ?: MockResponse().setResponseCode(404)
        }
    }
    private val controller by lazy {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Robolectric.buildActivity(ParseActivity::class.java)
    }
    private val activity get() = controller.get()
    private val bind get() = activity.viewBind
    private val video get() = server.url("/v.mp4").toString()

    private fun launch(video: String, vararg pics: String, code: Int = 200) {
        val data = """{"title":"标题","video_url":"$video","pics":${pics.map { "\"$it\"" }}}"""
        routes["/p"] = MockResponse().setBody("""{"code":$code,"data":$data}""")
        SPUtils.getInstance().put("parse_url", server.url("/p").toString())
        ClipboardUtils.copyText("看看 http://example.com/post/1 吧")
        controller.setup()
        idleUntil { bind.flProgress.visibility == View.GONE }
    }

    private fun idleUntil(condition: () -> Boolean) {
        repeat(1000) {
            if (condition()) return
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
        fail()
    }

    private fun message(view: View = ShadowDialog.getLatestDialog().window!!.decorView) =
        view.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun toast() = message(ShadowToast.getLatestToast().view!!)

    @Test
    fun parsesVideoLink() {
        launch(video)
        assertEquals("url=http%3A%2F%2Fexample.com%2Fpost%2F1", server.takeRequest().body.readUtf8())
        assertEquals("标题 视频", "${bind.tvTitle.text} ${bind.tvContentTitle.text}")
        assertTrue(bind.detailPlayer.playing && bind.detailPlayer.url == video)
    }

    @Test
    fun closesWhenNoLinkIsCopied() {
        controller.setup()
        shadowOf(getMainLooper()).idleFor(ofSeconds(4))
        assertFalse(activity.isFinishing)
        shadowOf(getMainLooper()).idleFor(ofSeconds(2))
        assertTrue(toast() == "未检测到复制的链接" && activity.isFinishing)
    }

    @Test
    fun closesWhenParsingFails() {
        launch(video, code = 500)
        assertTrue(toast() == "解析失败" && activity.isFinishing)
    }

    @Test
    fun tappingTitleCopiesIt() {
        launch(video)
        bind.tvTitle.performClick()
        assertEquals("标题 文案已复制", "${ClipboardUtils.getText()} ${toast()}")
    }

    @Test
    fun closeButtonFinishes() {
        launch(video)
        bind.btnClose.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingEmptiesClipboardAndShowsFloatingView() {
        val floating = LayoutInflater.from(getApplication()).inflate(R.layout.view_floating, null)
        val layout = ViewFloatingBinding.bind(floating).layoutFloating.apply { visibility = View.GONE }
        Assists.ui().setFloatingView(floating)
        launch(video)
        controller.destroy()
        Assists.ui().setFloatingView(null)
        assertTrue(ClipboardUtils.getText().isEmpty() && layout.visibility == View.VISIBLE)
    }
}
