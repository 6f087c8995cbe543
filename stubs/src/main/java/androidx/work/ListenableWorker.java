/* Stand-in for WorkManager (not the library): the base of workers, holding their context and
 * input data. */
package androidx.work;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters workerParams;

    public ListenableWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    @NonNull
    public final Context getApplicationContext() {
        return appContext;
    }

    @NonNull
    public final Data getInputData() {
        return workerParams.inputData;
    }

    /** The outcome of a worker's work. */
    public static final class Result {
        private static final Result SUCCESS = new Result();

        private Result() {
        }

        @NonNull
        public static Result success() {
            return SUCCESS;
        }
    }
}
