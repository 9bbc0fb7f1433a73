/*
 * The main screen. It puts Fragment_Folders into R.id.icerik and wires the floating button to a
 * file picker behind a storage permission request. A picked file is queued with UploadController
 * for the user's root folder, and UploadService is then started in the foreground. The options
 * menu adds a single item that opens MailHesabiEkleFragment. The static fab field and the
 * UploadScreenDialog activity are set on every create.
 */
package com.miralix.android.divvydrive;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.miralix.android.divvydrive.DivvyMail.ui.MailHesabiEkleFragment;
import com.miralix.android.divvydrive.Dosyalar_Sayfasi.Fragment_Folders;
import com.miralix.android.divvydrive.IsBankasi.PaketVeHesapIslemleri_Sayfasi.KullaniciOdemeBilgileriOzetGetirFragment;
import com.miralix.android.divvydrive.NewUploadManager.Controller.UploadController;
import com.miralix.android.divvydrive.NewUploadManager.Service.UploadService;
import com.miralix.android.divvydrive.NewUploadManager.UI.UploadScreenDialog;

public class MainActivity extends AppCompatActivity {
    public static FloatingActionButton fab;
    /**
     * The two request codes tell apart the picker result and the permission result, which return
     * through separate callbacks.
     */
    private static final int DOSYA_SEC = 1, IZIN_ISTE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UploadScreenDialog.getInstance().activity = this;
        // After a recreation, the fragment manager restores the existing fragment, so replacing it
        // again would reload the list and discard the restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.icerik, new Fragment_Folders()).commit();
        }
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dosyaSec();
            }
        });
        new KullaniciOdemeBilgileriOzetGetirFragment(this);
    }

    /**
     * Opens the system file picker, after asking for the permission to read the user's files.
     */
    private void dosyaSec() {
        if (!CommonFeaturesController.getCommonFeaturesInstance().isAuthorized()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, IZIN_ISTE);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), DOSYA_SEC);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted. On a denial nothing happens,
        // and pressing the button again asks once more.
        if (requestCode == IZIN_ISTE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dosyaSec();
        }
    }

    /**
     * The picked file is queued for the folder on screen, the user's root folder, and the upload starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns RESULT_CANCELED or no Uri, and in that case nothing is queued
        // or started.
        if (requestCode == DOSYA_SEC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            UploadController.getInstance(this).addFile(data.getData(), Ticket.getInstance(this).getMyDivvyDriveParam());
            // The file is added to the queue before the service starts, so the service finds work
            // waiting when it runs.
            ContextCompat.startForegroundService(this, new Intent(this, UploadService.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item has no id, and onOptionsItemSelected does not check which item was chosen, so
        // any selection opens the mail account dialog.
        menu.add(R.string.add_mail_account);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        MailHesabiEkleFragment mailHesabiEkleFragment = MailHesabiEkleFragment.getInstance();
        mailHesabiEkleFragment.setParameter(null, false);
        mailHesabiEkleFragment.show(getSupportFragmentManager(), "");
        return true;
    }
}
