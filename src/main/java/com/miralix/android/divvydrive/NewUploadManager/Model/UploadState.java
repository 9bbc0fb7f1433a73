package com.miralix.android.divvydrive.NewUploadManager.Model;

/**
 * Upload state of a file piece, stored in UploadLocalFilePiece.yuklemeDurumu as its int value.
 */
public enum UploadState {
    BEKLEMEDE(0), YUKLEMEDE(1), YUKLENDI(2);

    private final int value;

    UploadState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
