/* Stand-in name for AndroidAsync's HttpServerRequestCallback (the app calls it obfuscated). */
package com.a.a.c.c;

public interface g {
    void a(b request, d response);
}
