// Stand-in for the one-tap login service's result callback (used for the number pre-fetch).
package com.mob.secverify;

import com.mob.secverify.exception.VerifyException;

public interface OperationCallback<T> {
    void onComplete(T result);

    void onFailure(VerifyException e);
}
