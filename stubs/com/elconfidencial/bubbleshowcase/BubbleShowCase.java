// Stand-in for BubbleShowCase (not served on Maven Central): a plain dialog with the title, the
// description and the button's word where one is set, centred rather than pointing at its target
// view. A tap on it or beside it closes it and tells the listener (bubble or background click); a
// bubble with a showOnce id that was shown before is skipped.
package com.elconfidencial.bubbleshowcase;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BubbleShowCase {
    private final BubbleShowCaseBuilder builder;
    private final Dialog dialog;

    BubbleShowCase(BubbleShowCaseBuilder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.activity);
        LinearLayout content = new LinearLayout(builder.activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * builder.activity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(builder.activity);
        title.setText(builder.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView description = new TextView(builder.activity);
        description.setText(builder.description);
        content.addView(title);
        content.addView(description);
        if (builder.c != null) {
            TextView button = new TextView(builder.activity);
            button.setText(builder.c);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            content.addView(button);
        }
        content.setOnClickListener(v -> {
            if (builder.listener != null) builder.listener.onBubbleClick(this);
            dialog.dismiss();
        });
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(d -> {
            if (builder.listener != null) builder.listener.onBackgroundDimClick(this);
        });
        dialog.setOnDismissListener(d -> gone());
    }

    void show() {
        if (builder.activity.isFinishing()) return;
        SharedPreferences prefs = builder.activity.getSharedPreferences("BubbleShowCasePrefs", 0);
        if (builder.showOnceId != null && prefs.getBoolean(builder.showOnceId, false)) {
            gone();
            return;
        }
        if (builder.showOnceId != null) prefs.edit().putBoolean(builder.showOnceId, true).apply();
        dialog.show();
    }

    private void gone() {
        if (builder.onGone != null) builder.onGone.run();
    }
}
