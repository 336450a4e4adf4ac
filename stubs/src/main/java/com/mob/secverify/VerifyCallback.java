// Stand-in for the one-tap login service's callback for the sign-in page.
package com.mob.secverify;

import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

public interface VerifyCallback {
    void onOtherLogin();

    void onComplete(VerifyResult result);

    void onFailure(VerifyException e);

    void onUserCanceled();
}
