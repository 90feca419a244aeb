// Stand-in for OkGo's FileCallback: writes the body to folder/fileName, reporting progress as it goes.
package com.lzy.okgo.callback

import com.blankj.utilcode.util.ThreadUtils
import com.lzy.okgo.model.Progress
import java.io.File

abstract class FileCallback(private val folder: String, private val fileName: String) : Callback<File>() {
    override fun convertResponse(response: okhttp3.Response): File {
        // The name is used as given here, unlike OkGo's FileCallback, which works one out from the
        // response when none is passed.
        val file = File(folder, fileName).apply { parentFile!!.mkdirs() }
        val body = response.body!!
        val total = body.contentLength()
        val buffer = ByteArray(8192)
        var done = 0L
        file.outputStream().use { output ->
            for (read in generateSequence { body.byteStream().read(buffer).takeIf { it >= 0 } }) {
                report(Progress(file.path, if (total > 0) done.toFloat() / total else 0f, total))
                output.write(buffer, 0, read)
                done += read
            }
        }
        report(Progress(file.path, 1f, done))
        return file
    }

    private fun report(progress: Progress) = ThreadUtils.runOnUiThread { downloadProgress(progress) }
}
