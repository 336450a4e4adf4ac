// Stand-in for the one-tap login service's result: the tokens the app sends to its server. The stand-in
// service never completes a login, so nothing makes one.
package com.mob.secverify.datatype;

public class VerifyResult {
    private String token;
    private String opToken;
    private String operator;

    public String getToken() {
        return token;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getOperator() {
        return operator;
    }
}
