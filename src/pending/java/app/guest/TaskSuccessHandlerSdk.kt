/*
 * Reacts to a successful task whose result is an AddUserCoroutine by scheduling an immediate sync,
 * but only when messaging.g.b() holds, an operation is queued and no sync is scheduled yet.
 */
package app.guest

// The branch that R8 merged into TaskSuccessHandler: Firebase Messaging's topic sync (every kind
// but 0 and 1). Taken out of the app's class; nothing in the app builds it: it stays out of the
// build (see README).

import com.google.firebase.messaging.FirebaseMessaging
import q4.AddUserCoroutine

/**
 * The when has only an else branch, so as written every kind value takes the topic sync path and
 * target must always be a FirebaseMessaging.
 */
class TaskSuccessHandlerSdk(val target: Any, val kind: Int) {
    fun onSuccess(result: Any?) {
        when (kind) {
            else -> {
                // A result of any type other than AddUserCoroutine throws ClassCastException on
                // the next line.
                val messaging = target as FirebaseMessaging
                val task = result as AddUserCoroutine
                // A sync is only considered when operations has a queued entry.
                if (messaging.g.b() && task.operations.peek() != null) {
                    // Read the flag under the lock, start the sync outside of it.
                    val scheduled = synchronized(task) { task.syncScheduled }
                    // 0L asks for the sync with no delay. When the flag is already set, nothing is
                    // scheduled.
                    if (!scheduled) task.scheduleSync(0L)
                }
            }
        }
    }
}
