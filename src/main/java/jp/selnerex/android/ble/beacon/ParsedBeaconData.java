/*
 * Parses one BLE scan record into a beacon reading and keeps a running RSSI history per beacon and
 * device. parse walks the advertising data, and fromManufacturerSpecificData decodes the
 * Apple-company block into UUID, major, minor and measured power. update feeds later readings of
 * the same beacon into the inner Statistics ring buffer; each addRssi sets mNeedCalc. The distance
 * getters then recompute mean RSSI, proximity and accuracy lazily, at most once per batch of new
 * readings.
 */
package jp.selnerex.android.ble.beacon;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.UUID;

import jp.selnerex.android.ble.AdvertisingDataParser;
import jp.selnerex.android.ble.proximity.ProximityDeterminer;

class ParsedBeaconData extends BeaconId {
	
	private static final String LOG_TAG = "BeaconSdk";
	private static final String LOG_NAME = ParsedBeaconData.class.getSimpleName() + ".";
	private static final boolean DEBUG = false;
	private static final boolean VERBOSE = false;
	private static final boolean VERBOSE_DUMP = false;
	private static final boolean VERBOSE_DUMP_RAW = false;
	private static final boolean VERBOSE_DUMP_BLD = false;
	
	/**
	 * Apple社のManufacturerSpecificDataであることを示すcompany ID
	 */
	private static final int CAMPANY_ID_APPLE = 0x004c;
	
	private final BluetoothDevice mDevice;
	private int mMeasuredPower;
	private int mScanRssi;
	private long mScanTime;
	private final Statistics mStatistics = new Statistics();
	private int mMeanRssi = 0;
	private double mAccuracy = -1.0d;
	private Beacon.Proximity mProximity = Beacon.Proximity.Unknown;
	private boolean mNeedCalc = false;
	private boolean mServiceUUID = false;
	private String mStr = null;

	private ParsedBeaconData(BluetoothDevice device, UUID proximityUuid, int major, int minor, int measuredPower, int rssi, long time) {
		super(proximityUuid, major, minor);

		mDevice = device;
		mMeasuredPower = measuredPower;
		mScanRssi = rssi;
		mScanTime = time;

		mStatistics.addRssi(rssi);
	}

	/**
	 * data[0] is a type byte and data[1] a length byte; the 21 (0x15) bytes needed after them are
	 * a 16-byte UUID, 2-byte major, 2-byte minor and 1 signed power byte, read big-endian, so
	 * major bytes 0x01 0x02 give 258.
	 */
	private static ParsedBeaconData fromManufacturerSpecificData(BluetoothDevice device, byte[] data, int rssi) {
		int pos;

		int aplType = data[0] & 0xff;
		int aplLen = data[1] & 0xff;

		if (aplLen > data.length - 2) {
			return null;
		}

		if (aplLen < 0x15) {
			return null;
		}

		pos = 2;
		long high = 0;
		long low = 0;
		for (; pos < 10; pos++) {
			high = (high << 8) | ((int) data[pos] & 0xFF);
		}
		for (; pos < 18; pos++) {
			low = (low << 8) | ((int) data[pos] & 0xFF);
		}
		UUID uuid = new UUID(high, low);
		int majorNumber = ((((int) data[pos] & 0xff) << 8) | (((int) data[pos + 1]) & 0xff));
		pos += 2;
		int minorNumber = ((((int) data[pos] & 0xff) << 8) | (((int) data[pos + 1]) & 0xff));
		pos += 2;
		// Kept signed (no 0xff mask), so 0xC5 becomes -59.
		int txPower = data[pos++];

		long time = SdkConfig.elapsedRealtime();
		
		return new ParsedBeaconData(device, uuid, majorNumber, minorNumber, txPower, rssi, time);
	}

	/**
	 * The record is copied before parsing, and any parser exception yields null; single-element
	 * arrays let the anonymous listener hand results back, and if several Apple blocks appear the
	 * last one wins.
	 */
	static ParsedBeaconData parse(BluetoothDevice device, int scanRssi, byte[] scanRecord) {
		byte[] data2 = new byte[scanRecord.length];
		System.arraycopy(scanRecord, 0, data2, 0, scanRecord.length);
		final ParsedBeaconData[] result = new ParsedBeaconData[1];
		final boolean[] hasServiceUuid = new boolean[1];
		
		AdvertisingDataParser parser = new AdvertisingDataParser();
		try {
			parser.parse(data2, new AdvertisingDataParser.ParserListener() {
				@Override
				public void setManufacturerSpecificData(int companyId, byte[] data) {
					if (companyId == CAMPANY_ID_APPLE) {
						result[0] = fromManufacturerSpecificData(device, data, scanRssi);
					}
				}

				@Override
				public void setServiceUUID(byte[] data) {
					hasServiceUuid[0] = true;
				}
				
				@Override
				public void setTxPowerLevel(byte txPowerLevel) {
					ProximityDeterminer.reportTxPowerLevel(device, txPowerLevel);
				}
				
			});
		} catch (Exception e) {
			return null;
		}

		// A service-UUID flag is recorded only when an Apple block was also decoded.
		if (result[0] != null && hasServiceUuid[0]) {
			result[0].mServiceUUID = true;
		}
		return result[0];
	}

	void clearHistory() {
		mStatistics.clearHistory();		
	}

	@Override
	public boolean equals(Object o) {
		// Beacon identity alone is not enough; two readings are equal only when they also come
		// from the same device.
		return super.equals(o) && isSameDevice(o);
	}

	double getAccuracy() {
		if (mNeedCalc) {
			mStatistics.calculate();
		}
		return mAccuracy;
	}

	BluetoothDevice getDevice() {
		return mDevice;
	}

	int getMeanRssi() {
		if (mNeedCalc) {
			mStatistics.calculate();
		}
		return mMeanRssi;
	}

	int getMeasuredPower() {
		return mMeasuredPower;
	}

	Beacon.Proximity getProximity() {
		if (mNeedCalc) {
			mStatistics.calculate();
		}
		return mProximity;
	}

	long getScanTime() {
		return mScanTime;
	}

	boolean getServiceUUID() {
		return mServiceUUID;
	}

	boolean isSameDevice(Object o) {
		if (o != null && (o instanceof ParsedBeaconData)) {
			BluetoothDevice device = ((ParsedBeaconData) o).getDevice();
			// True when both devices are null or the other device equals this one.
			return (device != null || mDevice == null) && (device == null || device.equals(mDevice));
		}
		return false;
	}

	@Override
	public String toString() {
		if (mStr == null) {
			// Built once and cached; the fields it uses are fixed after construction.
			mStr = String.format("PBeacon[%s:%05d:%05d]%s", mProximityUuid.toString(), getMajor(), getMinor(), mDevice);
		}
		return mStr;
	}

	/**
	 * A changed measured power makes old RSSI samples incomparable, so the history is cleared
	 * before the new sample is added.
	 */
	void update(ParsedBeaconData newDataB) {
		if (this.mMeasuredPower != newDataB.mMeasuredPower) {
			// 距離の補正値が変化した
			if (DebugUtils.ERROR_LOG) {
				Log.w(LOG_TAG, LOG_NAME + "update - different measured-power: for " + this.toString() + "\n"
						+ "  old{mpw:" + this.mMeasuredPower + ", rssi:" + this.mScanRssi + ", dev:" + this.mDevice + "}\n"
						+ "  new{mpw:" + newDataB.mMeasuredPower + ", rssi:" + newDataB.mScanRssi + ", dev:" + newDataB.mDevice + "}");
			}
			clearHistory();
			this.mMeasuredPower = newDataB.mMeasuredPower;
		}
		this.mScanRssi = newDataB.mScanRssi;
		this.mScanTime = newDataB.mScanTime;
		this.mStatistics.addRssi(newDataB.mScanRssi);
	}

	/*
	 * RSSI統計情報格納用inner class
	 */
	private class Statistics {
		/**
		 * A size of 64 lets indexes wrap with a bit mask (idx & 63) rather than a modulo.
		 */
		private static final int RSSI_BUFSIZE = 64;
		private static final int RSSI_IDXMASK = 64 - 1;
		private static final int RSSI_SHORTWINDOW = 16;
		
		private int mCurrIndex = 0;
		private int mLastIndex = 0;
		private final int[] mRssi = new int[RSSI_BUFSIZE];

		/**
		 * A zero RSSI is dropped, so it never enters the averages.
		 */
		synchronized void addRssi(int stempVal) {
			if (stempVal == 0) {
				return;
			}
			int idx = mCurrIndex;
			idx &= RSSI_IDXMASK;
			mRssi[idx] = stempVal;
			mCurrIndex++;
			mNeedCalc = true;
		}
		
		void calculate() {
			synchronized (this) {
				final double sigmaThreshold = 0.0d;
				int count = Math.min(mCurrIndex, RSSI_BUFSIZE);
				// This works out to min(count, 16): with mCurrIndex 100 and mLastIndex 95,
				// min(5,16)=5 is raised to min(64,16)=16.
				int shortCount = Math.min((mCurrIndex - mLastIndex), RSSI_SHORTWINDOW);
				shortCount = Math.max(shortCount, Math.min(count, RSSI_SHORTWINDOW));
				
				if (shortCount == 0) {
					return;
				}
				
				long sum = 0;
				long sumS = 0;
				double sigma;
				double lowLimit;
				double highLimit;
				
				// 直近 N回の平均値を算出 (shortCount)
				int idx = mCurrIndex - 1;
				int c = 0;
				idx &= RSSI_IDXMASK;
				for (; c < shortCount; c++) {
					int rssi = mRssi[idx];
					sum += rssi;
					sumS += (rssi * rssi);
					idx--;
					idx &= RSSI_IDXMASK;
				}
				// Integer mean of the newest shortCount samples; this becomes mMeanRssi.
				int shortAve = (int) (sum / shortCount);
				
				// counts(最大N回分)の統計処理前準備
				for (; c < count; c++) {
					int rssi = mRssi[idx];
					sum += rssi;
					sumS += (rssi * rssi);
					idx--;
					idx &= RSSI_IDXMASK;
				}
				double ave = ((double) sum / (double) count);
				double aveOfSquare = ((double) sumS / (double) count);
				// Population standard deviation from E[x²] − E[x]².
				sigma = Math.sqrt(aveOfSquare - (ave * ave));
				lowLimit = ave - (sigma + sigmaThreshold);
				highLimit = ave + (sigma + sigmaThreshold);

				// 異常値を排除する
				int caledCount = count;
				idx = mCurrIndex - 1;
				// Samples outside ave ± sigma are subtracted from the full sum; if every sample
				// were removed, the unfiltered average is kept.
				for (int i = 0; i < count; i++) {
					int rssi = mRssi[idx & RSSI_IDXMASK];
					double rd = rssi;
					if (rd < lowLimit || highLimit < rd) {
						sum -= rssi;
						caledCount--;
					}
					idx--;
				}

				if (caledCount > 0) {
					ave = ((double) sum / (double) caledCount);
				}
				
				int val = (int) ave;

				mMeanRssi = shortAve;
				mProximity = ProximityDeterminer.determine(mDevice, val, mMeasuredPower);
				// Accuracy is 10^((measuredPower − ave)/20): with measured power -59 and ave -69
				// this gives 10^0.5 ≈ 3.16.
				mAccuracy = Math.pow(10d, (0d - ((ave - (double) mMeasuredPower) / (10 * 2))));
				mLastIndex = mCurrIndex;
				mNeedCalc = false;
			}
		}

		/**
		 * Resetting the indexes makes old buffer entries unreachable without zeroing them, and the
		 * results return to their initial unknown values.
		 */
		synchronized void clearHistory() {
			mLastIndex = 0;
			mCurrIndex = 0;
			mAccuracy = -1;
			mMeanRssi = 0;
			mProximity = Beacon.Proximity.Unknown;
			mNeedCalc = false;
		}
	}
}
