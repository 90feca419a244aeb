/*
 * Reads a web link from the clipboard, posts it to a configurable parse endpoint, and shows the
 * returned video, image list and title text, then saves that media into a folder under Downloads
 * and registers each file with MediaStore. onCreate starts the clipboard timer, whose first URL
 * match cancels it and calls parse, which fills info and the views. The download button asks for
 * storage permission and then calls beginDownload, which sends the video or each unfinished image
 * to onDownload. The OkGo callbacks share state through info's downloadState, each ImageInfo's
 * downloadState in the adapter and the button text. A finished video is written to the Room
 * history, and beginDownload checks that history before downloading the same remote URL again.
 */
package com.valdeza.assists.simple

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.util.Patterns
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.umeng.analytics.MobclickAgent
import com.valdeza.assist.Assists
import com.valdeza.assists.simple.databinding.ActivityParseBinding
import com.valdeza.assists.simple.databinding.ViewFloatingBinding
import com.valdeza.assists.simple.room.History
import com.valdeza.assists.simple.room.RoomBase
import org.json.JSONObject
import java.io.File

/**
 * Gives the GSY detail base class its player and player options through the overrides at the end
 * of the class.
 */
class ParseActivity : GSYBaseActivityDetail<StandardGSYVideoPlayer>() {
    /**
     * Stays null until a parse succeeds; every use goes through info?.apply, so download and copy
     * clicks before then change nothing (the title click still shows its toast).
     */
    var info: ParseInfo.Data? = null
    /**
     * Shared target folder under the public Downloads directory; both video and image
     * FileCallbacks write into it.
     */
    var path: String = PathUtils.getExternalDownloadsPath()+"/doushuishui/"
    /**
     * The lazy initializer runs once, on first access in onCreate's setContentView, so all
     * listeners are attached before any view is used.
     */
    val viewBind: ActivityParseBinding by lazy {
        ActivityParseBinding.inflate(layoutInflater).apply {
            initView(this)
        }
    }
    /**
     * First URL found in the clipboard; parse sends it as the "url" form field.
     */
    var copyUrl = ""
    /**
     * Kept in a field so onDestroy can stop polling if the activity closes inside the five-second
     * window.
     */
    var findCopyValueTimer: CountDownTimer?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBind.root)
        // Runs after setContentView has attached the root, so layoutParams is set and can be
        // widened to the full app screen.
        viewBind.root.layoutParams.apply {
            width = ScreenUtils.getAppScreenWidth()
            height = ScreenUtils.getAppScreenHeight()
        }
        // If no link turns up before the timer ends, its onFinish closes the activity.
        startCheckCopyValue()
    }
    // Polls the clipboard for a copied link for up to five seconds
    private fun startCheckCopyValue(){
        // 5000 ms in total with a tick every 100 ms, so the clipboard is read about 50 times.
        findCopyValueTimer=object : CountDownTimer(5000, 100) {
            override fun onTick(millisUntilFinished: Long) {
                val clipText=ClipboardUtils.getText()
                if (clipText != null && !TextUtils.isEmpty(clipText)) {
                    // WEB_URL picks the first URL-like substring, so any text around a link in a
                    // shared message is dropped.
                    val matcher = Patterns.WEB_URL.matcher(clipText.toString())
                    if (matcher.find()) {
                        val item = matcher.group()
                        if(!TextUtils.isEmpty(item)){
                            // Cancelling before parse stops later ticks from sending a second
                            // request, and a cancelled CountDownTimer never reaches onFinish.
                            cancel()
                            copyUrl=item
                            parse()
                        }
                    }
                }
            }
            // Reached only when no tick found a URL: shows a toast and closes the screen.
            override fun onFinish() {
                ToastUtils.showShort("未检测到复制的链接")
                finish()
            }
        }.start()
    }
    fun parse() {
        // The endpoint comes from the "parse_url" preference, falling back to the built-in default
        // when the key is absent.
        OkGo.post<String>(SPUtils.getInstance().getString("parse_url", "http://203.0.113.10:3008/qsy/beb666")).params("url", copyUrl).execute(object : StringCallback() {
            // Runs after both success and error, so the progress overlay is hidden either way.
            override fun onFinish() {
                viewBind.flProgress.visibility = View.GONE
            }
            override fun onSuccess(response: Response<String>?) {
                if (response == null) {
                    return
                }
                val resp = response.body()
                // A body that is not JSON becomes an empty object whose optInt("code") is 0, so it
                // takes the failure branch instead of throwing.
                val jsonObject = try { JSONObject(resp) } catch (e: Exception) { JSONObject() }
                val code = jsonObject.optInt("code")
                if (code != 200) {
                    ToastUtils.showShort("解析失败")
                    finish()
                    return
                }
                // Gson runs only after the raw code check has passed; the second check reads the
                // same field from the typed model.
                val data = GsonUtils.fromJson(resp, ParseInfo::class.java)
                if (data.code != 200) {
                    ToastUtils.showShort("解析失败")
                    finish()
                    return
                }
                viewBind.tvTitle.text = data.data.title
                info = data.data
                // Both views start hidden and the video and picture blocks are independent, so a
                // response with both shows both, and the content label ends up with the image text
                // because that block runs second.
                info?.apply {
                    viewBind.detailPlayer.visibility = View.GONE
                    viewBind.imageList.visibility = View.GONE
                    if (!TextUtils.isEmpty(video_url)) {
                        viewBind.tvContentTitle.text = "视频"
                        viewBind.detailPlayer.visibility = View.VISIBLE
                        // Streams the remote URL with caching enabled and starts playback at once.
                        viewBind.detailPlayer.setUp(data.data.video_url, true, "")
                        viewBind.detailPlayer.startPlayLogic()
                        viewBind.flContent.visibility = View.VISIBLE
                    }
                    if (pics.isNotEmpty()) {
                        viewBind.tvContentTitle.text = "图片"
                        viewBind.imageList.visibility = View.VISIBLE
                        viewBind.flContent.visibility = View.VISIBLE
                        // Each picture becomes an ImageInfo entry; its downloadState later drives
                        // the per-item progress and the finished count.
                        viewBind.imageList.listAdapter.setListData(pics.map {
                            ImageInfo(it, false)
                        }.toList())
                    }
                }
            }
        })
    }
    /**
     * Called from inside viewBind's lazy initializer, so it has to use the passed binding; reading
     * viewBind here would re-enter the initializer before it returns.
     */
    private fun initView(binding: ActivityParseBinding) {
        binding.btnClose.setOnClickListener {
            finish()
        }
        // INVISIBLE keeps the content area's layout space until parse makes it visible.
        binding.flContent.visibility=View.INVISIBLE
        binding.detailPlayer.backButton.visibility=View.GONE
        binding.detailPlayer.setLooping(true)
        binding.tvTitle.movementMethod = ScrollingMovementMethod.getInstance()
        binding.tvTitle.setOnClickListener {
            MobclickAgent.onEvent(this@ParseActivity,"click_wa")
            info?.apply {
                ClipboardUtils.copyText(title)
            }
            ToastUtils.showShort("文案已复制")
        }
        // Permission is requested on every press, and the download starts only from onGranted.
        binding.btnDownload.setOnClickListener {
            PermissionUtils.permission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        MobclickAgent.onEvent(this@ParseActivity,"click_xz")
                        beginDownload()
                    }
                    override fun onDenied() {
                        XPopup.Builder(this@ParseActivity)
                            .asConfirm("", "存储权限被拒绝无法下载", null)
                            .show()
                    }
                })
                .request()
        }
    }

    /**
     * Takes the video path only when a video URL exists and its state is fail or normal;
     * otherwise, including while the video is downloading, it falls through to the image list,
     * which is empty for a video-only result.
     */
    fun beginDownload(){
        info?.apply {
            if (!TextUtils.isEmpty(video_url) && (downloadState==ImageInfo.STATE_FAIL||downloadState==ImageInfo.STATE_NORMAL)) {
                // The return inside let leaves beginDownload, so a URL already in history opens
                // the dialog and no request is sent.
                RoomBase.getDatabase().historyDao().findByRemoteUrl(video_url)?.let { return showExists(it) }
                onDownload(video_url,1)
                viewBind.btnDownload.text="下载中...0%"
                viewBind.btnDownload.backgroundTintList= ColorStateList.valueOf(Color.parseColor("#cccccc"))
            }else if(viewBind.imageList.listAdapter.listData.isNotEmpty()){
                // A background task walks the list with a 100 ms pause per item and posts each
                // start to the UI thread; items already in STATE_SUCCESS are skipped, so a second
                // press retries only failed or pending images.
                ThreadUtils.executeByCpu(object : ThreadUtils.SimpleTask<String>() {
                    override fun doInBackground(): String {
                        viewBind.imageList.listAdapter.listData.forEach {
                            SystemClock.sleep(100)
                            if(it.downloadState!=ImageInfo.STATE_SUCCESS){
                                ThreadUtils.runOnUiThread {
                                    onDownload(it.image,2)
                                }
                            }
                        }
                        return ""
                    }

                    override fun onSuccess(result: String) {
                    }
                })
            }
        }
    }
    // type 1 downloads the video, type 2 a single image
    fun onDownload(url:String,type:Int){
        // The name is the current time in milliseconds; the 100 ms pause in beginDownload keeps
        // consecutive image starts on different names.
        var filename=System.currentTimeMillis().toString()+".mp4"
        if(type==2)
            filename=System.currentTimeMillis().toString()+".jpeg"
        OkGo.get<File>(url)
            .tag(this)
            .execute(object : FileCallback(path,filename) {

                override fun convertResponse(response: okhttp3.Response): File {
                    return super.convertResponse(response)
                }
                // For images, rows are matched by comparing each item's image string with the
                // request URL; the match is marked downloading and its row refreshed.
                override fun onStart(request: Request<File?, out Request<Any, Request<*, *>>?>) {
                    if(type==1){
                        info?.apply {
                            downloadState=ImageInfo.STATE_DOWNLOADING
                        }
                    }else if(type==2){
                        viewBind.btnDownload.backgroundTintList=ColorStateList.valueOf(Color.parseColor("#cccccc"))
                        viewBind.imageList.listAdapter.listData.forEach {
                            if(TextUtils.equals(it.image,request.url.toString())){
                                it.downloadState=ImageInfo.STATE_DOWNLOADING
                                viewBind.imageList.listAdapter.notifyItemChanged(viewBind.imageList.listAdapter.listData.indexOf(it))
                            }
                        }
                    }
                }
                // Runs after onSuccess or onError, so the item just finished is already counted.
                // For example, 5 images with 3 succeeded and 1 failed give 4, and the button shows
                // "(4/5)"; once the count equals itemCount the end text is shown.
                override fun onFinish() {
                    if(type==2){
                        var downloadCount=0
                        viewBind.imageList.listAdapter.listData.forEach {
                            if(it.downloadState==ImageInfo.STATE_SUCCESS||it.downloadState==ImageInfo.STATE_FAIL)
                                downloadCount++
                        }
                        if(downloadCount==viewBind.imageList.listAdapter.itemCount){
                            viewBind.btnDownload.text="下载结束！"
                            viewBind.tvText.text="下载成功的可在相册中查看"
                            viewBind.tvText.visibility = View.VISIBLE
                            viewBind.btnDownload.backgroundTintList=ColorStateList.valueOf(ColorUtils.getColor(R.color.colorPrimary))
                        }else{
                            viewBind.btnDownload.text="下载中...("+downloadCount+"/"+viewBind.imageList.listAdapter.itemCount+")"
                        }
                    }
                }
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: Response<File>) {
                    // Adding a MediaStore row with the file's absolute path in DATA makes the
                    // saved file appear in the gallery.
                    val values = ContentValues()
                    if(type==1) {
                        values.put(
                            MediaStore.Video.Media.DATA,
                            response.body().absolutePath
                        )
                        contentResolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                        viewBind.btnDownload.text="下载完成！"
                        viewBind.tvText.text="保存路径："+response.body().path
                        viewBind.tvText.visibility = View.VISIBLE
                        viewBind.btnDownload.backgroundTintList=ColorStateList.valueOf(ColorUtils.getColor(R.color.colorPrimary))
                        // Playback switches from the remote stream to the saved file, with caching
                        // off.
                        viewBind.detailPlayer.setUp(response.body().path,false,"本地视频")
                        viewBind.detailPlayer.startPlayLogic()
                        info?.apply {
                            downloadState=ImageInfo.STATE_SUCCESS
                        }
                    }
                    if(type==2) {
                        values.put(
                            MediaStore.Images.Media.DATA,
                            response.body().absolutePath
                        )
                        contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                        // Here the row is matched by the url argument, while onStart matches on
                        // the request's URL.
                        viewBind.imageList.listAdapter.listData.forEach {
                            if(TextUtils.equals(it.image,url)){
                                it.downloadState=ImageInfo.STATE_SUCCESS
                                viewBind.imageList.listAdapter.notifyItemChanged(viewBind.imageList.listAdapter.listData.indexOf(it))
                            }
                        }
                    }
                }

                // Below a fraction of 1.0 the button shows a truncated percentage, e.g. 0.437
                // gives 43%; a report with the fraction at 1.0 writes the history row instead.
                override fun downloadProgress(progress: Progress) {
                   if(type==1&&progress.fraction<1.0){
                       viewBind.btnDownload.text="下载中..."+(progress.fraction*100).toInt()+"%"
                   }else if(type==1) saveDownloadHistory(progress)
                }
                // A failed video goes back to STATE_FAIL, which beginDownload accepts, so pressing
                // the button retries it.
                override fun onError(response: Response<File?>) {
                    if(type==1){
                        viewBind.btnDownload.text="下载失败（点击重试）"
                        viewBind.btnDownload.backgroundTintList=ColorStateList.valueOf(ColorUtils.getColor(R.color.colorPrimary))
                        info?.apply {
                            downloadState=ImageInfo.STATE_FAIL
                        }
                    }else if(type==2){
                        viewBind.imageList.listAdapter.listData.forEach {
                            if(TextUtils.equals(it.image,url)){
                                it.downloadState=ImageInfo.STATE_FAIL
                                viewBind.imageList.listAdapter.notifyItemChanged(viewBind.imageList.listAdapter.listData.indexOf(it))
                            }
                        }
                    }
                }
            })
    }
    /**
     * Inserts the row on a CPU pool thread; beginDownload later looks it up by remoteUrl, and
     * showExists uses localPath.
     */
    private fun saveDownloadHistory(progress: Progress){
        ThreadUtils.executeByCpu(object : ThreadUtils.SimpleTask<String>() {
            override fun doInBackground(): String {
                info?.apply {
                    RoomBase.getDatabase().historyDao().insert(
                        History(
                            title = title,
                            createTime = System.currentTimeMillis(),
                            localPath = progress.filePath,
                            fileSize = progress.totalSize,
                            remoteUrl = video_url
                        ))
                }

                return ""
            }
            override fun onSuccess(result: String) {
            }
        })
    }

    /**
     * The dialog cannot be dismissed without choosing. One button plays the saved file; the other
     * deletes the file and its history row in the background and starts no download itself, so the
     * next press finds no row and downloads again.
     */
    private fun showExists(result: History) {
        AlertDialog.Builder(this).apply {
            setMessage("视频已下载过")
            setCancelable(false)
            setNegativeButton("查看本地视频") { dialog, which ->
                viewBind.btnDownload.backgroundTintList=ColorStateList.valueOf(Color.parseColor("#cccccc"))
                viewBind.btnDownload.text="本地无水印视频"
                viewBind.tvText.text="保存路径："+result.localPath
                viewBind.tvText.visibility = View.VISIBLE
                viewBind.detailPlayer.setUp(result.localPath,false,"本地无水印视频")
                viewBind.detailPlayer.startPlayLogic()
                MobclickAgent.onEvent(this@ParseActivity, "click_ckbzsp")
            }
            setPositiveButton("重新下载") { dialog, which ->
                MobclickAgent.onEvent(this@ParseActivity, "click_cxxz")
                ThreadUtils.executeByCpu(object : ThreadUtils.SimpleTask<String>() {
                    override fun doInBackground(): String {
                        FileUtils.delete(File(result.localPath))
                        RoomBase.getDatabase().historyDao().delete(result)
                        return ""
                    }
                    override fun onSuccess(result: String) {
                    }
                })
            }
        }.show()
    }

    /**
     * The base class drives playback through the bound player returned here.
     */
    override fun getGSYVideoPlayer(): StandardGSYVideoPlayer {
        return viewBind.detailPlayer
    }

    /**
     * Caches while playing, turns on touch gestures and disables automatic rotation and the
     * full-screen animation.
     */
    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder {
        return GSYVideoOptionBuilder()
            .setCacheWithPlay(true)
            .setVideoTitle("")
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(1.0f)
    }


    /**
     * Left empty, so this activity adds nothing to the full-screen click.
     */
    override fun clickForFullScreen() {
    }

    /**
     * False keeps the detail base class from rotating the screen automatically.
     */
    override fun getDetailOrientationRotateAuto(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the clipboard means a later launch's polling does not find the same link again.
        ClipboardUtils.copyText("")
        findCopyValueTimer?.cancel()
        // The floating view may be null; when present, its layoutFloating is shown again.
        Assists.ui().getFloatingView()?.apply {
            ViewFloatingBinding.bind(this).apply {
                layoutFloating.visibility=View.VISIBLE
            }
        }
    }
}
