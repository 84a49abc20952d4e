/*
 * Looks a view up below rootView, and the caller's expected type T decides the cast.
 */
package util

import android.view.View

/** The hand-written bindings' view lookup: the view with [id] inside the layout [rootView]. */
object ViewUtils {
    @JvmStatic
    fun <T : View> findChildViewById(id: Int, rootView: View): T? = rootView.findViewById(id)
}
