/*
 * Holds the timing constants and device-model checks for the beacon scanner. Model checks compare
 * prefixes against the upper-cased Build.MODEL. NOT_LESCAN_RECOVERY is true when the model matches
 * any listed prefix. That flag makes the callback timeout and restart delay getters return -1 for
 * non-API-21 scanning, and it keeps beacon expiry at its shorter value. The delay getters step
 * through small tables using static counters, so successive calls return values in a fixed
 * repeating cycle.
 */
package jp.selnerex.android.ble.beacon;

import android.os.Build;
import android.os.SystemClock;

class SdkConfig {
    private static final String LOG_NAME = SdkConfig.class.getSimpleName()+"."; //for logging
    private static final String LOG_TAG = "BeaconSdk"; //for logging

    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = false;

    /**
     * Base values; the two delay tables below are offsets from these.
     */
    private static final long LESCAN_CALLBACK_TIMEOUT_DEFAULT = 800;
    private static final long LESCAN_RESTART_DELAY_DEFAULT = 200;

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public static boolean is304SH(){
        // A prefix only matches when written in upper case, and any model that merely begins with
        // the prefix also matches.
        return MODEL.startsWith("304SH");
    }

    public static boolean isAsusMemoPad7(){
        return MODEL.startsWith("K013");
    }

    public static boolean isAsusMemoPad8(){
        return MODEL.startsWith("K011");
    }

    public static boolean isAsusPadTF103C(){
        return MODEL.startsWith("K010");
    }

    public static boolean isAsusPadTF303CL(){
        return MODEL.startsWith("K014");
    }

    public static boolean isAsusMemoPad8AST(){
        return MODEL.startsWith("AST21");
    }

    public static boolean isFLEAZF5(){
        return MODEL.startsWith("CP-F50AK");
    }

    public static boolean isStreamS302HW(){
        return MODEL.startsWith("302HW");
    }

    /** GALAXY S5 docomo SC-04F */
    public static boolean isGalaxyS5Docomo() {
        return MODEL.startsWith("SC-04F");
    }

    /** GALAXY S5 au SCL23 */
    public static boolean isGalaxyS5Au() {
        return MODEL.startsWith("SCL23");
    }

    public static boolean isGalaxySTab8(){
        return MODEL.startsWith("SM-T700");
    }

    public static boolean isGalaxySTab10(){
        return MODEL.startsWith("SM-T800");
    }

    public static boolean isNexus5() {
        return MODEL.startsWith("NEXUS 5");
    }

    public static boolean isNexus4() {
        return MODEL.startsWith("NEXUS 4");
    }

    public static boolean isGalaxyS4Grobal() {
        return MODEL.startsWith("GT-I9505G");
    }

    public static boolean isGalaxyS4Docomo() {
        return MODEL.startsWith("SC-04E");
    }

    /** GALAXY NOTE3 au */
    public static boolean isGalaxyNote3Au() {
        return MODEL.startsWith("SCL22");
    }

    /** GALAXY NOTE3 docomo */
    public static boolean isGalaxyNote3Docomo() {
        return MODEL.startsWith("SC-01F");
    }

    public static boolean isGalaxyJ(){
        return MODEL.startsWith("SC-02F");//docomo
    }

    public static boolean isXperiaZ2docomo() { return MODEL.startsWith("SO-03F"); }
    public static boolean isXperiaZ2Au() { return MODEL.startsWith("SOL25"); }
    public static boolean isXperiaZ2TabletDocomo() { return MODEL.startsWith("SO-05F"); }
    public static boolean isXperiaZ2TabletAu() { return MODEL.startsWith("SOT21"); }

    public static boolean isNexus7(){
        return MODEL.startsWith("NEXUS 7");
    }

    public static boolean isVenue8(){
        return MODEL.startsWith("VENUE 8 3840");
    }

    private static final long TIMEUNIT_SEC = 1000;
    private static final long TIMEUNIT_MIN = 60 * TIMEUNIT_SEC;
    private static final long TIMEUNIT_HOUR = 60 * TIMEUNIT_MIN;

    /**
     * Static fields initialize in textual order, and notLeScanRecovery reads MODEL during class
     * initialization. MODEL must stay above NOT_LESCAN_RECOVERY, or it is still null when
     * startsWith is called.
     */
    private static final String MODEL = Build.MODEL.toUpperCase();

    public static final long BEACON_SWEEP_INTERVAL = 1 * TIMEUNIT_SEC; //msec

    public static final long REGION_REQUEST_STATE_TIMEOUT = 3 * TIMEUNIT_SEC; //msec
    public static final long MONITORING_EXPIRATION_TIMEOUT = 10 * TIMEUNIT_SEC; //msec
    public static final long LESCAN_AUTOSTOP_TIMEOUT = 30 * TIMEUNIT_MIN; //msec

    /**
     * Example: with recovery allowed and API 21 scanning the time is 10 + 10 = 20 s; otherwise it
     * is 10 s.
     */
    public static final long BEACON_EXPIRED_TIME(boolean scanProcApiLv21){
        long time = 10;
        if(!NOT_LESCAN_RECOVERY && scanProcApiLv21){
            time += 10;
        }

        return time * TIMEUNIT_SEC;  //msec
    }
    public static final long BEACON_PROXIMITY_TIMEOUT(boolean scanProcApiLv21){
        // Nine seconds less than the expiry, giving 1 s or 11 s; the result stays positive only
        // while the expiry exceeds 9 s.
        return BEACON_EXPIRED_TIME(scanProcApiLv21) - 9 * TIMEUNIT_SEC;
    } //msec NOTE: EXPIRE_TIME must be greater than this value

    /**
     * Computed once when the class loads, so it reflects the model at that moment.
     */
    public static final boolean NOT_LESCAN_RECOVERY = notLeScanRecovery();

    private static final boolean notLeScanRecovery() {
        return (isNexus5()
				|| isGalaxyS4Grobal()
				|| isGalaxyS4Docomo()
				|| isGalaxyNote3Au()
				|| isGalaxyNote3Docomo()
				|| isGalaxyJ()
				|| isGalaxyS5Docomo()
				|| isGalaxyS5Au()
                || isGalaxySTab8()
                || isGalaxySTab10()
                || isXperiaZ2docomo()
                || isXperiaZ2Au()
                || isXperiaZ2TabletDocomo()
                || isXperiaZ2TabletAu()
                || isAsusMemoPad7()
                || isAsusMemoPad8()
                || isAsusPadTF103C()
                || isAsusPadTF303CL()
                || isAsusMemoPad8AST()
                || isStreamS302HW()
                || isFLEAZF5()
                || isVenue8()
                );
    }

    /**
     * The cycle runs 800, 1000, 700, 1200, 1100 ms.
     */
    static final long[] LESCAN_CALLBACK_TIMEOUT = {  // msec
        LESCAN_CALLBACK_TIMEOUT_DEFAULT,
        LESCAN_CALLBACK_TIMEOUT_DEFAULT + 200,
        LESCAN_CALLBACK_TIMEOUT_DEFAULT - 100,
        LESCAN_CALLBACK_TIMEOUT_DEFAULT + 400,
        LESCAN_CALLBACK_TIMEOUT_DEFAULT + 300,
    };
    /**
     * Starts at -1 so the first call returns index 0; afterwards it holds the last index handed
     * out.
     */
    private static volatile int sLeScanCallbackTimeoutCounter = -1;

    /**
     * The cycle runs 200, 70, 130, 110 ms.
     */
    static final long[] LESCAN_RESTART_DELAY = {  // msec
	    LESCAN_RESTART_DELAY_DEFAULT,
        LESCAN_RESTART_DELAY_DEFAULT - 130,
        LESCAN_RESTART_DELAY_DEFAULT - 70,
        LESCAN_RESTART_DELAY_DEFAULT - 90,
    };
    private static volatile int sLeScanRestartDelayCounter = -1;

    public static final long getLeScanCallbackTimeout(boolean scanProcApiLv21) {
        // -1 is returned in place of a delay for non-API-21 scanning on listed models.
        if(!scanProcApiLv21 && NOT_LESCAN_RECOVERY){
            return -1;
        }
        // Example: with the counter at 4, (4 + 1) % 5 = 0, so the cycle wraps back to 800.
        int index = (sLeScanCallbackTimeoutCounter + 1) % LESCAN_CALLBACK_TIMEOUT.length;
        sLeScanCallbackTimeoutCounter = index;
        return LESCAN_CALLBACK_TIMEOUT[index];
    }

    public static final long getLeScanCallbackTimeoutInSweep(boolean scanProcApiLv21) {
        if(!scanProcApiLv21 && NOT_LESCAN_RECOVERY){
            return -1;
        }
        // This also advances the restart-delay counter, so it shares one cycle with
        // getLeScanRestartDelay. The first call gives 200 + 900 = 1100. Because the check inside
        // matches the one above, this call never gets -1.
        return getLeScanRestartDelay(scanProcApiLv21) + 900;
    }

    public static final long getLeScanRestartDelay(boolean scanProcApiLv21) {
        if(!scanProcApiLv21 && NOT_LESCAN_RECOVERY){
            return -1;
        }
        int index = (sLeScanRestartDelayCounter + 1) % LESCAN_RESTART_DELAY.length;
        sLeScanRestartDelayCounter = index;
        return LESCAN_RESTART_DELAY[index];
    }
}
