/*
 * One completion listener serves two flows, and index picks between them. With index 0, the task
 * yields an RPC call that is started with a listener tied to the same TaskCompletionSource, sent
 * one message and then half-closed; a failed task completes the source with its error. Any other
 * index launches the in-app review flow when a ReviewInfo arrived and logs that it was shown; a
 * failure or a missing review activity reports NONE to the listener. The untyped constructor
 * fields are cast per branch, so a wrong combination throws ClassCastException.
 */
package app.rating

import android.app.Activity
import android.content.ActivityNotFoundException
import androidx.core.os.bundleOf
import app.analytics.Analytics
import app.logging.Logger
import app.review.DialogListener
import app.rpc.RpcCall
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.protobuf.B_2
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.rate.f_2

class TaskResultListener(
    private val manager: Any?, /* RatingManager or ReviewManager */
    private val argument: Any?, /* TaskCompletionSource or Activity */
    private val extra: Any?, /* request message or rate flow listener */
    private val index: Int
) : OnCompleteListener<Any?> {
    override fun onComplete(it: Task<Any?>) {
        when (index) {
            0 -> (manager as RatingManager).run {
                // A failed or cancelled task completes the source with its error, so the caller
                // does not wait forever.
                if (!it.isSuccessful) {
                    (argument as TaskCompletionSource<*>).setException(it.exception ?: java.util.concurrent.CancellationException())
                    return
                }
                val call = it.result as RpcCall
                // Passing the source lets the call's outcome complete it.
                call.start(TaskCompletionListener(this, argument as TaskCompletionSource<*>), requestHeaders())
                // The steps run in the order start, request(2), sendMessage, halfClose, and extra
                // is the only message sent.
                call.request(2)
                call.sendMessage(extra as B_2)
                call.halfClose()
            }
            else -> {
                val reviewManager = manager as ReviewManager
                val act = argument as Activity
                // The listener is nullable, so every report below is skipped when it is absent.
                val listener = extra as f_2.a_2?
                if (it.isSuccessful) {
                    // The event is logged as soon as ReviewInfo arrives, before the flow launches.
                    d_2.a_2.a().j.logEvenCustom(
                        "Rate_us_shown",
                        bundleOf("type" to Analytics.AppRateType.IN_APP_REVIEW.value)
                    )
                    val reviewInfo = it.result as ReviewInfo
                    // The timestamp is taken just before launchReviewFlow and handed to
                    // DialogListener with the listener.
                    val startTs = System.currentTimeMillis()
                    try {
                        reviewManager.launchReviewFlow(act, reviewInfo)
                            .addOnCompleteListener(
                                DialogListener(startTs, listener)
                            )
                    } catch (ex: ActivityNotFoundException) {
                        // A missing review activity is logged and then handled like an
                        // unsuccessful task.
                        Logger.error(ex)
                        listener?.a(f_2.c_2.NONE)
                    }
                } else {
                    listener?.a(f_2.c_2.NONE)
                }
            }
        }
    }
}
