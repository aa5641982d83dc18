/*
 * Sends signed JSON POST requests and turns the replies into typed Response objects. postAsync
 * hands work to MainThreadHandler's executor. post then adds a timestamp and an MD5 signature to
 * the parameters, writes them as a JSON body, and reads a successful reply with readStream.
 * parseResponse maps that reply onto the caller's class by reflection. Every outcome, including
 * failures encoded as negative codes, reaches the callback through deliverResult on the
 * main-thread handler.
 */
package cn.net.solvono.jijiancodesdk.net;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.net.solvono.jijiancodesdk.model.Response;

public class ApiClient {
    /**
     * Always returns a Response and never throws: a reply missing code or msg becomes -102, and
     * reflection or type-mismatch failures become -103, both with the same message.
     */
    public static <T> Response<T> parseResponse(String s, Class<T> tClass) {
        Response<T> response = new Response<>();
        try {
            // 解析响应
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            response.setCode(code);
            response.setMsg(msg);
            // The payload is only read for an application code of 200, so other codes carry just
            // their code and message with data left null.
            if (code == 200) {
                Object dataValue = jsonObject.get("data");
                T data;
                // For an object payload, tClass needs a public no-argument constructor. For
                // example, {"id":"x","scheme":"y","extra":1} read as CodeId sets id and scheme and
                // skips extra, since only declared field names are copied.
                if (dataValue instanceof JSONObject) {
                    data = tClass.newInstance();
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    Iterator<String> keys = dataObject.keys();
                    ArrayList<String> fieldNames = new ArrayList<>();
                    for (Field field : tClass.getDeclaredFields())
                        fieldNames.add(field.getName());

                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (!fieldNames.contains(key)) continue;
                        Object value = dataObject.get(key);
                        try {
                            Field declaredField = tClass.getDeclaredField(key);
                            declaredField.setAccessible(true);
                            // The raw JSON value is assigned without conversion, so a field whose
                            // type doesn't match (an int field receiving a String) throws and the
                            // whole parse becomes -103.
                            declaredField.set(data, value);
                        } catch (NoSuchFieldException e) {
                            Log.e("JJCode", "resolve json set data error :" + e.getMessage());
                        }
                    }
                } else if (dataValue instanceof String) {
                    data = tClass.getConstructor(String.class).newInstance(dataValue);
                } else if (dataValue instanceof Integer) {
                    data = tClass.getConstructor(int.class).newInstance(dataValue);
                } else {
                    // Any other payload, such as JSON null or an array, returns the response with
                    // its code and message but no data.
                    if (!(dataValue instanceof Long)) {
                        return response;
                    }
                    data = tClass.getConstructor(long.class).newInstance(dataValue);
                }
                response.setData(data);
            }
        } catch (JSONException e) {
            Log.e("JJCode", "parse json error :" + e.getMessage());
            response.setCode(-102).setMsg("Parse response data error.");
        } catch (Exception e) {
            Log.e("JJCode", "parse json unknown error :" + e.getMessage());
            response.setCode(-103).setMsg("Parse response data error.");
        }
        return response;
    }

    /**
     * Decodes the stream as UTF-8 and joins the lines with no separators, so line breaks in the
     * body are dropped before parsing; the reader is closed, which closes the stream too.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        StringBuilder sb = new StringBuilder();
        while (true) {
            String nextLine = in.readLine();
            if (nextLine == null) break;
            sb.append(nextLine);
        }
        in.close();
        return sb.toString();
    }

    /**
     * Returns "{}" for an empty map or on any error, and leaves out entries whose value is null or
     * empty, so those keys never reach the server.
     */
    public static String toJsonParams(Map<String, String> paramsMap) {
        if (paramsMap.size() == 0) return "{}";
        String params;
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) continue;
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            params = jsonObject.toString();
        } catch (Exception e) {
            Log.e("JJCode", "format params error. err=" + e.getMessage());
            params = "{}";
        }
        return params;
    }

    /**
     * The request only runs if MainThreadHandler.executor is set when this is called; otherwise
     * nothing is sent and the callback is never invoked. The executor is read under
     * MainThreadHandler.lock.
     */
    public static <T> void postAsync(String url, Map<String, String> params, ResponseCallback<T> callback, Class<T> clazz) {
        Runnable runnable = () -> post(url, params, clazz, callback);
        synchronized (MainThreadHandler.lock) {
            if (MainThreadHandler.executor != null) {
                MainThreadHandler.executor.execute(runnable);
            }
        }
    }

    /**
     * Runs on the calling thread and blocks until the reply arrives or a timeout fires. It changes
     * the caller's map by adding r and key, so that map must be mutable.
     */
    public static <T> void post(String url, Map<String, String> params, Class<T> clazz, ResponseCallback<T> callback) {
        HttpURLConnection conn = null;
        InputStream in = null;
        Response<T> res = new Response<>();
        // 增加 key 参数信息
        params.put("r", String.valueOf(System.currentTimeMillis()));
        if (params.size() == 0) params.put("key", "");
        else {
            ArrayList<String> keyList = new ArrayList<>(params.keySet());
            // Keys are signed in sorted order and empty values are skipped, matching what
            // toJsonParams sends. For {b:"2", a:"1"} plus r, the signed text is
            // "a=1&b=2&r=<millis>&token=".
            Collections.sort(keyList);
            StringBuilder sb = new StringBuilder();
            for (String key : keyList) {
                String value = params.get(key);
                if (TextUtils.isEmpty(value)) continue;
                sb.append(key).append("=").append(value).append("&");
            }
            String builder = sb.append("token=").toString();
            String sign = "";
            if (!TextUtils.isEmpty(builder)) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    byte[] digest = messageDigest.digest(builder.getBytes());
                    // Each digest byte is masked to 0..255 and written as two lowercase hex
                    // digits, so -1 gives "ff" and 10 gives "a", padded to "0a", for a
                    // 32-character sign.
                    for (byte b : digest) {
                        String hex = Integer.toHexString(b & 0xFF);
                        if (hex.length() == 1) {
                            hex = "0" + hex;
                        }
                        sign = sign + hex;
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            // If MD5 were unavailable, sign would stay empty, and toJsonParams would then leave
            // key out of the body.
            params.put("key", sign);
        }
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "application/json");
            // The body is written only after connect(), as chunked JSON. Connecting may take at
            // most 5 s and each read at most 15 s.
            conn.connect();
            String paramStr = toJsonParams(params);
            if (!TextUtils.isEmpty(paramStr)) {
                PrintWriter printWriter = new PrintWriter(conn.getOutputStream());
                printWriter.print(paramStr);
                printWriter.close();
            }

            int code = conn.getResponseCode();
            // Only HTTP 200 is parsed. Any other status is passed on unchanged as the Response
            // code, and an exception becomes -101 with the exception's message.
            if (code == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                String result = readStream(in);
                res = parseResponse(result, clazz);
            } else {
                res.setCode(code);
                res.setMsg("response data error.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            res.setCode(-101).setMsg(e.getMessage());
            Log.e("JJCode", "http post error. error msg=" + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Runs after the finally block has released the stream and connection, so the callback
        // fires exactly once on every path.
        deliverResult(callback, res);
    }

    /**
     * Delivers the response to the callback on the main thread.
     */
    public static <T> void deliverResult(ResponseCallback<T> callback, Response<T> data) {
        // A null callback is allowed; the result is then dropped on the handler thread.
        Runnable runnable = () -> {
            if (callback != null) {
                callback.onResult(data);
            }
        };
        MainThreadHandler.getHandler().post(runnable);
    }
}
