/*
 * Runnable that, for kind 0, runs CrashlyticsWorker.d(); for any other kind it only reads a static
 * field of AlarmManagerSchedulerBroadcastReceiver and returns.
 */
package app.dispatch;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;

public final class SwitchRunnable implements Runnable {

  public final int kind;

  public SwitchRunnable(int kind) {
    this.kind = kind;
  }
  @Override
  public final void run() {
    switch (kind) {
    case 0:
      CrashlyticsWorker.d();
      return;
    default:
      int value = AlarmManagerSchedulerBroadcastReceiver.a_2;
      return;
    }
  }
}
