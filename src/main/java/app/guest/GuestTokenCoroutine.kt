package app.guest

import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await
import java.security.SecureRandom

class GuestTokenCoroutine(val login: GuestLogin) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String = try {
        val random = SecureRandom()
        // Eight characters from 36 symbols give 36^8, about 2.8 trillion, possible tokens.
        val token = StringBuilder(8).apply {
            repeat(8) {
                append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[random.nextInt(36)])
            }
        }.toString()
        val tokenDocument = login.tokensCollection.document(token).get().await()
        // A token without stored data is free; otherwise generate another one.
        tokenDocument?.let { if (it.data == null) token else login.generateFreeToken() } ?: login.generateFreeToken()
    } catch (ex: Exception) {
        // If the lookup fails, this token is dropped and generateFreeToken supplies another.
        login.generateFreeToken()
    }
}
