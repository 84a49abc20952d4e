package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import com.github.clans.fab.FloatingActionMenu
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

/** The last bubble closes the arc menu again. */
class AddMemberShowCaseListener(activity: MapActivity) :
    ShowCaseDoneListener({ activity.findViewById<FloatingActionMenu>(R.id.arcMenu).close(true) })
