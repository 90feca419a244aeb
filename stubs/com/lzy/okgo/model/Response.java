// Stand-in for OkGo's Response: the converted body (null on error) and okhttp's response.
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    public final okhttp3.Response rawResponse;

    public Response(T body, okhttp3.Response rawResponse) {
        this.body = body;
        this.rawResponse = rawResponse;
    }

    public T body() { return body; }
}
