/*
 * Routes all four BubbleShowCase exits into one callback, so a tutorial step advances the same way
 * whether the target, the close icon, the dimmed background or the bubble is tapped.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import com.elconfidencial.bubbleshowcase.BubbleShowCase
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener

/** Runs [onDone] however the showcase bubble is left (the next bubble of a sequence follows). */
open class ShowCaseDoneListener(private val onDone: () -> Unit) : BubbleShowCaseListener {
    override fun onTargetClick(bubbleShowCase: BubbleShowCase) = onDone()

    override fun onCloseActionImageClick(bubbleShowCase: BubbleShowCase) = onDone()

    override fun onBackgroundDimClick(bubbleShowCase: BubbleShowCase) = onDone()

    override fun onBubbleClick(bubbleShowCase: BubbleShowCase) = onDone()
}
