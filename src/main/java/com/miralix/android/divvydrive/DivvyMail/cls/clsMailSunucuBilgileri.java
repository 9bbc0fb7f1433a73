/*
 * A read-only record of a mail provider: its name, incoming and outgoing server hosts and ports.
 * The fields have no setters; names stay null and ports 0 until the fields are filled.
 */
package com.miralix.android.divvydrive.DivvyMail.cls;

/**
 * A mail provider's incoming and outgoing servers.
 */
public class clsMailSunucuBilgileri {
    private String Ad;
    private String GelenSunucu;
    private String GidenSunucu;
    private int GelenPort;
    private int GidenPort;

    public String getAd() {
        return Ad;
    }

    public String getGelenSunucu() {
        return GelenSunucu;
    }

    public String getGidenSunucu() {
        return GidenSunucu;
    }

    public int getGelenPort() {
        return GelenPort;
    }

    public int getGidenPort() {
        return GidenPort;
    }
}
