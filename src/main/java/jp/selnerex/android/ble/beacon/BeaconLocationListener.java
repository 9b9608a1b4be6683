package jp.selnerex.android.ble.beacon;

import java.util.ArrayList;

/**
 * Receives a BeaconLocationManager's monitoring and ranging results. Called on the Agent's
 * looper thread, not on the main thread.
 */
public interface BeaconLocationListener {
	void failedMonitoringForRegion(BeaconLocationManager manager, BeaconRegion region, BeaconLocationManager.Error error);

	void notifyDeterminedStateForRegion(BeaconLocationManager manager, BeaconRegion.RegionState state, BeaconRegion region);

	void notifyEnterRegion(BeaconLocationManager manager, BeaconRegion region);

	void notifyExitRegion(BeaconLocationManager manager, BeaconRegion region);

	void notifyStartedMonitoringForRegion(BeaconLocationManager manager, BeaconRegion region);

	void failedRangingBeaconsInRegion(BeaconLocationManager manager, BeaconRegion region, BeaconLocationManager.Error error);

	/** beacons are sorted by accuracy, nearest first. */
	void notifyRangeBeaconsInRegion(BeaconLocationManager manager, ArrayList<Beacon> beacons, BeaconRegion region);
}
