/*
 * Reply of the piece upload call, whose Hash Gson fills from a JSON key of that exact name.
 */
package com.miralix.android.divvydrive.NewUploadManager.Model;

public class UploadFileParcaliHashsizStream {
    private String Hash;

    public String getHash() {
        return Hash;
    }
}
