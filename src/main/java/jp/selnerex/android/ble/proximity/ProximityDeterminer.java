/*
 * Classifies a beacon's distance as Immediate, Near, Far or Unknown from its signal strength. When
 * reportTxPowerLevel has stored an advertised transmit power for the device's address, the path
 * loss (power minus RSSI) is compared with per-model thresholds, shifted by a correction derived
 * from that power and the measured power. Without a stored power it compares RSSI with the
 * measured power directly. Stored powers live in a static concurrent map shared across threads,
 * and the threshold tables are JSON strings built when the class loads.
 */
package jp.selnerex.android.ble.proximity;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.selnerex.android.ble.beacon.Beacon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximityDeterminer {
    /**
     * Keyed by upper-cased address; written by reportTxPowerLevel and read by determine.
     */
    private static Map<String, Byte> sTxPowerLevelMap = new ConcurrentHashMap<String, Byte>();

    public static Beacon.Proximity determine(BluetoothDevice device, int rssi, int measuredPower) {
        // The address is upper-cased to match the keys stored by reportTxPowerLevel.
        Byte advTxPower = sTxPowerLevelMap.get(device.getAddress().toUpperCase());
        if (advTxPower != null) {
            // Example: power -6, rssi -60 and measuredPower -59 give a loss of 54 and a correction
            // of -10. Against the standard thresholds 43 / 63 / 89, 54 exceeds 43 but not 63, so
            // the result is Near.
            int rssi0 = advTxPower.byteValue() - rssi;
            int correction = getMeasuredPowerDifference(advTxPower, measuredPower);
            JSONObject pathlossTable = getLocalPathlossTable();
            int[] thresholds = getPathlossTable(pathlossTable);
            if (thresholds != null) {
                if (rssi0 <= (thresholds[0] + correction)) {
                    return Beacon.Proximity.Immediate;
                }
                if (rssi0 <= (thresholds[1] + correction)) {
                    return Beacon.Proximity.Near;
                }
                if (rssi0 <= (thresholds[2] + correction)) {
                    return Beacon.Proximity.Far;
                }
            }
            // Unknown is returned when no thresholds could be read or the loss exceeds the far
            // threshold.
            return Beacon.Proximity.Unknown;
        } else {
            // Example: rssi -65 with measuredPower -59 gives -6, which is at least -10 but below
            // 10, so the result is Near.
            if (10 <= rssi - measuredPower) {
                return Beacon.Proximity.Immediate;
            } else if (-10 <= rssi - measuredPower) {
                return Beacon.Proximity.Near;
            } else {
                return Beacon.Proximity.Far;
            }
        }
    }

    private static int getMeasuredPowerDifference(byte advTxPower, int measuredPower) {
        int [][] corrections = new int[][] {
                {-18, -77},
                {-14, -75},
                {-10, -74},
                {-6, -69},
                {-2, -65},
                {2, -63}
        };
        // Rows ascend, and the first row whose bound is at least advTxPower is used. Example:
        // power -8 picks {-6, -69}, so measuredPower -59 gives -10. A power above 2 gives no
        // correction.
        for (int i=0; i<corrections.length; ++i) {
            if (advTxPower <= corrections[i][0]) {
                return (corrections[i][1] - measuredPower);
            }
        }
        return 0;
    }

    private static JSONObject getLocalPathlossTable() {
        // The raw model is used, but entries are matched ignoring case, so an entry written in
        // mixed case still matches.
        final String LOCAL_KEY = String.format("a:%s", Build.MODEL);

        try {
            // Get Local Device Info
            JSONObject jsonObject = new JSONObject(PATHLOSS_TABLE);
            JSONArray array = jsonObject.getJSONArray("Table");
            int arraySize = array.length();
            for (int i = 0; i < arraySize; ++i) {
                JSONObject valObj = array.getJSONObject(i);
                if (LOCAL_KEY.equalsIgnoreCase(valObj.getString("central"))) {
                    return valObj.getJSONObject("pathloss");
                }
            }
        } catch (JSONException e) {
            //nop
        }

        // The standard thresholds are used when no entry matches or parsing fails.
        try {
            // Get Standard Info
            JSONObject jsonObject = new JSONObject(STANDARD_PATHLOSS_TABLE);
            return jsonObject.getJSONObject("pathloss");
        } catch (JSONException e) {
            //nop
        }
        return null;
    }

    private static int[] getPathlossTable(JSONObject pathlossTable) {
        // A missing key or a null table yields null, which determine turns into Unknown.
        if (pathlossTable == null) return null;
        int [] thresholds = new int[]{-128, -128, -128, -128};
        try {
            thresholds[0] = pathlossTable.getInt("I");
            thresholds[1] = pathlossTable.getInt("N");
            thresholds[2] = pathlossTable.getInt("F");
            return thresholds;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String createTable(String model, int pathloss0, int pathloss1, int pathloss2) {
        // Locale.US keeps the %d digits in ASCII whatever the device locale, so the JSON stays
        // parseable.
        return String.format(Locale.US, "{\"central\":\"a:%s\",\"pathloss\":{\"I\":%d,\"N\":%d,\"F\":%d}},", model, pathloss0, pathloss1, pathloss2);
    }

    /**
     * Default thresholds of 53 / 73 / 99 for models without their own entry.
     */
    private static final String STANDARD_PATHLOSS_TABLE = "{\"pathloss\":{\"I\":53,\"N\":73,\"F\":99}}";
    private static final String PATHLOSS_TABLE = "{\"Table\":[" +
                createTable("302HW", 48, 68, 94) +
                createTable("304SH", 47, 67, 93) +
                createTable("AST21", 54, 74, 100) +
                createTable("CP-F50ak", 70, 90, 116) +
                createTable("F-05F", 52, 72, 98) +
                createTable("F-06F", 54, 74, 100) +
                createTable("FT142D", 53, 73, 99) +
                createTable("GT-I9505G", 50, 70, 96) +
                createTable("HTL23", 51, 71, 97) +
                createTable("HUAWEI G6-L22", 63, 83, 109) +
                createTable("K010", 49, 69, 95) +
                createTable("K011", 45, 65, 91) +
                createTable("K014", 50, 70, 96) +
                createTable("KYY23", 52, 72, 98) +
                createTable("KYY24", 53, 73, 99) +
                createTable("Lenovo B8080-F", 56, 76, 101) +
                createTable("LG-D620", 54, 74, 100) +
                createTable("LGL24", 53, 73, 99) +
                createTable("SC-01F", 58, 78, 104) +
                createTable("SC-02F", 45, 65, 91) +
                createTable("SC-04E", 51, 71, 97) +
                createTable("SC-04F", 61, 81, 107) +
                createTable("SCL22", 54, 74, 100) +
                createTable("SCL23", 60, 80, 106) +
                createTable("SH-04F", 48, 68, 94) +
                createTable("SH-06F", 55, 75, 101) +
                createTable("SHL25", 53, 73, 99) +
                createTable("SM-T700", 63, 83, 109) +
                createTable("SM-T800", 51, 71, 97) +
                createTable("SO-03F", 58, 78, 104) +
                createTable("SO-04F", 58, 78, 104) +
                createTable("SO-05F", 54, 74, 100) +
                createTable("SOL25", 57, 77, 103) +
                createTable("SOT21", 52, 72, 98) +
                createTable("Venue 8 3840", 49, 69, 95) +
                "]}";

    public static void reportTxPowerLevel(BluetoothDevice device, byte txPowerLevel) {
        String addr = device.getAddress().toUpperCase();
        // ORing with 0xC0 sets the top two bits of the first octet. Example: "12:34:56:78:9A:BC"
        // gives 0x12 | 0xC0 = 0xD2, so the variant is "D2:34:56:78:9A:BC". Since the result is
        // always at least 0xC0, toHexString always yields two digits.
        final byte ARBITRARY = (byte)0xC0;
        // first octet of the address is hexadecimal
        byte val = (byte)(Integer.parseInt(addr.split(":")[0], 16) | ARBITRARY);
        // replaceFirst swaps the first two hex characters, which form the first octet.
        String addrStatic = addr.replaceFirst("[0-9A-F]{2}",
                Integer.toHexString((int)val & 0x00FF)).toUpperCase();
        // The power is stored under both forms so determine finds it under either. When the first
        // octet already has both bits set, the two keys are the same.
        sTxPowerLevelMap.put(addr, txPowerLevel);
        sTxPowerLevelMap.put(addrStatic, txPowerLevel);
    }

}
