/*
 * Queues billing tasks and hands them to observers of a LiveData at a rate of one per timer tick.
 * scheduleTask appends to pendingTasks. On each 100 ms tick the timer first publishes the head of
 * pendingValues through isTask, and then doPendings moves one item from pendingTasks to
 * pendingValues, so a task reaches observers on the tick after it is moved. The timer starts in
 * resume, is cancelled on pause, and on destroy it is dropped and the LiveData is replaced.
 * Nothing is delivered until resume runs, either from ON_RESUME when this is registered as a
 * lifecycle observer or from a direct call.
 */
package com.evtania.traveltoolbox.billing.observer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.evtania.traveltoolbox.NVApplication;
import com.evtania.traveltoolbox.SplashActivity;
import com.evtania.traveltoolbox.billing.common.AppTimer;
import com.evtania.traveltoolbox.billing.common.Const;
import com.evtania.traveltoolbox.billing.model.AppTaskInfo;

import java.util.LinkedList;
import java.util.Queue;

public class TaskScheduler implements LifecycleObserver {
    private SplashActivity context;
    /**
     * Observers attached through getAppTask keep this instance, and destroy swaps in a new one.
     */
    private MutableLiveData<AppTaskInfo> isTask = new MutableLiveData<>();
    private final Queue<AppTaskInfo> pendingTasks = new LinkedList<>();
    private final Queue<AppTaskInfo> pendingValues = new LinkedList<>();
    private AppTimer appTimer;
    private Boolean busy = false;

    public TaskScheduler(SplashActivity context) {
        this.context = context;
    }

    public TaskScheduler() {
    }

    public LiveData<AppTaskInfo> getAppTask() {
        return isTask;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void create() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        // A fresh LiveData holds no last value, so later callers of getAppTask do not receive an
        // already delivered task.
        isTask = new MutableLiveData<>();
        if (appTimer != null) {
            appTimer.cancel();
            appTimer = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void pause() {
        if (appTimer != null) {
            appTimer.cancel();
            appTimer.paused = true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        startTimer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void stop() {

    }

    private void startTimer() {
        if (appTimer == null) {
            // With Long.MAX_VALUE the countdown in practice never ends, and onFinish restarts it
            // in any case, so ticks keep coming every TIMER_REQUEST_DELAY ms.
            appTimer = new AppTimer(Long.MAX_VALUE, Const.TIMER_REQUEST_DELAY) {
                public void onTick(long millisUntilFinished) {
                    super.onTick(millisUntilFinished);
                    AppTaskInfo taskInfo = pendingValues.poll();
                    if (taskInfo != null)
                        isTask.setValue(taskInfo);
                    doPendings();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    start();
                }
            };
        }

        // paused starts as true, so the first resume starts the timer and a resume while it runs
        // does nothing. After pause, the same timer starts again from its full duration.
        if (appTimer.paused) {
            appTimer.start();
            appTimer.paused = false;
        }
    }

    public void scheduleTask(AppTaskInfo taskInfo) {
        try {
            synchronized (pendingTasks) {
                pendingTasks.add(taskInfo);
            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    private void doPendings() {

        // busy is set around the move so that a nested call returns at once instead of taking a
        // second item.
        synchronized (busy) {
            if (busy) {
                return;
            }
            busy = true;
        }
        try {
            AppTaskInfo item = pendingTasks.poll();

            if (item != null) {
                // Every AppTaskName value falls into the same branch, so each polled item goes to
                // pendingValues unchanged.
                switch (item.appTaskName) {
                    case CheckPurchases:
                    case DoProAccountPurchase:
                    case CheckPurchasesDone:
                    case SubscrToPro:
                        synchronized (pendingValues) {
                            pendingValues.add(item);
                        }
                        break;
                }

            }
        } catch (Exception e) {
            NVApplication.firebaseCrashlytics.recordException(e);
        } finally {
            synchronized (busy) {
                busy = false;
            }
        }
    }
}
