package app.locator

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
 * Shared callback holding three values; [kind] selects what the transaction and listener
 * callbacks do with them:
 * 0 adds or replaces a locator in a user's members list, 5 refreshes a member's location,
 * 1 to 4 forward analytics events to their listeners.
 */
class ActionCallback(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Transaction.Function<Any?>,
    com.applovin.exoplayer2.l.p_2.a_2<Any?>,
    bl0.a_2<Any?>,
    SuccessContinuation<String?, String?>,
    x2.k_2.a_2<Cursor, Any?> {

    /**
     * Reorders arguments to first=docRef, second=user, third=snapshotRef and fixes kind to 5, the
     * layout the refresh branch casts back.
     */
    constructor(snapshotRef: Ref.ObjectRef<DocumentSnapshot?>, docRef: DocumentReference, user: FLUser) :
            this(docRef, user, snapshotRef, 5)

    /**
     * Kind 0 takes the first branch; every other kind, including 5, takes the refresh branch.
     */
    override fun apply(transaction: Transaction): Any? {
        when (kind) {
            0 -> {
                val docRef = first as DocumentReference
                val oldUser = second as FLUser?
                val newLocator = third as FLLocator
                try {
                    val snapshot = transaction.get(docRef)
                    // A missing document makes data null, so the cast throws and the catch returns
                    // false without writing.
                    val new_user = Gson().run {
                        fromJson(toJsonTree(snapshot.data as Map<String, Any>), FLUser::class.java)
                    }
                    val arrangedLocatorIds = new_user.members?.map { it.user_id }

                    // -1 means the old user is not in members, so the locator is appended;
                    // otherwise only the first matching entry is replaced.
                    var selectedIndex = -1
                    if (!arrangedLocatorIds.isNullOrEmpty()) {
                        if (arrangedLocatorIds.contains(oldUser?.user_id)) {
                            val size = arrangedLocatorIds.size
                            for (i in 0 until size) {
                                if (arrangedLocatorIds[i] == oldUser?.user_id) {
                                    selectedIndex = i
                                    break
                                }
                            }
                        }
                    }
                    // With a null members list neither set nor add runs, and the update writes
                    // null.
                    if (selectedIndex != -1) {
                        new_user.members?.set(selectedIndex, newLocator)
                    } else {
                        new_user.members?.add(newLocator)
                    }
                    return transaction.update(docRef, "members", new_user.members)
                } catch (e: Exception) {
                    // Returning instead of throwing lets the transaction complete with false as
                    // its result.
                    return false
                }
            }
            else -> {
                val snapshotRef = third as Ref.ObjectRef<DocumentSnapshot?>
                val docRef = first as DocumentReference
                val updatedUser = second as FLUser
                try {
                    val snapshot = transaction.get(docRef)
                    // The read snapshot is exposed to whoever holds snapshotRef, even if a later
                    // step throws.
                    snapshotRef.element = snapshot
                    val user = Gson().run {
                        fromJson(toJsonTree(snapshot?.data as Map<String, Any>), FLUser::class.java)
                    }
                    // A null members list throws here, and the branch returns Unit without
                    // writing.
                    val count = user.members?.size!!
                    // Stops at the first matching member; disconnected or hidden members keep
                    // their stored location.
                    for (i in 0 until count) {
                        // Only connected and visible members get the new location
                        if (user.members?.get(i)?.user_id == updatedUser.user_id &&
                            user.members?.get(i)?.user_connectivity == true &&
                            user.members?.get(i)?.user_visibility == true
                        ) {
                            user.members?.get(i)?.last_updated = updatedUser.last_updated
                            user.members?.get(i)?.battery_percent = updatedUser.battery_percent
                            user.members?.get(i)?.latitude = updatedUser.latitude
                            user.members?.get(i)?.longitude = updatedUser.longitude
                            user.members?.get(i)?.user_address = updatedUser.user_address
                            break
                        }
                    }
                    return transaction.update(docRef, "members", user.members)
                } catch (e: Exception) {
                    return Unit
                }
            }
        }
    }

    /**
     * Appends one event per remaining row to second. Columns: 0 id, 1 transport name, 4 encoding
     * name, 5 inline payload, 6 optional int, 7 inline flag.
     */
    override fun apply(cursor: Cursor): Any? {
        val store = first as x2.k_2
        while (cursor.moveToNext()) {
            val id = cursor.getLong(0)
            val inline = cursor.getInt(7) != 0
            val builder = q2.h.a_2()
            builder.f = HashMap()
            // A null transport name aborts the loop; rows already appended stay in second.
            val transportName = cursor.getString(1) ?: throw NullPointerException("Null transportName")
            builder.a = transportName
            builder.d = cursor.getLong(2)
            builder.e = cursor.getLong(3)
            if (inline) {
                val encodingName = cursor.getString(4)
                val encoding = if (encodingName == null) x2.k_2.h else n2.b_2(encodingName)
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
            val event = builder.b()
            (second as MutableList<Any>).add(x2.b_2(id, third as q2.s_2, event))
        }
        return null
    }

    /**
     * Any kind other than 1, 2 or 3 takes the zu.w path, whose casts expect ua types.
     */
    override fun invoke(listener: Any?) {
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

    override fun then(token: String?): Task<String?> {
        val messaging = first as FirebaseMessaging
        val senderId = second as String
        val cachedToken = third as com.google.firebase.messaging.a_2.a_3?
        val store = FirebaseMessaging.c(messaging.d)
        val app = messaging.a
        app.a()
        // The default app uses an empty prefix, so sender "123" is stored under "|T|123|*"; other
        // apps prefix with app.f().
        val prefix = if ("[DEFAULT]" == app.b) "" else app.f()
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
                val intent = Intent("com.google.firebase.messaging.NEW_TOKEN")
                intent.putExtra("token", token)
                q4.j_2(messaging.d).c(intent)
            }
        }
        return Tasks.forResult(token)
    }
}
