/*
 * A bottom-sheet behavior that ignores user drags and flings: each touch and nested-scroll
 * callback is overridden to do nothing or return false, so the sheet moves only through its state
 * being set in code.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

class LockableBottomSheetBehavior<V: View> : BottomSheetBehavior<V> {
    constructor() : super() {}
    /**
     * CoordinatorLayout uses this constructor when the behavior is named in an XML layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * The empty body leaves consumed unchanged, so the sheet never shifts during a pre-scroll.
     */
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, dxConsumed: Int, dyConsumed: Int, consumed: IntArray, type: Int) {
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, target: View, type: Int) {

    }

    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: V, target: View, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    /**
     * Declining here means no later nested-scroll callbacks reach this behavior for that gesture.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        return false
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return false
    }

    /**
     * Returning false here and in onTouchEvent lets touches pass to the sheet's own views instead
     * of dragging it.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return false
    }
}
