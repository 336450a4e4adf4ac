/*
 * Wraps each server endpoint the app uses in a static method that builds a parameter map and
 * passes it, with a fixed URL, to HttpRequest.get or HttpRequest.post. The class keeps no state.
 * Every call passes null for the headers argument, so only HttpRequest's common headers are sent.
 * GET parameters travel in the query string and POST parameters in a form body. Results arrive
 * asynchronously through the HttpCallback supplied by the caller.
 */
package com.dradevo.find.network;

import java.util.HashMap;
import java.util.Map;

public class HttpApi {

    /**
     * Fetches system info with no parameters. Like the other parameterless calls here, it passes
     * null for both maps, which HttpRequest skips, so only the common headers go out.
     */
    public static void getCommonInfo(HttpRequest.HttpCallback httpCallback) {

        HttpRequest.get(
                "https://api.locator.example/system/info",
                null,
                null,
                httpCallback);
    }

    /**
     * Plain GET to the openLog endpoint. The outcome is reported only through the callback;
     * nothing is returned or stored here.
     */
    public static void openLog(HttpRequest.HttpCallback httpCallback) {

        HttpRequest.get(
                "https://api.locator.example/system/openLog",
                null,
                null,
                httpCallback);
    }

    /**
     * GET to the activate endpoint with no parameters of its own.
     */
    public static void appActivate(HttpRequest.HttpCallback httpCallback) {

        HttpRequest.get(
                "https://api.locator.example/system/activate",
                null,
                null,
                httpCallback);
    }

    /**
     * Sends the mobile number as a query parameter. A null mobile is still put in the map, and
     * HttpRequest.get turns it into the text "null" through string concatenation.
     */
    public static void getSmsCode(String mobile, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);

        HttpRequest.get(
                "https://api.locator.example/security/smsCode",
                params,
                null,
                httpCallback);
    }

    /**
     * Posts a login form with loginType 1, the mobile number as username, and the SMS code.
     * mobileFastLogin and visitorLogin post to the same endpoint and differ only in the loginType
     * value and the fields sent with it.
     */
    public static void mobileLogin(String mobile, String smsCode,HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("loginType", 1);
        params.put("username", mobile);
        params.put("smsCode", smsCode);

        HttpRequest.post(
                "https://api.locator.example/security/login",
                params,
                null,
                httpCallback);
    }

    /**
     * Login with loginType 5, posting the caller's token, opToken and operator strings as form
     * fields.
     */
    public static void mobileFastLogin(String token,String opToken,String operator,HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("loginType", 5);
        params.put("token", token);
        params.put("opToken",opToken);
        params.put("operator", operator);

        HttpRequest.post(
                "https://api.locator.example/security/login",
                params,
                null,
                httpCallback);
    }

    /**
     * Login with loginType 2 that sends only a username, with no code or token.
     */
    public static void visitorLogin(String username,HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("loginType", 2);
        params.put("username", username);

        HttpRequest.post(
                "https://api.locator.example/security/login",
                params,
                null,
                httpCallback);
    }

    /**
     * Posts to the close endpoint with no body fields. The only per-user data sent is the common
     * headers, including Token when one is saved.
     */
    public static void deleteUser( HttpRequest.HttpCallback httpCallback) {

        HttpRequest.post(
                "https://api.locator.example/security/close",
                null,
                null,
                httpCallback);
    }

    /**
     * GET with no parameters. As with deleteUser, the user is conveyed only through the common
     * headers.
     */
    public static void getUserInfo( HttpRequest.HttpCallback httpCallback) {

        HttpRequest.get(
                "https://api.locator.example/security/userInfo",
                null,
                null,
                httpCallback);
    }

    /**
     * Plain GET to the priceInfo endpoint; no parameters are sent.
     */
    public static void getShopList(HttpRequest.HttpCallback httpCallback) {

        HttpRequest.get(
                "https://api.locator.example/system/priceInfo",
                null,
                null,
                httpCallback);
    }

    /**
     * Posts payType and priceId as form fields to the priceIdPay endpoint.
     */
    public static void orderShop(String payType, String priceId, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("payType", payType);
        params.put("priceId", priceId);

        HttpRequest.post(
                "https://api.locator.example/pay/priceIdPay",
                params,
                null,
                httpCallback);
    }

    /**
     * Posts outerTid to pay/finish. The reply's data field reaches the callback's onSuccess as
     * text.
     */
    public static void isOrderShopSucc(String outerTid,HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("outerTid",outerTid);

        HttpRequest.post(
                "https://api.locator.example/pay/finish",
                params,
                null,
                httpCallback);
    }

    /**
     * Posts a single reason field to the refundApply endpoint.
     */
    public static void refundApply(String reason, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("reason", reason);

        HttpRequest.post(
                "https://api.locator.example/pay/refundApply",
                params,
                null,
                httpCallback);
    }

    /**
     * GET with no parameters to the paidInfo endpoint.
     */
    public static void getPaidInfo(HttpRequest.HttpCallback httpCallback) {

        HttpRequest.get(
                "https://api.locator.example/pay/paidInfo",
                null,
                null,
                httpCallback);
    }

    /**
     * GET with no parameters to the freeTrial endpoint.
     */
    public static void checkUsePermission( HttpRequest.HttpCallback httpCallback) {

        HttpRequest.get(
                "https://api.locator.example/system/freeTrial",
                null,
                null,
                httpCallback);
    }

    /**
     * GET to track/trial. This path is under track, not system, unlike checkUsePermission.
     */
    public static void vipTrial( HttpRequest.HttpCallback httpCallback) {

        HttpRequest.get(
                "https://api.locator.example/track/trial",
                null,
                null,
                httpCallback);
    }

    /**
     * Posts content and mobile as form fields. Either may be null, and it is still put in the map.
     */
    public static void submitQuestion(String content,String mobile, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("mobile", mobile);

        HttpRequest.post(
                "https://api.locator.example/system/saveSuggestion",
                params,
                null,
                httpCallback);
    }

    /**
     * The boolean goes into the query string as text, so true is sent as emergency=true and false
     * as emergency=false.
     */
    public static void getFriendList(boolean isIncludeEmergency, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("emergency", isIncludeEmergency);

        HttpRequest.get(
                "https://api.locator.example/friend/list",
                params,
                null,
                httpCallback);
    }

    /**
     * Posts the friend id as a long together with the new remark text.
     */
    public static void changeFriendRemark(long friendId, String remark, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("friendId", friendId);
        params.put("remark", remark);

        HttpRequest.post(
                "https://api.locator.example/friend/remark",
                params,
                null,
                httpCallback);
    }

    /**
     * Posts only the friend id to the delete endpoint.
     */
    public static void deleteFriend(long friendId, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("friendId", friendId);

        HttpRequest.post(
                "https://api.locator.example/friend/delete",
                params,
                null,
                httpCallback);
    }

    /**
     * A friendId of 0 means no id: the key is left out and only username is sent. For example,
     * addFriend(0, "x", cb) posts just username=x, while addFriend(42, "x", cb) posts friendId=42
     * and username=x.
     */
    public static void addFriend(long friendId, String username, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        if (friendId != 0){
            params.put("friendId", friendId);
        }
        params.put("username", username);

        HttpRequest.post(
                "https://api.locator.example/friend/apply",
                params,
                null,
                httpCallback);
    }

    /**
     * The hide argument is sent unchanged under the key enable.
     */
    public static void hideFriend(long friendId,int hide, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("friendId", friendId);
        params.put("enable", hide);

        HttpRequest.post(
                "https://api.locator.example/friend/hide",
                params,
                null,
                httpCallback);
    }

    /**
     * Sent as a POST form field, unlike getSmsCode, which sends mobile in the query string.
     */
    public static void searchUser(String mobile, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);

        HttpRequest.post(
                "https://api.locator.example/friend/searchUser",
                params,
                null,
                httpCallback);
    }

    /**
     * Paging values go into the query string as given. For example, pageSize 20 and pageNo 1
     * produce pageSize=20 and pageNo=1, in whatever order the HashMap iterates.
     */
    public static void getMessageList(int pageSize, int pageNo, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", pageSize);
        params.put("pageNo", pageNo);

        HttpRequest.get(
                "https://api.locator.example/message/list",
                params,
                null,
                httpCallback);
    }

    /**
     * Posts the message id and an int result code as form fields.
     */
    public static void handleMessage(long messageId, int result, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("messageId", messageId);
        params.put("result", result);

        HttpRequest.post(
                "https://api.locator.example/message/handle",
                params,
                null,
                httpCallback);
    }

    /**
     * Coordinates and address are strings and are passed through unparsed. HttpRequest suppresses
     * its failure toast for this track/add URL, so a failed upload is reported only to the
     * callback.
     */
    public static void addTrack(String longitude, String latitude, String address,  HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("address",address);

        HttpRequest.post(
                "https://api.locator.example/track/add",
                params,
                null,
                httpCallback);
    }

    /**
     * Dates and friendId are all strings, sent as a POST form even though the call reads a list.
     */
    public static void getTrackList(String startDate, String endDate, String friendId, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("friendId", friendId);

        HttpRequest.post(
                "https://api.locator.example/track/list",
                params,
                null,
                httpCallback);
    }

    /**
     * GET with no parameters to the emergency contact list endpoint.
     */
    public static void getSosContactList( HttpRequest.HttpCallback httpCallback) {

        HttpRequest.get(
                "https://api.locator.example/emergencyContact/list",
                null,
                null,
                httpCallback);
    }

    /**
     * Same rule as addFriend: a contactId of 0 leaves the key out, and only username is posted.
     */
    public static void addSosContact(long contactId, String username,HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        if (contactId != 0){
            params.put("contactId", contactId);
        }
        params.put("username", username);

        HttpRequest.post(
                "https://api.locator.example/emergencyContact/apply",
                params,
                null,
                httpCallback);
    }

    /**
     * A contactId of 0 leaves that key out, so the request then carries only mobile.
     */
    public static void deleteSosContact(long contactId,String mobile, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        if (contactId != 0){
            params.put("contactId", contactId);
        }
        params.put("mobile", mobile);

        HttpRequest.post(
                "https://api.locator.example/emergencyContact/delete",
                params,
                null,
                httpCallback);
    }

    /**
     * Posts the username to the emergency contact search endpoint.
     */
    public static void searchSosContact(String username, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);

        HttpRequest.post(
                "https://api.locator.example/emergencyContact/searchUser",
                params,
                null,
                httpCallback);
    }

    /**
     * ids goes out as a single contactIds field. Any joining of several ids has to be done by the
     * caller.
     */
    public static void doSos(String ids, HttpRequest.HttpCallback httpCallback) {

        Map<String, Object> params = new HashMap<>();
        params.put("contactIds", ids);

        HttpRequest.post(
                "https://api.locator.example/emergencyContact/help",
                params,
                null,
                httpCallback);
    }

}
