// Stand-in for the one-tap login service (sign-in by the phone carrier's number). This machine has no
// carrier, so the service is never supported: isVerifySupport() is false and preVerify/verify report a
// failure right away, which makes the app fall back to LoginActivity (SMS code login).
package com.mob.secverify;

import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.exception.VerifyException;

public class SecVerify {
    private static final int CODE_NOT_SUPPORTED = -1;
    private static final String MSG_NOT_SUPPORTED = "本机不支持一键登录";

    public static void setDebugMode(boolean debug) {
    }

    public static void setUseCache(boolean useCache) {
    }

    public static boolean isVerifySupport() {
        return false;
    }

    public static void preVerify(OperationCallback<Object> callback) {
        // The failure is reported on the calling thread before preVerify returns, whereas the real
        // service answers later.
        callback.onFailure(new VerifyException(CODE_NOT_SUPPORTED, MSG_NOT_SUPPORTED));
    }

    public static void autoFinishOAuthPage(boolean autoFinish) {
    }

    public static void verify(VerifyCallback callback) {
        callback.onFailure(new VerifyException(CODE_NOT_SUPPORTED, MSG_NOT_SUPPORTED));
    }

    public static void finishOAuthPage() {
    }

    public static void setUiSettings(UiSettings uiSettings) {
    }
}
