/*
 * Runs one HTTP GET or POST on an AsyncTask worker thread and turns the outcome into a Result
 * holding either a parsed value or a PayException. doInBackground calls performRequest, which asks
 * overridable hooks for the URL, timeout, TLS settings, headers and body, sends the request, and
 * passes the reply to readResponse. readResponse rejects non-2xx statuses and buffers the body,
 * and decodeResponse turns the bytes into text for parseResponse, which subclasses override.
 * Failures never escape as exceptions; each is mapped to a numeric PayException code. Leaving the
 * method unset lets the body decide it: a body means POST, none means GET.
 */
package com.ixvevio.pay.shafa;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;

abstract class HttpRequestTask extends AsyncTask {

    private String url;
    /**
     * Null until performRequest picks one from the body; the chosen value is stored, so a repeated
     * call reuses it.
     */
    private HttpMethod method;
    /**
     * Form-encodes every entry as key=value followed by '&', so the output keeps a trailing '&':
     * {a="1 2"} gives "a=1+2&". Keys and values must be Strings, and an unknown charset name
     * becomes a RuntimeException.
     */
    private static byte[] encodeParams(Map map, String enc) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : ((Map<String, String>)map).entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), enc));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), enc));
                sb.append('&');
            }
            return sb.toString().getBytes(enc);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + enc, uee);
        }
    }

    /**
     * Any status outside 200..299 ends here with a plain Exception, which performRequest reports
     * as code 3. contentLength is ignored, and the stream is read to its end instead.
     */
    protected Result readResponse(int statusCode, String reason,
            String mimeType, String contentEncoding, int contentLength,
            InputStream inputStream) throws Exception {
        if (statusCode < 200 || statusCode >= 300) {
            throw new Exception(statusCode + ": " + reason);
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int bytes; (bytes = inputStream.read(buffer)) >= 0; bout
                .write(buffer, 0, bytes))
            ;
        return decodeResponse(mimeType, bout.toByteArray(), contentEncoding);
    }

    /**
     * The default yields a null Result, which performRequest returns unchanged; subclasses supply
     * the real parsing.
     */
    protected Result parseResponse(String mimeType, String content)
            throws Exception {
        return null;
    }

    protected Result decodeResponse(String mimeType, byte[] data,
            String contentEncoding) throws Exception {
        // 字符集取自 Content-Type 的 charset；Content-Encoding 是压缩方式，不是字符集
        String enc = "UTF-8";
        // For example, "application/json; charset=GBK; x=1" takes the text after "charset=", cuts
        // it at the first ';' and trims it to "GBK". An unknown charset name throws and is
        // reported as code 3.
        int at = mimeType == null ? -1 : mimeType.toLowerCase().indexOf("charset=");
        if (at >= 0) {
            enc = mimeType.substring(at + "charset=".length()).split(";")[0].trim();
        }
        return parseResponse(mimeType, new String(data, enc));
    }

    /**
     * No exception leaves this method. The finally block closes the stream and disconnects even on
     * success, so readResponse must consume the whole body before it returns.
     */
    protected final Result performRequest(Void... params) {
        HttpURLConnection conn = null;
        int statusCode = -1;
        InputStream inStream = null;
        try {
            URL reqUrl = new URL(getUrl());
            conn = (HttpURLConnection) reqUrl.openConnection();
            int timeoutMillis = getTimeout();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // The TLS hooks apply only to https URLs; a null hook leaves the connection's default
            // socket factory or hostname verifier in place.
            if (conn instanceof HttpsURLConnection
                    && "https".equals(reqUrl.getProtocol())) {
                SSLSocketFactory sslFactory = getSslSocketFactory();
                if (sslFactory != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslFactory);
                }
                HostnameVerifier hostnameVerifier = getHostnameVerifier();
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) conn)
                            .setHostnameVerifier(hostnameVerifier);
                }
            }
            Map headers = getHeaders();
            if (headers != null && !headers.isEmpty()) {
                for (String key : ((Map<String, String>) headers).keySet()) {
                    conn.addRequestProperty(key, (String) headers.get(key));
                }
            }
            byte[] body = getBody();
            if (method == null) {
                method = body == null ? HttpMethod.GET : HttpMethod.POST;
            }
            switch (method) {
                case GET:
                    conn.setRequestMethod("GET");
                    break;
                case POST:
                    conn.setRequestMethod("POST");
                    // A POST without a body writes nothing and adds no Content-Type header.
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.addRequestProperty("Content-Type", getContentType());
                        DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
                        outputStream.write(body);
                        outputStream.close();
                    }
                    break;
            }
            // Reading the status first lets the IOException handler tell whether the server
            // answered, because statusCode stays -1 until this call succeeds.
            statusCode = conn.getResponseCode();
            // For error statuses getInputStream throws, so the error stream is used instead;
            // readResponse rejects those statuses before it reads that stream.
            try {
                inStream = conn.getInputStream();
            } catch (IOException ioError) {
                inStream = conn.getErrorStream();
            }
            return readResponse(statusCode, conn.getResponseMessage(),
                    conn.getContentType(), conn.getContentEncoding(),
                    conn.getContentLength(), inStream);
        } catch (MalformedURLException ex) {
            // Codes are: 0 for a malformed URL, 2 for a connect or read timeout, 1 for an I/O
            // failure before any status, 3 when no stream was obtained, 5 for I/O failures after a
            // 401 or 403, and 4 for other I/O failures after a status.
            return Result.failure(new PayException(0,
                    "Bad URL " + getUrl(), ex));
        } catch (SocketTimeoutException ex) {
            return Result.failure(new PayException(2,
                    "socket timeout", ex));
        } catch (ConnectTimeoutException ex) {
            return Result.failure(new PayException(2,
                    "connect timeout", ex));
        } catch (IOException e) {
            // 错误码取决于请求进行到哪一步
            if (statusCode < 0) {
                return Result.failure(new PayException(1, e));
            } else if (inStream == null) {
                return Result.failure(new PayException(3, e));
            } else if ((statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) || (statusCode == HttpURLConnection.HTTP_FORBIDDEN)) {
                return Result.failure(new PayException(5, e));
            } else {
                return Result.failure(new PayException(4, e));
            }
        } catch (PayException ex) {
            return Result.failure(ex);
        } catch (Throwable t) {
            // This also catches the non-2xx Exception from readResponse and subclass parse errors
            // such as JSON failures, all reported as code 3.
            return Result.failure(new PayException(3, t));
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ignore) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Leaves the method null so that performRequest derives it from getBody.
     */
    public HttpRequestTask(String url) {
        this(url, null);
    }

    public HttpRequestTask(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Each factory sets only one of the two fields, but success(null) leaves both null.
     */
    public static class Result {

        public final Object value;
        public final PayException error;

        private Result(Object value, PayException error) {
            this.value = value;
            this.error = error;
        }

        public static Result failure(PayException error) {
            return new Result(null, error);
        }

        public static Result success(Object value) {
            return new Result(value, null);
        }

    }

    public static enum HttpMethod {GET, POST};

    public final String getUrl() {
        return url;
    }

    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    protected int getTimeout() {
        return 5000;
    }

    protected Map getHeaders() {
        return Collections.emptyMap();
    }

    /**
     * Shared by the form encoding in getBody and the Content-Type header, which keeps the two
     * consistent.
     */
    protected String getCharset() {
        return "UTF-8";
    }

    protected String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + getCharset();
    }

    /**
     * A null return means no body, which makes an unset method resolve to GET.
     */
    protected byte[] getBody() {
        Map params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParams(params, getCharset());
        }
        return null;
    }

    /**
     * Execute arguments are ignored; every input comes from the hooks.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return performRequest();
    }

    protected Map getParams() {
        return null;
    }

    protected SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    protected HostnameVerifier getHostnameVerifier() {
        return null;
    }
}
