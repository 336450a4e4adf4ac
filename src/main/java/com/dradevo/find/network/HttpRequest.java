/*
 * Sends the app's HTTP requests through xUtils and turns each reply into calls on an HttpCallback
 * run on the main thread. get and post both rewrite the fixed host to Constant.SERVER_URL, attach
 * getCommonHeaders and then any per-call headers, and add parameters as a query string or form
 * body. MyCallback parses the JSON envelope and maps result codes to onSuccess, onError or a
 * session reset. It relays transport failures as onHttpError. doCallback posts each of these to a
 * main-looper Handler.
 */
package com.dradevo.find.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dradevo.find.Constant;
import com.dradevo.find.MainApplication;
import com.dradevo.find.utils.MyMobVerify;
import com.dradevo.find.utils.MySharedPrefrencesUtil;
import com.dradevo.find.utils.MySystemInfoUtil;
import com.dradevo.find.utils.MyToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpRequest {
    private static final String TAG = "HttpRequest";

    /**
     * Application instance captured once at class load. Every request uses it for preferences,
     * system info and toasts, so MainApplication.getInstance must already return it when this
     * class is first used.
     */
    private static MainApplication context = MainApplication.getInstance();

    /**
     * Bound to the main looper, so every HttpCallback method runs on the UI thread, whatever
     * thread xUtils replies on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void get(String url, Map<String,Object> params, Map<String,Object> headers, final HttpCallback httpCallBack){
        Log.d(TAG, "get: url="+url);
        // replace swaps every occurrence of the fixed host for Constant.SERVER_URL. A URL without
        // that host is used as is.
        RequestParams requestParams = new RequestParams(url.replace("https://api.locator.example", Constant.SERVER_URL));
        for (Map.Entry<String, Object> entry : getCommonHeaders().entrySet()) {
            // Values become text through +"", so a null value becomes the header text "null".
            requestParams.addHeader(entry.getKey(),entry.getValue()+"");
        }

        // Per-call headers are added after the common ones. None of HttpApi's calls pass any.
        if (headers != null && !headers.isEmpty()){
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(),entry.getValue()+"");
            }
        }

        if (params != null && !params.isEmpty()){
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // The same +"" conversion applies here: Boolean true becomes "true" and long 42
                // becomes "42".
                requestParams.addQueryStringParameter(entry.getKey(),entry.getValue()+"");
            }
        }
        // The URL from before the host rewrite is handed to MyCallback, which checks it for
        // track/add.
        x.http().get(requestParams, new MyCallback(httpCallBack,url));
    }

    public static void post(String url, Map<String,Object> params, Map<String,Object> headers, final HttpCallback httpCallBack) {
        Log.d(TAG, "post: url="+url);
        RequestParams requestParams = new RequestParams(url.replace("https://api.locator.example", Constant.SERVER_URL));
        for (Map.Entry<String, Object> entry : getCommonHeaders().entrySet()) {
            requestParams.addHeader(entry.getKey(),entry.getValue()+"");
        }

        if (headers != null && !headers.isEmpty()){
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                requestParams.addHeader(entry.getKey(),entry.getValue()+"");
            }
        }

        // Form encoding is set before the fields are added, so the body goes out URL-encoded
        // rather than as JSON.
        requestParams.setBodyContentType("application/x-www-form-urlencoded;charset=utf-8");

        if (params != null && !params.isEmpty()){
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are passed as objects, not strings, which leaves their conversion to
                // xUtils.
                requestParams.addBodyParameter(entry.getKey(),entry.getValue());
            }
        }
        x.http().post(requestParams, new MyCallback(httpCallBack,url));
    }

    /**
     * Builds a fresh map on each call, so a token saved or cleared since the last request takes
     * effect at once. For example, after the result-600 handling below empties login_token, the
     * next request omits the Token header.
     */
    public static Map<String,Object> getCommonHeaders(){
        Map<String,Object> map = new HashMap<>();

        String token = MySharedPrefrencesUtil.getStringByKey(context,"login_token");
        // The Token header is sent only when the stored token is non-empty.
        if (!token.isEmpty()){
            map.put("Token",token);
        }

        // The channel value is read from the application's manifest metadata.
        map.put("X-Custom-C",MySystemInfoUtil.getApplicationMetadata(context,"UMENG_CHANNEL"));

        map.put("X-Custom-D","Android");

        map.put("X-Custom-P",context.getPackageName());

        map.put("X-Custom-V",MySystemInfoUtil.getVersionName(context));

        map.put("X-Custom-Sv",MySystemInfoUtil.getSystemVersion());

        map.put("X-Custom-Uid",MySystemInfoUtil.getAndroidId(context));

        String imei = MySystemInfoUtil.getIMEI(context);
        // The IMEI header is added only when a non-empty value is available; the OAID header below
        // follows the same rule.
        if (!TextUtils.isEmpty(imei)){
            map.put("X-Custom-Imei",imei);
        }

        String oaid = MySharedPrefrencesUtil.getStringByKey(context,"my_oaid");
        if (!TextUtils.isEmpty(oaid)){
            map.put("X-Custom-Oaid",oaid);
        }

        return map;
    }

    /**
     * Maps a type name to one HttpCallback method and posts it to the main handler; an unknown
     * type posts nothing. Because every call goes through the same handler in order, callbacks run
     * in the order doCallback was called.
     */
    public static void doCallback(String type, final String result, final HttpCallback httpCallback){
        switch (type){
            case "onSuccess":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        httpCallback.onSuccess(result);
                    }
                });
                break;
            case "onError":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        httpCallback.onError(result);
                    }
                });
                break;
            case "onHttpError":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        httpCallback.onHttpError(result);
                    }
                });
                break;
            case "onFinish":
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        httpCallback.onFinish();
                        Log.d(TAG, "onFinished: 1");
                    }
                });
                break;
        }
    }


    /**
     * Adapts xUtils' callback to HttpCallback and keeps the request URL for the failure-toast
     * check.
     */
    static class MyCallback implements Callback.CommonCallback<String>{

        private HttpCallback httpCallback;

        private String url;

        public MyCallback(HttpCallback callback,String url) {
            this.httpCallback = callback;
            this.url = url;
        }

        @Override
        public void onSuccess(String responseBody) {
            Log.d(TAG, "onSuccess: "+responseBody);
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                // The result field is compared as a string, so a numeric 200 in the JSON also
                // matches through getString.
                if (jsonObject.getString("result").equals("200")){
                    // Treats several forms of empty data as no data: empty text, JSON null, the
                    // literal "null", an empty array and an empty object all give onSuccess("").
                    // For {"result":"200","data":{"id":1}}, the callback gets {"id":1}. A missing
                    // data key makes getString throw, which lands in the catch as onError.
                    if (TextUtils.isEmpty(jsonObject.getString("data")) || jsonObject.isNull("data") || jsonObject.get("data").equals("null") ||jsonObject.getString("data").equals("[]") || jsonObject.getString("data").equals("{}")){
                        doCallback("onSuccess","",httpCallback);
                    }else{
                        doCallback("onSuccess",jsonObject.get("data").toString(),httpCallback);
                    }

                } else if(jsonObject.getString("result").equals("600")){
                    // Result 600 shows a fixed toast, clears the stored token and user info, stops
                    // location and calls MyMobVerify.preVerify. No success or error callback is
                    // posted, so the caller sees only onFinish.
                    MyToastUtil.showToast(context,"登录过期，请重新登录");
                    MySharedPrefrencesUtil.saveString(context,"login_token","");
                    MySharedPrefrencesUtil.saveString(context,"user_info","");
                    MainApplication.getInstance().stopLocation();
                    MyMobVerify.preVerify(context);
                }else{
                    // Any other result shows the server's message field and passes the whole raw
                    // body, not just the message, to onError.
                    MyToastUtil.showToast(context,jsonObject.getString("message"));
                    doCallback("onError",responseBody,httpCallback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not JSON, or that lacks result, message or data where they are
                // read, ends here as onError with the raw body.
                doCallback("onError",responseBody,httpCallback);
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            Log.d(TAG, "onError: "+throwable.getMessage());
            // The throwable's message may be null, and it is passed on unchanged.
            doCallback("onHttpError",throwable.getMessage(),httpCallback);

            // The failure toast is skipped for track/add URLs, so only those failures stay silent
            // to the user.
            if (url.indexOf("track/add") == -1){
                MyToastUtil.showToast(context,"请求失败");
            }

        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {
            Log.d(TAG, "onFinished: ");
            // Goes through the same main-thread handler as the result callbacks, so it runs after
            // any result callback posted before it.
            doCallback("onFinish","",httpCallback);
        }
    }

    /**
     * onSuccess gets the data field as text or "". onError gets the raw response body. onHttpError
     * gets the transport error message. onFinish runs once the request ends.
     */
    public interface HttpCallback{
        void onSuccess(String result);

        void onError( String errorMessage);

        void onHttpError( String errorMessage);

        void onFinish();
    }
}
