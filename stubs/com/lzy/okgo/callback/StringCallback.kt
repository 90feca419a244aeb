// Stand-in for OkGo's StringCallback: the body as text.
package com.lzy.okgo.callback

abstract class StringCallback : Callback<String>() {
    override fun convertResponse(response: okhttp3.Response) = response.body!!.string()
}
