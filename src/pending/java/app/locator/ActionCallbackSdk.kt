/*
 * Serves three unrelated roles from one object with three untyped slots and a kind selector. As a
 * cursor mapper it turns event rows into events and appends them to a list. As a listener
 * dispatcher it forwards events to static handlers chosen by kind. As a token continuation it
 * saves a messaging token, may broadcast it, and passes it on as a finished task.
 */
package app.locator

// SDK code that R8 merged into MembersUpdateTransaction (ExoPlayer analytics events of the AppLovin and Yandex
// copies, DataTransport's SQLite event loader, Firebase Messaging's token-save continuation), taken
// out of the app's class. Nothing in the app calls it: it stays out of the build (see README).

import android.content.Intent
import android.database.Cursor
import android.util.Log
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Transaction
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.yandex.mobile.ads.impl.bl0
import com.yandex.mobile.ads.impl.f60
import com.yandex.mobile.ads.impl.fl0
import com.yandex.mobile.ads.impl.hp0
import com.yandex.mobile.ads.impl.pu
import com.yandex.mobile.ads.impl.ua
import com.yandex.mobile.ads.impl.zu
import kotlin.jvm.internal.Ref

/**
 * The meaning of first, second and third depends on the method called: store, output list and
 * context for apply, listener arguments for invoke, messaging, sender id and cached token for
 * then.
 */
class ActionCallbackSdk(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) :
    com.applovin.exoplayer2.l.p_2.a_2<Any?>,
    bl0.a_2<Any?>,
    SuccessContinuation<String?, String?>,
    x2.k_2.a_2<Cursor, Any?> {

    /**
     * Appends one event per remaining row to second. Columns: 0 id, 1 transport name, 4 encoding
     * name, 5 inline payload, 6 optional int, 7 inline flag.
     */
    override fun apply(cursor: Cursor): Any? {
        val store = first as x2.k_2
        // The loop starts from the cursor's current position and ends when moveToNext returns
        // false. An empty cursor appends nothing and returns null.
        while (cursor.moveToNext()) {
            val id = cursor.getLong(0)
            val inline = cursor.getInt(7) != 0
            // A new builder and a new empty HashMap are made for every row, so no field or map
            // entry carries over from one row to the next.
            val builder = q2.h.a_2()
            builder.f = HashMap()
            // A null transport name aborts the loop; rows already appended stay in second.
            val transportName = cursor.getString(1) ?: throw NullPointerException("Null transportName")
            builder.a = transportName
            // Columns 2 and 3 are read as longs into d and e for every row, whether the payload is
            // inline or not.
            builder.d = cursor.getLong(2)
            builder.e = cursor.getLong(3)
            if (inline) {
                val encodingName = cursor.getString(4)
                // A null encoding name falls back to x2.k_2.h; otherwise the name is passed to
                // n2.b_2.
                val encoding = if (encodingName == null) x2.k_2.h else n2.b_2(encodingName)
                // Inline rows take the payload straight from the column 5 blob, with no second
                // query.
                builder.c = q2.m_2(encoding, cursor.getBlob(5))
            } else {
                val encodingName = cursor.getString(4)
                val encoding = if (encodingName == null) x2.k_2.h else n2.b_2(encodingName)
                // Column 5 is not read here; the bytes come only from event_payloads rows for this
                // id.
                val payloadCursor = store.h().query(
                    "event_payloads", arrayOf("bytes"), "event_id = ?", arrayOf(id.toString()),
                    null, null, "sequence_num"
                )
                // Concatenate the payload chunks in sequence order
                val bytes = try {
                    val chunks = ArrayList<ByteArray>()
                    var total = 0
                    while (payloadCursor.moveToNext()) {
                        val chunk = payloadCursor.getBlob(0)
                        chunks.add(chunk)
                        total += chunk.size
                    }
                    // Sizes are summed first so the result is allocated once, e.g. chunks of 3 and
                    // 5 bytes give 8 bytes, the second starting at offset 3. No chunks give an
                    // empty array.
                    val result = ByteArray(total)
                    var offset = 0
                    for (index in 0 until chunks.size) {
                        val chunk = chunks[index]
                        System.arraycopy(chunk, 0, result, offset, chunk.size)
                        offset += chunk.size
                    }
                    result
                } finally {
                    // Closed even if a read throws, so the inner cursor does not outlive this row.
                    payloadCursor.close()
                }
                builder.c = q2.m_2(encoding, bytes)
            }
            // When column 6 is null, builder.b is left unset.
            if (!cursor.isNull(6)) {
                builder.b = cursor.getInt(6)
            }
            // The built event is wrapped with its row id and third before being added to second,
            // and a failure to build stops the loop with earlier rows already added.
            val event = builder.b()
            (second as MutableList<Any>).add(x2.b_2(id, third as q2.s_2, event))
        }
        // Results come out only through the list in second, and the return value is always null.
        return null
    }

    /**
     * Any kind other than 1, 2 or 3 takes the zu.w path, whose casts expect ua types.
     */
    override fun invoke(listener: Any?) {
        // For kinds 1 and 2 the three slots and the listener go, in that order, to a_2.C or a_2.U.
        // A slot of the wrong type throws ClassCastException.
        when (kind) {
            1 -> com.applovin.exoplayer2.a.a_2.C(
                first as com.applovin.exoplayer2.a.b_2.a_2,
                second as com.applovin.exoplayer2.v_2,
                third as com.applovin.exoplayer2.c.h,
                listener as com.applovin.exoplayer2.a.b_2
            )
            2 -> com.applovin.exoplayer2.a.a_2.U(
                first as com.applovin.exoplayer2.a.b_2.a_2,
                second as com.applovin.exoplayer2.h.j_2,
                third as com.applovin.exoplayer2.h.m_2,
                listener as com.applovin.exoplayer2.a.b_2
            )
            3 -> zu.a0(first as ua.a_2, second as fl0, third as hp0, listener as ua)
            else -> zu.w(first as ua.a_2, second as f60, third as pu, listener as ua)
        }
    }

    /**
     * The token is written to the store, broadcast when it differs from the cached one, and then
     * returned as the task's result.
     */
    override fun then(token: String?): Task<String?> {
        val messaging = first as FirebaseMessaging
        val senderId = second as String
        val cachedToken = third as com.google.firebase.messaging.a_2.a_3?
        val store = FirebaseMessaging.c(messaging.d)
        val app = messaging.a
        // a() is called on the app before its fields are read, and the same happens each time
        // currentApp is used below.
        app.a()
        // The default app uses an empty prefix, so sender "123" is stored under "|T|123|*"; other
        // apps prefix with app.f().
        val prefix = if ("[DEFAULT]" == app.b) "" else app.f()
        // The app version and the current time are both encoded next to the token, so the stored
        // entry changes even when the token does not.
        val appVersion = messaging.k.a()
        // commit() writes synchronously under the store lock; a null encoding skips the write.
        synchronized(store) {
            val encoded = com.google.firebase.messaging.a_2.a_3.a(token, appVersion, System.currentTimeMillis())
            if (encoded != null) {
                val editor = store.a.edit()
                editor.putString(prefix + "|T|" + senderId + "|*", encoded)
                editor.commit()
            }
        }
        // Notify the default app when the token changed
        if (cachedToken == null || token != cachedToken.a) {
            val currentApp = messaging.a
            currentApp.a()
            // Only the default app broadcasts NEW_TOKEN; other apps just store the token.
            if ("[DEFAULT]" == currentApp.b) {
                // 3 is Log.DEBUG, so the message is built only when debug logging is enabled for
                // the tag.
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    currentApp.a()
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + currentApp.b)
                }
                // The intent carries the token under the extra "token" and is handed to c on the
                // object q4.j_2 builds from messaging.d.
                val intent = Intent("com.google.firebase.messaging.NEW_TOKEN")
                intent.putExtra("token", token)
                q4.j_2(messaging.d).c(intent)
            }
        }
        // Tasks.forResult gives a task that is already complete, so the next step always receives
        // the token, whether or not a broadcast was sent.
        return Tasks.forResult(token)
    }
}
