/*
 * Maps each link security kind to a fixed int code through getValue: SMSDogrulama to 0 and
 * IpKisitlama to 1.
 */
package com.miralix.android.divvydrive.Linkler_Sayfasi.model;

public enum clsEnumsLinklerEkGuvenlikTur {
    SMSDogrulama(0), IpKisitlama(1);

    private final int value;

    clsEnumsLinklerEkGuvenlikTur(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
