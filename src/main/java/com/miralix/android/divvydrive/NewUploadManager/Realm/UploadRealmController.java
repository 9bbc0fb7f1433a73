package com.miralix.android.divvydrive.NewUploadManager.Realm;

import com.miralix.android.divvydrive.NewUploadManager.Model.UploadLocalFile;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadLocalFilePiece;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadState;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

/**
 * Database access for the upload queue. Every method works on the Realm it is given and leaves
 * closing it to the caller; each write runs in its own transaction. Rows returned are the
 * caller's to keep after close. The unused first parameters of some methods only name the type.
 */
public class UploadRealmController {

    private static UploadRealmController instance;

    public static UploadRealmController getInstance() {
        if (instance == null) {
            instance = new UploadRealmController();
        }

        return instance;
    }

    /**
     * Saves a new UploadLocalFile or UploadLocalFilePiece. A row with the same id is overwritten.
     */
    public void addRealmItem(RealmObject item, Realm realm) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(item);
        realm.commitTransaction();
    }

    public void addOrUpdateRealmItem(UploadLocalFile uploadLocalFile, Realm realm) {
        addRealmItem(uploadLocalFile, realm);
    }

    /**
     * Writes the file only while its row still exists, so a late callback for a deleted (cancelled)
     * file does not bring it back.
     */
    public void updateRealmItem(UploadLocalFile uploadLocalFile, Realm realm) {
        realm.beginTransaction();
        if (realm.where(UploadLocalFile.class).equalTo("id", uploadLocalFile.getId()).count() > 0) {
            realm.copyToRealmOrUpdate(uploadLocalFile);
        }
        realm.commitTransaction();
    }

    /**
     * Same rule as for files: a piece whose row was deleted is not written again.
     */
    public void updateRealmItem(UploadLocalFilePiece uploadLocalFilePiece, Realm realm) {
        realm.beginTransaction();
        if (realm.where(UploadLocalFilePiece.class).equalTo("id", uploadLocalFilePiece.getId()).count() > 0) {
            realm.copyToRealmOrUpdate(uploadLocalFilePiece);
        }
        realm.commitTransaction();
    }

    /**
     * The file with this path in this folder, or null.
     */
    public UploadLocalFile findItem(UploadLocalFile item, String dosyaYolu, String klasorRef, Realm realm) {
        return realm.where(UploadLocalFile.class).equalTo("dosyaYolu", dosyaYolu).equalTo("klasorRef", klasorRef).findFirst();
    }

    public RealmResults<UploadLocalFile> getAllItems(UploadLocalFile item, Realm realm) {
        return realm.where(UploadLocalFile.class).findAll();
    }

    public RealmResults<UploadLocalFile> getAllNotUploadedFile(Realm realm) {
        return realm.where(UploadLocalFile.class).equalTo("yuklendiMi", false).findAll();
    }

    /**
     * The file's piece rows ordered by parcaNo.
     */
    public RealmResults<UploadLocalFilePiece> getAllFilePiece(UploadLocalFile uploadLocalFile, Realm realm) {
        return realm.where(UploadLocalFilePiece.class).equalTo("localFileID", uploadLocalFile.getId()).sort("parcaNo").findAll();
    }

    public int getAllCount(UploadLocalFile item, Realm realm) {
        return (int) realm.where(UploadLocalFile.class).count();
    }

    public int getUploadedCount(UploadLocalFile item, Realm realm) {
        return (int) realm.where(UploadLocalFile.class).equalTo("yuklendiMi", true).count();
    }

    public int getYuklenmeyenlerCount(Realm realm) {
        return (int) realm.where(UploadLocalFile.class).equalTo("yuklendiMi", false).count();
    }

    /**
     * Number of the file's pieces in state YUKLENDI.
     */
    public int getPendingFilePiecesCount(String localFileID, Realm realm) {
        return (int) realm.where(UploadLocalFilePiece.class).equalTo("localFileID", localFileID).equalTo("yuklemeDurumu", UploadState.YUKLENDI.getValue()).count();
    }

    public int getPendingFilePiecesCountForFile(UploadLocalFile uploadLocalFile, Realm realm) {
        return getPendingFilePiecesCount(uploadLocalFile.getId(), realm);
    }

    public int yuklenenParcaSayisi(Realm realm, UploadLocalFile uploadLocalFile) {
        return getPendingFilePiecesCount(uploadLocalFile.getId(), realm);
    }

    /**
     * Number of YUKLENDI pieces over all files.
     */
    public int getUploadedFilePiecesCount(UploadLocalFilePiece item, Realm realm) {
        return (int) realm.where(UploadLocalFilePiece.class).equalTo("yuklemeDurumu", UploadState.YUKLENDI.getValue()).count();
    }

    /**
     * Number of piece rows stored for the file, whatever their state.
     */
    public int parcalarOlusturulmusMu(Realm realm, UploadLocalFile uploadLocalFile) {
        return (int) realm.where(UploadLocalFilePiece.class).equalTo("localFileID", uploadLocalFile.getId()).count();
    }

    /**
     * 1 when the piece with this id is YUKLENDI, else 0. The id already holds parcaNo.
     */
    public int parcaYuklenmisMi(Realm realm, String pieceId, int parcaNo) {
        return (int) realm.where(UploadLocalFilePiece.class).equalTo("id", pieceId).equalTo("yuklemeDurumu", UploadState.YUKLENDI.getValue()).count();
    }

    /**
     * 1 when the stored file has a non-empty dosyaMetaDataID, else 0.
     */
    public int dosyaMetaDataAlinmisMi(Realm realm, String fileId) {
        UploadLocalFile uploadLocalFile = realm.where(UploadLocalFile.class).equalTo("id", fileId).findFirst();
        if (uploadLocalFile != null && uploadLocalFile.getDosyaMetaDataID() != null && !uploadLocalFile.getDosyaMetaDataID().isEmpty()) {
            return 1;
        }

        return 0;
    }

    /**
     * 1 when the stored file is marked uploaded, else 0.
     */
    public int dosyaYuklenmisMi(Realm realm, UploadLocalFile uploadLocalFile) {
        return (int) realm.where(UploadLocalFile.class).equalTo("id", uploadLocalFile.getId()).equalTo("yuklendiMi", true).count();
    }

    public void removeUploadLocalFile(String id, Realm realm) {
        sil(realm.where(UploadLocalFile.class).equalTo("id", id), realm);
    }

    public void removeUploadLocalFilePieces(UploadLocalFile uploadLocalFile, Realm realm) {
        sil(realm.where(UploadLocalFilePiece.class).equalTo("localFileID", uploadLocalFile.getId()), realm);
    }

    public void removeAllUploadLocalFiles(Realm realm) {
        sil(realm.where(UploadLocalFile.class), realm);
    }

    public void removeAllUploadLocalFilePieces(Realm realm) {
        sil(realm.where(UploadLocalFilePiece.class), realm);
    }

    public void removeAllUploadedUploadLocalFile(UploadLocalFile item, Realm realm) {
        sil(realm.where(UploadLocalFile.class).equalTo("yuklendiMi", true), realm);
    }

    public void removeAllUploadedUploadLocalFilePieces(UploadLocalFilePiece item, Realm realm) {
        sil(realm.where(UploadLocalFilePiece.class).equalTo("yuklemeDurumu", UploadState.YUKLENDI.getValue()), realm);
    }

    /**
     * Deletes the rows the query finds; the query runs inside the transaction.
     */
    private void sil(RealmQuery<?> sorgu, Realm realm) {
        realm.beginTransaction();
        sorgu.findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }
}
