/*
 * Holds one sighted beacon: an identity made of Bluetooth device, UUID, major and minor, plus
 * readings (mean RSSI, proximity, accuracy, scan time, measured power) copied once from
 * ParsedBeaconData. Instances move between components as Parcelables. equals and hashCode use only
 * the identity, so two sightings of the same device and IDs compare equal even when their readings
 * differ; sortByAccuracy orders a list nearest first.
 */
package jp.selnerex.android.ble.beacon;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class Beacon implements Parcelable {
	
	private static final String LOG_TAG = DebugUtils.LOG_TAG;
	
	private static final boolean VERBOSE = false;
	private static final boolean DEBUG = VERBOSE || DebugUtils.DEBUG;
	private static final String LOG_NAME = Beacon.class.getSimpleName() + ".";
	
	public static enum Proximity {
		Unknown,
		Immediate,
		Near,
		Far,
	}
	
	private final BluetoothDevice mDevice;
	private final UUID mUuid;
	private final int mMajor;
	private final int mMinor;
	private double mAccuracy = -1;
	private Proximity mProximity;
	private int mdBm;
	
	private long mScanTime;
	private int mRssiAverage;
	
	private Beacon(BluetoothDevice device, UUID uuid, int major, int minor) {
		mDevice = device;
		mUuid = uuid;
		mMajor = major;
		mMinor = minor;
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them; adding or reordering a field
	 * means changing both methods together.
	 */
	protected Beacon(Parcel in) {
		mDevice = in.readParcelable(ClassLoader.getSystemClassLoader());
		mUuid = (java.util.UUID) in.readSerializable();
		mMajor = in.readInt();
		mMinor = in.readInt();
		mAccuracy = in.readDouble();
		mProximity = (Proximity) in.readValue(ClassLoader.getSystemClassLoader());
		mdBm = in.readInt();
		mScanTime = in.readLong();
		mRssiAverage = in.readInt();
	}
	
	Beacon(ParsedBeaconData data) {
		this(data.getDevice(), data.getUuid(), data.getMajor(), data.getMinor());
		mRssiAverage = data.getMeanRssi();
		
		mProximity = data.getProximity();
		mAccuracy = data.getAccuracy();
		mScanTime = data.getScanTime();
		
		mdBm = data.getMeasuredPower();
	}
	
	
	private static class BeaconAccuracyComparator implements Comparator<Beacon> {

		@Override
		public int compare(Beacon lhs, Beacon rhs) {
			// A negative accuracy counts as Double.MAX_VALUE, so unknown distances sort after
			// every known one: accuracies 2.5, -1 and 0.8 sort as 0.8, 2.5, -1.
			double left = (lhs.mAccuracy < 0) ? Double.MAX_VALUE : lhs.mAccuracy;
			double right = (rhs.mAccuracy < 0) ? Double.MAX_VALUE : rhs.mAccuracy;
			
			double diff = left - right;
			
			// Returns the sign instead of casting the difference, since a small difference such as
			// 0.3 would truncate to 0 as an int.
			return (diff < 0) ? -1 : (diff == 0) ?  0 : 1;
		}
		
	}
	
	private static BeaconAccuracyComparator sComparator
		= new BeaconAccuracyComparator();
	
	/**
	 * Sorts the given list in place with the shared comparator instance.
	 */
	public static void sortByAccuracy(List<Beacon> beacons) {
		Collections.sort(beacons, sComparator);
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		
		if(obj == null || !(obj instanceof Beacon)) {
			return false;
		}
		
		final Beacon that = (Beacon) obj;
		
		// BluetoothDeviceも一致判定に含める。
		BluetoothDevice d = that.getBluetoothDevice();
		// Devices match only when both are null, or both are non-null and equal; the measurement
		// fields are never compared.
		if((d != null || mDevice != null) && !(d != null && d.equals(mDevice))) {
			return false;
		}
		
		return (mUuid.equals(that.getUuid())
				&& mMajor == that.getMajor() && mMinor == that.getMinor());
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, which keeps the two consistent.
		int result = (mDevice != null) ? mDevice.hashCode() : 0;
		result = 31 * result + mUuid.hashCode();
		result = 31 * result + mMajor;
		result = 31 * result + mMinor;
		return result;
	}

	public double getAccuracy() {
		return mAccuracy;
	}

	BluetoothDevice getBluetoothDevice() {
		return mDevice;
	}

	public int getMajor() {
		return mMajor;
	}

	public int getMinor() {
		return mMinor;
	}

	int getPeripheralMeasuredPower() {
		return mdBm;
	}

	public Proximity getProximity() {
		return mProximity;
	}

	public int getRssi() {
		return mRssiAverage;
	}
	
	long getScanTime() {
		return mScanTime;
	}

	public UUID getUuid() {
		return mUuid;
	}

	private String mStr = null;
	
	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Built on first call and cached, which holds because every field in the string is final;
		// major 7 prints as 00007.
		if (mStr == null) {
			mStr = String.format("Beacon[%s:%05d:%05d]%s", getUuid(),
					getMajor(), getMinor(), mDevice);
		}
		return mStr;
	}

	/* (非 Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (非 Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mDevice, 0);
		dest.writeSerializable(mUuid);
		dest.writeInt(mMajor);
		dest.writeInt(mMinor);
		dest.writeDouble(mAccuracy);
		dest.writeValue(mProximity);
		dest.writeInt(mdBm);
		dest.writeLong(mScanTime);
		dest.writeInt(mRssiAverage);
	}

	public static final Parcelable.Creator<Beacon> CREATOR
			= new Parcelable.Creator<Beacon>() {
		@Override
		public Beacon createFromParcel(Parcel source) {
			return new Beacon(source);
		}

		@Override
		public Beacon[] newArray(int size) {
			return new Beacon[size];
		}
	};
}
