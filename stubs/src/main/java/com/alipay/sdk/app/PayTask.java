// Stand-in for the Alipay payment SDK's PayTask. No Alipay app or account exists on this machine, so
// every payment answers "not paid": resultStatus 6001 (user cancelled). A test may make the next
// payment answer another status (e.g. "9000", paid) with setNextResultStatus; the app never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String STATUS_CANCELLED = "6001";

    private static String nextResultStatus = STATUS_CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests: the status the next payV2 answers; later calls answer 6001 again. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * orderInfo and showLoading are never read; Alipay's payV2 pays the given order and may show a
     * loading view.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = STATUS_CANCELLED;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", STATUS_CANCELLED.equals(status) ? "用户取消" : "");
        result.put("result", "");
        return result;
    }
}
