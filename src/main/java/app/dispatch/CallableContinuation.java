/*
 * Adapts a Callable into a Task continuation: when the preceding task finishes, then() passes the
 * callable and that task to one of four static CrashlyticsWorker methods chosen by kind and
 * returns that method's result.
 */
package app.dispatch;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;

import java.util.concurrent.Callable;

public final class CallableContinuation implements Continuation {
  // Selects which worker call the continuation forwards to.
  public final int kind;
  public final Callable callable;

  public CallableContinuation(Callable callable, int kind) {
    this.kind = kind;
    this.callable = callable;
  }

  @Override
  public final Object then(Task task) {
    switch (kind) {
    case 0:
      return CrashlyticsWorker.b(
          callable, task);
    case 1:
      return CrashlyticsWorker.h(
          callable, task);
    case 2:
      return CrashlyticsWorker.a(
          callable, task);
    // Any kind other than 0, 1 or 2 reaches g.
    default:
      return CrashlyticsWorker.g(
          callable, task);
    }
  }
}
