/*
 * Runs the upload path from start to end against the SunucuStandIn server data. Files are written
 * to the cache directory and queued through UploadController, and the UploadService is started
 * through Robolectric. Tests then wait until the server holds the bytes, and compare them with the
 * local file. A custom OkHttp client is put into UploadServiceClient's static retrofit field. It
 * records each call, and it can corrupt a reply, fail a call, or mark uploads in progress as
 * stopped, to test retry, pause, and resume after a restart. Shared static state in UploadService
 * is reset for each test by TestOrtami.
 */
package com.miralix.android.divvydrive.NewUploadManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.miralix.android.divvydrive.MainActivity;
import com.miralix.android.divvydrive.NewUploadManager.Controller.UploadController;
import com.miralix.android.divvydrive.NewUploadManager.Model.UploadLocalFile;
import com.miralix.android.divvydrive.NewUploadManager.Service.UploadService;
import com.miralix.android.divvydrive.NewUploadManager.Service.UploadServiceClient;
import com.miralix.android.divvydrive.NewUploadManager.UI.UploadScreenDialog;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.ServiceUrls;
import com.miralix.android.divvydrive.TestOrtami;
import com.miralix.android.divvydrive.Ticket;
import com.miralix.android.divvydrive.sunucu.SunucuStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class YuklemeTest {
    private Application app;
    private MainActivity activity;
    /**
     * Synchronized because OkHttp adds entries from its own threads while the test thread counts
     * them.
     */
    private final List<String> istekler = java.util.Collections.synchronizedList(new ArrayList<>());
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        TestOrtami.hazirla();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A file whose byte i is i * 31 mod 251.
     */
    private File dosya(String ad, int boyut) throws IOException {
        byte[] veri = new byte[boyut];
        for (int i = 0; i < boyut; i++) {
            // The byte values follow a non-constant pattern, so a piece sent to the wrong offset
            // would fail the byte comparison.
            veri[i] = (byte) (i * 31 % 251);
        }
        File file = new File(app.getCacheDir(), ad);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(veri);
        }
        return file;
    }

    private void kuyrugaEkle(File file) {
        // Permission is granted first because the file is given as a file URI for external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UploadController.getInstance(activity).addFile(Uri.fromFile(file), Ticket.getInstance(app).getMyDivvyDriveParam());
    }

    private void servisiBaslat() {
        // Starting the service this way skips the startService intent. The tests that use it rely
        // on the queue already held in UploadService's static list.
        Robolectric.buildService(UploadService.class, new Intent(app, UploadService.class)).create().startCommand(0, 1);
    }

    /**
     * Returns null when no file with that name is on the server. The wait conditions use this to
     * tell when an upload has been published.
     */
    private static byte[] sunucudaki(String ad) {
        for (SunucuStandIn.Dosya dosya : SunucuStandIn.veri.Dosyalar) {
            if (dosya.Adi.equals(ad)) {
                return dosya.icerik;
            }
        }
        return null;
    }

    private static byte[] oku(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /**
     * Upload calls go through this interceptor, which notes each call and may change its outcome.
     */
    private void istemci(Interceptor degistir) throws Exception {
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            // The entry is the last path segment, a space, and the parcaNo query value, which is
            // "null" on calls that have none. For example: "UploadFileParcaliHashsizStream 0".
            istekler.add(chain.request().url().encodedPath().replaceAll(".*/", "") + " " + chain.request().url().queryParameter("parcaNo"));
            // The call is recorded before degistir runs, so istekSayisi inside degistir already
            // counts the current call.
            return degistir == null ? chain.proceed(chain.request()) : degistir.intercept(chain);
        }).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ServiceUrls.getInstance().getServisAdresi()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
        // The retrofit field is static, so setting it with a null target changes what every later
        // upload call uses.
        Field field = UploadServiceClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, retrofit);
    }

    /**
     * Frequency walks the list, so it locks the same monitor that synchronizedList uses for its
     * add calls.
     */
    private int istekSayisi(String istek) {
        synchronized (istekler) {
            return java.util.Collections.frequency(istekler, istek);
        }
    }

    @Test
    public void fabdanSecilenDosyaParcalarHalindeKlasoreYuklenir() throws Exception {
        istemci(null);
        // 2621440 bytes is 2.5 × 1048576, so it splits into pieces 0, 1 and 2, the last one half a
        // megabyte.
        File file = dosya("veri.bin", 2621440);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission result is delivered by hand, because Robolectric does not answer the
        // request the fab click made.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent secici = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, secici.getAction());
        shadowOf(activity).receiveResult(secici, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The picker result is what makes the activity start UploadService. The test then runs
        // that exact intent.
        Intent servis = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), servis.getComponent().getClassName());
        Robolectric.buildService(UploadService.class, servis).create().startCommand(0, 1);
        TestOrtami.bekle(() -> TestOrtami.metin(activity.findViewById(R.id.icerik)).contains("veri.bin"));

        assertArrayEquals(oku(file), sunucudaki("veri.bin"));
        // The metadata call has no parcaNo, so it shows as "null". Each piece and the metadata
        // call must be sent exactly once.
        for (String istek : new String[]{"DosyaMetaDataKaydiOlusturHashsiz null", "UploadFileParcaliHashsizStream 0", "UploadFileParcaliHashsizStream 1",
                "UploadFileParcaliHashsizStream 2"}) {
            assertEquals(istek, 1, istekSayisi(istek));
        }
        assertTrue(UploadController.getInstance(activity).getAllLocalFiles().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.footer_bar).getVisibility());
        NotificationManager bildirimler = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals("1 dosya yüklendi", shadowOf(bildirimler).getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void parcalarBirMegabaytlikKesilir() throws Exception {
        File file = dosya("parca.bin", 2621440);
        UploadLocalFile yerel = new UploadLocalFile(file.getPath(), "parca.bin", file.length(), false, "", "");
        UploadController controller = UploadController.getInstance(activity);
        byte[] veri = oku(file);
        // ceil(2621440 / 1048576) = 3.
        assertEquals(3, yerel.getToplamParcaSayisi());
        assertArrayEquals(Arrays.copyOfRange(veri, 0, 1048576), controller.getFilePiece(yerel, 0));
        assertArrayEquals(Arrays.copyOfRange(veri, 1048576, 2097152), controller.getFilePiece(yerel, 1));
        // The last piece is only the remainder, 524288 bytes, not a full megabyte padded out.
        assertArrayEquals(Arrays.copyOfRange(veri, 2097152, 2621440), controller.getFilePiece(yerel, 2));

        File kucuk = dosya("kucuk.bin", 1000);
        assertArrayEquals(oku(kucuk), controller.getFilePiece(new UploadLocalFile(kucuk.getPath(), "kucuk.bin", 1000, false, "", ""), 0));
        int acik = 0;
        // Each entry under /proc/self/fd links to a file this process has open. None of them may
        // resolve to parca.bin once the pieces have been read.
        for (File fd : new File("/proc/self/fd").listFiles()) { // every piece's stream is closed
            acik += fd.getCanonicalPath().equals(file.getCanonicalPath()) ? 1 : 0;
        }
        assertEquals(0, acik);
    }

    @Test
    public void reddedilenParcaYenidenGonderilir() throws Exception {
        istemci(chain -> {
            okhttp3.Response cevap = chain.proceed(chain.request());
            // Trace: calls 1 to 5 count 1 to 5 (≤ 5) and get a reply with a wrong hash, and call 6
            // counts 6 and passes through. The server has already received each piece, since
            // proceed runs before the reply is replaced.
            if ("0".equals(chain.request().url().queryParameter("parcaNo")) && istekSayisi("UploadFileParcaliHashsizStream 0") <= 5) {
                return cevap.newBuilder().body(ResponseBody.create(MediaType.get("application/json"), "{\"Hash\":\"BOZUK\"}")).build();
            }
            return cevap;
        });
        File file = dosya("tekrar.bin", 2621440);
        kuyrugaEkle(file);
        servisiBaslat();
        TestOrtami.bekle(() -> sunucudaki("tekrar.bin") != null);
        // Five rejected replies plus the one accepted gives 6 sends of piece 0.
        assertEquals(6, istekSayisi("UploadFileParcaliHashsizStream 0"));
        assertArrayEquals(oku(file), sunucudaki("tekrar.bin"));
    }


    private View satir(int sira) throws InterruptedException {
        // The upload dialog's content view holds the ListView as its first child. Rows appear only
        // after the looper runs, so the method waits until index sira exists.
        ListView liste = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        TestOrtami.bekle(() -> liste.getChildCount() > sira);
        return liste.getChildAt(sira);
    }

    @Test
    public void duraklatilanDosyaDevamEdinceYuklenir() throws Exception {
        // 1500000 bytes is more than one megabyte, so there are two pieces, which shows as "0/2".
        File file = dosya("dur.bin", 1500000);
        kuyrugaEkle(file);
        UploadScreenDialog.getInstance().showDialog();
        // Pausing before the service starts means the service should drain its queue without
        // creating a metadata record.
        satir(0).findViewById(R.id.yukleme_duraklat).performClick();
        servisiBaslat();
        TestOrtami.bekle(() -> UploadService.uploadLocalFileList.isEmpty());
        assertTrue(SunucuStandIn.veri.MetaKayitlari.isEmpty());
        // The file-name line and the cancel label are stripped so that only the progress and the
        // resume label remain to compare.
        assertEquals("0/2\n" + app.getString(R.string.upload_resume), TestOrtami.metin(satir(0)).replaceFirst("dur.bin\n", "").replace("\n" + app.getString(R.string.cancel) + "\n", ""));

        // The same button now resumes, and that alone must finish the upload without another
        // servisiBaslat.
        satir(0).findViewById(R.id.yukleme_duraklat).performClick();
        TestOrtami.bekle(() -> sunucudaki("dur.bin") != null);
        assertArrayEquals(oku(file), sunucudaki("dur.bin"));
    }

    @Test
    public void iptalEdilenDosyaYuklenmez() throws Exception {
        kuyrugaEkle(dosya("iptal.bin", 1000));
        kuyrugaEkle(dosya("kalan.bin", 2000));
        kuyrugaEkle(dosya("silinen.bin", 1500));
        // The file is removed after it is queued, so the queue holds an entry whose file no longer
        // exists.
        new File(app.getCacheDir(), "silinen.bin").delete();
        UploadScreenDialog.getInstance().showDialog();
        // The ListView is kept before the cancel, so the row count can still be checked once row 0
        // is gone.
        ListView liste = (ListView) satir(0).getParent();
        satir(0).findViewById(R.id.yukleme_iptal).performClick();
        TestOrtami.bekle(() -> liste.getChildCount() == 2);
        servisiBaslat();
        // Waiting on yuklemeDevamEdiyorMu as well makes sure the entry for the deleted file has
        // been handled before the asserts below.
        TestOrtami.bekle(() -> sunucudaki("kalan.bin") != null && !UploadService.yuklemeDevamEdiyorMu);
        assertNull(sunucudaki("iptal.bin"));
        assertNull(sunucudaki("silinen.bin"));
        assertTrue(UploadController.getInstance(activity).getAllLocalFiles().isEmpty());
    }

    @Test
    public void kotaAsilincaPaketMesajiGosterilirVeKuyrukSilinir() throws Exception {
        // The quota of the first user is set below the 2621440-byte file, so the upload must be
        // refused.
        SunucuStandIn.veri.Kullanicilar.get(0).KotaBayt = 1000000;
        kuyrugaEkle(dosya("buyuk.bin", 2621440));
        servisiBaslat();
        TestOrtami.bekle(() -> TestOrtami.metin(activity.getWindow().getDecorView()).contains(app.getString(R.string.kota_asim_100_25)));
        assertTrue(UploadController.getInstance(activity).getAllLocalFiles().isEmpty());
        assertNull(sunucudaki("buyuk.bin"));
        // After a quota refusal, all three thread slots must be back at -1 and nothing left in
        // progress.
        assertEquals("[-1, -1, -1] []", Arrays.toString(UploadService.aktifThreadSayilari) + " " + UploadService.yuklemedekiler);
    }

    @Test
    public void yarimKalanYuklemeYenidenBaslatinciParcalardanDevamEder() throws Exception {
        istemci(chain -> {
            if ("2".equals(chain.request().url().queryParameter("parcaNo"))) {
                // Marks every upload in progress as stopped and then fails the call, so pieces 0
                // and 1 are on the server and piece 2 is not.
                UploadService.durdurulacaklar.addAll(UploadService.yuklemedekiler);
                throw new IOException("bağlantı koptu");
            }
            return chain.proceed(chain.request());
        });
        File file = dosya("yarim.bin", 2621440);
        kuyrugaEkle(file);
        servisiBaslat();
        UploadLocalFile yerel = UploadController.getInstance(activity).getAllLocalFiles().get(0);
        // getUploadedFilePieces == 2 shows that the two sent pieces were recorded before the
        // restart.
        TestOrtami.bekle(() -> UploadController.getInstance(activity).getUploadedFilePieces(yerel) == 2 && UploadService.yuklemedekiler.isEmpty());

        yenidenBaslatipYukle();
        TestOrtami.bekle(() -> sunucudaki("yarim.bin") != null);
        // After the restart the first two calls are piece 2 and then publishing, with no new
        // metadata call and no resend of pieces 0 and 1.
        assertEquals(Arrays.asList("UploadFileParcaliHashsizStream 2", "ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol null"), istekler.subList(0, 2));
        assertArrayEquals(oku(file), sunucudaki("yarim.bin"));
    }

    /**
     * A restart: a new process has fresh statics and reads the queue back from the Realm file.
     */
    private void yenidenBaslatipYukle() throws Exception {
        TestOrtami.bekle(() -> client.dispatcher().runningCallsCount() == 0); // the old process's last calls end first
        // Main-thread work posted by the old run is run out now, so it cannot act on the reset
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        TestOrtami.yenidenBaslat();
        // Realm is set up again as at a fresh start, before the service reads the stored queue.
        Realm.init(app);
        // Cleared so that the asserts after the restart see only the calls of the new run.
        istekler.clear();
        // A new client replaces the failing one, which stays in UploadServiceClient because
        // yenidenBaslat does not reset it.
        istemci(null);
        servisiBaslat();
    }

    @Test
    public void parcalariYuklenipYayinlanamayanDosyaYenidenBaslatinciYayinlanir() throws Exception {
        istemci(chain -> {
            // Only the publish call fails. Its path ends in KotaKontrol, while the metadata and
            // piece calls go through.
            if (chain.request().url().encodedPath().endsWith("KotaKontrol")) {
                UploadService.durdurulacaklar.addAll(UploadService.yuklemedekiler);
                throw new IOException("bağlantı koptu");
            }
            return chain.proceed(chain.request());
        });
        File file = dosya("yayin.bin", 2000);
        kuyrugaEkle(file);
        servisiBaslat();
        // The wait ends once publishing has been tried 20 times and nothing is in progress. The
        // file is then fully uploaded but not published.
        TestOrtami.bekle(() -> istekSayisi("ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol null") == 20 && UploadService.yuklemedekiler.isEmpty());

        yenidenBaslatipYukle();
        TestOrtami.bekle(() -> sunucudaki("yayin.bin") != null && !UploadService.yuklemeDevamEdiyorMu);
        assertArrayEquals(oku(file), sunucudaki("yayin.bin"));
    }

    @Test
    public void duraklatilanlarDevamEdinceKuyrugaBirKezAlinir() throws Exception {
        for (int i = 1; i <= 3; i++) {
            kuyrugaEkle(dosya(i + ".bin", i * 1000));
        }
        // Every queued id is marked stopped before the service starts, so it drains the list
        // without uploading anything.
        for (UploadLocalFile yerel : UploadService.uploadLocalFileList) {
            UploadService.durdurulacaklar.add(yerel.getId());
        }
        servisiBaslat();
        TestOrtami.bekle(() -> UploadService.uploadLocalFileList.isEmpty());

        UploadService.durdurulacaklar.clear();
        UploadController.getInstance(activity).startUpload();
        // Right after startUpload the static list is still empty. Uploading then goes on until the
        // service reports it is no longer running.
        assertTrue(UploadService.uploadLocalFileList.isEmpty());
        TestOrtami.bekle(() -> !UploadService.yuklemeDevamEdiyorMu);
        assertArrayEquals(oku(new File(app.getCacheDir(), "3.bin")), sunucudaki("3.bin"));
    }
}
