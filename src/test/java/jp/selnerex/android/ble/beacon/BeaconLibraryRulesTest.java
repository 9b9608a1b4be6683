package jp.selnerex.android.ble.beacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.EOFException;
import java.util.Arrays;
import java.util.UUID;

import jp.selnerex.android.ble.AdvertisingDataParser;
import jp.selnerex.android.ble.proximity.ProximityDeterminer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advertisement parsing and proximity rules that beacon ranging rests on. */
@RunWith(RobolectricTestRunner.class)
public class BeaconLibraryRulesTest {
    static final String UUID_HEX = "e2c56db5dffb48d2b060d0f5a71096e0";
    static final String FLAGS = "020106";
    static final String IBEACON = "1aff4c000215" + UUID_HEX + "00010005c5";

    /** Hex AD structures, zero-padded to the 62 bytes a scan record has (the 0 length ends it). */
    static byte[] record(String hex, int size) {
        final byte[] b = new byte[size];
        for (int i = 0; i < hex.length() / 2; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    @Test
    public void parserHandsOnAnIBeaconRecordAndNeedsTheClosingZeroLength() throws Exception {
        final Object[] got = new Object[3];
        final AdvertisingDataParser.ParserListener listener = new AdvertisingDataParser.ParserListener() {
            public void setServiceUUID(byte[] data) {
            }

            public void setManufacturerSpecificData(int manufacturerId, byte[] data) {
                got[0] = manufacturerId;
                got[1] = data;
            }

            public void setTxPowerLevel(byte powerLevel) {
                got[2] = powerLevel;
            }
        };
        new AdvertisingDataParser().parse(record(FLAGS + "020af4" + IBEACON, 62), listener);
        assertEquals(0x004c, got[0]);
        assertArrayEquals(Arrays.copyOfRange(record(IBEACON, 27), 4, 27), (byte[]) got[1]);
        assertEquals((byte) -12, got[2]);

        final String exact = FLAGS + IBEACON;
        try {
            new AdvertisingDataParser().parse(record(exact, exact.length() / 2), listener);
            fail("a record without the closing 0 length must not parse");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void beaconIdComesFromAppleDataOnly() {
        final BeaconId id = ParsedBeaconData.parse(device("00:11:22:33:44:55"), -60, record(FLAGS + IBEACON, 62));
        assertEquals(UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0"), id.getUuid());
        assertEquals(1, id.getMajor());
        assertEquals(5, id.getMinor());
        // a service UUID before the Apple data, or bytes after it, still give the beacon
        assertEquals(5, ParsedBeaconData.parse(device("00:11:22:33:44:55"), -60,
                record(FLAGS + "1107" + UUID_HEX + IBEACON, 62)).getMinor());
        assertEquals(5, ParsedBeaconData.parse(device("00:11:22:33:44:55"), -60,
                record(FLAGS + IBEACON.replaceFirst("1a", "1b") + "00", 62)).getMinor());
        // another maker's data is no beacon
        assertNull(ParsedBeaconData.parse(device("00:11:22:33:44:55"), -60,
                record(FLAGS + IBEACON.replace("4c00", "5900"), 62)));
    }

    @Test
    public void proximityRanges() {
        // no tx power reported: the margin of rssi over the measured power decides
        final BluetoothDevice plain = device("00:11:22:33:44:01");
        assertEquals(Beacon.Proximity.Immediate, ProximityDeterminer.determine(plain, -55, -65));
        assertEquals(Beacon.Proximity.Near, ProximityDeterminer.determine(plain, -75, -65));
        assertEquals(Beacon.Proximity.Far, ProximityDeterminer.determine(plain, -76, -65));

        // tx power -6 reported: the path loss (tx - rssi) against the table I 53 / N 73 / F 99,
        // shifted by how far the measured power is from the one expected for that tx (-69)
        final BluetoothDevice txDevice = device("00:11:22:33:44:02");
        ProximityDeterminer.reportTxPowerLevel(txDevice, (byte) -6);
        assertEquals(Beacon.Proximity.Immediate, ProximityDeterminer.determine(txDevice, -59, -69));
        assertEquals(Beacon.Proximity.Near, ProximityDeterminer.determine(txDevice, -79, -69));
        assertEquals(Beacon.Proximity.Far, ProximityDeterminer.determine(txDevice, -105, -69));
        assertEquals(Beacon.Proximity.Unknown, ProximityDeterminer.determine(txDevice, -106, -69));
        assertEquals(Beacon.Proximity.Near, ProximityDeterminer.determine(txDevice, -84, -74));
        // the tx power also counts for the static-random form of the address
        assertEquals(Beacon.Proximity.Unknown, ProximityDeterminer.determine(device("C0:11:22:33:44:02"), -106, -69));
    }
}
