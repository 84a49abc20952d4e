package app.guest

import com.google.android.gms.tasks.OnSuccessListener

/**
 * kind picks the behaviour: 0 passes the result to target, 1 passes true.
 */
class TaskSuccessHandler(val target: Any, val kind: Int) : OnSuccessListener<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        when (kind) {
            0 -> (target as (Any?) -> Any?)(result)
            1 -> (target as (Any?) -> Any?)(true)
        }
    }
}
