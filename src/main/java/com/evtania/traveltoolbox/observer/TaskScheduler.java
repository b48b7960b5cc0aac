/*
 * Passes app tasks from a queue that callers fill to a LiveData feed, paced by a repeating timer
 * tied to a lifecycle owner. scheduleTask appends to pendingTasks. On each timer tick, one task
 * already in pendingValues is published through isTask, and then doPendings takes one task from
 * pendingTasks. If that task's name is one of four purchase kinds, doPendings copies it into
 * pendingValues, so an accepted task reaches observers on the tick after it is picked. Other kinds
 * are dropped. The timer starts on resume, is cancelled and flagged paused on pause, and is
 * discarded on destroy together with the LiveData.
 */
package com.evtania.traveltoolbox.observer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.evtania.traveltoolbox.BundleActivity;
import com.evtania.traveltoolbox.NVApplication;
import com.evtania.traveltoolbox.common.AppTimer;
import com.evtania.traveltoolbox.common.Const;
import com.evtania.traveltoolbox.billing.model.AppTaskInfo;

import java.util.LinkedList;
import java.util.Queue;

public class TaskScheduler implements LifecycleObserver {

    /**
     * Replaced on destroy. Observers still attached to the old instance receive nothing more, and
     * later calls to getAppTask return the new, empty one.
     */
    private MutableLiveData<AppTaskInfo> isTask = new MutableLiveData<>();
    /**
     * Flag that keeps doPendings from running again while a run is still in progress.
     */
    private Boolean busy=false;

    public LiveData<AppTaskInfo> getAppTask() {
        return isTask;
    }

    private AppTimer appTimer;
    /**
     * Tasks waiting for doPendings, which takes one per tick.
     */
    private final Queue<AppTaskInfo>  pendingTasks = new LinkedList<>();
    /**
     * Accepted tasks waiting to be published, one per tick.
     */
    private final Queue<AppTaskInfo>  pendingValues = new LinkedList<>();

    private BundleActivity context;

    public TaskScheduler(BundleActivity lcOwner) {
        context = lcOwner;
    }
    public TaskScheduler(){

    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void create() {
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        isTask= new MutableLiveData<>();
        if(appTimer !=null) {
            appTimer.cancel();
            appTimer = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void pause() {
        if(appTimer !=null) {
            appTimer.cancel();
            // The paused flag lets startTimer restart this same timer on resume instead of
            // building a new one.
            appTimer.paused=true;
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
            // A total length of Long.MAX_VALUE, ticking every TIMER_REQUEST_DELAY, makes the timer
            // run in practice until it is cancelled.
            appTimer = new AppTimer(Long.MAX_VALUE, Const.TIMER_REQUEST_DELAY) {
                @Override
                public void onTick(long millisUntilFinished) {

                    super.onTick(millisUntilFinished);
                    AppTaskInfo current = pendingValues.poll();
                    if (current!=null) {
                        // LiveData.setValue must be called on the main thread, so ticks have to
                        // arrive there.
                        isTask.setValue(current);
                    }
                    doPendings();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                     // If the long run ever finishes, the timer starts counting again.
                     start();
                }

            };
        }
        // Only a timer flagged as paused is started, and the flag is then cleared so a second
        // resume does not restart it.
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
      } catch (Exception exception){
          // Failures are recorded to Crashlytics, and the caller does not see an exception.
          NVApplication.firebaseCrashlytics.recordException(exception);
     }
    }

    private void doPendings() {
     synchronized (busy) {
             // A second run that arrives while one is in progress returns at once, without taking
             // a task.
             if (busy)
             return; // leave immediately if already busy
             busy = true; // otherwise become busy
         }

         try {
                 // Takes at most one task per call.
                 AppTaskInfo taskInfo = pendingTasks.poll(); // pick task
                 if (taskInfo == null)
                     return; // leave immediately if task is null

                 // A null appTaskName makes the enum switch throw a NullPointerException, which
                 // the catch below records.
                 switch (taskInfo.appTaskName) {
                     case CheckPurchases:
                     case DoProAccountPurchase:
                     case CheckPurchasesDone:
                     case SubscrToPro:
                         synchronized (pendingValues) {
                             pendingValues.add(taskInfo); // add to values feed
                         }
                         break;
                     // Tasks of any other kind are removed from the queue and discarded.
                     default:
                         break;
                 }
         } catch (Exception exception){
             NVApplication.firebaseCrashlytics.recordException(exception);
         } finally {
             // Runs on every exit, including the early return for an empty queue, so busy never
             // stays set.
             synchronized (busy) {
                 busy = false; // leave pseudo-locked mode
            }
        }
    }
}
