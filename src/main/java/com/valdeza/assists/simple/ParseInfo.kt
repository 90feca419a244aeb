/*
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and fields missing
 * from the reply keep their defaults; for example, {"code":500} gives empty data.
 */
package com.valdeza.assists.simple

/** The parse server's answer, read by Gson. */
class ParseInfo(val code: Int = 0, val data: Data = Data()) {
    class Data(
        val title: String = "",
        val video_url: String = "",
        val pics: List<String> = listOf(),
        var downloadState: Int = ImageInfo.STATE_NORMAL
    )
}
