/*
 * Holds package-wide logging switches as static fields. DEBUG follows UNIT_TEST, which is false,
 * so DEBUG, DEBUG_STACKTRACE and the three VERBOSE_ADVDUMP flags all fold to false constants.
 */
package jp.selnerex.android.ble.beacon;

class DebugUtils {
	static boolean MINIMAL_LOG = true;
	
	final static String LOG_TAG = "BeaconSdk";
	static final boolean UNIT_TEST = false;
	
	static final boolean DEBUG	
		=	UNIT_TEST
		;

	static void setMockBluetoothAdapter(IMockBluetoothAdapter instance) {
	}
	static void setUseMock(boolean useMock) {
	}
	static boolean isUseMock() {
		return false;
	}
	private static boolean sUseMock;
	
	private static IMockBluetoothAdapter sMockBluetoothAdapter = null;
	static IMockBluetoothAdapter getMockBluetoothAdapter() {
		return null;
	}
	
	/**
	 * Sets MINIMAL_LOG and ERROR_LOG to the same value together.
	 */
	static void setEnabledMinimalLog(boolean enabled) {
		ERROR_LOG = MINIMAL_LOG = enabled;
	}
	/**
	 * Initialized from MINIMAL_LOG, which is declared earlier, so it starts true.
	 */
	static boolean ERROR_LOG = MINIMAL_LOG;
	static final boolean DEBUG_STACKTRACE	= DEBUG || false;
	static final boolean VERBOSE_ADVDUMP
		=	DEBUG		&& false && true
		;
	static final boolean	VERBOSE_ADVDUMP_RAW
		=	VERBOSE_ADVDUMP	&& true
		;
	/** BLD(Beacon Layout Data)のアドバタイジング・データ・ダンプ */
	static final boolean	VERBOSE_ADVDUMP_BLD
		=	VERBOSE_ADVDUMP	&& true
		;
	
	static void dumpStackTrace(String tag) {
	}
}
