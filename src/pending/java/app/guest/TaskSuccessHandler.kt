package app.guest

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import q4.AddUserCoroutine

/**
 * kind picks the behaviour: 0 passes the result to target, 1 passes true, anything else treats
 * target as FirebaseMessaging and result as AddUserCoroutine.
 */
class TaskSuccessHandler(val target: Any, val kind: Int) : OnSuccessListener<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        when (kind) {
            0 -> (target as (Any?) -> Any?)(result)
            1 -> (target as (Any?) -> Any?)(true)
            else -> {
                val messaging = target as FirebaseMessaging
                val task = result as AddUserCoroutine
                // A sync is only considered when operations has a queued entry.
                if (messaging.g.b() && task.operations.peek() != null) {
                    // Read the flag under the lock, start the sync outside of it.
                    val scheduled = synchronized(task) { task.syncScheduled }
                    if (!scheduled) task.scheduleSync(0L)
                }
            }
        }
    }
}
