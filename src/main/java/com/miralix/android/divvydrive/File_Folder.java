package com.miralix.android.divvydrive;

/**
 * One entry of a folder as the server lists it: a file or a folder.
 */
public class File_Folder {
    private String ID;
    private String Adi;
    private boolean KlasorMu;

    public String getId() {
        return ID;
    }

    public String getAdi() {
        return Adi;
    }

    public boolean isKlasorMu() {
        return KlasorMu;
    }
}
