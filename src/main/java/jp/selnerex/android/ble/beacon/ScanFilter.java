/*
 * Holds which beacons a scan should report, as a map from proximity UUID to a list of major-minor
 * values. Each list keeps -1L, a wildcard for any major-minor under that UUID, at index 0, then
 * major-group entries, then exact entries. matches checks a beacon against an exact, group or
 * wildcard entry in that order, while contains looks only for an exact stored value.
 */
package jp.selnerex.android.ble.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

class ScanFilter extends HashMap<UUID, ArrayList<Long>> {
	private static final boolean DEBUG = false;

	private static final String LOG_TAG = "BeaconSdk";
	private static final boolean VERBOSE = false;
	private static final String LOG_NAME = ScanFilter.class.getSimpleName() + ".";
	
	/**
	 * uuidで指定されたproximity-uuidと、指定されたmajor/minorで作られるbeaconIdをフィルタに追加する
	 * @return 新規にフィルタを追加した場合true、既に追加済みの場合はfalse
	 */
	synchronized boolean add(UUID uuid, int major, int minor) {
		return add(uuid, BeaconId.joinMajorMinor(major, minor));		
	}

	/**
	 * Returns false for duplicates; a new UUID gets a fresh list holding just this value.
	 */
	synchronized boolean add(UUID uuid, long majorMinor) {
		ArrayList<Long> majorMinorLongs = this.get(uuid);

		if (majorMinorLongs == null) {
			// 指定された proximity-uuidがまだscan対象ではない場合、新規にフィルタ対象にする
			majorMinorLongs = new ArrayList<Long>();
			majorMinorLongs.add(majorMinor);
			this.put(uuid, majorMinorLongs);
			return true;
		}
		
		if (majorMinorLongs.contains(majorMinor)) {
			// 指定された beaconがすでに検出するように登録済み
			return false;
		}
		
		// A wildcard added to an existing list is put at the front and falls through to return
		// true.
		if (majorMinor == -1L) {
			majorMinorLongs.add(0, majorMinor);
		} else if (!BeaconId.isMajorGroup(majorMinor)) {
			majorMinorLongs.add(majorMinor);
			return true;
		} else if (majorMinorLongs.get(0) == -1L) {
			// majorMinor-unknown を index:0に配置するので、2つ目に major-group 用フィルタを設定する
			majorMinorLongs.add(1, majorMinor);
		} else {
			majorMinorLongs.add(0, majorMinor);
		}
		return true;
	}
	
	boolean add(BeaconId mBeacon) {
		return add(mBeacon.mProximityUuid, mBeacon.mMajorMinor);
	}

	synchronized boolean contains(BeaconId beaconId) {
		ArrayList<Long> list = this.get(beaconId.mProximityUuid);
		return (list != null) ? list.contains(beaconId.mMajorMinor) : false;
	}

	/**
	 * 引数の beaconId の proximity-uuid / major-minor の範囲を含む追加済みのフィルタが存在するか調べる
	 * @param beaconId 確認対象のbeacon
	 * @return beaconIdに一致するフィルタが登録済みの場合 true、そうでない場合 false
	 */
	synchronized boolean matches(BeaconId beaconId) {
		ArrayList<Long> list = this.get(beaconId.mProximityUuid);
		if (list == null) {
			// proximity-uuid が一致しない
			return false;
		}

		// mm:: major-minor
		// mg:: major-group
		long mm = beaconId.mMajorMinor;
		// Sets all low 32 bits, giving the group value that a major-group filter is stored under.
		long mg = 0xffffffffL | mm;

		// 完全一致を確認 (mm indicates major-minor)
		if (list.contains(mm)) {
			return true;
		}
		
		// major-groupによるフィルタが登録済み? (mg indicates major-group)
		if (list.contains(mg)) {
			return true;
		}
		
		// WildCard が登録済み?
		return list.contains(-1L);
	}

	/**
	 * Drops the UUID key once its last entry is removed, so get never returns an empty list.
	 */
	boolean remove(BeaconId beaconId) {
		UUID uuid = beaconId.mProximityUuid;
		ArrayList<Long> list = this.get(uuid);
		if (list != null) {
			boolean removed = list.remove(beaconId.mMajorMinor);
			if (removed) {
				if (list.isEmpty()) {
					this.remove(uuid);
				}
			}
			return removed;
		}

		return false;
	}
}
