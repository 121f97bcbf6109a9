/* Stand-in name for AndroidAsync's AsyncServer (the app calls it obfuscated): a() hands on to getDefault(). */
package com.a.a;

import com.koushikdutta.async.AsyncServer;

public class d_2 {
    public final AsyncServer server;

    private d_2(AsyncServer server) {
        this.server = server;
    }

    public static d_2 a() {
        return new d_2(AsyncServer.getDefault());
    }
}
