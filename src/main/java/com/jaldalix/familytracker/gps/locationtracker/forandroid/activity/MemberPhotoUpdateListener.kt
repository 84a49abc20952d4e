package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

/** The marker listener of a member whose photo changed: the same as the letter avatar's. */
typealias MemberPhotoUpdateListener = MemberAvatarUpdateListener
