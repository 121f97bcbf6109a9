/* Stand-in name for AndroidAsync's AsyncHttpServerResponse (the app calls it obfuscated): a(String) sends. */
package com.a.a.c.c;

import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

public class d {
    private final AsyncHttpServerResponse response;

    d(AsyncHttpServerResponse response) {
        this.response = response;
    }

    public void a(String text) {
        response.send(text);
    }
}
