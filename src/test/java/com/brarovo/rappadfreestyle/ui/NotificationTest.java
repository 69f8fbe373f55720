/*
 * Checks the persistent notification that the freestyle screen posts. setUp launches
 * FreestyleActivity and picks up the notification by ButtonReceiver.NOTIFICATION_ID, and each test
 * then fires one of the notification's PendingIntents.
 */
package com.brarovo.rappadfreestyle.ui;

import static com.brarovo.rappadfreestyle.TestHost.idle;
import static com.brarovo.rappadfreestyle.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.widget.EditText;
import android.widget.ListView;

import com.brarovo.rappadfreestyle.ButtonReceiver;
import com.brarovo.rappadfreestyle.R;
import com.brarovo.rappadfreestyle.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private NotificationManager notificationManager;
    private Notification notification;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        Robolectric.buildActivity(FreestyleActivity.class).setup();
        notificationManager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notification = shadowOf(notificationManager).getNotification(ButtonReceiver.NOTIFICATION_ID);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.tearDown();
    }

    @Test
    public void tapOpensRhymeDialogThatRhymesTypedWords() throws Exception {
        // The saved Intent inside the content intent launches DialogRhymeActivity, as a tap on the
        // notification would.
        DialogRhymeActivity dialog = Robolectric.buildActivity(DialogRhymeActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        ListView rhymes = (ListView) dialog.findViewById(R.id.rhyme_list);
        ((EditText) dialog.findViewById(R.id.rhyme_word_input)).setText("night");
        dialog.findViewById(R.id.rhyme_button).performClick();
        // Rhymes for a typed word must fill the list with String items.
        waitUntil(() -> rhymes.getAdapter().getCount() > 0);
        assertTrue(rhymes.getAdapter().getItem(0) instanceof String);

        ((EditText) dialog.findViewById(R.id.rhyme_word_input)).setText(" ");
        dialog.findViewById(R.id.rhyme_button).performClick();
        // For a blank word, 200 ms of real time and 100 ms of looper time pass before the list
        // must be empty; no wait condition is used here.
        Thread.sleep(200);
        idle(100);
        assertEquals(0, rhymes.getAdapter().getCount());
    }

    @Test
    public void exitActionRemovesNotificationAndEndsApp() throws Exception {
        // Sending the first action's PendingIntent must cancel the notification and kill the app's
        // process, which the shadow records.
        notification.actions[0].actionIntent.send();
        idle(100);
        assertNull(shadowOf(notificationManager).getNotification(ButtonReceiver.NOTIFICATION_ID));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
