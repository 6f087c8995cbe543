/*
 * Background work that, when run, posts a message to a handler on the app's main looper. That
 * handler reads the NATIVE_NOTIFICATION string from the work's input data and passes it, with the
 * context, to Notifier.SendNotification, so the notification call happens on the main thread.
 */
package com.ixdaro;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NativeWorker extends Worker {

    private final int notifyWhat = 1000;
    private final Handler handler;

    public NativeWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);

        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == notifyWhat) {

                    Data data = getInputData();
                    String text = data.getString("NATIVE_NOTIFICATION");

                    Notifier.SendNotification(context, text);
                }
            }
        };

    }

    @NonNull
    @Override
    public Result doWork()
    {
        Message msg = Message.obtain(handler);
        msg.what = notifyWhat;
        msg.sendToTarget();

        // Success is reported as soon as the message is queued, before the handler has sent the
        // notification.
        return Result.success();
    }
}
