/*
 * Runs NativeWorker once with NATIVE_NOTIFICATION input and checks that exactly one notification
 * was posted with that text and that the work reported success.
 */
package com.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class NativeWorkerTest extends PluginTest {

    @Test
    public void workPostsNotificationWithInputText() throws Exception {
        NativeWorker worker = new NativeWorker(activity.getApplicationContext(),
                new WorkerParameters(new Data.Builder().putString("NATIVE_NOTIFICATION", "text").build()));
        AtomicReference<Result> result = new AtomicReference<>();
        // doWork runs on its own thread, off the main looper, as WorkManager would run it.
        Thread work = new Thread(() -> result.set(worker.doWork()));
        work.start();
        work.join();
        // Runs anything the worker posted to the main looper before the posted notifications are
        // read.
        idle();

        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("text", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
        assertSame(Result.success(), result.get());
    }
}
