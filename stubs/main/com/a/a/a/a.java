/* Stand-in name for AndroidAsync's CompletedCallback (the app calls it obfuscated). */
package com.a.a.a;

public interface a {
    void a(Exception ex);
}
