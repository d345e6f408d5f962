/*
 * Stand-in for the vendor's GATE test-logging switches, which are not on AOSP: two in-memory
 * flags, off until a broadcast turns them on.
 */
package android.util;

public class GateConfig {
    private static boolean sGateEnabled;
    private static boolean sGateLcdtextEnabled;

    public static boolean isGateEnabled() {
        return sGateEnabled;
    }

    public static void setGateEnabled(boolean enabled) {
        sGateEnabled = enabled;
    }

    public static void setGateLcdtextEnabled(boolean enabled) {
        sGateLcdtextEnabled = enabled;
    }
}
