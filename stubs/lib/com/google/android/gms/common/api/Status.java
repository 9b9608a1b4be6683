// Stand-in for Play services' com.google.android.gms.common.api.Status. Its resolution for
// RESOLUTION_REQUIRED (location off) opens the system's location settings.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= CommonStatusCodes.SUCCESS;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (statusCode != CommonStatusCodes.RESOLUTION_REQUIRED) {
            throw new IntentSender.SendIntentException("no resolution for status " + statusCode);
        }
        // Opens location settings itself, where Play services sends the status's resolution
        // PendingIntent; other codes throw here.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
