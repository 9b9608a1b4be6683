/*
 * Mutable holder pairing a Beacon with a user label and two flags, enabled and selected. Both
 * flags are boxed Booleans that start false, so their getters return false rather than null unless
 * a setter was given null. The label starts null.
 */
package jp.ralravex.appcapsule.sdk.data;

import jp.selnerex.android.ble.beacon.Beacon;

public class BeaconEntry {
    private Beacon beacon;
    private String label;
    private Boolean enabled = false;

    private Boolean selected = false;

    public BeaconEntry(Beacon beacon) {
        this.beacon = beacon;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public String getLabel() {
        return label;
    }
}
