/*
 * Declares the listener a download reports to: progress as an int, a ready File, text messages and
 * completion; the enclosing class adds nothing to HttpRequest.
 */
package com.talbeto.tank.util;

import com.talbeto.tank.net.HttpRequest;

import java.io.File;

public class DownloadCallbacks extends HttpRequest {

    public interface DownloadListener {
        void onFinish();

        void onProgress(int progress);

        void onFileReady(File file);

        void onMessage(String message);
    }
}
