/*
 * Lazily created single instance that loads one alarm sound into a one-stream SoundPool when it is
 * built, then plays or stops that sound. isPlaying ensures that repeated playAlert calls start
 * only one playback until stopAlert runs.
 */
package com.evtania.traveltoolbox.speedometer;

import android.content.Context;
import android.media.SoundPool;

import com.evtania.traveltoolbox.NVApplication;
import com.evtania.traveltoolbox.R;

public class AudioManager {
    private SoundPool soundPool;
    private int soundId;
    private boolean isPlaying;
    private int     playID;

    private static AudioManager ourInstance;

    public static AudioManager getInstance() {
        // Built on the first call, using the application context from NVApplication.
        if (ourInstance==null )
            ourInstance =  new AudioManager();
        return ourInstance;
    }

    private AudioManager() {
            loadSound(NVApplication.getContext());
        }

    @SuppressWarnings("deprecation")
    private void loadSound(Context context){
        if (soundPool==null) {
            // Holds at most one stream at a time and uses the ring audio stream.
            soundPool = new SoundPool(1, android.media.AudioManager.STREAM_RING, 1);
            // soundId identifies the loaded sample for later play calls.
            soundId = soundPool.load(context, R.raw.alarm, 1);
    }
    }

    public void playAlert() {
        if (isPlaying==false) {
            isPlaying = true;
            // Arguments are left volume 1, right volume 1, priority 1, loop 1 and rate 1. Loop 1
            // repeats once, so the alarm sounds twice at normal speed.
            playID =soundPool.play(soundId, 1,1,1,1,1);
        }
    }

    @SuppressWarnings("deprecation")
    public void stopAlert() {
        if (isPlaying) {
            isPlaying = false;
            // Stops the stream by the ID that play returned.
            soundPool.stop(playID);
        }
    }
}
