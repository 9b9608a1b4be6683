// Stand-in for the NCMB SDK's com.calralix.cloud.mb.NCMBCallback: the base of its callbacks, which
// the SDK completes through the package-private internalDone.
package com.calralix.cloud.mb;

public abstract class NCMBCallback<T> {
    abstract void internalDone(T value, NCMBException e);
}
