/*
 * Identifies a beacon or a group of beacons by UUID plus a 64-bit key, with major in the high 32
 * bits and minor in the low 32. An all-ones low half means any minor of that major, and -1 means
 * any major and minor. covers and isOneOf test membership against those wildcards, while equals
 * and hashCode compare the key exactly.
 */
package jp.selnerex.android.ble.beacon;

import java.util.UUID;

class BeaconId {
	
	private static final String LOG_TAG = DebugUtils.LOG_TAG;
	
	private static final boolean VERBOSE = false;
	private static final boolean DEBUG = VERBOSE || DebugUtils.DEBUG;
	private static final String LOG_NAME = BeaconId.class.getSimpleName() + ".";
	
	/**
	 * Major, Minor 共に ワイルドカード(ANY)を示す値
	 */
	static final long ALL_MAJORMINOR = -1;
	/**
	 * MajorMinor上位をMajorとした時、Minor32bitが全て1(0xFF_FF_FF_FF)時(-1)、Majorグループを示す。
	 */
	static final long ALL_MINOR_MASK = 0xFF_FF_FF_FFL;
	
	protected final UUID mProximityUuid;
	
	protected final long mMajorMinor;

	protected final int mMajor, mMinor; // 比較/一致判定に用いない
	
	/**
	 * 
	 * @param proximityUuid ProximityUUID
	 * @param major Major(mMajorMinorの上位32bit)
	 * @param minor Minor(mMajorMinorの下位32bit)
	 */
	BeaconId(UUID proximityUuid, int major, int minor) {
		
		mProximityUuid = proximityUuid;
		
		// Masking widens minor without sign extension: major 5 and minor 7 give
		// 0x0000000500000007, while minor -1 fills the low half with ones.
		mMajorMinor = ((long) major << 32) | (minor & ALL_MINOR_MASK);
		
		mMajor = major;
		mMinor = minor;
		
	}
	
	/**
	 * Minor値が全てのMinor値を示す0xFFFFFFFF(-1)値か否かをboolean結果で返す。
	 * @param majorMinor Major(上位32bit)+Minor(下位32bit)をlongにまとめたもの
	 * @return true Minor値が全てのMinor値を示す値である場合
	 */
	static boolean isMajorGroup(long majorMinor) {
		return (majorMinor & ALL_MINOR_MASK) == ALL_MINOR_MASK;
	}
	
	static long joinMajorMinor(int major, int minor) {
		
		// A wildcard major makes the whole result a wildcard, whatever minor is passed.
		if (major == ((int) ALL_MAJORMINOR)) {
			return ALL_MAJORMINOR;
		}
		
		return (minor == ((int) ALL_MAJORMINOR)) ? (((long) major << 32) | ALL_MINOR_MASK)
		: (ALL_MINOR_MASK & minor | ((long) major << 32));
	}
	
	/**
	 * 対象となるBeaconIdが、自身が持つMinor条件に包括されるかを比較する
	 * @param candidate
	 * @return
	 */
	boolean covers(BeaconId candidate) {
		// The middle test sets the candidate's minor bits to all ones: self 0x00000005FFFFFFFF
		// covers candidate 0x0000000500000007 because the OR yields self.
		return candidate != null && mProximityUuid.equals(candidate.mProximityUuid)
				&& (mMajorMinor == candidate.mMajorMinor
						|| mMajorMinor == (candidate.mMajorMinor | ALL_MINOR_MASK)
						|| mMajorMinor == ALL_MAJORMINOR);
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		else if (o == null || ! (o instanceof BeaconId)) {
			return false;
		}
		
		final BeaconId that = (BeaconId) o;
		
		return mProximityUuid.equals(that.mProximityUuid)
				&& mMajorMinor == that.mMajorMinor;
	}

	@Override
	public int hashCode() {
		return 31 * mProximityUuid.hashCode() + (int) (mMajorMinor ^ (mMajorMinor >>> 32));
	}

	/**
	 * impl. 比較・一致判定に用いないgetter
	 */
	int getMajor() {
		return mMajor;
	}

	/**
	 * impl. 比較・一致判定に用いないgetter
	 */
	int getMinor() {
		return mMinor;
	}
	
	UUID getUuid() {
		return mProximityUuid;
	}
	
	/**
	 * Reverses covers: true when the key of id includes this one.
	 */
	boolean isOneOf(BeaconId id) {
		return (id != null) ? id.covers(this) : false;
	}
	
}
