package com.jaldalix.familytracker.gps.locationtracker.forandroid.event

import android.location.Location

/** EventBus payload: a new fix of this device's location. */
class LocationEvent(val location: Location?)
