// Stand-in for the Mob SDK entry point: the app only tells it that the privacy policy was accepted,
// which needs nothing here because no Mob service runs on this machine.
package com.mob;

public class MobSDK {

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
