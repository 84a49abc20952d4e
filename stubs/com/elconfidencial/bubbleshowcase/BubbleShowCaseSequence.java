// Stand-in for BubbleShowCase (not served on Maven Central): shows its bubbles one after another.
package com.elconfidencial.bubbleshowcase;

import java.util.ArrayList;
import java.util.List;

public class BubbleShowCaseSequence {
    private final List<BubbleShowCaseBuilder> builders = new ArrayList<>();

    public BubbleShowCaseSequence addShowCase(BubbleShowCaseBuilder builder) {
        builders.add(builder);
        return this;
    }

    public void show() {
        show(0);
    }

    private void show(int position) {
        if (position >= builders.size()) return;
        BubbleShowCaseBuilder builder = builders.get(position);
        builder.onGone = () -> show(position + 1);
        builder.show();
    }
}
