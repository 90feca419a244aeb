// Stand-in for OkGo, which no registry serves: the requests ParseActivity sends, on one okhttp client.
package com.lzy.okgo

import com.lzy.okgo.request.base.Request
import okhttp3.OkHttpClient

object OkGo {
    val client = OkHttpClient()

    /**
     * OkGo's post returns a PostRequest; here it returns this plain Request.
     */
    fun <T> post(url: String) = Request<T, Request<*, *>>(url, true)

    fun <T> get(url: String) = Request<T, Request<*, *>>(url, false)
}
