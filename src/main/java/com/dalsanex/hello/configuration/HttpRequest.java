package com.dalsanex.hello.configuration;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The library's HTTP calls, in short forms, over kevinsawicki's http-request. Form fields are kept
 * until the request is sent, so that headers may still be set after them.
 */
class HttpRequest {

    private final com.github.kevinsawicki.http.HttpRequest request;
    private final Map<Object, Object> form = new LinkedHashMap<>();
    private boolean sent;

    private HttpRequest(com.github.kevinsawicki.http.HttpRequest request) {
        this.request = request;
    }

    /** GET with query parameters (name, value, ...), URL-encoded when encode is true. */
    static HttpRequest a(CharSequence url, boolean encode, Object... params) {
        return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.get(url, encode, params));
    }

    /** GET */
    static HttpRequest b(CharSequence url) {
        return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.get(url));
    }

    /** POST */
    static HttpRequest c(CharSequence url) {
        return new HttpRequest(com.github.kevinsawicki.http.HttpRequest.post(url));
    }

    /** Adds a form field. */
    HttpRequest a(Object name, Object value) {
        form.put(name, value);
        return this;
    }

    /** Sets headers. */
    HttpRequest a(Map<String, String> headers) {
        request.headers(headers);
        return this;
    }

    /** Sets one header. */
    HttpRequest a(String name, String value) {
        request.header(name, value);
        return this;
    }

    private com.github.kevinsawicki.http.HttpRequest send() {
        if (!sent) {
            sent = true;
            if (!form.isEmpty()) {
                request.form(form);
            }
        }
        return request;
    }

    /** True when the answer is 200 OK. */
    boolean c() {
        return send().ok();
    }

    /** The answer's status code. */
    int b() {
        return send().code();
    }

    /** The answer's body. */
    InputStream d() {
        return send().stream();
    }
}
