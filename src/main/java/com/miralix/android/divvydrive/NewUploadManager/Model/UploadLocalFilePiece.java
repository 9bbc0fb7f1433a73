package com.miralix.android.divvydrive.NewUploadManager.Model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One 1048576-byte piece of an UploadLocalFile. The id is the file ID + "_" + piece number, for
 * example "abc_3"; yuklemeDurumu holds an UploadState value.
 */
public class UploadLocalFilePiece extends RealmObject {

    @PrimaryKey
    private String id;
    private int parcaNo;
    private int yuklemeDurumu;
    private String localFileID;

    public UploadLocalFilePiece() {
    }

    public UploadLocalFilePiece(int parcaNo, int yuklemeDurumu, String localFileID) {
        this.id = localFileID + "_" + parcaNo;
        this.parcaNo = parcaNo;
        this.yuklemeDurumu = yuklemeDurumu;
        this.localFileID = localFileID;
    }

    public String getId() {
        return id;
    }

    public String getLocalFileID() {
        return localFileID;
    }

    public int getParcaNo() {
        return parcaNo;
    }

    public void setYuklemeDurumu(int yuklemeDurumu) {
        this.yuklemeDurumu = yuklemeDurumu;
    }
}
