/*
 * Runs a chunked, resumable upload queue that is stored in a per-user Realm database and sent
 * through a Retrofit service. addFile stores a file record and puts it in the shared
 * UploadService.uploadLocalFileList. startUpload gives the queue head to each free channel through
 * initUploading. For each file, a channel registers a metadata record on the server, creates 1 MiB
 * piece rows in Realm, sends pieces with an MD5 echo check and asks the server to publish the
 * file, then frees itself and takes the next head. Channel counters, the in-progress id list and
 * the pause and cancel lists are static fields of UploadService shared by every call.
 * UpdateNotification recomputes progress from Realm, refreshes the dialog and notification, wipes
 * the store when everything is done and calls startUpload again, so every progress refresh also
 * keeps the queue moving.
 */
package com.miralix.android.divvydrive.NewUploadManager.Controller;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.miralix.android.divvydrive.Application.DivvyDriveApp;
import com.miralix.android.divvydrive.CommonFeaturesController;
import com.miralix.android.divvydrive.DillerEnum;
import com.miralix.android.divvydrive.Dosyalar_Sayfasi.Fragment_Folders;
import com.miralix.android.divvydrive.Dosyalar_Sayfasi.UploadThumbnailTemp;
import com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi.KullanicininAbonelikBilgileriAktifKaydiniGetirTask;
import com.miralix.android.divvydrive.IsBankasi.model.clsKullaniciAbonelikBilgileri;
import com.miralix.android.divvydrive.NewUploadManager.Model.DosyaMetaDataKaydiOlusturHashsizResponse;
import com.miralix.android.divvydrive.NewUploadManager.Model.ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrolResponse;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadFileParcaliHashsizStream;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadLocalFile;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadLocalFilePiece;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadState;
import com.miralix.android.divvydrive.NewUploadManager.Realm.UploadRealmController;
import com.miralix.android.divvydrive.NewUploadManager.Service.IUploadRestInterface;
import com.miralix.android.divvydrive.NewUploadManager.Service.UploadService;
import com.miralix.android.divvydrive.NewUploadManager.Service.UploadServiceClient;
import com.miralix.android.divvydrive.NewUploadManager.UI.UploadScreenDialog;
import com.miralix.android.divvydrive.NewUploadManager.Util.UploadHelper;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.Sneaker;
import com.miralix.android.divvydrive.Ticket;
import com.miralix.android.divvydrive.Utils.MD5;
import com.miralix.android.divvydrive.Utils.UriUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton whose state is almost all static, so every instance method reads and writes the same
 * ticket, Realm configuration, REST client and UploadService lists.
 */
public class UploadController {

    /**
     * Stays null until getInstance finds a non-empty user id, so callers can receive null when no
     * user is signed in.
     */
    private static UploadController instance;

    /**
     * Read from Ticket by getUserId; wholeTicket is the first field of every request parameter
     * built below, and kullaniciID also names the Realm file.
     */
    private static String wholeTicket, kullaniciID, kullaniciAdi;
    private static Context context;
    private static Sneaker sneaker;

    /**
     * DENEME_SAYISI is the attempt budget each request stage starts with. AKTIF_MULTI_THREAD_IZNI
     * caps how many piece requests the loop in UploadFileParcaliHashsizStream starts for one
     * channel.
     */
    private static final int DENEME_SAYISI = 20, AKTIF_MULTI_THREAD_IZNI = 5;
    public static Realm currentRealm;
    private static UploadRealmController uploadRealmController;
    private static boolean kalanDosyalarYuklendiMi;
    /**
     * Built by setRealmConfig inside getInstance; every Realm.getInstance call in this class uses
     * it, so it must exist before any other method runs.
     */
    private static RealmConfiguration config;
    /**
     * Written on the UI thread by UpdateNotification: yuklenen is the count of uploaded files and
     * toplam the count of all stored files.
     */
    private int toplam = 0, yuklenen = 0;
    private static IUploadRestInterface uploadService;
    /**
     * Guards the reload of pending files from Realm in startUpload. It is cleared while the reload
     * runs and set again only after the reloaded queue is non-empty.
     */
    private boolean kalanDosyaKontrol = true;
    /**
     * Gates the Log helper only; calls to Log.i made directly elsewhere in the class are printed
     * regardless.
     */
    private static boolean isDebug;
    private static String DEBUG_ERROR_NAME = "DivvyDriveUploadHata";
    private static String DEBUG_NAME = "DivvyDriveUpload";
    private static String DEBUG_SUCCESS_NAME = "DivvyDriveUploadBasarili";
    private static String DEBUG_TIMING = "DivvyDriveUploadTiming";

    /**
     * The first call with a signed-in user builds the configuration, REST client and controller,
     * then seeds the in-memory queue with every stored file not yet uploaded, sorted by
     * UploadHelper. When the user id is empty, nothing is built and null is returned, and the next
     * call tries again.
     */
    public static UploadController getInstance(Context _context) {
        if (instance == null) {
            context = _context;
            // Must run before the id check and setRealmConfig, because both read kullaniciID.
            getUserId();
            if (!kullaniciID.equals("")) {
                sneaker = new Sneaker(getActivity());
                setRealmConfig();
                uploadService = UploadServiceClient.getClient().create(IUploadRestInterface.class);
                instance = new UploadController();
                uploadRealmController = UploadRealmController.getInstance();
                // Restores unfinished uploads from an earlier run, so a restart resumes them
                // without the user adding the files again.
                UploadService.uploadLocalFileList = UploadHelper.getInstance().sirala(getUploadingLocalFiles());
            }
        }

        return instance;
    }

    public static Activity getActivity() {
        // It may be null when no activity is showing.
        return DivvyDriveApp.getCurrentActivity();
    }

    /**
     * Returns detached copies of the files not yet uploaded, so they can still be read after the
     * Realm is closed. Any exception is swallowed and yields whatever was collected, which may be
     * an empty list.
     */
    public static List<UploadLocalFile> getUploadingLocalFiles() {
        List<UploadLocalFile> items = new ArrayList<>();
        try {
            Realm realm = Realm.getInstance(config);
            if (realm != null) {
                // copyFromRealm is needed because managed Realm objects become unusable once
                // realm.close() runs on the next line.
                items.addAll(realm.copyFromRealm(uploadRealmController.getAllNotUploadedFile(realm)));
                realm.close();
            }
        } catch (Exception ex) {

        }

        return items;
    }

    /**
     * Exceptions are ignored, so a failure leaves both fields with their earlier values, and
     * getInstance then decides from those.
     */
    public static void getUserId() {
        try {
            kullaniciID = Ticket.getKullaniciID(context);
            wholeTicket = Ticket.getWholeTicket(context);
        } catch (Exception ex) {

        }

    }

    /**
     * Each user gets a separate database file; for user id 42 the name is "realm.user-42". With
     * deleteRealmIfMigrationNeeded, a schema change deletes the stored queue instead of failing.
     */
    public static void setRealmConfig() {
        String realmFileName = "realm" + ".user-" + kullaniciID;
        config = new RealmConfiguration.Builder().name(realmFileName).deleteRealmIfMigrationNeeded().build();
    }

    /**
     * First server stage for a file: registers metadata and receives the DosyaMetaDataID that
     * every piece and the final publish call refer to. On success it continues into
     * FilePiecesUploading on the same channel. A non-2xx reply or a network failure calls the
     * method again with one attempt fewer.
     */
    public void DosyaMetaDataKaydiOlusturHashsiz(final UploadLocalFile uploadLocalFile, final int aktifThreadSayisi, final int denemeSayisi) {

        // iptalKontrol also deletes the file's rows when the file is in the cancel list, and it
        // always triggers UpdateNotification.
        if (iptalKontrol(uploadLocalFile, aktifThreadSayisi)) {
            // Standard channel release: mark the slot free with -1, drop the file from the
            // in-progress list, then let initUploading start the next queue head on this slot.
            UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
            UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
            initUploading(false, aktifThreadSayisi);
            return;
        }

        // After DENEME_SAYISI failed attempts in a row, the file is dropped from this run, but its
        // Realm rows stay, so a later reload can pick it up again.
        if (denemeSayisi < 1) { // DENEME HAKKINI BİTİRDİYSE ARTIK BIRAK.
            UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
            UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
            initUploading(false, aktifThreadSayisi);
            return;
        }

        // Pause and cancel are both checked here, and both release the channel without deleting
        // anything beyond what iptalKontrol already did.
        if (UploadHelper.getInstance().duraklatilacakMi(UploadService.durdurulacaklar, uploadLocalFile) || UploadHelper.getInstance().duraklatilacakMi(UploadService.iptalEdilecekler, uploadLocalFile)) {
            UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
            UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
            initUploading(false, aktifThreadSayisi);
            return;
        }

        UpdateNotification();

        Log("aktifDosyaYuklemeSayisi", aktifThreadSayisi + " -> " + uploadLocalFile.getDosyaAdi());

        // Size and piece count are sent as decimal strings inside the tilde-joined parameter.
        String paramDosyaBoyutu = String.valueOf(uploadLocalFile.getDosyaBoyutu());
        String paramToplamParcaSayisi = String.valueOf(uploadLocalFile.getToplamParcaSayisi());
        // Field order: ticket, user id, folder ref, file name, size, literal false, an empty
        // field, piece count, the 1048576-byte piece size and the language code. getFilePiece cuts
        // files with that same 1 MiB size.
        String param = wholeTicket + "~" + kullaniciID + "~" + uploadLocalFile.getKlasorRef() + "~" + uploadLocalFile.getDosyaAdi() + "~" + paramDosyaBoyutu + "~false~~" + paramToplamParcaSayisi + "~1048576~" + DillerEnum.TR;
        Log(DEBUG_NAME, DEBUG_TIMING + ":" + uploadLocalFile.getDosyaAdi() + "DosyaMetaData Kaydı -> Call");
        // Retrofit's enqueue is asynchronous, so this method returns at once and the next stage
        // starts from the callback.
        uploadService.getDosyaMetaDataKaydiOlusturHashsiz(param).enqueue(new Callback<DosyaMetaDataKaydiOlusturHashsizResponse>() {
            @Override
            public void onResponse(Call<DosyaMetaDataKaydiOlusturHashsizResponse> call, Response<DosyaMetaDataKaydiOlusturHashsizResponse> response) {
                Log(DEBUG_NAME, DEBUG_TIMING + ": " + uploadLocalFile.getDosyaAdi() + "DosyaMetaData Kaydı -> Response");
                // A 2xx response can still carry a quota error. A non-zero KotaHataKodu goes to
                // kotaHatası, which deletes every queued upload instead of continuing this file,
                // and the channel is freed.
                if (response.isSuccessful()) { // 200 geldiyse başarılı demektir.
                    if (response.body().getKotaHataKodu() != 0) {
                        kotaHatası(response.body().getKotaHataKodu(), response.body().getHata());
                        UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
                        UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
                    } else {
                        // The id is saved to Realm before any piece is sent, so if the upload is
                        // interrupted, aktifKanaldanYuklemeyeBasla can see through
                        // dosyaMetaDataAlinmisMi that registration is done and go straight to
                        // pieces.
                        uploadLocalFile.setDosyaMetaDataID(response.body().getDosyaMetaDataID());
                        // DB de guncelle
                        Realm realm = Realm.getInstance(config);
                        if (realm != null) {
                            uploadRealmController.updateRealmItem(uploadLocalFile, realm);
                            realm.close();
                        }
                        Log(DEBUG_NAME, DEBUG_SUCCESS_NAME + " DosyaMetaData oluşturuldu: " + uploadLocalFile.getDosyaYolu());
                        Log(DEBUG_NAME, DEBUG_SUCCESS_NAME + " DosyaMetaData: " + uploadLocalFile.getDosyaMetaDataID());
                        FilePiecesUploading(uploadLocalFile, aktifThreadSayisi);
                    }
                } else {
                    Log(DEBUG_NAME, DEBUG_ERROR_NAME + ": DosyaMetaData kaydı boş döndü " + uploadLocalFile.getDosyaAdi() + " - Response: " + response.body());
                    // The recursive call starts again with all checks, so a cancel or pause that
                    // arrives during the retries still frees the channel.
                    DosyaMetaDataKaydiOlusturHashsiz(uploadLocalFile, aktifThreadSayisi, denemeSayisi - 1);
                }
            }

            @Override
            public void onFailure(Call<DosyaMetaDataKaydiOlusturHashsizResponse> call, Throwable t) {
                Log(DEBUG_NAME, DEBUG_TIMING + ": " + uploadLocalFile.getDosyaAdi() + "DosyaMetaData Kaydı -> Response");
                Log(DEBUG_NAME, DEBUG_ERROR_NAME + ": getDosyaMetaDataKaydiOlusturHashsiz()" + t.toString());
                DosyaMetaDataKaydiOlusturHashsiz(uploadLocalFile, aktifThreadSayisi, denemeSayisi - 1);
            }
        });
    }

    /**
     * Second stage: makes sure the file record and its piece rows exist in Realm, then either
     * publishes at once or starts streaming the pieces on this channel. It is also the entry point
     * for resuming a file whose metadata id is already stored.
     */
    public void FilePiecesUploading(final UploadLocalFile uploadLocalFile, final int aktifThreadSayisi) {
        if (tumParcalarYuklenmisMi(uploadLocalFile)) { // Tüm parçalar yüklendiyse dosyayı yayınla; yayınlanmışsa kanal serbest bırakılır.
            // Publishing is also how an already-complete file releases its channel, because
            // ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol frees the slot on success or when
            // the file is already marked uploaded.
            ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol(uploadLocalFile, aktifThreadSayisi, DENEME_SAYISI);
            return;
        }
        // addOrUpdate keeps this safe for files that already have a stored record, as happens when
        // resuming.
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            uploadRealmController.addOrUpdateRealmItem(uploadLocalFile, realm);
            realm.close();
        }

        // Creates one BEKLEMEDE row per piece unless the full set already exists, so calling it
        // again on resume adds no duplicates.
        addFilePieces(uploadLocalFile);
        if (iptalKontrol(uploadLocalFile, aktifThreadSayisi)) {
            UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
            UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
            initUploading(false, aktifThreadSayisi);
            return;
        }

        if (UploadHelper.getInstance().duraklatilacakMi(UploadService.durdurulacaklar, uploadLocalFile)) {
            UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
            UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
            initUploading(false, aktifThreadSayisi);
            return;
        }
        Log("timeraaa", uploadLocalFile.getDosyaAdi() + " Parca->" + aktifThreadSayisi + " else");
        UpdateNotification();

        // This list is consumed from the front, and failed pieces are appended to its end, by
        // UploadFileParcaliHashsizStream.
        List<UploadLocalFilePiece> items = new ArrayList<>();
        realm = Realm.getInstance(config);
        if (realm != null) {
            items.addAll(uploadRealmController.getAllFilePiece(uploadLocalFile, realm));
            realm.close();
            Log(DEBUG_NAME, uploadLocalFile.getDosyaAdi() + " parcalar olusturuldu : " + items.size());
        }
        if (iptalKontrol(uploadLocalFile, aktifThreadSayisi)) {
            UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
            UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
            initUploading(false, aktifThreadSayisi);
            return;
        }


        Realm realm2 = Realm.getInstance(config);
        int itemCount = 0;
        if (realm2 != null) {
            itemCount = uploadRealmController.getPendingFilePiecesCount(uploadLocalFile.getId(), realm2);
            realm2.close();

        }
        // The count returned by getPendingFilePiecesCount is compared with the piece total. When
        // they are equal, the file goes straight to publishing; otherwise streaming starts with a
        // full attempt budget.
        if (itemCount == uploadLocalFile.getToplamParcaSayisi()) {
            ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol(uploadLocalFile, aktifThreadSayisi, DENEME_SAYISI);
        } else {
            UploadFileParcaliHashsizStream(items, uploadLocalFile, aktifThreadSayisi, DENEME_SAYISI);  // Parçaları yükleme işlemine başla.
        }


    }

    /**
     * Output goes to Log.i only when isDebug is true; the first argument becomes the logcat tag.
     */
    public void Log(String debug_name, String message) {
        if (isDebug) {
            Log.i(debug_name, message);
        }
    }

    /**
     * Final stage: asks the server to join the uploaded pieces into the published file. On success
     * it records the thumbnail mapping, marks the file uploaded in Realm and frees the channel. A
     * quota error clears the whole queue, and other failures retry with one attempt fewer.
     */
    public void ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol(final UploadLocalFile uploadLocalFile, final int aktifThreadSayisi, final int denemeSayisi) {
        // A file already marked uploaded releases its channel without sending anything, which
        // covers a repeated publish call for the same file.
        if (dosyaYuklenmisMi(uploadLocalFile)) {
            UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
            UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
            initUploading(false, aktifThreadSayisi);

            UpdateNotification();
            return;
        }
        if (iptalKontrol(uploadLocalFile, aktifThreadSayisi)) {
            UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
            UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
            initUploading(false, aktifThreadSayisi);
            return;
        }

        if (denemeSayisi < 1) { // DENEME HAKKINI BİTİRDİYSE ARTIK BIRAK.
            UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
            UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
            initUploading(false, aktifThreadSayisi);
            return;
        }

        // The schema value comes from shared app settings and goes into the third field of the
        // publish parameter.
        final String schemaParam = CommonFeaturesController.getCommonFeaturesInstance().getSchema_param();
        // The tilde-joined layout is ticket, metadata id, schema, two empty fields, false and the
        // language code.
        final String param = wholeTicket + "~" + uploadLocalFile.getDosyaMetaDataID() + "~" + schemaParam + "~" + "~" + false + "~" + DillerEnum.TR;
        Log(DEBUG_NAME, DEBUG_TIMING + ": " + uploadLocalFile.getDosyaAdi() + "Dosya Yayınlama -> Call");
        uploadService.getParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol(param).enqueue(new Callback<ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrolResponse>() {
            @Override
            public void onResponse(Call<ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrolResponse> call, Response<ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrolResponse> response) {
                Log(DEBUG_NAME, DEBUG_TIMING + ": " + uploadLocalFile.getDosyaAdi() + "Dosya Yayınlama -> Response");
                if (response.isSuccessful()) {
                    if (response.body().getKotaHataKodu() != 0) {
                        kotaHatası(response.body().getKotaHataKodu(), response.body().getHata());
                        UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
                        UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
                    } else {
                        // Associates the local path with the new server id, so the folder view can
                        // use the local file as the thumbnail.
                        UploadThumbnailTemp.getInstance().set(uploadLocalFile.getDosyaYolu(), uploadLocalFile.getDosyaMetaDataID());
                        Log(DEBUG_NAME, DEBUG_SUCCESS_NAME + " Dosya yayınlandı: " + uploadLocalFile.getDosyaYolu());
                        // Setting the flag and persisting it is what moves this file into the
                        // uploaded count that UpdateNotification compares with the total.
                        uploadLocalFile.setYuklendiMi(true);

                        Realm realm = Realm.getInstance(config);
                        if (realm != null) {
                            uploadRealmController.updateRealmItem(uploadLocalFile, realm);
                            realm.close();
                        }
                        // The next head is started before UpdateNotification runs, so the
                        // completion check in that refresh sees the new file in yuklemedekiler
                        // when one was queued.
                        UploadService.aktifThreadSayilari[aktifThreadSayisi] = -1;
                        UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
                        initUploading(false, aktifThreadSayisi);
                        UpdateNotification();
                        Log(DEBUG_NAME, "uploadLocalFileList.size(): " + UploadService.uploadLocalFileList.size());
                    }
                } else {
                    Log(DEBUG_NAME, DEBUG_ERROR_NAME + ": DosyaMetaData: " + uploadLocalFile.getDosyaMetaDataID() + " Dosya yayınlanamadı " + uploadLocalFile.getDosyaAdi() + " - Response: " + response.body());
                    ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol(uploadLocalFile, aktifThreadSayisi, denemeSayisi - 1);
                }
            }

            @Override
            public void onFailure(Call<ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrolResponse> call, Throwable t) {
                Log(DEBUG_NAME, DEBUG_TIMING + ": " + uploadLocalFile.getDosyaAdi() + "Dosya Yayınlama -> Response");
                Log(DEBUG_NAME, DEBUG_ERROR_NAME + ": getParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol(): " + t.toString());
                ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol(uploadLocalFile, aktifThreadSayisi, denemeSayisi - 1);

            }
        });
    }

    /**
     * Reads counts from Realm on the UI thread and refreshes the upload dialog and the foreground
     * notification. When everything is uploaded and nothing is in flight, it clears the store and
     * the pause and cancel lists. Otherwise it ends by calling startUpload, so each refresh also
     * fills idle channels. Nothing happens while yuklemeDevamEdiyorMu is false or no activity is
     * available.
     */
    public void UpdateNotification() {
        if (UploadService.yuklemeDevamEdiyorMu) {
            if (getActivity() != null) {
                // Realm is opened inside the runnable because Realm instances are bound to the
                // thread that opened them.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Realm realm = Realm.getInstance(config);

                        if (realm != null) {
                            // The empty UploadLocalFile and UploadLocalFilePiece objects only tell
                            // the controller which model to query.
                            yuklenen = uploadRealmController.getUploadedCount(new UploadLocalFile(), realm);
                            toplam = uploadRealmController.getAllCount(new UploadLocalFile(), realm);
                            Log(DEBUG_NAME, "UpdateNotification - Yüklenen Dosya Sayısı: " + yuklenen);
                            Log(DEBUG_NAME, "UpdateNotification - Toplam Dosya Sayısı: " + toplam);

                            // Despite its name, this is the count of uploaded pieces over all
                            // files; getUploadListFilePieces gives the matching total, including
                            // files already finished.
                            int yuklemeDurumuYuzde = uploadRealmController.getUploadedFilePiecesCount(new UploadLocalFilePiece(), realm);
                            int toplamParcaSayisi = getUploadListFilePieces();

                            Log(DEBUG_NAME, DEBUG_SUCCESS_NAME + " yuklemeDurumuYuzde: " + yuklemeDurumuYuzde + "/" + toplamParcaSayisi);
                            String uploadedFileSize = getUploadedFileSize();
                            String subTitleText = uploadedFileSize + " - " + toplam + " dosya yükleniyor";
                            String oran = context.getString(R.string.file_loading_alert);
                            double yuzdeOran = 0;

                            // Both zero means no piece rows or totals exist yet, so the generic
                            // loading text is shown instead of dividing.
                            if (yuklemeDurumuYuzde == 0 && toplamParcaSayisi == 0) { // Sıfıra bölmeyi önler.
                                subTitleText = context.getString(R.string.file_loading_alert);
                            } else {
                                // Example: 30 uploaded pieces out of 40 gives 30 / 40 * 100 =
                                // 75.0, shown as "%75" after truncation to int.
                                yuzdeOran = Double.valueOf(yuklemeDurumuYuzde) / Double.valueOf(toplamParcaSayisi) * 100;
                                // The cap keeps the label at 100 even if the uploaded count ever
                                // exceeds the stored total.
                                if (yuzdeOran > 100) {
                                    yuzdeOran = 100;
                                }
                                oran = "%" + (int) yuzdeOran;
                                Log(DEBUG_NAME, oran);
                            }

                            // The dialog is touched only while it is attached to an activity.
                            if (UploadScreenDialog.getInstance().activity != null) {
                                UploadScreenDialog.getInstance().refresh();
                                UploadScreenDialog.getInstance().UpdateFooterProgress(toplam, subTitleText);
                            }

                            // Finished means at least one file exists, every stored file is marked
                            // uploaded and no file is still in progress on any channel.
                            if (toplam > 0 && toplam == yuklenen && UploadService.yuklemedekiler.size() == 0) {
                                // Either no file is left unuploaded or the piece ratio reached
                                // 100; both lead to the same cleanup.
                                if (getYuklenmeyenlerCount() == 0 || yuzdeOran == 100) {
                                    UploadService.yuklemeDevamEdiyorMu = false;
                                    // Clearing Realm here makes the next counts zero, so a later
                                    // refresh will not pass the finished check again for this
                                    // batch.
                                    tumYuklemeleriSil();
                                    yuklemeTamamlandiMesaji();
                                    subTitleText = toplam + " dosya yüklendi";
                                    // The pause and cancel lists are reset so that ids from the
                                    // finished batch do not block files added later.
                                    UploadService.iptalEdilecekler = new ArrayList<>();
                                    UploadService.durdurulacaklar = new ArrayList<>();
                                    // Sends a final notification showing the full piece count as
                                    // both progress and maximum, without the progress style.
                                    UploadHelper.getInstance().updateNotification(toplamParcaSayisi, toplamParcaSayisi, subTitleText, uploadedFileSize, null, false);
                                } else {
                                    // This point can be reached after the flag was cleared
                                    // elsewhere, and then only the foreground notification is
                                    // stopped.
                                    if (!UploadService.yuklemeDevamEdiyorMu) {
                                        UploadHelper.getInstance().stopForeground();
                                    } else {
                                        if (toplam != yuklenen)
                                            UploadHelper.getInstance().updateNotification(yuklemeDurumuYuzde, toplamParcaSayisi, subTitleText, oran, null, true);
                                    }
                                }
                            } else {
                                if (!UploadService.yuklemeDevamEdiyorMu) {
                                    UploadHelper.getInstance().stopForeground();
                                } else {
                                    if (toplam != yuklenen)
                                        UploadHelper.getInstance().updateNotification(yuklemeDurumuYuzde, toplamParcaSayisi, subTitleText, oran, null, true);
                                }
                            }

                            // The Realm is closed before startUpload, which opens its own
                            // instances.
                            realm.close();
                            // While files remain, each refresh retries filling idle channels, so a
                            // slot freed anywhere is reused without a separate trigger.
                            if (toplam != yuklenen) startUpload();
                        }

                    }
                });
            } else {
                Log(DEBUG_NAME, DEBUG_ERROR_NAME + " Activity is noll Update Notification !");
            }

        }

    }

    /**
     * Streams pieces for one file on one channel. The loop starts requests while the channel's
     * in-flight counter is below AKTIF_MULTI_THREAD_IZNI, taking pieces from the front of the
     * shared list. Each response re-enters this method to refill or retry, and the last piece's
     * success leads to publishing. Every exit path frees the channel only if the file is still in
     * yuklemedekiler, so several callbacks for the same file release the slot once.
     */
    public void UploadFileParcaliHashsizStream(final List<UploadLocalFilePiece> uploadLocalFilePieces, final UploadLocalFile uploadLocalFile, final int aktifDosyaYuklemeSayisi, final int denemeSayisi) {
        Log(DEBUG_NAME, "UploadFileParcaliHashsizStream : " + uploadLocalFile.getDosyaAdi());
        if (iptalKontrol(uploadLocalFile, aktifDosyaYuklemeSayisi)) {
            // Several piece callbacks can reach this check for one file; only the first one still
            // finds the id and releases the slot.
            if (UploadService.yuklemedekiler.indexOf(uploadLocalFile.getId()) != -1) {
                UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = -1;
                UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
                initUploading(false, aktifDosyaYuklemeSayisi);
                return;
            }
            return;
        }

        if (UploadHelper.getInstance().duraklatilacakMi(UploadService.durdurulacaklar, uploadLocalFile)) {
            if (UploadService.yuklemedekiler.indexOf(uploadLocalFile.getId()) != -1) {
                UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = -1;
                UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
                initUploading(false, aktifDosyaYuklemeSayisi);
                return;
            }
            return;
        }

        // initUploading sets the counter to 0, each started request adds 1 and each response
        // subtracts 1, so at most five requests are started per pass.
        while (AKTIF_MULTI_THREAD_IZNI > UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi]) { // AKTIF_MULTI_THREAD_IZNI rakamına göre bu alana max kaç thread girebileceğini belirliyoruz.

            // An empty list ends this pass; requests still in flight carry the upload on through
            // their callbacks.
            if (uploadLocalFilePieces.size() <= 0) return; // Döngü tamamladı.

            if (iptalKontrol(uploadLocalFile, aktifDosyaYuklemeSayisi)) {
                if (UploadService.yuklemedekiler.indexOf(uploadLocalFile.getId()) != -1) {
                    UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = -1;
                    UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
                    initUploading(false, aktifDosyaYuklemeSayisi);
                }
                return;
            }
            // The attempt budget belongs to the whole file: failures of any piece lower it, and a
            // success passes DENEME_SAYISI again.
            if (denemeSayisi < 1) { // DENEME HAKKINI BİTİRDİYSE ARTIK BIRAK.
                if (UploadService.yuklemedekiler.indexOf(uploadLocalFile.getId()) != -1) {
                    UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = -1;
                    UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
                    initUploading(false, aktifDosyaYuklemeSayisi);
                }
                return;
            }

            if (UploadHelper.getInstance().duraklatilacakMi(UploadService.durdurulacaklar, uploadLocalFile)) {
                if (UploadService.yuklemedekiler.indexOf(uploadLocalFile.getId()) != -1) {
                    UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = -1;
                    UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
                    initUploading(false, aktifDosyaYuklemeSayisi);
                }
                return;
            }
            Log(DEBUG_NAME, "UploadFileParcaliHashsizStream - uploadLocalFilePiece: " + uploadLocalFilePieces.size());
            // The piece leaves the list before its request starts, so the next loop pass or a
            // concurrent callback does not send it a second time.
            UploadLocalFilePiece uploadLocalFilePiece = uploadLocalFilePieces.get(0);
            final int parcaNo = uploadLocalFilePiece.getParcaNo();

            uploadLocalFilePieces.remove(0);

            // Parça zaten yüklenmiş mi diye kontrol edilecek.
            if (!parcaYuklenmisMi(uploadLocalFile, parcaNo)) {
                // Marking the row YUKLEMEDE before sending keeps the Realm state in step with what
                // is in flight.
                uploadLocalFilePiece.setYuklemeDurumu(UploadState.YUKLEMEDE.getValue());
                parcaDBGuncelle(uploadLocalFilePiece);

                // The counter is raised before the request is queued, so the loop condition
                // already counts it on the next pass.
                UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] + 1;

                byte[] tempFileData = getFilePiece(uploadLocalFile, parcaNo);
                if (tempFileData == null) { // Dosya okunamıyorsa (silinmiş ya da erişilemiyor) yüklemesi iptal edilir.
                    // An unreadable file is put on the cancel list, and the re-entry below then
                    // reaches iptalKontrol, which deletes its rows and frees the channel.
                    UploadService.iptalEdilecekler.add(uploadLocalFile.getId());
                    UploadFileParcaliHashsizStream(uploadLocalFilePieces, uploadLocalFile, aktifDosyaYuklemeSayisi, denemeSayisi);
                    return;
                }
                final int finalParcaByte = tempFileData.length;

                // The uppercase MD5 of the exact bytes sent goes with the request, and the
                // server's echoed hash is compared with it in the callback.
                final String finalHash = MD5.byteToMd5(tempFileData).toUpperCase(Locale.ROOT);

                RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), tempFileData);

                Log(DEBUG_NAME, DEBUG_TIMING + ": " + parcaNo + ". Parça Upload (" + finalParcaByte + ") -> Call = " + uploadLocalFile.getDosyaAdi());
                // Arguments: ticket, uppercase metadata id, byte length, zero-based piece number,
                // hash and the raw bytes as application/octet-stream.
                uploadService.getUploadFileParcaliHashsizStream(wholeTicket, uploadLocalFile.getDosyaMetaDataID().toUpperCase(Locale.ROOT), String.valueOf(finalParcaByte), String.valueOf(parcaNo), finalHash, requestFile).enqueue(new Callback<UploadFileParcaliHashsizStream>() {
                    @Override
                    public void onResponse(Call<UploadFileParcaliHashsizStream> call, Response<UploadFileParcaliHashsizStream> response) {
                        Log(DEBUG_NAME, DEBUG_TIMING + ": " + parcaNo + ". Parça Upload (" + finalParcaByte + ") -> Response = " + uploadLocalFile.getDosyaAdi());
                        // A 2xx reply whose hash differs from the sent one counts as a failed
                        // piece and takes the retry path below.
                        if (response.isSuccessful() && response.body().getHash().equals(finalHash)) {
                            Log(DEBUG_NAME, DEBUG_SUCCESS_NAME + " " + parcaNo + "/" + uploadLocalFile.getToplamParcaSayisi() + ". Parça yüklendi: " + uploadLocalFile.getDosyaYolu());
                            uploadLocalFilePiece.setYuklemeDurumu(UploadState.YUKLENDI.getValue());

                            parcaDBGuncelle(uploadLocalFilePiece);

                            // A pause requested while this piece was in flight stops the refill
                            // and releases the channel instead.
                            if (!UploadHelper.getInstance().duraklatilacakMi(UploadService.durdurulacaklar, uploadLocalFile)) { // Duraklatılmadıysa yüklemeye devam et.
                                UpdateNotification();
                                Realm realm = Realm.getInstance(config);
                                int itemCount = 0;
                                if (realm != null) {
                                    itemCount = uploadRealmController.getPendingFilePiecesCount(uploadLocalFilePiece.getLocalFileID(), realm);
                                    realm.close();
                                }
                                // When the count equals the piece total, the file is published;
                                // otherwise the method re-enters to send more pieces with the
                                // attempt budget reset to DENEME_SAYISI.
                                if (itemCount == uploadLocalFile.getToplamParcaSayisi()) {
                                    ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol(uploadLocalFile, aktifDosyaYuklemeSayisi, DENEME_SAYISI);
                                } else {
                                    UploadFileParcaliHashsizStream(uploadLocalFilePieces, uploadLocalFile, aktifDosyaYuklemeSayisi, DENEME_SAYISI);
                                }
                            } else {
                                if (UploadService.yuklemedekiler.indexOf(uploadLocalFile.getId()) != -1) {
                                    UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = -1;
                                    UploadService.yuklemedekiler.remove(uploadLocalFile.getId());
                                }
                            }
                            // This decrement runs after the re-entry call above, so that call
                            // still counts this finished request as in flight when it decides how
                            // many new requests to start.
                            UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] - 1;
                        } else {
                            uploadLocalFilePiece.setYuklemeDurumu(UploadState.BEKLEMEDE.getValue());
                            parcaDBGuncelle(uploadLocalFilePiece);

                            Log(DEBUG_NAME, DEBUG_ERROR_NAME + ": onResponse Parça yükleme hatası: " + uploadLocalFile.getDosyaAdi() + " - Parca: " + parcaNo);
                            // The failed piece is no longer in flight and goes back at the tail of
                            // the list, so the other pending pieces are tried before it again. The
                            // retry count drops by one for the whole file, not per piece.
                            UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] - 1;
                            uploadLocalFilePieces.add(uploadLocalFilePiece);
                            UploadFileParcaliHashsizStream(uploadLocalFilePieces, uploadLocalFile, aktifDosyaYuklemeSayisi, denemeSayisi - 1);
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadFileParcaliHashsizStream> call, Throwable t) {

                        uploadLocalFilePiece.setYuklemeDurumu(UploadState.BEKLEMEDE.getValue());
                        parcaDBGuncelle(uploadLocalFilePiece);
                        Log(DEBUG_NAME, DEBUG_TIMING + ": " + parcaNo + ". Parça Upload (" + finalParcaByte + ") -> Response = " + uploadLocalFile.getDosyaAdi());
                        Log(DEBUG_NAME, DEBUG_ERROR_NAME + ": Dosya: " + uploadLocalFile.getDosyaAdi() + " - Parca:" + parcaNo);
                        Log(DEBUG_NAME, DEBUG_ERROR_NAME + ": UploadFileParcaliHashsizStream(): " + t.toString());
                        // A network failure is handled like a rejected response: the piece is
                        // reset to BEKLEMEDE, leaves the in-flight count, is requeued at the tail
                        // and retried with one fewer attempt.
                        UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] - 1;
                        uploadLocalFilePieces.add(uploadLocalFilePiece);
                        UploadFileParcaliHashsizStream(uploadLocalFilePieces, uploadLocalFile, aktifDosyaYuklemeSayisi, denemeSayisi - 1);

                    }
                });
            }
        }
    }

    /**
     * Turns a content Uri into a file path, skips files already queued for the same folder, and
     * stores new files whose size is above zero. New files are appended to the in-memory queue,
     * which is then sorted again. Any exception is shown in a Toast and logged.
     */
    public void addFile(Uri uri, String klasorRef) {
        try {
            String path = UriUtils.getPathFromUri(context, uri);
            // The name is everything after the last slash; for "/storage/DCIM/a.jpg" it is
            // "a.jpg".
            String dosyaAdi = path.substring(path.lastIndexOf("/") + 1);
            File file = new File(path);
            Realm realm = Realm.getInstance(config);
            if (realm != null) {
                currentRealm = realm;
                // Duplicates are detected by path and target folder, so the same file can still be
                // queued for a different folder.
                UploadLocalFile existingFile = uploadRealmController.findItem(new UploadLocalFile(), path, klasorRef, realm);
                realm.close();
                if (existingFile == null) {
                    // An unauthorized session gets size 0, and the size check below then drops the
                    // file, as it does for empty files.
                    long dosyaBoyutu = CommonFeaturesController.getCommonFeaturesInstance().isAuthorized() ? file.length() : 0;
                    if (dosyaBoyutu > 0) {
                        UploadLocalFile uploadLocalFile = new UploadLocalFile(path, dosyaAdi, dosyaBoyutu, false, klasorRef, "");
                        realm = Realm.getInstance(config);
                        if (realm != null) {
                            currentRealm = realm;
                            uploadRealmController.addRealmItem(uploadLocalFile, realm);
                            realm.close();
                            Log(DEBUG_NAME, DEBUG_SUCCESS_NAME + " Dosya listeye eklendi: " + dosyaAdi);
                        }
                        UploadService.uploadLocalFileList.add(uploadLocalFile);
                        // Sorting after every add keeps initUploading, which only looks at index
                        // 0, taking files in the helper's order.
                        UploadService.uploadLocalFileList = UploadHelper.getInstance().sirala(UploadService.uploadLocalFileList);
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "DB Error: " + ex.toString(), Toast.LENGTH_LONG).show();
            Log(DEBUG_NAME, DEBUG_ERROR_NAME + " Hata(addFileRealm): " + ex.toString());
        }
    }

    /**
     * Creates piece rows numbered 0 to toplamParcaSayisi - 1, all BEKLEMEDE; a file with three
     * pieces gets rows 0, 1 and 2. It does nothing when parcalarOlusturulmusMu reports the full
     * set already stored.
     */
    public void addFilePieces(UploadLocalFile uploadLocalFile) {
        boolean parcalarOlusturulmusMu = parcalarOlusturulmusMu(uploadLocalFile);
        if (parcalarOlusturulmusMu) return;

        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            for (int i = 0; i < uploadLocalFile.getToplamParcaSayisi(); i++) {
                UploadLocalFilePiece item = new UploadLocalFilePiece(i, UploadState.BEKLEMEDE.getValue(), uploadLocalFile.getId());
                uploadRealmController.addRealmItem(item, realm);
            }
            realm.close();
        }


    }

    /**
     * Returns true only when every channel slot is -1, that is when no file is uploading on any
     * channel. The first busy slot returns false, and an empty array returns true.
     */
    public boolean aktifDosyaThreadSayisiMusaitMi() {
        boolean musaitDegil = false;

        for (int i = 0; i < UploadService.aktifThreadSayilari.length; i++) {
            if (UploadService.aktifThreadSayilari[i] == -1) {
                musaitDegil = false;
            } else {
                return musaitDegil = false;
            }
        }

        return musaitDegil == false;
    }

    /**
     * Picks the stage to start from: registration when no metadata id is stored for the file,
     * otherwise the piece stage, which also covers resuming a partly sent file.
     */
    public void aktifKanaldanYuklemeyeBasla(final UploadLocalFile uploadLocalFile, final int aktifDosyaYuklemeSayisi) {
        if (!dosyaMetaDataAlinmisMi(uploadLocalFile)) { // Dosya parçalara bölünecek ve sonra yüklemeye başlanacak.
            DosyaMetaDataKaydiOlusturHashsiz(uploadLocalFile, aktifDosyaYuklemeSayisi, DENEME_SAYISI);
        } else { // Yüklenen dosya parçaları
            FilePiecesUploading(uploadLocalFile, aktifDosyaYuklemeSayisi);
        }
    }

    /**
     * Removes uploaded file records and uploaded piece rows, keeps unfinished ones, then stops the
     * foreground notification.
     */
    public void deleteFromAllUploaded() {
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            uploadRealmController.removeAllUploadedUploadLocalFile(new UploadLocalFile(), realm);
            uploadRealmController.removeAllUploadedUploadLocalFilePieces(new UploadLocalFilePiece(), realm);
            realm.close();
        }

        UploadHelper.getInstance().stopForeground();
    }

    /**
     * Deletes the file's rows right away; the refresh afterwards updates the counts and may start
     * another upload.
     */
    public void dosyaIptalEt(UploadLocalFile uploadLocalFile) {
        yuklemeSil(uploadLocalFile);
        UpdateNotification();

    }

    /**
     * True when the Realm controller reports a stored metadata id for this file's id; with no
     * Realm the answer is false.
     */
    public boolean dosyaMetaDataAlinmisMi(UploadLocalFile uploadLocalFile) {
        int itemCount = 0;
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            itemCount = uploadRealmController.dosyaMetaDataAlinmisMi(realm, uploadLocalFile.getId());
            realm.close();
            Log.i("dosyaMetaDataAlinmisMi", uploadLocalFile.getDosyaAdi() + " -> " + itemCount);
        }

        return itemCount > 0;
    }

    /**
     * True when the Realm controller reports this file as uploaded; with no Realm the answer is
     * false.
     */
    public boolean dosyaYuklenmisMi(UploadLocalFile uploadLocalFile) {
        int itemCount = 0;
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            itemCount = uploadRealmController.dosyaYuklenmisMi(realm, uploadLocalFile);
            realm.close();
            Log.i("dosyaYuklenmisMi ", uploadLocalFile.getDosyaAdi() + " -> " + itemCount);
        }

        return itemCount > 0;
    }

    /**
     * Detached copies of every stored file, uploaded or not; exceptions are swallowed and yield
     * whatever was collected.
     */
    public List<UploadLocalFile> getAllLocalFiles() {
        List<UploadLocalFile> items = new ArrayList<>();
        try {
            Realm realm = Realm.getInstance(config);
            if (realm != null) {
                items.addAll(realm.copyFromRealm(uploadRealmController.getAllItems(new UploadLocalFile(), realm)));
                realm.close();
            }
        } catch (Exception ex) {
        }

        return items;
    }

    /**
     * Besides returning the not-uploaded files, this appends them to the shared queue; startUpload
     * then replaces that queue with a sorted copy of the returned list.
     */
    public List<UploadLocalFile> getBekleyenDosyalar() { // Listede olmayan ve yüklenmemiş olan dosyalar için.
        List<UploadLocalFile> items = new ArrayList<>();
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            items = realm.copyFromRealm(uploadRealmController.getAllNotUploadedFile(realm));
            UploadService.uploadLocalFileList.addAll(items);
            realm.close();
        }
        return items;
    }

    /**
     * Reads the file from the start in 1 MiB steps until it reaches piece parcaSirasi and returns
     * that piece's bytes. The last piece is sized to the remainder, and a single-piece file is
     * read whole. Any exception returns null, which the caller treats as a cancel.
     */
    public byte[] getFilePiece(UploadLocalFile uploadLocalFile, int parcaSirasi) {
        byte[] tempFileData = new byte[1048576];
        try {
            InputStream inputStream;
            File file = new File(uploadLocalFile.getDosyaYolu());
            long byteLen = 1048576; // 1MB
            // byteLen becomes the smaller of the file length and 1 MiB; it is used only to work
            // out the size of the last piece.
            byteLen = file.length() < byteLen ? file.length() : byteLen;

            inputStream = new FileInputStream(file);
            if (uploadLocalFile.getToplamParcaSayisi() == 1) {
                tempFileData = new byte[(int) file.length()]; // if file.length less than byteLen value
            }
            int j = 0;
            // Example: 2621440 bytes, 3 pieces, parcaSirasi 2. Pass j=0 fills 1 MiB; since 3 != 2
            // a new 1 MiB buffer is made and j=1. Pass j=1 fills it; since 3 == 1+2 the buffer
            // becomes 2621440 - 1048576*2 = 524288 bytes and j=2. Pass j=2 reads it and breaks,
            // returning 524288 bytes.
            while ((inputStream.read(tempFileData, 0, tempFileData.length)) != -1) {
                if (j == parcaSirasi) {
                    break;
                }

                if (uploadLocalFile.getToplamParcaSayisi() == j + 2) {
                    tempFileData = new byte[(int) (file.length() - (byteLen * (uploadLocalFile.getToplamParcaSayisi() - 1)))];
                } else {
                    tempFileData = new byte[1048576];
                }
                j++;
            }
            inputStream.close();
        } catch (Exception ex) {
            // A file that can't be read gives null, so no made-up bytes are sent for it.
            Log(DEBUG_ERROR_NAME, ex.toString());
            return null;
        }

        return tempFileData;
    }

    /**
     * Lists each byte as 0 to 255; bytes {-1, 16} give "[255, 16]".
     */
    public String getUnsignedInt(byte[] data) { // Byte değerlerini işaretsiz olarak döndürür.
        int[] myArray = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            myArray[i] = toUnsignedInt(data[i]);
        }

        return Arrays.toString(myArray);
    }
    // Listedeki tüm elemanların parçalarının toplamını döndürür. 

    public int getUploadListFilePieces() {
        // The sum includes files already uploaded, so it matches the uploaded-piece count over all
        // files that UpdateNotification divides by it.
        Realm realm = Realm.getInstance(config);
        int i = 0;
        if (realm != null) {
            for (UploadLocalFile localFile : uploadRealmController.getAllItems(new UploadLocalFile(), realm)) {
                i += localFile.getToplamParcaSayisi();
            }

            realm.close();
        }
        return i;
    }

    /**
     * Returns the count that getPendingFilePiecesCountForFile reports for this file, and 0 if no
     * Realm opens or anything is thrown.
     */
    public int getUploadedFilePieces(UploadLocalFile uploadLocalFile) {
        try {

            Realm realm = Realm.getInstance(config);
            int itemCount = 0;
            if (realm != null) {
                itemCount = uploadRealmController.getPendingFilePiecesCountForFile(uploadLocalFile, realm);
                realm.close();
            }

            return itemCount;
        } catch (Throwable ex) {

        }

        return 0;
    }

    /**
     * Adds up the stored size of every file record, uploaded or not, and formats it with
     * UploadHelper for the notification subtitle.
     */
    public String getUploadedFileSize() {
        long localFileSize = 0;
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            for (UploadLocalFile localFile : uploadRealmController.getAllItems(new UploadLocalFile(), realm)) {
                localFileSize += localFile.getDosyaBoyutu();
            }

            realm.close();
        }

        return UploadHelper.getInstance().getStringSizeLengthFile(localFileSize);
    }

    /**
     * Asks the Realm controller for its not-uploaded count; gives 0 if no Realm opens.
     */
    public int getYuklenmeyenlerCount() {
        int itemCount = 0;
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            itemCount = uploadRealmController.getYuklenmeyenlerCount(realm);
            realm.close();
        }
        return itemCount;
    }

    /**
     * Looks only at the queue head and always removes it. It starts the head on the given channel
     * when it is not already in progress, paused or cancelled; otherwise the head is dropped and
     * the channel keeps its current value. Setting the counter to 0 and adding the id to
     * yuklemedekiler must happen before aktifKanaldanYuklemeyeBasla, because the stages check
     * both.
     */
    public void initUploading(boolean forceInit, int aktifDosyaYuklemeSayisi) {

        Log("aktifThreadSayilari", aktifDosyaYuklemeSayisi + ".kanaldan " + UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi]);
        if (UploadService.uploadLocalFileList.size() > 0) {
            UploadLocalFile item = UploadService.uploadLocalFileList.get(0);
            // A file already running on another channel is removed here, so two channels never
            // upload the same file.
            if (UploadService.yuklemedekiler.indexOf(item.getId()) == -1) {
                if (!UploadHelper.getInstance().duraklatilacakMi(UploadService.durdurulacaklar, item)) { // Durdurulacaklar listesindekilerin başlamaması için eklendi.
                    if (!UploadHelper.getInstance().iptalEdilecekMi(UploadService.iptalEdilecekler, item)) { // İptal edilecekler listesindekilerin de başlamaması için eklendi.
                        UploadService.aktifThreadSayilari[aktifDosyaYuklemeSayisi] = 0;
                        UploadService.yuklemedekiler.add(item.getId());
                        UploadService.uploadLocalFileList.remove(0);
                        Log(DEBUG_NAME, DEBUG_SUCCESS_NAME + " " + aktifDosyaYuklemeSayisi + ". kanaldan " + item.getDosyaAdi() + " upload başladı");
                        aktifKanaldanYuklemeyeBasla(item, aktifDosyaYuklemeSayisi);
                    } else { // Parçalara başlamasın, iptal edilecekler listesinde olanlar.
                        UploadService.uploadLocalFileList.remove(0);
                    }
                } else { // Dosyanın parçalarına başlamasın.
                    UploadService.uploadLocalFileList.remove(0);
                }
            } else { // Zaten yüklemede olan dosya listeden çıkarılır.
                UploadService.uploadLocalFileList.remove(0);
            }
        }
    }

    /**
     * Returns true when the file's id is on the cancel list, and in that case deletes its file and
     * piece rows. Only the first matching id acts. UpdateNotification runs on every call, whatever
     * the result.
     */
    public boolean iptalKontrol(UploadLocalFile uploadLocalFile, int aktifDosyaYuklemeSayisi) {
        boolean iptalEdilecek = false;
        for (String iptalID : UploadService.iptalEdilecekler) {
            if (uploadLocalFile.getId().equals(iptalID)) {
                yuklemeSil(uploadLocalFile);
                iptalEdilecek = true;
                Log(DEBUG_NAME, uploadLocalFile.getDosyaAdi() + " iptal listesine eklendi");
                break;
            } else {
                Log(DEBUG_NAME, "iptal listesi: " + iptalID);
            }
        }

        UpdateNotification();

        return iptalEdilecek;
    }

    /**
     * Shows the quota error to the user and deletes every stored upload and piece, which also
     * stops the foreground notification.
     */
    public void kotaHatası(int kotaHataKodu, String hata) {
        // Only for quota code 1 and when R.string.kurum_id equals this fixed identifier, the
        // message is replaced according to the user's subscription package.
        if (kotaHataKodu == 1 && context.getString(R.string.kurum_id).equals("B0A6502F-6338-4AF1-84A4-D2EF0F88FF1C")) { // Kota aşımında abonelik paketine göre uyarı mesajı seçilir.
            clsKullaniciAbonelikBilgileri kullaniciAbonelikBilgileri = null;
            try {
                // get() blocks until the task finishes; any exception leaves the subscription
                // null, so the server's message is shown.
                kullaniciAbonelikBilgileri = new KullanicininAbonelikBilgileriAktifKaydiniGetirTask((Activity) context)
                        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]).get();
            } catch (Exception ex) {
            }
            // The 25GB and 100GB packages share one message and 200GB uses another; any other
            // package keeps the server text.
            if (kullaniciAbonelikBilgileri != null && (kullaniciAbonelikBilgileri.getKullaniciAbonelikPaketKriterKodu().equals("25GB") || kullaniciAbonelikBilgileri.getKullaniciAbonelikPaketKriterKodu().equals("100GB"))) {
                hata = context.getString(R.string.kota_asim_100_25);
            } else if (kullaniciAbonelikBilgileri != null) {
                if (kullaniciAbonelikBilgileri.getKullaniciAbonelikPaketKriterKodu().equals("200GB")) {
                    hata = context.getString(R.string.kota_asim_500);
                }
            }
        }
        sneaker.error(context.getString(R.string.warning_title), hata, false, false, false);
        tumYuklemeleriSil();
    }

    /**
     * Writes the piece's current state, such as BEKLEMEDE, YUKLEMEDE or YUKLENDI, to Realm in its
     * own short transaction scope.
     */
    public void parcaDBGuncelle(UploadLocalFilePiece uploadLocalFilePiece) {
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            uploadRealmController.updateRealmItem(uploadLocalFilePiece, realm);
            realm.close();
        }
    }

    public boolean parcaYuklenmisMi(UploadLocalFile uploadLocalFile, int parcaNo) {

        int itemCount = 0;
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            itemCount = uploadRealmController.parcaYuklenmisMi(realm, uploadLocalFile.getId() + "_" + parcaNo, parcaNo);
            realm.close();
            Log.i(parcaNo + " parcaYuklenmisMi ", uploadLocalFile.getDosyaAdi() + " -> " + itemCount);
        }

        return itemCount > 0;
    }

    /**
     * True only when the stored piece rows for the file equal its piece total, so a partial set
     * counts as not created.
     */
    public boolean parcalarOlusturulmusMu(UploadLocalFile uploadLocalFile) {
        int itemCount = 0;
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            itemCount = uploadRealmController.parcalarOlusturulmusMu(realm, uploadLocalFile);
            realm.close();
            Log.i("parcalarOlusturulmusMu ", uploadLocalFile.getDosyaAdi() + " -> " + itemCount);
        }
        return uploadLocalFile.getToplamParcaSayisi() == itemCount;
    }

    /**
     * Reloads pending files from Realm only when the memory queue and the in-progress list are
     * both empty, then gives the queue head to every free channel. It always sets
     * yuklemeDevamEdiyorMu, which UpdateNotification needs before it does anything.
     */
    public void startUpload() { // Start or resume uploading.
        if (kalanDosyaKontrol && UploadService.uploadLocalFileList.size() == 0 && UploadService.yuklemedekiler.size() == 0) {
            // Cleared first so that a refresh fired during the reload does not start a second
            // reload.
            kalanDosyaKontrol = false;
            Log(DEBUG_NAME, "UploadService.uploadLocalFileList.size()" + UploadService.uploadLocalFileList.size());
            List<UploadLocalFile> bekleyenDosyalar = getBekleyenDosyalar();
            Log(DEBUG_NAME, "bekleyenDosyalar : " + bekleyenDosyalar.size());
            // Replaces the queue, including the items getBekleyenDosyalar just appended, with a
            // sorted copy of the reloaded files.
            UploadService.uploadLocalFileList = UploadHelper.getInstance().sirala(bekleyenDosyalar);
            Log(DEBUG_NAME, "kalanDosyaKontrol = true;");
            Log(DEBUG_NAME, "UploadService.yuklemeDevamEdiyorMu" + UploadService.yuklemeDevamEdiyorMu);
            Log(DEBUG_NAME, "UploadService.uploadLocalFileList.size()" + UploadService.uploadLocalFileList.size());
        }
        UploadService.yuklemeDevamEdiyorMu = true;
        Log(DEBUG_NAME, DEBUG_SUCCESS_NAME + " Yükleme listesi: " + UploadService.uploadLocalFileList.size());


        if (UploadService.uploadLocalFileList.size() > 0) {
            for (int i = 0; i < UploadService.aktifThreadSayilari.length; i++) {
                // Any negative slot is treated as free; each free slot takes one head through
                // initUploading, so with three free slots up to three files start.
                if (UploadService.aktifThreadSayilari[i] < 0) {
                    Log(DEBUG_NAME, DEBUG_SUCCESS_NAME + " " + i + ". kanal aktif");
                    initUploading(false, i);
                }
            }
            // Re-enabled only after a non-empty queue was processed; if the reload found nothing,
            // later calls skip the reload until this line runs again.
            kalanDosyaKontrol = true;
            Log(DEBUG_NAME, "Thread Kanal Durumu:");
            for (int i = 0; i < UploadService.aktifThreadSayilari.length; i++) {
                Log(DEBUG_NAME, i + ". Kanal = " + UploadService.aktifThreadSayilari[i]);
            }
        }
    }

    /**
     * Compares the uploaded-piece count from Realm with the piece total; a file with 0 pieces and
     * no rows counts as complete.
     */
    public boolean tumParcalarYuklenmisMi(UploadLocalFile uploadLocalFile) {

        int itemCount = 0;
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            itemCount = uploadRealmController.yuklenenParcaSayisi(realm, uploadLocalFile);
            realm.close();
            Log.i("tumParcalarYuklenmisMi ", uploadLocalFile.getDosyaAdi() + " -> " + itemCount);
        }

        return uploadLocalFile.getToplamParcaSayisi() == itemCount;
    }

    /**
     * Removes every file and piece row for this user, finished or not, then stops the foreground
     * notification.
     */
    public void tumYuklemeleriSil() {
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            uploadRealmController.removeAllUploadLocalFiles(realm);
            uploadRealmController.removeAllUploadLocalFilePieces(realm);
            realm.close();
        }

        UploadHelper.getInstance().stopForeground();
    }

    /**
     * File rows and piece rows are deleted through two separately opened Realm instances, one
     * after the other.
     */
    public void yuklemeSil(UploadLocalFile uploadLocalFile) {
        Realm realm = Realm.getInstance(config);
        if (realm != null) {
            uploadRealmController.removeUploadLocalFile(uploadLocalFile.getId(), realm);
            realm.close();
        }

        realm = Realm.getInstance(config);
        if (realm != null) {
            uploadRealmController.removeUploadLocalFilePieces(uploadLocalFile, realm);
            realm.close();
        }
        Log(DEBUG_NAME, "localFileID: " + uploadLocalFile.getDosyaAdi() + " -> yuklemeSil true");

    }

    /**
     * Hides the dialog and footer only while attached to an activity, then asks the folder view,
     * if present, to refresh its contents.
     */
    public void yuklemeTamamlandiMesaji() {
        if (UploadScreenDialog.getInstance().activity != null) {
            UploadScreenDialog.getInstance().hideDialog();
            UploadScreenDialog.getInstance().hideFooterBar();
        }

        if (Fragment_Folders.instance != null) Fragment_Folders.instance.uploadFinishRefresh();

    }

    public void yuklemeyeDevamEt() {
        List<UploadLocalFile> yuklenmeyenler = new ArrayList<>();
        if (UploadService.uploadLocalFileList.size() == 0) {
            Realm realm = Realm.getInstance(config);
            if (realm != null) {
                yuklenmeyenler = uploadRealmController.getAllNotUploadedFile(realm);
                realm.close();
            }
        }

    }

    /**
     * Masks off the sign extension, so -1 becomes 255 and 16 stays 16.
     */
    public static int toUnsignedInt(byte value) {
        return value & 0xFF;
    }
}
