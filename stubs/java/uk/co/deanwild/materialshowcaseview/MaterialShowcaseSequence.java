package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence, written from the app's calls. Each
 * item is shown after the config's delay as a full-screen mask with its text and a dismiss button
 * (the target is not highlighted). Dismissed items are counted per sequence id in the prefs file
 * "showcase_sequences", so start() resumes there and a finished sequence never shows again.
 */
public class MaterialShowcaseSequence {

    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

    private final Activity activity;
    private final String sequenceId;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String[]> items = new ArrayList<String[]>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private int position;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
        prefs = activity.getSharedPreferences("showcase_sequences", Context.MODE_PRIVATE);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void addSequenceItem(View target, String content, String dismissText) {
        items.add(new String[]{content, dismissText});
    }

    public void start() {
        position = prefs.getInt(sequenceId, 0);
        showNextAfterDelay();
    }

    private void showNextAfterDelay() {
        if (position < items.size()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show(items.get(position));
                }
            }, config.getDelay());
        }
    }

    private void show(String[] item) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        overlay.setBackgroundColor((config.getMaskColor() & 0x00FFFFFF) | 0xDD000000);
        TextView content = new TextView(activity);
        content.setText(item[0]);
        content.setTextColor(Color.WHITE);
        content.setGravity(Gravity.CENTER);
        overlay.addView(content, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
        Button dismiss = new Button(activity);
        dismiss.setText(item[1]);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(overlay);
                position++;
                prefs.edit().putInt(sequenceId, position).apply();
                showNextAfterDelay();
            }
        });
        overlay.addView(dismiss, new FrameLayout.LayoutParams(WRAP, WRAP,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        decor.addView(overlay, new ViewGroup.LayoutParams(MATCH, MATCH));
    }
}
