// Stand-in for the com.dev.bytes.adsmanager ads library (its ad networks need their servers):
// the placements the app asks for.
package com.dev.bytes.adsmanager;

public enum ADUnitPlacements implements ADUnitType {
    ADJUST_NATIVE_AM, EXIT_NATIVE_AD, INTER_AD, INTER_ON_ACTION_AD
}
