/*
 * Starts the app's first screen: it sets up stored preferences, a task scheduler and a billing
 * helper, then asks for a purchase check. Setup happens in `onCreate` through `initUtilities`, in
 * a fixed order, before the `CheckPurchases` task is scheduled. The scheduler's `LiveData` reports
 * `CheckPurchasesDone` back to `taskInfoObserver`. Depending on a stored flag, the observer then
 * either schedules the move to `BundleActivity` or shows `BillingFrg` in the splash container.
 * Each step catches its own exceptions and sends them to Crashlytics, so a failure never ends the
 * activity.
 */
package com.evtania.traveltoolbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.evtania.traveltoolbox.billing.BillingFrg;
import com.evtania.traveltoolbox.billing.model.AppTaskInfo;
import com.evtania.traveltoolbox.billing.model.Enums;
import com.evtania.traveltoolbox.billing.observer.TaskScheduler;

public class SplashActivity extends AppCompatActivity {

    /**
     * Assigned only in `initUtilities`. `getAppSubscription` and `setAppSubscription` dereference
     * these fields, so they throw if called before that.
     */
    public SharedPreferences SharedPrefs;
    public SharedPreferences.Editor SharedPrefsEditor;
    private BillingAdapterSplash billingAdapterSplash = null;
    private TaskScheduler taskScheduler;
    private LiveData<AppTaskInfo> taskInfoChanged;
    private BillingFrg billingFrg;

    /**
     * Does nothing while the scheduler is null, for example before `initUtilities` has run, so the
     * task is dropped rather than queued.
     */
    public void scheduleTask(Enums.AppTaskName taskName, Object data) {
        try {
            if (taskScheduler != null) {
                taskScheduler.scheduleTask(new AppTaskInfo(taskName, data));
            }
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    /**
     * Returns null until `initUtilities` has created the scheduler, so callers must check for null
     * before observing.
     */
    public LiveData<AppTaskInfo> getTaskInfoForObserve() {
        if (taskScheduler != null)
            return taskScheduler.getAppTask();
        return null;
    }

    /**
     * Reacts only to `CheckPurchasesDone` and ignores every other task name. When the stored flag
     * is false, the billing fragment is shown after a 1500 ms delay.
     */
    Observer<AppTaskInfo> taskInfoObserver = appTaskInfo -> {
        try {
            switch (appTaskInfo.appTaskName) {
                case CheckPurchasesDone:
                    // The flag is read at the moment the check finishes, so a value written by
                    // `setAppSubscription` during the check is taken into account.
                    if (getAppSubscription())
                        openPrepareActivity();
                    else
                        new Handler().postDelayed(() -> commitFragment("billingFrg"), 1500);

                    break;
            }
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // Must run before `scheduleTask`, because scheduling is skipped while `taskScheduler` is
        // still null.
        initUtilities();
        scheduleTask(Enums.AppTaskName.CheckPurchases, null);
        // Runs unconditionally, so a delayed start of `BundleActivity` is queued whatever the
        // purchase check reports.
        openPrepareActivity();

    }

    public boolean getAppSubscription() {
        return SharedPrefs.getBoolean("app_subscription_shown", false);
    }

    public void setAppSubscription(boolean state) {
        SharedPrefsEditor.putBoolean("app_subscription_shown", state).apply();
    }

    /**
     * Each part is created only when its field is null, so a second call adds no duplicate
     * lifecycle or LiveData observers. The scheduler has to exist before its `getAppTask()` can be
     * observed. Observing with `this` as owner ties the subscription to the activity's lifecycle.
     */
    private void initUtilities() {
        try {
            if (SharedPrefs == null) {
                SharedPrefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPrefsEditor = SharedPrefs.edit();
            }

            if (taskScheduler == null) {
                taskScheduler = new TaskScheduler(this);
                getLifecycle().addObserver(taskScheduler);
            }
            if (taskInfoChanged == null) {
                taskInfoChanged = taskScheduler.getAppTask();//Retrieve the tasks
                taskInfoChanged.observe(this, taskInfoObserver);
            }

            if (billingAdapterSplash == null) {
                billingAdapterSplash = new BillingAdapterSplash(SplashActivity.this);
                getLifecycle().addObserver(billingAdapterSplash);
            }

        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    /**
     * Schedules `BundleActivity` to start after 1500 ms and then finishes the splash. A second
     * call queues a second start.
     */
    private void openPrepareActivity() {
        try {
            new Handler().postDelayed(() -> {
                startActivity(new Intent(SplashActivity.this, BundleActivity.class));
                finish();
            }, 1500);
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    //    fragment controller
    public void commitFragment(final String fragmentName) {
        try {
            // Only the name "billingFrg" is handled; any other name commits nothing. The same
            // `BillingFrg` instance is reused on later calls.
            switch (fragmentName) {
                case "billingFrg":
                    if (billingFrg == null)
                        billingFrg = new BillingFrg();
                    commitFragment(billingFrg, fragmentName);
                    break;
            }
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    private void commitFragment(Fragment fragment, String TAG) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fTrans = fm.beginTransaction();
            fTrans.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            fTrans.replace(R.id.splashFragmentContainer, fragment, TAG);
            // The back stack entry is named after `fragment.toString()`. `commitAllowingStateLoss`
            // stops the delayed commit from throwing if it runs after the activity has saved its
            // state, at the cost of the transaction possibly being lost on restore.
            fTrans.addToBackStack(fragment.toString()).commitAllowingStateLoss();
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            FragmentManager fm = this.getSupportFragmentManager();
            // With zero or one back stack entry the press is swallowed, so Back cannot close the
            // splash or pop the first fragment shown.
            if (fm.getBackStackEntryCount() > 1)
                super.onBackPressed();
        } catch (Exception ex) {
            NVApplication.firebaseCrashlytics.recordException(ex);
        }
    }
}
