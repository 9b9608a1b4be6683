// Stand-in for Play services' com.google.android.gms.location.LocationSettingsStatusCodes (its
// constants are compile-time literals, as switch cases need).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public class LocationSettingsStatusCodes extends CommonStatusCodes {
}
