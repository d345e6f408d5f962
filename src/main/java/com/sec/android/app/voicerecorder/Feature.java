/*
 * Device-dependent feature flags computed once from system properties when the class is first
 * loaded; these fields hide the same-named ones in CommonFeature, so callers must read them
 * through Feature to get these values.
 */
package com.sec.android.app.voicerecorder;

import android.os.SystemProperties;

public class Feature extends CommonFeature {
    public static final boolean FLAG_SUPPORT_DUALMODE = false;
    public static final boolean SUPPORT_ADVANCED_SETTINGS_MENUS = true;
    /**
     * True unless the product name contains any listed substring; for example, a name containing
     * baffinzm makes it false.
     */
    public static final boolean SUPPORT_CONTEXTUAL_FILENAME = !SystemProperties.get("ro.product.name").contains("aruba3gduos")
                                && !SystemProperties.get("ro.product.name").contains("baffinzm")
                                && !SystemProperties.get("ro.product.name").contains("baffintdzc")
                                && !SystemProperties.get("ro.product.name").contains("aruba3gzm")
                                && !SystemProperties.get("ro.product.name").contains("garda3gzm");
    public final static boolean KEEP_RECORDING_WHEN_CALL_COMES = !"SEC_HYBRID".equals("");
    public static final boolean FLAG_CHECK_KOR_SKT = "SKT".equals(SystemProperties.get("ro.csc.sales_code"));
    public static final boolean FLAG_CHECK_KOR_LGT = "LGT".equals(SystemProperties.get("ro.csc.sales_code"));
    /**
     * Reads FLAG_CHECK_KOR_SKT and FLAG_CHECK_KOR_LGT, which must stay declared above this line
     * because static fields initialize in textual order and Java rejects forward references here.
     */
    public static final boolean FLAG_CHECK_KOR_NOTSUPPORT_OMA = (SystemProperties.get("ro.product.model").contains("M250")
            || SystemProperties.get("ro.product.model").contains("E110")
            || SystemProperties.get("ro.product.model").contains("E120")
            || SystemProperties.get("ro.product.model").contains("E160"))
            && (FLAG_CHECK_KOR_SKT || FLAG_CHECK_KOR_LGT);
}
