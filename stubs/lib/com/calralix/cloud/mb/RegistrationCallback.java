// Stand-in for the NCMB SDK's com.calralix.cloud.mb.RegistrationCallback: told when the device's push
// registration id is known (e == null) or could not be had.
package com.calralix.cloud.mb;

public interface RegistrationCallback {
    void done(NCMBException e);
}
