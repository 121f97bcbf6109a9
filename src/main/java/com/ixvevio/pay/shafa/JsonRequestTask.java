/*
 * Adds a JSON envelope and callback delivery on top of the HTTP task. A reply must be an object
 * whose "success" is true, and its "data" text goes to the subclass parser. Running tasks sit in a
 * static map keyed by their callback: they are added in onPreExecute and removed on completion or
 * cancellation, so a caller can look a task up by the callback it passed.
 */
package com.ixvevio.pay.shafa;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonRequestTask extends HttpRequestTask {

    public static interface ResultCallback {

        public void onError(int errorCode, String errorDesc, Throwable throwable);

        public void onSuccess(Object object);
    }

    private ResultCallback callback;
    /**
     * Because the map is keyed by callback, two tasks sharing one callback overwrite a single
     * entry, and the first one to finish removes it for both.
     */
    private static volatile Map<Object, JsonRequestTask> tasks
            = new HashMap<Object, JsonRequestTask>();

    /**
     * 查询指定id的任务
     * @param taskId
     * @return
     */
    public static synchronized JsonRequestTask getTask(Object taskId) {
        return tasks.get(taskId);
    }

    private static synchronized void putTask(Object taskId, JsonRequestTask task) {
        tasks.put(taskId, task);
    }

    private static synchronized void removeTask(Object taskId) {
        tasks.remove(taskId);
    }

    protected abstract Object parseData(String json) throws JSONException;

    @Override
    protected final Result parseResponse(String mimeType, String content) throws Exception {
        JSONObject response = new JSONObject(content);
        // A missing or false "success" throws with the "msg" text, which surfaces as error code 3.
        if (response.optBoolean("success")) {
            return Result.success(parseData(response.getString("data")));
        } else {
            throw new Exception(response.getString("msg"));
        }
    }

    public JsonRequestTask(String url, ResultCallback callback) {
        super(url);
        this.callback = callback;
    }

    protected final void finishTask(Result result) {
        removeTask(callback);
    }

    @Override
    protected void onCancelled(Object result) {
        finishTask((Result)result);
    }


    protected final void deliverResult(Result result) {
        if (callback != null) {
            // A null value, even when no error is attached, goes to onError with code 0 and a null
            // message and cause.
            if (result != null && result.value != null) {
                callback.onSuccess(result.value);
            } else {
                String msg = null;
                Throwable cause = null;
                int code = 0;
                if (result != null && result.error != null) {
                    code = result.error.getCode();
                    msg = result.error.getMessage();
                    cause = result.error.getCause();
                }
                callback.onError(code, msg, cause);
            }
        }
        removeTask(callback);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Result)result);
    }

    @Override
    protected final void onPreExecute() {
        putTask(callback, this);
    }
}
