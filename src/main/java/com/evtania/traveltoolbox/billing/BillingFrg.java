/*
 * Shows the subscription screen and forwards each plan tap to the hosting SplashActivity as a
 * SubscrToPro task that carries a period string. onAttach keeps the host cast to SplashActivity.
 * onCreateView inflates the layout once and routes the three plan images to this fragment's click
 * handler. onClick maps the tapped view id to the period. Exceptions in each of these steps are
 * reported to Crashlytics and are not rethrown.
 */
package com.evtania.traveltoolbox.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.evtania.traveltoolbox.BillingAdapterSplash;
import com.evtania.traveltoolbox.NVApplication;
import com.evtania.traveltoolbox.R;
import com.evtania.traveltoolbox.SplashActivity;
import com.evtania.traveltoolbox.billing.model.AppTaskInfo;
import com.evtania.traveltoolbox.billing.model.Enums;
import com.evtania.traveltoolbox.billing.observer.TaskScheduler;

public class BillingFrg extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by onClick to schedule the task, so a click on a host that failed
     * the cast only ends in a recorded exception.
     */
    private SplashActivity context;
    private View rootView;
    private ImageView subscribeForFree;
    private ImageView subscribeFor6Months;
    private ImageView subscribeForYear;

    private BillingAdapterSplash billingAdapterSplash = null;

    private TaskScheduler taskScheduler;

    private LiveData<AppTaskInfo> taskInfoChanged;

    @Override
    public void onAttach(Context context) {
        try {
            super.onAttach(context);
            this.context = (SplashActivity) context;

        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        try {
            // The inflated view is kept in a field, so a later call returns the same hierarchy
            // with its listeners and does not inflate again.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_billing, container, false);

                subscribeForFree = rootView.findViewById(R.id.billingSubscribeForFree);
                subscribeFor6Months = rootView.findViewById(R.id.billingSubscribe6Months);
                subscribeForYear = rootView.findViewById(R.id.billingSubscribeAnnually);

                subscribeForFree.setOnClickListener(this);
                subscribeFor6Months.setOnClickListener(this);
                subscribeForYear.setOnClickListener(this);
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        try {
            // The button is disabled before dispatch and re-enabled 200 ms later in finally, so
            // rapid taps on one button send at most one task per 200 ms.
            v.setEnabled(false);
            // An id outside the three cases leaves the period empty, and the task is still
            // scheduled with it.
            String period = "";
            switch (v.getId()) {
                case R.id.billingSubscribeForFree:
                    period = "month";
                    break;
                case R.id.billingSubscribe6Months:
                    period = "6_months";
                    break;
                case R.id.billingSubscribeAnnually:
                    period = "annually";
                    break;
            }
            context.scheduleTask(Enums.AppTaskName.SubscrToPro, period);
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        } finally {
            new Handler().postDelayed(() -> v.setEnabled(true), 200);
        }
    }
}
