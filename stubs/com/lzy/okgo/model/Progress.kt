// Stand-in for OkGo's Progress: how far one download has come.
package com.lzy.okgo.model

/**
 * OkGo's Progress also keeps currentSize, speed and status.
 */
class Progress(val filePath: String, val fraction: Float, val totalSize: Long)
