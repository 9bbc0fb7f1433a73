package com.miralix.android.divvydrive.NewUploadManager.Model;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One queued upload: a local file and the folder it goes to. dosyaMetaDataID stays "" until the
 * server has created the file's metadata record.
 */
public class UploadLocalFile extends RealmObject {

    @PrimaryKey
    private String id = UUID.randomUUID().toString();
    private String dosyaYolu;
    private String dosyaAdi;
    private long dosyaBoyutu;
    private boolean yuklendiMi;
    private String klasorRef;
    private String dosyaMetaDataID;

    public UploadLocalFile() {
    }

    public UploadLocalFile(String dosyaYolu, String dosyaAdi, long dosyaBoyutu, boolean yuklendiMi, String klasorRef, String dosyaMetaDataID) {
        this.dosyaYolu = dosyaYolu;
        this.dosyaAdi = dosyaAdi;
        this.dosyaBoyutu = dosyaBoyutu;
        this.yuklendiMi = yuklendiMi;
        this.klasorRef = klasorRef;
        this.dosyaMetaDataID = dosyaMetaDataID;
    }

    public String getDosyaAdi() {
        return dosyaAdi;
    }

    public long getDosyaBoyutu() {
        return dosyaBoyutu;
    }

    public String getDosyaMetaDataID() {
        return dosyaMetaDataID;
    }

    public String getDosyaYolu() {
        return dosyaYolu;
    }

    public String getId() {
        return id;
    }

    public String getKlasorRef() {
        return klasorRef;
    }

    /**
     * Number of 1048576-byte pieces, the last one possibly shorter. Example: 2621440 bytes give 3.
     */
    public int getToplamParcaSayisi() {
        return (int) ((dosyaBoyutu + 1048575) / 1048576);
    }

    public void setDosyaMetaDataID(String dosyaMetaDataID) {
        this.dosyaMetaDataID = dosyaMetaDataID;
    }

    public void setYuklendiMi(boolean yuklendiMi) {
        this.yuklendiMi = yuklendiMi;
    }
}
