package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import com.github.clans.fab.FloatingActionMenu
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

/** The intro bubble opens the arc menu so the next bubble can point into it. */
class ArcMenuShowCaseListener(activity: MapActivity) :
    ShowCaseDoneListener({ activity.findViewById<FloatingActionMenu>(R.id.arcMenu).open(true) })
