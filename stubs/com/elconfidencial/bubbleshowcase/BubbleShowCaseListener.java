// Stand-in for BubbleShowCase (not served on Maven Central): told how a bubble was left. This
// stand-in's bubble has no close image and covers its target, so it reports bubble and
// background clicks only.
package com.elconfidencial.bubbleshowcase;

public interface BubbleShowCaseListener {
    void onTargetClick(BubbleShowCase bubbleShowCase);

    void onCloseActionImageClick(BubbleShowCase bubbleShowCase);

    void onBackgroundDimClick(BubbleShowCase bubbleShowCase);

    void onBubbleClick(BubbleShowCase bubbleShowCase);
}
