/*
 * Walks raw BLE advertising bytes as a chain of records: a length byte, a type byte, then length-1
 * payload bytes. Selected payloads go to a ParserListener. parse runs the loop over one
 * DataInputStream, and readBytes, readUnsignedShortLE and ensureSkip all consume from that same
 * stream, so each branch must leave the stream at the next length byte. A record is skipped whole
 * when its type is unhandled, its length is unexpected or there is no listener.
 */
package jp.selnerex.android.ble;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class AdvertisingDataParser {

	
	private static final String LOG_NAME = "AdvertisingDataParser";
	
	/**
	 * Flags
	 */
	private final static int AD_TYPE_FLAGS = 0x01;
	
	/**
	 * (Incomplete List of) 16-bit Service Class UUIDs
	 */
	private final static int AD_TYPE_SERVICE_CLASS_UUID_INCOMPLETE16 = 0x02;
	/**
	 * Complete List of 16-bit Service Class UUIDs
	 */
	private final static int AD_TYPE_SERVICE_CLASS_UUID_COMPLETE16 = 0x03;
	
	/**
	 * Complete List of 32-bit Service Class UUIDs
	 */
	private final static int AD_TYPE_SERVICE_CLASS_UUID_COMPLETE32 = 0x05;

	private final static int AD_TYPE_SERVICE_CLASS_UUID_COMPLETE128 = 0x07;
	
	/** 
	 * Shortened Local Name 
	 */
	private final static int AD_TYPE_LOCAL_NAME_SHORTENED = 0x08;
	/**
	 * Complete Local Name
	 */
	private final static int AD_TYPE_LOCAL_NAME_COMPLETE = 0x09;
	/**
	 * Tx Power Level
	 */
	private final static int AD_TYPE_TX_POWER_LEVEL = 0x0a;
		
	/**
	 * Manufacture Specific Data
	 */
	private final static int AD_TYPE_MANIFACTURE_SPECIFIC_DATA = 0xff;
	
	public interface ParserListener {
		
		public void setServiceUUID(byte[] data);
		public void setManufacturerSpecificData(int manufacturerId, byte[] data);
		
		public void setTxPowerLevel(byte powerLevel);
		
	}
	
	/**
	 * Throws EOFException when fewer than len bytes remain, because skipBytes reports a shorter
	 * count there instead of failing.
	 */
	private void ensureSkip(DataInputStream is, int len) throws IOException {
		int skipped = is.skipBytes(len);
		if(skipped != len) {
			throw new EOFException("Unexpected EOF.");
		}
	}
	
	/**
	 * Reads exactly len bytes one at a time and throws once read returns -1, so a record whose
	 * length overruns the array fails rather than yielding a short payload.
	 */
	private byte[] readBytes(final InputStream is, final int len) throws IOException {
		byte[] bytes = new byte[len];
		
		for(int i = 0; i < len; i++) {
			int value;
			value = is.read();
			if(value == -1) {
				throw new IOException("Unexpected EOF.");				
			}
			bytes[i] = (byte) (value & 0xFF);
		}
		
		return bytes;
	}
	
	/**
	 * Combines two bytes low byte first: 0x34 then 0x12 gives 0x1234. Masking each with 0xff stops
	 * a byte such as 0x80 from sign-extending.
	 */
	private int readUnsignedShortLE(DataInputStream is) throws IOException {
		int lower = is.readByte() & 0xff;
		int upper = is.readByte() & 0xff;
		
		return (upper << 8) | lower;
	}
	
	/**
	 * Parse AdvertisingData(RawData) calling listener's callback method.
	 * @param bytes Advertising Data Data
	 * @param listener ParserListener for parsed data.
	 * @throws IOException 
	 */
	public void parse(byte[] bytes, ParserListener listener)
			throws IOException {
		final DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));
		
		for(;;) {
			int length, type;
			// A length byte of 0 ends the loop; if the array runs out before one appears,
			// readUnsignedByte throws EOFException instead.
			length = is.readUnsignedByte();
			if(length < 1) { //End of ADv.Data
				break;
			}
			
			type = (is.readByte() & 0xFF);

			// length はAD Type(1byte)を含む
			int skip = 0;
			// Each branch either consumes the payload itself and leaves skip at 0, or sets skip to
			// the length-1 bytes still unread; a record of length 1 has no payload and skips
			// nothing.
			switch(type) {
				case AD_TYPE_FLAGS:
				case AD_TYPE_SERVICE_CLASS_UUID_INCOMPLETE16:
				case AD_TYPE_SERVICE_CLASS_UUID_COMPLETE16:
				case AD_TYPE_SERVICE_CLASS_UUID_COMPLETE32: {
					skip = (length - 1);
					break;
				}
				case AD_TYPE_SERVICE_CLASS_UUID_COMPLETE128: {
					if (length > 2 && listener != null) {
						listener.setServiceUUID(readBytes(is, length - 1));
					} else {
						skip = (length - 1);
					}
					break;
				}
	
				case AD_TYPE_MANIFACTURE_SPECIFIC_DATA: {
					// AD Type(1byte) + Manufacturer ID(2byte) + data
					if (length > 3 && listener != null) {
						// The 2-byte ID is read first, so the data part is length-3 bytes: a
						// record of length 10 yields the ID plus 7 data bytes.
						int manufacturer = readUnsignedShortLE(is);
						listener.setManufacturerSpecificData(manufacturer, readBytes(is, length - 3));
					} else {
						skip = (length - 1);
					}
					break;
				}
				case AD_TYPE_TX_POWER_LEVEL: {
					// Only a one-byte payload is accepted, and that byte is passed on signed.
					if (length == 2 && listener != null) {
						listener.setTxPowerLevel(is.readByte());
					} else {
						skip = (length - 1);
					}
					break;
				}
				default: {
					skip = (length - 1);
					break;
				}
			}
			
			if (skip > 0) {
				ensureSkip(is, skip);
			}
		}
	}
	
}
