package com.brarovo.rappadfreestyle.ui;

import static com.brarovo.rappadfreestyle.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brarovo.rappadfreestyle.R;
import com.brarovo.rappadfreestyle.TestHost;
import com.brarovo.rappadfreestyle.libclasses.TwoWayGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FreestyleActivityTest {
    private ActivityController<FreestyleActivity> controller;
    private FreestyleActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        controller = Robolectric.buildActivity(FreestyleActivity.class).setup();
        activity = controller.get();
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    @Test
    public void opensWithTopicNotificationAndHiddenAd() throws Exception {
        waitUntil(() -> activity.findViewById(R.id.adView).getVisibility() == View.GONE);
        assertTrue(view(R.id.current_word).getText().length() > 0);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(19951025));
    }

    @Test
    public void fillsGridsWithRhymesAndLines() throws Exception {
        TwoWayGridView rhymes = (TwoWayGridView) activity.findViewById(R.id.words_grid);
        TwoWayGridView lines = (TwoWayGridView) activity.findViewById(R.id.lines_grid);
        waitUntil(() -> rhymes.getAdapter() != null && lines.getAdapter() != null);
        assertTrue(rhymes.getAdapter().getCount() > 0);
    }
}
