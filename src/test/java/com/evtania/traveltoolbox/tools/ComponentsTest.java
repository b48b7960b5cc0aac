/*
 * Unit-level checks of three small components: the speedometer's AudioManager alert, the
 * night-mode VerticalSeekBar, and CenterLayoutManager. Each test builds the component directly and
 * gives it input: method calls, touch events or a scroll. It then checks the result on a
 * Robolectric shadow or on the layout, without going through any tool screen.
 */
package com.evtania.traveltoolbox.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.nightmode.widgets.VerticalSeekBar;
import com.evtania.traveltoolbox.speedometer.AudioManager;
import com.evtania.traveltoolbox.speedometer.CenterLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void alarmPlaysOnceUntilStopped() throws Exception {
        AudioManager audio = AudioManager.getInstance();
        // The private soundPool is reached by reflection so that its shadow can count the
        // playbacks of the alarm resource.
        Field f = AudioManager.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) f.get(audio));
        audio.playAlert();
        // A second playAlert while the alarm is already playing must not start another playback,
        // so the count stays 1.
        audio.playAlert();
        assertEquals(1, pool.getResourcePlaybacks(R.raw.alarm).size());
        audio.stopAlert();
        audio.playAlert();
        // After stopAlert the next playAlert plays again, which makes 2 playbacks recorded in
        // total.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.alarm).size());
    }

    @Test
    public void verticalSeekBarMapsTouchHeightToProgress() {
        VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        // The 40x200 bounds give touch heights a 200 px track.
        bar.layout(0, 0, 40, 200);
        // y counts from the top: 50 px down leaves 150 of the 200 px below the touch, which is 75%
        // and so progress 75 out of 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 50, 0));
        assertEquals(75, bar.getProgress());
        // y 200 is the bottom edge, so progress falls to 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 200, 0));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void centerLayoutManagerCentresTheTarget() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new CenterLayoutManager(a));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                View v = new View(p.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(v) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder h, int i) { }
            public int getItemCount() { return 50; }
        });
        // A 500 px tall viewport shows five of the 100 px rows.
        a.setContentView(list, new FrameLayout.LayoutParams(100, 500));
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(20);
        // A smooth scroll advances on animation frames; 100 steps of 50 ms, 5 seconds in all, let
        // it finish.
        for (int i = 0; i < 100; i++)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        View target = list.getLayoutManager().findViewByPosition(20);
        // The target's centre lands at 250, half the 500 px viewport, so the item is centred
        // rather than aligned to an edge.
        assertEquals(250, (target.getTop() + target.getBottom()) / 2);
    }
}
