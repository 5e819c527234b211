/* Stand-in for Google Play services (location): fused location listener. Small code written for this app, not the real library. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
