// Stand-in for Google Maps (play-services-maps, needs Google Play services and an API key): a camera change,
// made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change { CameraPosition apply(CameraPosition current); }

    final Change change;

    CameraUpdate(Change change) { this.change = change; }
}
