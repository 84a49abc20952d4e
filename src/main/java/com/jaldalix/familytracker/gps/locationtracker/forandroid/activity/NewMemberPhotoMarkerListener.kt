package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

/** The marker listener of a new member with a photo: the same as the letter avatar's. */
typealias NewMemberPhotoMarkerListener = NewMemberAvatarMarkerListener
