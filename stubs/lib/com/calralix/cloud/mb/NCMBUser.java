// Stand-in for the NCMB SDK's com.calralix.cloud.mb.NCMBUser: only the current login session that
// CommonConnection checks; this app never logs a user in to the push backend.
package com.calralix.cloud.mb;

class NCMBUser {
    private static String currentSessionToken;

    static String getCurrentSessionToken() {
        return currentSessionToken;
    }

    static void logOutEvent() {
        currentSessionToken = null;
    }
}
