/*
 * A CountDownTimer whose callbacks do nothing, plus a paused flag that callers set when they
 * cancel or start it.
 */
package com.evtania.traveltoolbox.common;

import android.os.CountDownTimer;

public class AppTimer extends CountDownTimer {

    public boolean paused = true;

    public AppTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
    }
}
