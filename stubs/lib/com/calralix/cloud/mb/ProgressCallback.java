// Stand-in for the NCMB SDK's com.calralix.cloud.mb.ProgressCallback: file transfer progress in
// percent, as CommonConnection reports it.
package com.calralix.cloud.mb;

public abstract class ProgressCallback extends NCMBCallback<Integer> {
    public abstract void done(Integer percent);

    @Override
    final void internalDone(Integer value, NCMBException e) {
        done(value);
    }
}
