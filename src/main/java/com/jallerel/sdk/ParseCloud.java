/*
 * Client helpers for calling Parse Server cloud functions over OkHttp and for uploading files to
 * an object-storage host. requestFuc posts a JSON body to PARSE_URL/functions/<action>, parses the
 * reply, and passes either its "result" value or an error message to listeners on the Android main
 * thread. uploadFile chains three calls: it gets an upload policy from a cloud function, posts the
 * file as a multipart form to the host named in that policy, and then records the stored key
 * through another cloud function. All requests share one static client and its header interceptor.
 * The date and pointer helpers build the typed JSON values that Parse reads.
 */
package com.jallerel.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCloud {

    /**
     * Read from the system property tank.parseUrl when it is set, otherwise the default shown, and
     * fixed once the class loads. requestFuc appends /functions/<action> to it, so a trailing
     * slash here would put a double slash in every function URL.
     */
    public static final String PARSE_URL = System.getProperty("tank.parseUrl", "https://api.parse-server.example/parse");

    public static final String APP_ID = "YOUR_APP_ID";

    public static final String APP_KEY = "YOUR_APP_KEY";

    // Header 拦截器
    static ParseHeaderInterceptor headerInterceptor = new ParseHeaderInterceptor();

    /**
     * One shared client serves every cloud-function call and every storage upload, so they share
     * its connection pool. Connect and read each time out after 15 seconds. Requests built in this
     * class set no headers of their own; the client runs headerInterceptor on each of them.
     */
    public static OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(headerInterceptor)
            // 设置连接超时和读取超时
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    // ---------------- 回调接口 ----------------
    public interface OnSuccessListener {
        /**
         * Receives the "result" member of a successful reply, in whatever form org.json parsed it
         * (a JSONObject for an object, for example), or null when the reply has no result.
         * requestFuc always posts this call to the main thread.
         */
        void onSuccess(Object data);
    }

    public interface OnErrorListener {
        /**
         * Receives a readable message; requestFuc and sendError always deliver it on the main
         * thread.
         */
        void onError(String msg);
    }

    // --- 静默 JSON Put 辅助方法 (解决 Checked Exception 问题) ---
    public static void safePut(JSONObject obj, String key, Object value) {
        // Wraps JSONObject.put so callers need no try/catch. A null value is stored as
        // JSONObject.NULL so the key appears as JSON null, because put with a plain null removes
        // the key. A JSONException, such as one from a NaN double, is only printed.
        try {
            if (value == null) {
                obj.put(key, JSONObject.NULL);
            } else {
                obj.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---------------- Parse Date 格式辅助方法 ----------------

    /**
     * 生成符合云端函数智能候选解析的 Parse Date 格式
     */
    public static JSONObject dateToParseDate(Date date) {
        // Builds the Parse Date object {"__type":"Date","iso":...}, with the instant written in
        // UTC to millisecond precision followed by a literal Z.
        JSONObject json = new JSONObject();
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // The UTC zone must be set before format, or the local time would be written next to
            // the Z.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.CHINA);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            json.put("__type", "Date");
            json.put("iso", sdf.format(date));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 普通转换成Parse Date格式 */
    public static String dateToIsoString(Date date) {
        // Gives the same UTC text as the iso member of dateToParseDate, as a bare string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    // ---------------- 构建简单的指针对象 ----------------
    /**
     * 构建一个表示 Pointer 关系的 Map 结构
     *
     * @param targetClassName 目标对象的类名（如 "_Role", "Server"）
     * @param targetId 目标对象的 ID
     * @return 构建好的 Map 对象
     */
    public static Map<String, Object> getPointer(String targetClassName, String targetId) {
        // A plain map with __type, className and objectId; once it is placed in a map that Gson
        // serializes, as in smartUpdate, it becomes a Parse Pointer object.
        Map<String, Object> pointer = new HashMap<>();
        pointer.put("__type", "Pointer");
        pointer.put("className", targetClassName);
        pointer.put("objectId", targetId);
        return pointer;
    }

    /**
     * 简单云函数之一 使用 smartUpdate 云函数安全地更新 Parse Server 中的单个对象。
     * @param className 要更新的类名 (例如 "_Role", "Server")
     * @param objectId 要更新的对象 ID
     * @param fieldsMap 包含所有待更新字段的 Map 对象
     * @param onSuccess 成功回调，result 包含云端返回的更新结果
     * @param onError 失败回调
     */
    public static void smartUpdate(
            String className,
            String objectId,
            Map<String, Object> fieldsMap,
            OnSuccessListener onSuccess,
            OnErrorListener onError) {
        // 1. 构造请求体 JSON
        Map<String, Object> requestBodyMap = new HashMap<>();
        // The body becomes {"className":...,"objectId":...,"fieldsMap":{...}}, and nested maps
        // such as those from getPointer become nested JSON objects.
        requestBodyMap.put("className", className);
        requestBodyMap.put("objectId", objectId);
        // fieldsMap 会被 Gson 自动序列化为 JSON 对象
        requestBodyMap.put("fieldsMap", fieldsMap);

        // 2. 转换为 JSON 字符串
// 这里使用 Gson 将 Map 对象转换为 JSON 字符串
        String data = new Gson().toJson(requestBodyMap);

        // 3. 调用通用请求方法
        requestFuc("smartUpdate", data, onSuccess, onError);
    }

    // ---------------- 统一请求 ----------------
    public static void requestFuc(String action, String body, OnSuccessListener onSuccess, OnErrorListener onError) {
        // The body is sent with no media type. The reply is read as JSON, with the function value
        // under result or a failure under error and code.
        RequestBody requestBody = RequestBody.create(null, body);
        Request request = new Request.Builder()
                .url(PARSE_URL + "/functions/" + action)
                .post(requestBody)
                .build();

        // enqueue returns at once and runs the callback on an OkHttp worker thread, so every
        // listener call below is posted to the main looper.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError("网络请求失败: " + e.getMessage(), onError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 安全获取响应体，防止 null
                String resBody = "";
                // A missing body leaves "", which fails JSON parsing and is reported like any
                // other unparseable reply.
                if (response.body() != null) {
                    resBody = response.body().string();
                }

                // 处理成功响应 (HTTP 200)
                if (response.isSuccessful()) {
                    // isSuccessful is true for any 2xx status, and such a reply can still carry an
                    // error. For example, {"code":141,"error":"bad input"} reaches onError as
                    // 服务器出错(141): bad input, and a missing code reads as 0.
                    try {
                        JSONObject json = new JSONObject(resBody);

                        // 【关键】检查业务逻辑错误 (error 字段)
                        if (json.has("error")) {
                            String errMsg = json.optString("error");
                            int code = json.optInt("code");
                            sendError("服务器出错(" + code + "): " + errMsg, onError);
                        } else if (onSuccess != null) {
                            // 真正的成功：在主线程返回 result 内容
                            new Handler(Looper.getMainLooper()).post(() ->
                                    onSuccess.onSuccess(json.opt("result"))
                            );
                        }
                    } catch (JSONException e) {
                        // Any 2xx reply that is not a JSON object, including an empty body, ends
                        // up here.
                        sendError("JSON 解析失败", onError);
                    }
                } else {
                    // 处理 HTTP 错误 (非 200)
                    try {
                        // For a non-2xx status only the error text is passed on, without the code.
                        // A body that is not JSON, such as an HTML page on a 502, gives
                        // 服务器响应异常(502) instead.
                        JSONObject errJson = new JSONObject(resBody);
                        String errStr = errJson.optString("error", "未知错误");
                        sendError(errStr, onError);
                    } catch (JSONException e) {
                        sendError("服务器响应异常(" + response.code() + ")", onError);
                    }
                }
            }
        });
    }

    // 便捷重载：失败时默认弹出红色 Toast
    public static void requestFuc(String action, String body, OnSuccessListener onSuccess) {
        // Same call with a default error handler that shows a red toast through CommonSdk. The
        // message already arrives on the main thread, so the extra post only moves the toast to a
        // later pass of the loop.
        requestFuc(action, body, onSuccess, (errorMsg) -> {
            // 默认行为：弹出一个红框 Toast 提醒
            new Handler(Looper.getMainLooper()).post(() ->
                    CommonSdk.getInstance().showRedToast(errorMsg)
            );
        });
    }

    /**
     * Posts the message to the main looper; with a null listener the error is dropped silently.
     */
    private static void sendError(String msg, OnErrorListener onError) {
        if (onError != null) {
            new Handler(Looper.getMainLooper()).post(() -> onError.onError(msg));
        }
    }

    /**
     * Draws len characters from the 62 letters and digits; uploadFile uses 8 as a per-upload
     * folder so that two uploads of one file name are unlikely to share a key.
     */
    private static String getRandomString(int len) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(str.charAt(r.nextInt(62)));
        return sb.toString();
    }

    private static String getSafeFileName(String name) {
        return name.replaceAll("[^a-zA-Z0-9\\.\\-_\\u4e00-\\u9fa5]", "_");
    }

    private interface PolicyCallback {
        void onSuccess(JSONObject policyData);
        void onError(String msg);
    }

    // ---------------- 上传管理 ----------------
    public interface UploadCallback {
        /**
         * Always called on the main thread: failures go through sendError or run inside
         * main-thread listeners, and onSuccess runs from the saveFileRecord listener. fileId and
         * url are the id and url of that function's result, or empty strings when they are absent.
         */
        void onSuccess(String fileId, String url);
        void onFailure(String errorMessage);
    }

    // --- 1. 带子目录的上传方法 ---
    public static void uploadFile(File file, String subDir, UploadCallback callback) {
        // Step one of three. The getOSSUploadPolicy result must be an object with host, dir,
        // policy, accessid and signature; if one is missing, or the result is not an object,
        // control goes to the catch below. This listener runs on the main thread, so the upload is
        // enqueued from there.
        requestFuc("getOSSUploadPolicy", "{}",
                (Object data) -> {
                    try {
                        JSONObject p = (JSONObject) data;
                        String host = p.getString("host");
                        String baseDir = p.getString("dir");
                        String policy = p.getString("policy");
                        String accessId = p.getString("accessid");
                        String signature = p.getString("signature");

                        // The key is dir + optional trimmed subDir + "/" + 8 random characters +
                        // "/" + safe file name. For example, dir "uploads/", subDir " avatars" and
                        // file "a b.png" give "uploads/avatars/<8 chars>/a_b.png". No slash is
                        // added after dir, so the dir from the policy needs its own.
                        StringBuilder sb = new StringBuilder(baseDir);
                        if (subDir != null && !subDir.trim().isEmpty()) {
                            sb.append(subDir.trim());
                            if (!subDir.endsWith("/")) sb.append("/");
                        }
                        sb.append(getRandomString(8)).append("/");
                        String key = sb.append(getSafeFileName(file.getName())).toString();

                        performOSSUpload(host, key, policy, accessId, signature, file, callback);
                    } catch (Exception e) {
                        callback.onFailure("准备上传参数失败: " + e.getMessage());
                    }
                },
                (String err) -> callback.onFailure("获取凭证失败: " + err)
        );
    }

    /**
     * --- 2. 不带子目录的重载方法 ---
     * 只传 (File, Callback) 时调用这个，内部默认子目录为 null
     */
    public static void uploadFile(File file, UploadCallback callback) {
        // Uploads straight under the policy directory, with no subfolder.
        uploadFile(file, null, callback);
    }

    // --- 原生 OSS 上传执行逻辑 ---
    private static void performOSSUpload(String host, String key, String policy,
                                         String accessId, String signature,
                                         File file, UploadCallback callback) {
        // Form-based upload to the policy host: the signed policy and access id authorise this
        // key, and success_action_status asks the host to answer with status 200. The file part
        // goes last, after the fields, because form uploads of this kind read the fields before
        // the file.
        MultipartBody req = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("policy", policy)
                .addFormDataPart("OSSAccessKeyId", accessId)
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("signature", signature)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();

        Request request = new Request.Builder().url(host).post(req).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError("网络异常: " + e.getMessage(), callback::onFailure);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, so the response is closed first to free the connection;
                // the status code can still be read after close.
                response.close();
                if (response.isSuccessful()) {
                    // Step three runs on the OkHttp thread. The file is already stored at this
                    // point, so a later failure reports that only the record failed.
                    saveFileInfoToTable(key, file.getName(), callback);
                } else {
                    sendError("OSS 拒绝上传, code: " + response.code(), callback::onFailure);
                }
            }
        });
    }

    // --- 保存文件记录到云端表 ---
    private static void saveFileInfoToTable(String key, String fileName, UploadCallback callback) {
        try {
            // The type is guessed from the extension of the original file name, with
            // application/octet-stream for unknown ones. name holds the original name, while key
            // holds the sanitized one.
            String mimeType = URLConnection.guessContentTypeFromName(fileName);
            if (mimeType == null) mimeType = "application/octet-stream";

            JSONObject map = new JSONObject();
            map.put("key", key);
            map.put("name", fileName);
            map.put("mime_type", mimeType);

            // The body is {"key":...,"name":...,"mime_type":...}. The result is cast to a
            // JSONObject, so saveFileRecord must return an object carrying id and url.
            requestFuc("saveFileRecord", map.toString(),
                    (Object data) -> {
                        JSONObject json = (JSONObject) data;
                        if (callback != null) {
                            callback.onSuccess(json.optString("id"), json.optString("url"));
                        }
                    },
                    (String err) -> callback.onFailure("文件已上传但记录保存失败: " + err)
            );
        } catch (Exception e) {
            sendError("文件保存参数失败", callback::onFailure);
        }
    }
}
