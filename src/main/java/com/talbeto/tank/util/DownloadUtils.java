/*
 * Declares the listener a download reports to: its start, progress as an int, an error message and
 * the finished File; the enclosing class adds nothing to HttpRequest.
 */
package com.talbeto.tank.util;

import com.talbeto.tank.net.HttpRequest;

import java.io.File;

public class DownloadUtils extends HttpRequest {

    public interface DownloadListener {
        void onStart();

        void onProgress(int progress);

        void onFinish(File file);

        void onError(String message);
    }
}
