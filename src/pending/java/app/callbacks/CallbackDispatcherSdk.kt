/*
 * Implements many unrelated callback interfaces in one class. Every callback casts the pk value
 * given at construction to the type it needs and does its work on that object. Where one interface
 * has two behaviours, intent picks the branch. The callbacks cover a deferred handler registry, a
 * window-insets listener, error collection, a storage cancel step, a component factory, a locked
 * cleanup block, two preference clicks, an index backfill pass, a backend hand-off, two forwarding
 * calls and two task continuations. The only state is pk and intent, so each instance serves only
 * the callbacks whose cast of pk succeeds.
 */
package app.callbacks

// SDK code that R8 merged into CallbackDispatcher (Firebase components' deferred proxy and
// performance bridge, Firestore's index backfiller and transaction lookup, Cloud Storage task
// cancel, DataTransport's work initializer, Remote Config's fetch, ExoPlayer (AppLovin copy),
// DivKit's error collector, the premium helper's settings preferences, and a window-insets
// listener for a view (id 2131362091) that no app layout has), taken out of the app's class, which
// keeps only showPermissionRationale.
// Nothing in the app calls it: it stays out of the build (see README).

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import backend.BackendConnector

import bridge.DeferredListenerBridge

import checks.ThrowableUtils

import com.applovin.exoplayer2.l.p_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.E_2
import com.google.firebase.firestore.g_2
import com.google.firebase.storage.q_2
import com.google.firebase.storage.r_2

import components.ComponentResolver
import components.InstanceFactory

import config.RemoteSettings

import coroutines.CoroutineBuilders

import deferred.DeferredValue
import deferred.ValueProvider

import errors.ErrorCollector

import geometry.EdgeInsets

import handlers.HandlerSource
import handlers.PlaceholderSource
import handlers.SourceHandler

import local.Backfiller
import local.DocumentsResult

import model.IndexDefinition
import model.ReadOffset
import model.StoredDocument

import mutation.PatchChange
import mutation.PendingOverlay

import premium.PreferenceActionJob

import scheduler.WorkInitializer

import support.FailureListener
import support.LifecycleScopes

import sync.SynchronizationLock

import tasks.CombineContinuation

import util.DebugLog
import util.ValueSupplier

import viewinsets.InsetsListener
import viewinsets.ViewSupport
import viewinsets.WindowInsetsState

import java.util.HashSet
import java.util.Objects

import kotlin.math.max

/**
 * pk is fixed at construction and never changes, and a callback whose cast of pk fails throws
 * ClassCastException. Only onPreferenceClick reads intent, where 12 selects one branch, and
 * then(Task), where 1 selects one branch. Every other value takes the other branch.
 */
class CallbackDispatcherSdk(@JvmField val pk: Any?, @JvmField val intent: Int) : HandlerSource, Continuation<Any?, Any?>, InsetsListener,
    DeferredValue.Handler, ValueSupplier, SwipeRefreshLayout.f_2, FailureListener, p_2.a_2,
    com.applovin.exoplayer2.c.i_2.a_2, r_2.a_2, Preference.OnPreferenceClickListener, SuccessContinuation<Void?, Any?>,
    SynchronizationLock.Block, InstanceFactory {

    override fun registerHandler(handler: SourceHandler) {
        val proxy = pk as DeferredProxy
        // Locking the proxy keeps the placeholder check and both registrations together against
        // other code locking the same proxy.
        synchronized(proxy) {
            // Handlers registered while only a placeholder is available are kept for later.
            if (proxy.source is PlaceholderSource) {
                // pendingHandlers keeps the handler only while the source is a PlaceholderSource.
                // With any other source, the handler goes only to that source.
                proxy.pendingHandlers.add(handler)
            }
            // Handlers kept for later are still registered with the current source as well.
            proxy.source.registerHandler(handler)
        }
    }

    override fun onApplyWindowInsets(ignored: View, insets: WindowInsetsState): WindowInsetsState {
        val type = insets.impl
        val all = type.insets(-1)
        // all and the other two results are compared with EdgeInsets.EMPTY. If all three are empty
        // and there is no cutout, nothing changes and the listener stays set for the next
        // dispatch.
        val none = EdgeInsets.EMPTY

        // Once real insets arrive, stop listening and lift the container above the bottom inset.
        if (all != none || type.insetsIgnoringVisibility(-9) != none || type.cutout() != null) {
            val view = pk as View
            // The listener is removed before the margin changes, so the margin is set at most once
            // per registration.
            ViewSupport.InsetsAccess.setListener(view, null)
            val container: View = view.findViewById(2131362091)
            // The container's layout params must be LinearLayout.LayoutParams, or the cast throws.
            // setLayoutParams writes the new bottom margin back so the view lays out again.
            val layoutParams = container.getLayoutParams() as LinearLayout.LayoutParams
            layoutParams.bottomMargin = type.insets(7).bottom
            container.setLayoutParams(layoutParams)
        }
        // The insets are returned unchanged in both cases.
        return insets
    }

    override fun onFailure(e: Exception) {
        // Failures take the same path as reportError, so they are stored in pk's ErrorCollector
        // and then forwarded.
        reportError(e)
    }

    override fun d(view: Any?, arguments: Any?) {
        val listener = view as OnCanceledListener
        val storageTask = pk as com.google.firebase.storage.p_2
        // q_2.c.b runs on the pk task before the listener is told, so onCanceled always follows
        // that call.
        q_2.c.b(storageTask)
        listener.onCanceled()
    }

    override fun createComponent(previousExtractor: ComponentResolver): Any? {
        // Every call returns the same pk object, whatever resolver is passed in.
        return pk
    }

    override fun execute(): Any? {
        val initializer = pk as WorkInitializer
        // cleanUp on pk's store is the block's only work, and the null result carries nothing.
        initializer.store.cleanUp()
        return null
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (intent) {
            12 -> {
                val context = pk as Context
                com.zipoapps.premiumhelper.c_2.a()
                // Nothing is launched unless the context is an AppCompatActivity, but the click is
                // still reported as handled.
                val activity = context as? AppCompatActivity
                activity?.let {
                    CoroutineBuilders.launch(LifecycleScopes.scopeOf(it), null, null, PreferenceActionJob(context, null), 3)
                }

                return true
            }
            else -> {
                val settingsFragment: Fragment = pk as com.zipoapps.premiumhelper.ui.settings.b_2
                com.zipoapps.premiumhelper.c_2.a()
                val requireContext = settingsFragment.requireContext()
                // The shared text is a store link for this app's package with a referrer suffix.
                // It is sent as plain text through a chooser with no title.
                val shareIntent = Intent()
                shareIntent.action = "android.intent.action.SEND"
                shareIntent.putExtra(
                    "android.intent.extra.TEXT",
                    "https://play.google.com/store/apps/details?id=" + requireContext.packageName + "&referrer=utm_source%3Dshare_my_app"
                )
                shareIntent.type = "text/plain"
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached, so the share starts only from an attached settings screen.
                requireContext.startActivity(Intent.createChooser(shareIntent, null))
                com.zipoapps.premiumhelper.d_2.a_2.a().g()
                return true
            }
        }
    }

    override fun get(): Any {
        val index = pk as Backfiller
        // num supplies the next group on every pass. Each pass reads the store again as newest for
        // the offsets and entry updates.
        val num = index.indexStore.get()

        // Collection groups already processed in this call; meeting one again ends the loop
        // instead of cycling.
        val `var` = HashSet<String>()
        // maxDocuments is kept in num2 so the processed count can be computed at the end.
        val num2 = index.maxDocuments
        var i = num2

        // i is the remaining document budget, starting at maxDocuments. The loop stops when the
        // budget is spent, no group is left, or a group repeats. With maxDocuments 50 and groups
        // yielding 20 then 30 documents, i ends at 0 and 50 is returned.
        while (i > 0) {
            val nextCollectionGroup = num.nextCollectionGroup()
            if (nextCollectionGroup == null || `var`.contains(nextCollectionGroup)) {
                break
            }

            DebugLog.debug(
                "IndexBackfiller",
                "Processing collection: %s",
                nextCollectionGroup
            )
            val newest = index.indexStore.get()
            val documents = index.documentsView.get()
            // n is the group's lowest stored offset. Remote documents after it are read with the
            // remaining budget i as the limit.
            val n = newest.minOffset(nextCollectionGroup)
            val w = documents.remoteDocuments.readAfter(nextCollectionGroup, n, i)
            // Overlays only fill the budget left after remote documents. With i = 50 and 45 remote
            // documents, at most 5 overlays are read; with 50 or more, none are read.
            val newest2: Map<*, *> = if (i - w.size > 0) documents.overlayStore.readAfter(n.batchId, i - w.size, nextCollectionGroup) else emptyMap<Any, Any>()


            // -1 means no overlay batch was seen; after the loop it holds the highest overlay
            // batch id.
            var i3 = -1
            for (overlay in newest2.values as Collection<PendingOverlay>) {
                // Keys already read remotely are kept. Otherwise a patch needs the stored remote
                // document as its base, and any other mutation gets an invalid placeholder.
                if (!w.containsKey(overlay.mutation().key)) {
                    w[overlay.mutation().key] = if (overlay.mutation() is PatchChange) (documents.remoteDocuments.read(overlay.mutation().key)) else (StoredDocument.invalid(overlay.mutation().key))
                }

                // The batch ids are compared as Double and the result is converted back to Int,
                // which gives the same maximum for any Int.
                i3 = max(i3.toDouble(), overlay.batchId().toDouble()).toInt()
            }

            // Overlays are applied for every key now in w, including the keys the loop above
            // added.
            documents.applyOverlays(newest2, w.keys)

            // DocumentsResult pairs the highest overlay batch id, or -1, with the views computed
            // from w and the overlays.
            val e = DocumentsResult.of(i3, documents.computeViews(w, newest2, emptySet<Any>()))
            val map2 = e.documents

            // Index entries for the processed documents are written before the offset moves, so
            // the stored offset never passes documents whose entries were not written.
            newest.updateEntries(map2)

            // The offset starts at the group's previous offset and only moves forward to the
            // largest processed document offset. Its batch id is the larger of the old and overlay
            // batch ids.
            var max2 = n
            for (entry in map2) {
                val offset = IndexDefinition.Offset.from(entry.value)
                if (offset.compareTo(max2) > 0) {
                    max2 = offset
                }
            }

            val readTime = max2.readTime
            // Example: a previous batch id of 7 with no overlays (e.batchId -1) keeps 7, and
            // overlays up to batch 9 give 9.
            val updatedOffset = ReadOffset(readTime, max2.documentKey, max(e.batchId, n.batchId))


            DebugLog.debug("IndexBackfiller", "Updating offset: %s", updatedOffset)
            newest.updateOffset(nextCollectionGroup, updatedOffset)

            // A pass that processes no documents leaves i unchanged; the seen set still ends the
            // loop if that group comes up again.
            i -= map2.size()
            `var`.add(nextCollectionGroup)
        }
        // Returns the number of documents processed. With maxDocuments 50, one group of 20 and
        // then a repeated group, i is 30 and 20 is returned.
        return num2 - i
    }

    override fun onBackendReady(backendResult: ValueProvider) {
        val firebasePerformanceInitializer = pk as DeferredListenerBridge
        synchronized(firebasePerformanceInitializer) {
            // The backend is assigned, announced and subscribed under one lock, so other code
            // locking the bridge sees all three steps or none.
            firebasePerformanceInitializer.backend = backendResult.get() as BackendConnector?
            firebasePerformanceInitializer.onBackendAttached()
            // subscribe uses the backend just assigned, with the bridge's own listener.
            firebasePerformanceInitializer.backend.subscribe(firebasePerformanceInitializer.listener)
        }
    }

    override fun invoke(onLoadFailed: Any?) {
        // Casts pk and the argument to the types a_2.k takes and passes both on, and a value of
        // another type throws ClassCastException.
        com.applovin.exoplayer2.a.a_2.k(pk as com.applovin.exoplayer2.a.b_2.a_2, onLoadFailed as com.applovin.exoplayer2.a.b_2)
    }

    /**
     * The error is stored before it is forwarded, so it stays recorded even if the listener
     * throws.
     */
    override fun reportError(message: Exception) {
        val collector = pk as ErrorCollector
        collector.errors.add(message)
        collector.listener.reportError(message)
    }

    override fun releaseOutputBuffer(roundedView: com.applovin.exoplayer2.c.i_2) {
        // The argument must be a k_2, and it is passed to pk's a call.
        val byteOutputStream = roundedView as com.applovin.exoplayer2.i.k_2
        (pk as com.applovin.exoplayer2.i.d_2).a(byteOutputStream)
    }

    override fun then(task: Task<Any?>): Any? {
        when (intent) {
            1 -> {
                // Intent 1 copies the task's outcome into pk's TaskCompletionSource and returns
                // null, so the continuation's own result carries nothing.
                val target = this.pk as TaskCompletionSource<Any?>
                if (task.isSuccessful) {
                    // try* calls ignore a source that is already complete instead of throwing.
                    target.trySetResult(task.getResult())
                } else {
                    target.trySetException(
                        Objects.requireNonNull(task.getException())
                    )
                }
                return null
            }
            else -> {
                val transaction = pk as E_2
                if (!task.isSuccessful) {
                    // Any other intent treats pk as E_2 and rethrows the lookup's failure, so the
                    // continuation fails with that same exception.
                    throw task.getException()!!
                }
                // The task result is cast to List, so a result of any other type throws
                // ClassCastException.
                val result = task.getResult() as List<*>
                // Exactly one document must come back. The throw after fail keeps this branch from
                // ever continuing.
                if (result.size != 1) {
                    ThrowableUtils.fail("Mismatch in docs returned from document lookup.")
                    throw NullPointerException()
                }
                val document = result[0] as StoredDocument
                val snapshot: g_2
                if (document.isFound()) {
                    // Both snapshots take the transaction's b and the document's key, and only the
                    // found case passes the document itself.
                    snapshot = g_2(transaction.b, document.key, document, false, false)
                } else {
                    // Found documents carry their data and missing ones give a snapshot with null
                    // data. Any other type is rejected.
                    if (!document.isMissing()) {
                        ThrowableUtils.fail(
                            "BatchGetDocumentsRequest returned unexpected document type: " + StoredDocument::class.java.canonicalName
                        )
                        throw NullPointerException()
                    }
                    snapshot = g_2(transaction.b, document.key, null, false, false)
                }
                return snapshot
            }
        }
    }

    override fun then(task: Void?): Task<Any?> {
        val remoteSettings = pk as RemoteSettings
        // Both loads start here, before the combining step is attached.
        val task2 = remoteSettings.primaryStore.load()
        val task3 = remoteSettings.secondaryStore.load()

        // Both loads start before waiting. whenAllComplete waits for both even if one fails, so
        // CombineContinuation always gets two finished tasks, on the settings executor.
        return Tasks.whenAllComplete(
            task2,
            task3
        ).continueWithTask(
            remoteSettings.executor,
            CombineContinuation(
                remoteSettings, task2, task3
            )
        )
    }
}
