package com.jaldalix.familytracker.gps.locationtracker.forandroid.model

import androidx.annotation.Keep

/**
 * A family code in Firestore "tokens/{code}": the code, its circle (empty for a guest's own code),
 * the user who created it and when (milliseconds).
 */
@Keep
data class FLToken(
    var token_id: String? = "",
    var circle_id: String? = "",
    var creater_id: String? = "",
    var date_created: Long = 0,
)
