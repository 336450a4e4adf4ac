/*
 * Extracts out_trade_no from a URL-encoded query string whose biz_content parameter carries JSON,
 * and wraps a payment SDK's raw result map in AliPayResult. getOutTradeNo returns "" whenever that
 * parameter or key is absent or the JSON fails to parse.
 */
package com.dradevo.find.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyPayUtil {
    public static String getOutTradeNo(String url){
        // Decoding comes first, so the JSON braces and quotes are literal before the string is
        // split on "&".
        String decodedUrl = Uri.decode(url);
        List<String> params = Arrays.asList(decodedUrl.split("&"));
        int bizContentIndex = 0;
        String outTradeNo = "";
        for(final String param: params){
            // Stops at the first parameter containing "biz_content" anywhere, in its key or its
            // value.
            if(param.indexOf("biz_content") > -1){
                break;
            }
            bizContentIndex++;
        }
        // With no match, the index ends equal to the list size, and the empty string is returned.
        if(bizContentIndex >= params.size()){
            return outTradeNo;
        }
        try {
            // The JSON is the text between the first and second "=":
            // biz_content={"out_trade_no":"A1"} yields "A1".
            JSONObject jsonObject = new JSONObject(params.get(bizContentIndex).split("=")[1]);
            // get throws JSONException when the key is missing. The catch then leaves outTradeNo
            // as "".
            if(jsonObject.get("out_trade_no") != null) {
                outTradeNo = jsonObject.getString("out_trade_no");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return outTradeNo;
    }


    public static class AliPayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Keys other than the three shown are ignored. Missing keys, or a null map, leave those
         * fields null, and toString prints them as "null".
         */
        public AliPayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        /**
         * @return the resultStatus
         */
        public String getResultStatus() {
            return resultStatus;
        }


        /**
         * @return the memo
         */
        public String getMemo() {
            return memo;
        }


        /**
         * @return the result
         */
        public String getResult() {
            return result;
        }

    }
}
