/*
 * Describes a region to watch: a required UUID, a major and minor that may each be the wildcard
 * DEFAULT, a required identifier, and three notification flags. The public constructors check the
 * ranges and the rule that a wildcard major forces a wildcard minor. regionMatch then tests a
 * Beacon against the UUID and any major and minor that are not wildcards. Instances are Parcelable
 * and Cloneable; equals and hashCode cover the identity fields but not the flags, which stay
 * mutable.
 */
package jp.selnerex.android.ble.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class BeaconRegion implements Parcelable, Cloneable {

	private static final String LOG_TAG = DebugUtils.LOG_TAG;
	
	private static final boolean VERBOSE = false;
	private static final boolean DEBUG = VERBOSE || DebugUtils.DEBUG;
	private static final String LOG_NAME = BeaconRegion.class.getSimpleName() + ".";
	
	public enum RegionState {
		Unknown,
		Inside,
		Outside,
	}
	
	/**
	 * インスタンス生成/比較一致時のMinor値設定値用定数、「ALL Minor」を示す。
	 * Majorがワイルドカード(ANY)の場合にMinorはDEFAULTとのみ設定・比較される。
	 */
	public static final int DEFAULT = -1;
	
	/**
	 * Major, Minor 値の有効最小値
	 */
	public static final int VALID_MIN = 0;
	/**
	 * Major, Minor 値の有効最大値
	 */
	public static final int VALID_MAX = 0xFF_FF;

	private final UUID mUuid;
	private final int mMajor;
	private final int mMinor;
	private final String mIdentifier;
	private boolean mNotifyOnEntry = true;
	private boolean mNotifyOnExit = true;
	private boolean mNotifyOnDisplay = false;
    
	/**
	 * Reads in the order writeToParcel writes, with booleans stored as bytes, and does not re-run
	 * the constructor's range checks.
	 */
	protected BeaconRegion(Parcel in) {
		mUuid = (java.util.UUID) in.readSerializable();
		mMajor = in.readInt();
		mMinor = in.readInt();
		mIdentifier = in.readString();
		mNotifyOnEntry = in.readByte() != 0;
		mNotifyOnExit = in.readByte() != 0;
		mNotifyOnDisplay = in.readByte() != 0;
	}

	/**
	 * 
	 * @param uuid デバイス種別を識別するUUID
	 * @param major Major値 0～65535 / -1(FFFF)はUUID一致のみ
	 * @param minor Minor値 0～65535 / 以下、majorの値がワイルドカード(-1)時は
	 *     Minor値の意味を持たないため「-1」で固定
	 * @param identifier BeaconRegion識別用文字列
	 */
	@SuppressWarnings("null")
	public BeaconRegion(UUID uuid, int major, int minor, String identifier) {

		// UUID and identifier are required; null for either throws NullPointerException.
		if (uuid == null || identifier == null)
			throw new NullPointerException();

		// With a concrete major, minor may be DEFAULT or 0..65535; with a wildcard major only
		// DEFAULT is allowed. For example (uuid, 10, -1) is accepted, while (uuid, -1, 3) and
		// (uuid, 70000, -1) throw IllegalArgumentException.
		if (major != DEFAULT) {
			if (major < 0 || VALID_MAX < major)
				throw new IllegalArgumentException("invalid major value");
			
			if (minor != DEFAULT && (minor < 0 || VALID_MAX < minor))
				throw new IllegalArgumentException("invalid minor value");
		} else {
			if (minor != DEFAULT)
				throw new IllegalArgumentException("invalid minor for implicit major");
		}
		
		mUuid = uuid;
		mMajor = major;
		mMinor = minor;
		
		mIdentifier = identifier;
	}

	@SuppressWarnings("javadoc")
	public BeaconRegion(UUID uuid, int major, String identifier) {
		this(uuid, major, DEFAULT, identifier);
	}
	
	/**
	 * Major, Minor共にワイルドカード(ANY)時のインスタンス生成コンストラクタ
	 * @param uuid
	 * @param identifier
	 */
	@SuppressWarnings("javadoc")
	public BeaconRegion(UUID uuid, String identifier) {
		this(uuid, DEFAULT, DEFAULT, identifier);
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// Object.clone makes a shallow copy of the fields, including the current notification
		// flags; the catch branch cannot fire because the class implements Cloneable.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		else if(this == o) {
			return true;
		}
		else if(! (o instanceof BeaconRegion)) {
			return false;
		}
		
		BeaconRegion that = (BeaconRegion) o;
		
		// The notification flags are left out, so two regions that differ only in flags compare
		// equal.
		if(mMajor != that.mMajor || mMinor != that.mMinor) {
			return false;
		}
		
		if (mIdentifier != null) {
			if (!mIdentifier.equals(that.mIdentifier))
				return false;
		} else if (that.mIdentifier != null) {
			return false;
		}
		
		if (mUuid != null) {
			if (!mUuid.equals(that.mUuid))
				return false;
		} else if (that.mUuid != null) {
			return false;
		}
		
		return true;
	}

	/* (非 Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, so the flags do not affect the hash either.
		int result = mUuid != null ? mUuid.hashCode() : 0;
		result = 31 * result + mMajor;
		result = 31 * result + mMinor;
		result = 31 * result + (mIdentifier != null ? mIdentifier.hashCode() : 0);
		return result;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public int getMajor() {
		return mMajor;
	}

	public int getMinor() {
		return mMinor;
	}
	
	/**
	 * Beacon ProximityUUID
	 * @return
	 */
	public UUID getUuid() {
		return mUuid;
	}

	/**
	 * BeaconRegion インスタンス自身とBeaconの一致判定を行う
	 * @param beacon 
	 * @return
	 */
	boolean regionMatch(Beacon beacon) {
		
		if (!mUuid.equals(beacon.getUuid()))
			return false;
		
		// A DEFAULT major matches any major; the constructor's rule then makes minor DEFAULT too,
		// so it also matches anything.
		if (mMajor != DEFAULT && mMajor != beacon.getMajor())
			return false;
		
		return (mMinor == DEFAULT || mMinor == beacon.getMinor());
	}
	
	public boolean getNotifyEntryStateOnDisplay() {
		return mNotifyOnDisplay;
	}

	public boolean getNotifyOnEntry() {
		return mNotifyOnEntry;
	}

	public boolean getNotifyOnExit() {
		return mNotifyOnExit;
	}

	public void setNotifyEntryStateOnDisplay(boolean notifyEntryStateOnDisplay) {
		mNotifyOnDisplay = notifyEntryStateOnDisplay;
	}
	
	public void setNotifyOnEntry(boolean notifyOnEntry) {
		mNotifyOnEntry = notifyOnEntry;
	}
	
	public void setNotifyOnExit(boolean notifyOnExit) {
		mNotifyOnExit = notifyOnExit;
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Zero-padded to five digits, so major 42 prints as 00042 and a DEFAULT -1 prints as
		// -0001; the three flags print as 1 or 0.
		return String.format("Region[%s:%05d:%05d]"
			+ "%d,%d,%d:%s",
			getUuid(), getMajor(),
			getMinor(), getNotifyOnEntry() ? 1 : 0,
			getNotifyOnExit() ? 1 : 0,
			getNotifyEntryStateOnDisplay() ? 1 : 0,
			getIdentifier());
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (非 Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the Parcel constructor's read order.
		dest.writeSerializable(mUuid);
		dest.writeInt(mMajor);
		dest.writeInt(mMinor);
		dest.writeString(mIdentifier);
		dest.writeByte((byte) (mNotifyOnEntry ? 1 : 0));
		dest.writeByte((byte) (mNotifyOnExit ? 1 : 0));
		dest.writeByte((byte) (mNotifyOnDisplay ? 1 : 0));
	}

	public static final Parcelable.Creator<BeaconRegion> CREATOR
			= new Parcelable.Creator<BeaconRegion>() {
		@Override
		public BeaconRegion createFromParcel(Parcel source) {
			return new BeaconRegion(source);
		}

		@Override
		public BeaconRegion[] newArray(int size) {
			return new BeaconRegion[size];
		}
	};
}
