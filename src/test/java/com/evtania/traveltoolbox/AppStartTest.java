/*
 * Robolectric tests of the app's start flow: the splash delay, the billing offer when no store is
 * available, and the tool grid's routing either to a tool or to a permission screen. Each test
 * drives the main looper by hand through idle, and reads started activities from the shadow's
 * queue.
 */
package com.evtania.traveltoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evtania.traveltoolbox.billing.model.AppTaskInfo;
import com.evtania.traveltoolbox.magnifier.MGMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Advances the paused main looper's clock and runs the tasks that become due, including
     * delayed posts.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void splashOpensTheToolGridAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1400 ms the splash is still showing and by 1600 ms it has moved on, so its delay
        // falls between the two.
        idle(1400);
        assertFalse(splash.isFinishing());

        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BundleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withNoStoreTheOfferShowsAndEachPlanReachesTheBillingClientUnpaid() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        List<AppTaskInfo> tasks = new ArrayList<>();
        // observeForever records every task the splash posts, in the order it posts them.
        splash.getTaskInfoForObserve().observeForever(tasks::add);

        idle(2500);
        assertEquals("CheckPurchases", tasks.get(0).appTaskName.name());
        assertEquals("CheckPurchasesDone", tasks.get(1).appTaskName.name());
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("billingFrg"));

        // Buttons and plan names pair by index: the i-th button must send the i-th plan.
        int[] buttons = {R.id.billingSubscribeForFree, R.id.billingSubscribe6Months, R.id.billingSubscribeAnnually};
        String[] plans = {"month", "6_months", "annually"};
        for (int i = 0; i < buttons.length; i++) {
            // Cleared on each pass so index 0 is this click's task, not an earlier one.
            tasks.clear();
            splash.findViewById(buttons[i]).performClick();
            idle(500);
            assertEquals("SubscrToPro", tasks.get(0).appTaskName.name());
            assertEquals(plans[i], tasks.get(0).data);
            // The billing client answers (unavailable here) with CheckPurchasesDone.
            assertEquals("CheckPurchasesDone", tasks.get(1).appTaskName.name());
            // The subscription stays false after every plan, because no purchase can complete
            // without a store.
            assertFalse(splash.getAppSubscription());
        }
    }

    private static RecyclerView grid(BundleActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recView);
        // The grid is measured and laid out by hand so view holders exist; without layout,
        // findViewHolderForAdapterPosition would return null.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void gridTilesOpenTheirToolOrItsPermissionScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Location is granted up front, so tiles that need only location open their tool directly.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BundleActivity activity = Robolectric.buildActivity(BundleActivity.class).setup().get();
        RecyclerView grid = grid(activity);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.topLyt).getVisibility());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent from its own click.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Night mode also needs storage, audio and camera: its permission screen opens with order 6.
        grid.findViewHolderForAdapterPosition(9).itemView.performClick();
        Intent permissions = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), permissions.getComponent().getClassName());
        assertEquals(6, permissions.getIntExtra("order", 0));

        // Without the camera permission, the magnifier tile opens the camera permission screen;
        // after the grant below, the same tile opens MGMainActivity.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(CameraPermissionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(MGMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
