package jp.selnerex.android.ble.beacon;

/**
 * ScanWorker's events for the Agent: a parsed advertisement, a scan error (-2 Bluetooth off,
 * -3 autostop), the screen turning on, and the periodic sweep.
 */
interface IScanCallback {
	void update(ParsedBeaconData data);

	void notifyError(BeaconRegion region, int error);

	void notifyOnDisplay();

	void sweep();
}
