/*
 * Performs HTTP work in two forms. postAsync sends a JSON body on an AsyncTask worker thread. When
 * the task completes, it hands the raw reply string to dispatchResponse, which picks a
 * JsonDispatcher routine from the callback's mode code. downloadFile starts a plain thread that
 * streams a URL's body into a file and reports start, progress, error and finish through a
 * DownloadListener. POST requests send the static session cookie kept in
 * ActivityUrlBuilder.sessionId, and postRequest fills it from a Set-Cookie header while it is
 * still empty.
 */
package com.talbeto.tank.net;

import android.os.AsyncTask;

import com.talbeto.tank.ActivityUrlBuilder;
import com.talbeto.tank.util.DownloadUtils;
import com.talbeto.tank.util.Stats;
import com.talbeto.tank.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具类
 */
public class HttpRequest {

    /**
     * Returns at once. The request runs in the background, and the callback fires later from
     * onPostExecute on the main thread.
     */
    static void postAsync(String reqUrl, String content,
                          final ResponseCallback callback, final Class<?> cls) {

        new PostTask(reqUrl, content, new StringCallback() {
            @Override
            public void onResult(String json) {
                dispatchResponse(json, callback, cls);
            }
        }).execute();
    }

    /**
     * 结果返回分发
     */
    private static void dispatchResponse(String json, ResponseCallback callback,
                                         Class<?> cls) {
        // Mode 0 reads only code and msg; mode 2 parses data only when code is 0; mode 1 parses
        // data as a list; mode 3 parses data whatever the code. Any other mode calls nothing, so
        // the callback stays silent.
        if (callback.getCode() == 0) {

            JsonDispatcher.dispatchStatus(json, callback);
        } else if (callback.getCode() == 2) {//当code为0的时候才会解data对象，否则错误

            JsonDispatcher.dispatchObjectIfOk(json, cls, callback);
        } else if (callback.getCode() == 1) {

            JsonDispatcher.dispatchList(json, cls, callback);
        } else if (callback.getCode() == 3) {

            JsonDispatcher.dispatchObject(json, callback, cls);
        }
    }

    interface StringCallback {
        /**
         * 异步操作后的结果返回
         */
        void onResult(String result);
    }

    /**
     * 获取网络的异步请求
     */
    private static class PostTask extends AsyncTask<Void, Void, String> {

        StringCallback callback;

        String content;

        String url;

        PostTask(String url, String content, StringCallback callback) {
            this.content = content;
            this.url = url;
            this.callback = callback;
        }

        /**
         * Runs on the worker thread through doInBackground. A null result means the request failed
         * or the status was not 200.
         */
        protected String requestInBackground(Void... p) {
            return postRequest(url, content);
        }

        /**
         * Runs on the main thread through onPostExecute and passes the result, null included, to
         * the StringCallback.
         */
        protected void deliverResult(String result) {
            super.onPostExecute(result);
            callback.onResult(result);
        }

        @Override
        protected String doInBackground(Void[] params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }
    }


    /**
     * POST请求
     */
    private static String postRequest(String reqUrl, String content) {
        HttpURLConnection conn = null;
        PrintWriter printWriter = null;
        InputStreamReader input = null;
        BufferedReader br = null;

        // Stays null unless the server answers 200, so callers get null both for errors and for
        // other statuses.
        String result = null;
        Logger.logDebug("fromurl -- " + reqUrl);
        Logger.logDebug("content -- " + content);
        try {
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            // A cookie saved from an earlier reply is sent with every later POST.
            if (ActivityUrlBuilder.sessionId != null && !ActivityUrlBuilder.sessionId.equals("")) {
                conn.setRequestProperty("Cookie", ActivityUrlBuilder.sessionId);
            }
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            printWriter = new PrintWriter(conn.getOutputStream());
            // 发送请求参数
            printWriter.print(content);
            // flush输出流的缓冲
            printWriter.flush();
            // Only a reply that arrives while no session is stored sets it, and later Set-Cookie
            // headers are ignored. For example, a header of id=42; Path=/ stores id=42.
            if (ActivityUrlBuilder.sessionId == null || ActivityUrlBuilder.sessionId.equals("")) {
                String cookieValue = conn.getHeaderField("Set-Cookie");
                Logger.log("cookieValue received = " + (cookieValue != null));
                if (cookieValue != null) {
                    // 只保留第一个";"之前的部分；没有";"时整个值即为会话
                    int end = cookieValue.indexOf(";");
                    ActivityUrlBuilder.sessionId = end >= 0 ? cookieValue.substring(0, end) : cookieValue;
                    Logger.log("sessionId updated");
                }
            }
            // The body is read only for status 200. Lines are joined without their line breaks, so
            // a multi-line reply arrives as one string.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = new InputStreamReader(conn.getInputStream());
                br = new BufferedReader(input);
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }
            Logger.logInfo("conn.getResponseCode()  :  " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each resource opened above is closed here, whether or not the request succeeded.
            try {
                if (printWriter != null) {
                    printWriter.close();
                }
                if (br != null) {
                    br.close();
                }
                if (input != null) {
                    input.close();
                }
                if (conn != null) {
                    conn.disconnect();
                    Logger.log("---conn.disconnect();----");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Logger.logDebug("result -- " + result);

        return result;
    }


    /**
     * Returns at once. All results arrive through the listener on the new thread, not on the
     * caller's thread.
     */
    public static void downloadFile(String downloadURL, String savePath, DownloadUtils.DownloadListener downloadListener) {
        new DownloadThread(downloadURL, savePath, downloadListener).start();
    }


    private static class DownloadThread extends Thread {
        String url;
        String folder;

        DownloadUtils.DownloadListener listener;

        DownloadThread(String url, String folder, DownloadUtils.DownloadListener listener) {
            this.url = url;
            this.folder = folder;
            this.listener = listener;
        }

        @Override
        public void run() {
            super.run();

            saveFile(url, folder, listener);
        }
    }

    /**
     * 下载文件并保存到指定目录
     */
    private static File saveFile(String url, String folder, DownloadUtils.DownloadListener listener) {
        // Stays -1 when the server sends no length, which turns progress reporting off below.
        int fileSize = -1;
        long total = 0;
        HttpURLConnection connection = null;
        BufferedInputStream stream = null;
        File file = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream out = null;
        try {
            URL postUrl = new URL(url);
            connection = (HttpURLConnection) postUrl.openConnection();
            // The download is requested with POST and no body.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.connect();
            // onStart fires after the connection opens and before any byte is read.
            listener.onStart();
            fileSize = connection.getContentLength();
            String fileName;
            // A URL ending in .apk keeps its last path segment as the file name, so .../x/game.apk
            // saves as game.apk. Any other URL saves under one fixed temporary name, which
            // replaces the previous download of that kind.
            if (url.endsWith(".apk")) {
                fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            } else {
                fileName = "temp_TWApp.apk";
            }
            System.out.println("file length---->" + fileSize);
            stream = new BufferedInputStream(connection.getInputStream());
            String path = folder + File.separatorChar + fileName;
            file = new File(path);
            // Missing parent folders are created first.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            Stats.getOrCreateDir("TWGame");
            // An existing file with that name is replaced rather than appended to.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            out = new BufferedOutputStream(fileOutputStream);

            byte[] buffer = new byte[1024];
            int readSize;
            while ((readSize = stream.read(buffer)) != -1) {
                out.write(buffer, 0, readSize);
                total += readSize;
                // 服务器没给出长度（-1）时无从计算进度
                if (fileSize > 0) {
                    // Percent comes from the bytes read so far; for example, 512 of 2048 bytes
                    // gives 25. It is reported after every chunk of up to 1024 bytes, so the same
                    // value can repeat.
                    int percent = (int) ((total / (double) fileSize) * 100);
                    listener.onProgress(percent);
                }
            }
            out.flush();
            out.close();
            fileOutputStream.flush();
            fileOutputStream.close();

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, onError gets the exception's message and onFinish is skipped.
            listener.onError(e.getMessage());
            // 下载失败：不完整的文件不能当作下载完成
            return null;
        } finally {
            // The stream and the connection are released on both the success and the failure
            // paths.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after a full read; the listener receives the saved file.
        listener.onFinish(file);
        return file;
    }
}
