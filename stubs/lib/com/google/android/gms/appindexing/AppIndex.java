// Stand-in for Play services' com.google.android.gms.appindexing.AppIndex: there is no search index on
// these machines, so a page view is accepted and answered with success.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class AppIndex {
    public static final Api API = new Api();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public PendingResult<Status> view(GoogleApiClient client, Activity activity, Uri appUri, String title, Uri webUrl, List<?> outLinks) {
            return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
        }

        public PendingResult<Status> viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
            return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
        }
    }
}
