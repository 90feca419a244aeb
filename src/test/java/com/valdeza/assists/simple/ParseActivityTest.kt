/*
 * Robolectric tests that drive ParseActivity against a MockWebServer whose replies come from
 * routes. launch stores the parse reply, points the saved parse_url at the server, copies a link
 * and starts the activity, then waits for the progress bar to hide. The activity's results arrive
 * on the main looper, so idleUntil alternates draining that looper with short real sleeps for
 * network threads. Each test then clicks views and checks the screen, the latest dialog or toast,
 * saved files, the media store and the history table.
 */
package com.valdeza.assists.simple

import android.Manifest.permission.*
import android.os.Environment
import android.os.Looper.getMainLooper
import android.provider.MediaStore.Video.Media.DATA
import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.*
import com.valdeza.assist.Assists
import com.valdeza.assists.simple.databinding.ViewFloatingBinding
import com.valdeza.assists.simple.room.*
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration.ofSeconds

@RunWith(RobolectricTestRunner::class)
class ParseActivityTest {
    private val routes = mutableMapOf<String, MockResponse>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // An unrouted path gets its connection dropped after the request is read, so the
            // client sees a failed call rather than an HTTP error status.
            override fun dispatch(request: RecordedRequest) = routes[request.path] ?: MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        }
    }
    /**
     * This is lazy so that each test can set routes, clipboard and preferences before the activity
     * is built.
     */
    private val controller by lazy {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        Robolectric.buildActivity(ParseActivity::class.java)
    }
    private val activity get() = controller.get()
    private val bind get() = activity.viewBind
    /**
     * /v.mp4 has no route until a test adds one, so a first download of it fails.
     */
    private val video get() = server.url("/v.mp4").toString()
    private val dao get() = RoomBase.getDatabase().historyDao()

    /**
     * pics goes through List.toString, so two links give ["a", "b"], which is still valid JSON,
     * and no links give [].
     */
    private fun launch(video: String, vararg pics: String, body: String =
        """{"code":200,"data":{"title":"标题","video_url":"$video","pics":${pics.map { "\"$it\"" }}}}""") {
        routes["/p"] = MockResponse().setBody(body)
        SPUtils.getInstance().put("parse_url", server.url("/p").toString())
        ClipboardUtils.copyText("看看 http://example.com/post/1 吧")
        controller.setup()
        // Failure cases go through here as well, so the bar must hide whether the parse succeeded
        // or failed.
        idleUntil { bind.flProgress.visibility == View.GONE }
    }

    /**
     * It tries up to 1000 times with 10 ms sleeps, about 10 s plus looper work, and fails the test
     * if the condition never holds.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(1000) {
            if (condition()) return
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
        fail()
    }

    /**
     * Reads the message text of the latest dialog by default, or of a given view such as a
     * toast's; it throws if there is no message view.
     */
    private fun message(view: View = ShadowDialog.getLatestDialog().window!!.decorView) =
        view.findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun toast() = message(ShadowToast.getLatestToast().view!!)

    private fun download(granted: Boolean = true) {
        // Without the grant, the click opens the utility library's permission activity, which
        // deniedPermissionShowsPopup answers by hand.
        if (granted) shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        bind.btnDownload.performClick()
    }

    @Test
    fun parsesVideoLink() {
        launch(video)
        // takeRequest gives the first request received, which is the parse POST, with the link
        // percent-encoded as a form field.
        assertEquals("url=http%3A%2F%2Fexample.com%2Fpost%2F1", server.takeRequest().body.readUtf8())
        assertEquals("标题 视频", "${bind.tvTitle.text} ${bind.tvContentTitle.text}")
        assertTrue(bind.detailPlayer.playing && bind.detailPlayer.url == video)
    }

    @Test
    fun closesWhenNoLinkIsCopied() {
        controller.setup()
        // The activity must still be open after 4 s and finished by 6 s.
        shadowOf(getMainLooper()).idleFor(ofSeconds(4))
        assertFalse(activity.isFinishing)
        shadowOf(getMainLooper()).idleFor(ofSeconds(2))
        assertTrue(toast() == "未检测到复制的链接" && activity.isFinishing)
    }

    @Test
    fun closesWhenParsingFails() {
        launch(video, body = """{"code":500}""")
        assertTrue(toast() == "解析失败" && activity.isFinishing)
    }

    @Test
    fun closesWhenParseReplyIsNoJson() {
        launch(video, body = "error")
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
    fun downloadsVideoRetryingAfterFailureAndRecordsIt() {
        launch(video)
        // This first attempt hits the unrouted /v.mp4 and fails; the route is added only before
        // the retry.
        download()
        idleUntil { bind.btnDownload.text == "下载失败（点击重试）" }
        routes["/v.mp4"] = MockResponse().setBody("video")
        download()
        idleUntil { bind.btnDownload.text == "下载完成！" }
        val file = File(bind.detailPlayer.url)
        // The file must end in .mp4, hold the served body and sit directly in activity.path, so
        // that path has to end with a slash.
        assertTrue(file.name.endsWith(".mp4") && file.readText() == "video" && file.parent + "/" == activity.path)
        assertEquals("保存路径：" + file.path, bind.tvText.text.toString())
        // Exactly one media-store insert must have happened, with its DATA column set to the file
        // path.
        assertEquals(file.path, shadowOf(activity.contentResolver).insertStatements.single().contentValues.get(DATA))
        // Polled rather than read once, because the row may land after the button shows
        // completion.
        idleUntil { dao.findByRemoteUrl(video)?.localPath == file.path }
    }

    @Test
    fun downloadedVideoOffersLocalCopyOrDeletesIt() {
        // A real file is created so that its deletion can be checked at the end.
        val local = File.createTempFile("old", ".mp4")
        launch(video)
        dao.insert(History("标题", 1, local.path, 1, video))
        // The dialog must appear on both rounds, so the negative choice has to leave the history
        // row in place. After both rounds the player holds the local path, and both the file and
        // its row are gone.
        for (button in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            download()
            assertEquals("视频已下载过", message())
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            // Runs the work posted by the click before the next round.
            shadowOf(getMainLooper()).idle()
        }
        assertEquals(local.path, bind.detailPlayer.url)
        idleUntil { !local.exists() && dao.findByRemoteUrl(video) == null }
    }

    @Test
    fun showsAndDownloadsPicturesMarkingEach() {
        routes["/1.jpg"] = MockResponse().setBody("jpeg")
        // There is no video link and there are two pictures: /1.jpg is routed and /2.jpg is not,
        // so one download succeeds and one fails.
        launch("", server.url("/1.jpg").toString(), server.url("/2.jpg").toString())
        assertEquals("图片", bind.tvContentTitle.text.toString())
        download()
        idleUntil { bind.btnDownload.text == "下载结束！" }
        assertEquals(listOf(ImageInfo.STATE_SUCCESS, ImageInfo.STATE_FAIL), bind.imageList.listAdapter.listData.map { it.downloadState })
        assertEquals("下载成功的可在相册中查看", bind.tvText.text.toString())
        // single() requires that exactly one file, the successful picture, was saved.
        val saved = File(activity.path).listFiles()!!.single()
        assertTrue(saved.name.endsWith(".jpeg") && saved.readText() == "jpeg")
    }

    @Test
    fun deniedPermissionShowsPopup() {
        launch(video)
        download(granted = false)
        val intent = shadowOf(getApplication()).nextStartedActivity
        val ask = Robolectric.buildActivity(UtilsTransActivity::class.java, intent).setup().get()
        val request = shadowOf(ask).lastRequestedPermission
        // Both permissions are answered with -1, which is PERMISSION_DENIED.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1, -1))
        shadowOf(getMainLooper()).idle()
        assertEquals("存储权限被拒绝无法下载", message())
        // Only the parse request reached the server, so no download was tried.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun leavingEmptiesClipboardAndShowsFloatingView() {
        val floating = LayoutInflater.from(getApplication()).inflate(R.layout.view_floating, null)
        val layout = ViewFloatingBinding.bind(floating).layoutFloating.apply { visibility = View.GONE }
        Assists.ui().setFloatingView(floating)
        launch(video)
        controller.destroy()
        // Assists.Ui holds the view in shared static state, so it is cleared to keep it out of
        // later tests.
        Assists.ui().setFloatingView(null)
        assertTrue(ClipboardUtils.getText().isEmpty() && layout.visibility == View.VISIBLE)
    }
}
