/* Stand-in for WorkManager (not the library): what a worker is constructed with; here only its
 * input data, given directly by whoever constructs the worker. */
package androidx.work;

import androidx.annotation.NonNull;

public final class WorkerParameters {
    final Data inputData;

    public WorkerParameters(@NonNull Data inputData) {
        this.inputData = inputData;
    }
}
