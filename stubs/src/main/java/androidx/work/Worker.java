/* Stand-in for WorkManager (not the library): a worker whose work is done in doWork, which the
 * host calls directly. */
package androidx.work;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class Worker extends ListenableWorker {
    public Worker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    public abstract Result doWork();
}
