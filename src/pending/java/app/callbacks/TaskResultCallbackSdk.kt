/*
 * Holds one target object and an integer selector, and answers many unrelated callback interfaces
 * by casting currentUser to whatever type the called method needs, then forwarding to it or
 * working on it. Only execute and then read intent to pick a branch; every other method ignores it
 * and relies on the cast alone. An instance therefore works only for the methods whose cast
 * matches the object it was built with, and any other call fails with ClassCastException. The work
 * ranges from progress forwarding and component creation to store purging, permission results,
 * report enqueueing, task forwarding and transaction read checks.
 */
package app.callbacks

// SDK code that R8 merged into TaskResultCallback (Yandex's copy of ExoPlayer's offline
// downloader, ExoPlayer (AppLovin copy), Cloud Storage's component registrar, DataTransport's
// store cleanup and rescheduling, Crashlytics' report enqueueing, Firestore's transaction read
// tracking, Tasks' completion-source forwarding, the premium helper's settings preference,
// ad-controller bridge and permission requester), taken out of the app's class, which keeps
// showPermissionRationale and the location permission callback. Nothing in the app calls it: it
// stays out of the build (see README).

import android.os.Bundle
import android.util.Log

import androidx.preference.Preference

import bridge.DeferredClientBridge

import bundles.BundleReceiver

import checks.ThrowableUtils

import cleanup.StoreCleaner

import client.BackendClient

import com.applovin.exoplayer2.e.l_2
import com.applovin.exoplayer2.h.s_2
import com.applovin.exoplayer2.h.u_2
import com.applovin.exoplayer2.l.p_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.storage.StorageRegistrar
import com.yandex.mobile.ads.impl.oj

import components.ComponentResolver
import components.InstanceFactory

import coroutines.CoroutineBuilders

import deferred.DeferredValue
import deferred.ValueProvider

import logs.CrashLog

import model.ReadVersion
import model.StoredDocument

import permissions.PermissionChecks
import permissions.PermissionsRequest

import prefs.PermissionStore

import premium.SettingsFragmentJob

import reports.QueuedReport

import results.ResultCallback

import scheduler.RescheduleTask

import support.LifecycleScopes

import sync.SynchronizationLock

import txn.ReadTracker

import java.util.Objects

/**
 * currentUser is the single target for every method, and its required type changes per method and,
 * in execute and then, per intent value, so the caller must pair the two correctly.
 */
class TaskResultCallbackSdk(@JvmField val currentUser: Any?, @JvmField val intent: Int) : BundleReceiver, Continuation<Any?, Any?>,
    DeferredValue.Handler, p_2.a_2, s_2.a_2, InstanceFactory, oj.a_2,
    ResultCallback, Preference.OnPreferenceClickListener, SynchronizationLock.Block {

    /**
     * All three progress values are passed through unchanged, in the same order, to the static
     * e_2.a, with currentUser as its first argument.
     */
    override fun a(chunkIndex: Long, totalDurationUs: Long, newTotalDurationUs: Long) {
        com.monetization.ads.exo.offline.e_2.a(
            currentUser as com.monetization.ads.exo.offline.e_2, chunkIndex, totalDurationUs, newTotalDurationUs
        )
    }

    /**
     * Each call goes straight to u_2.a_2.b with currentUser cast to l_2, and nothing is cached, so
     * every call asks for a new extractor.
     */
    override fun createProgressiveMediaExtractor(): s_2 = u_2.a_2.b(currentUser as l_2)

    /**
     * The registrar instance in currentUser builds the component from the resolver it is given,
     * and the result is returned as is, null included.
     */
    override fun createComponent(serviceContext: ComponentResolver): Any? {
        return StorageRegistrar.a(currentUser as StorageRegistrar, serviceContext)
    }

    override fun execute(): Any? {
        when (intent) {
            // 13 returns the purge result. Any other value reschedules every stored context, each
            // with the same second argument, and returns null.
            13 -> {
                return (currentUser as StoreCleaner).purge()
            }
            else -> {
                val rescheduleTask = currentUser as RescheduleTask
                // loadContexts is read once. With no stored contexts nothing is scheduled, and the
                // method still returns null.
                for (sendContext in rescheduleTask.eventStore.loadContexts()) {
                    // The same value 1 is passed for every context, so for example three stored
                    // contexts give three schedule calls, each with 1.
                    rescheduleTask.scheduler.schedule(sendContext, 1)
                }
                return null
            }
        }
    }

    /**
     * Starts SettingsFragmentJob in the scope LifecycleScopes.scopeOf gives for the fragment and
     * returns at once, without waiting for the job. Returning true tells the Preference framework
     * the click was handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val settingsFragment = currentUser as com.zipoapps.premiumhelper.ui.settings.b_2
        CoroutineBuilders.launch(LifecycleScopes.scopeOf(settingsFragment), null, null, SettingsFragmentJob(settingsFragment, null), 3)
        return true
    }

    /**
     * The outgoing Bundle goes to the receiver held by the DeferredProxy in currentUser, and
     * nothing is written to it here.
     */
    override fun saveState(outState: Bundle) {
        ((currentUser as DeferredProxy).receiver).saveState(outState)
    }

    /**
     * Storing the client and starting it both happen while holding the bridge's monitor, so other
     * code that synchronizes on the same bridge never sees the stored client before start has been
     * called.
     */
    override fun onBackendReady(backendResult: ValueProvider) {
        val pHAdController = currentUser as DeferredClientBridge
        synchronized(pHAdController) {
            // A null from get() still overwrites the bridge's client field with null, and start is
            // skipped.
            val client = backendResult.get() as BackendClient?
            pHAdController.client = client
            if (client != null) {
                client.start()
            }
        }
    }

    /**
     * The value arrives typed as Any and is passed on as a b_2 listener, together with currentUser
     * as the event source, to the static a_2.I.
     */
    override fun invoke(onLoadFailed: Any?) {
        com.applovin.exoplayer2.a.a_2.I(currentUser as com.applovin.exoplayer2.a.b_2.a_2, onLoadFailed as com.applovin.exoplayer2.a.b_2)
    }

    /**
     * The result maps each requested permission to whether it was granted. Any denial goes down
     * the rationale or denied path and returns early, and only when all are granted does the
     * success path run.
     */
    override fun onActivityResult(result: Any?) {
        val activityResult = (result as Map<Any?, Boolean>)
        val permissionsHelper = currentUser as PermissionsRequest

        // An empty result counts as fully granted.
        if (!activityResult.values.all { granted: Boolean -> granted }) {
            // The rationale check gets every key in the result, granted ones included, not only
            // the denied keys.
            if (PermissionChecks.shouldShowRationale(
                    permissionsHelper.context,
                    (activityResult.keys as Collection<String>).toTypedArray()
                )
            ) {
                // With no rationale callback set, nothing is invoked on this path, but the flag
                // below is still reset.
                val function2 = permissionsHelper.onRationale
                function2?.invoke(permissionsHelper, activityResult)
            } else {
                // The last argument is true when no rationale was shown in this round.
                permissionsHelper.onDenied?.invoke(permissionsHelper, activityResult, !permissionsHelper.rationaleShown)
            }
            // The rationale flag is reset on both paths so the next request starts clean.
            permissionsHelper.rationaleShown = false
            return
        }

        // onGranted runs before the permissions are written to PermissionStore, so the callback
        // cannot see the saved values yet.
        val consumer1 = permissionsHelper.onGranted
        consumer1?.invoke(permissionsHelper)

        com.zipoapps.premiumhelper.d_2.a_2.a()

        // Every requested permission is saved as "true", including any that are missing from the
        // result map.
        for (permission in permissionsHelper.permissions) {
            // The loop goes over the helper's own permissions list rather than the result keys,
            // and a permission listed twice is simply saved twice with the same value.
            PermissionStore.save(permission, "true")
        }
        // Resetting the flag here matches the denial path, so every round, whatever its outcome,
        // ends with rationaleShown false.
        permissionsHelper.rationaleShown = false
    }


    /**
     * intent 1 returns whether the report was enqueued. 2 copies the task's outcome into the
     * completion source. Any other value records read versions and returns the task unchanged.
     */
    override fun then(removed: Task<Any?>): Any? {
        when (intent) {
            1 -> {
                val enqueued: Boolean
                if (removed.isSuccessful) {
                    // The result is cast to QueuedReport, so a successful task that carries any
                    // other type throws ClassCastException here.
                    val result = removed.getResult() as QueuedReport
                    val log = CrashLog.DEFAULT
                    log.debug("Crashlytics report successfully enqueued to DataTransport: " + result.sessionId())
                    val file = result.reportFile()
                    // A failed delete is only logged, and the report still counts as enqueued.
                    if (file.delete()) {
                        log.debug("Deleted report file: " + file.path)
                    } else {
                        log.warn("Crashlytics could not delete report file: " + file.path, null)
                    }
                    enqueued = true
                } else {
                    // A failed enqueue logs the task's exception under the FirebaseCrashlytics tag
                    // and deletes no file.
                    Log.w(
                        "FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport",
                        removed.getException()
                    )
                    enqueued = false
                }
                return enqueued
            }
            2 -> {
                // The trySet calls leave a source that is already complete unchanged and throw
                // nothing, so forwarding into a finished source has no effect.
                val target = currentUser as TaskCompletionSource<Any?>
                if (removed.isSuccessful) {
                    target.trySetResult(removed.getResult())
                } else {
                    // A failed task is expected to carry an exception, and a null one makes
                    // requireNonNull throw NullPointerException instead of completing the source.
                    target.trySetException(
                        Objects.requireNonNull(removed.getException())
                    )
                }
                return null
            }
            else -> {
                // readVersions is keyed by document key. For example, a first read of key A at
                // version 5 records 5, a reread at 5 continues, and a reread at 6 throws ABORTED.
                val pair = currentUser as ReadTracker
                // A failed task is passed through without recording any versions.
                if (removed.isSuccessful) {
                    for (document in removed.getResult() as List<StoredDocument>) {
                        val doc: ReadVersion
                        if (document.isFound()) {
                            doc = document.version
                        } else {
                            if (!document.isMissing()) {
                                ThrowableUtils.fail("Unexpected document type in transaction: " + document)
                                throw NullPointerException()
                            }
                            // Missing documents are recorded with ReadVersion.NONE.
                            doc = ReadVersion.NONE
                        }
                        val readVersions = pair.readVersions
                        val key = document.key
                        if (readVersions.containsKey(key)) {
                            // A key read twice must keep its version. Any change aborts the
                            // transaction with ABORTED, and matching rereads leave the record
                            // untouched.
                            if (readVersions[key]!! != document.version) {
                                throw FirebaseFirestoreException(
                                    "Document version changed between two reads.",
                                    FirebaseFirestoreException.Code.ABORTED
                                )
                            }
                            continue
                        }
                        readVersions[key] = doc
                    }
                }
                // The same task object is returned, so the next continuation in the chain sees the
                // original result or failure.
                return removed
            }
        }
    }
}
