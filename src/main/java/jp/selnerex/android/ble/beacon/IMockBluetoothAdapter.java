package jp.selnerex.android.ble.beacon;

import android.bluetooth.BluetoothAdapter;

/**
 * The LE-scan part of BluetoothAdapter, which ScanWorker uses instead of the real adapter when
 * DebugUtils.isUseMock() is true.
 */
interface IMockBluetoothAdapter {
	boolean isEnabled();

	boolean startLeScan(BluetoothAdapter.LeScanCallback callback);

	void stopLeScan(BluetoothAdapter.LeScanCallback callback);
}
