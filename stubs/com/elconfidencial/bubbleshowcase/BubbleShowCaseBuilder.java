// Stand-in for BubbleShowCase (not served on Maven Central): describes one showcase bubble.
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.view.View;

public class BubbleShowCaseBuilder {
    final Activity activity;
    String title, description, showOnceId;
    /** The word on the bubble's button; the app's code sets it under this name, whose real API can't be told. */
    public String c;
    BubbleShowCaseListener listener;
    /** Set by a sequence: runs once this bubble is gone (or was skipped). */
    Runnable onGone;

    public BubbleShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public BubbleShowCaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public BubbleShowCaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    /** The bubble shows only once per id, ever (kept in the app's preferences). */
    public BubbleShowCaseBuilder showOnce(String id) {
        showOnceId = id;
        return this;
    }

    /** The stand-in's bubble is centred, so the target is not kept. */
    public BubbleShowCaseBuilder targetView(View targetView) {
        return this;
    }

    public BubbleShowCaseBuilder listener(BubbleShowCaseListener listener) {
        this.listener = listener;
        return this;
    }

    public BubbleShowCase show() {
        BubbleShowCase bubble = new BubbleShowCase(this);
        bubble.show();
        return bubble;
    }
}
