package com.ixdaro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.ixdaro.NativeWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example under Robolectric, the Android host here: creates and resumes the activity,
 * lets the main looper run until the networks have loaded, runs NativeWorker once as WorkManager
 * would, and prints what the library and the stand-ins logged. Run by `mvn -pl example exec:exec`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        Data input = new Data.Builder().putString("NATIVE_NOTIFICATION", "Your daily reward is waiting").build();
        NativeWorker worker = new NativeWorker(activity.getApplicationContext(), new WorkerParameters(input));
        Thread workManagerThread = new Thread(worker::doWork);
        workManagerThread.start();
        workManagerThread.join();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("Posted notification: " + shadowOf(notification).getContentTitle()
                    + ": " + shadowOf(notification).getContentText());
        }

        controller.pause().stop().destroy();
    }
}
