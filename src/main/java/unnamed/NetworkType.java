/*
 * Lists the network types and maps integer codes to them through typeByCode. Codes 0 to 17 follow
 * declaration order, and NONE takes code -1 instead of its ordinal 18. Callers look a type up with
 * typeByCode.get, which returns null for any code not put here.
 */
package unnamed;

import android.util.SparseArray;

public enum NetworkType {
    MOBILE,
    WIFI,
    MOBILE_MMS,
    MOBILE_SUPL,
    MOBILE_DUN,
    MOBILE_HIPRI,
    WIMAX,
    BLUETOOTH,
    DUMMY,
    ETHERNET,
    MOBILE_FOTA,
    MOBILE_IMS,
    MOBILE_CBS,
    WIFI_P2P,
    MOBILE_IA,
    MOBILE_EMERGENCY,
    PROXY,
    VPN,
    NONE;

    /**
     * Keyed by the integer network code rather than by ordinal; filled once in the static block
     * below.
     */
    public static final SparseArray<NetworkType> typeByCode;

    static {
        // These locals only alias the constants for the puts that follow.
        NetworkType networkType = MOBILE;
        NetworkType networkType2 = WIFI;
        NetworkType networkType3 = MOBILE_MMS;
        NetworkType networkType4 = MOBILE_SUPL;
        NetworkType networkType5 = MOBILE_DUN;
        NetworkType networkType6 = MOBILE_HIPRI;
        NetworkType networkType7 = WIMAX;
        NetworkType networkType8 = BLUETOOTH;
        NetworkType networkType9 = DUMMY;
        NetworkType networkType10 = ETHERNET;
        NetworkType networkType11 = MOBILE_FOTA;
        NetworkType networkType12 = MOBILE_IMS;
        NetworkType networkType13 = MOBILE_CBS;
        NetworkType networkType14 = WIFI_P2P;
        NetworkType networkType15 = MOBILE_IA;
        NetworkType networkType16 = MOBILE_EMERGENCY;
        NetworkType networkType17 = PROXY;
        NetworkType networkType18 = VPN;
        NetworkType networkType19 = NONE;
        SparseArray<NetworkType> sparseArray = new SparseArray<>();
        typeByCode = sparseArray;
        // For these eighteen entries the code equals the ordinal, e.g. 9 maps to ETHERNET, ordinal
        // 9.
        sparseArray.put(0, networkType);
        sparseArray.put(1, networkType2);
        sparseArray.put(2, networkType3);
        sparseArray.put(3, networkType4);
        sparseArray.put(4, networkType5);
        sparseArray.put(5, networkType6);
        sparseArray.put(6, networkType7);
        sparseArray.put(7, networkType8);
        sparseArray.put(8, networkType9);
        sparseArray.put(9, networkType10);
        sparseArray.put(10, networkType11);
        sparseArray.put(11, networkType12);
        sparseArray.put(12, networkType13);
        sparseArray.put(13, networkType14);
        sparseArray.put(14, networkType15);
        sparseArray.put(15, networkType16);
        sparseArray.put(16, networkType17);
        sparseArray.put(17, networkType18);
        // NONE breaks the pattern, with ordinal 18 but code -1, so any new constant needs its own
        // put and ordinal() cannot stand in for the code.
        sparseArray.put(-1, networkType19);
    }
}
