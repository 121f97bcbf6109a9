/* Stand-in name for AndroidAsync's AsyncHttpServerRequest (the app calls it obfuscated). */
package com.a.a.c.c;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;

public class b {
    public final AsyncHttpServerRequest request;

    b(AsyncHttpServerRequest request) {
        this.request = request;
    }
}
