/*
 * Adapts CountDownTimer to a TimeListener by forwarding each tick and the final finish to
 * whichever listener is set at that moment. With no listener set, the events are dropped but the
 * timer keeps running. Counting begins only when CountDownTimer's start is called.
 */
package com.dradevo.find.utils;

import android.content.Context;
import android.os.CountDownTimer;

public class MyTimeCountDownUtil extends CountDownTimer {
    private static final String TAG = "MyTimeCountDownUtil";

    private Context mcontext;
    private MyTimeCountDownUtil.TimeListener onTimeListener;
    private static MyTimeCountDownUtil instance;

    /**
     * Both values are in milliseconds: 60,000 and 1,000 give about one tick per second for a
     * minute.
     */
    public MyTimeCountDownUtil(Context context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mcontext = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(onTimeListener != null){
            onTimeListener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if(onTimeListener != null){
            onTimeListener.onFinish();
        }
    }

    public void setOnTimeListener(MyTimeCountDownUtil.TimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }


    /**
     * millisUntilFinished is the time still remaining when a tick fires.
     */
    public interface TimeListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

}
