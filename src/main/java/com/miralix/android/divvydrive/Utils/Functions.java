/*
 * Shared UI and text helpers behind one static instance: getInstance stores the caller's Context
 * on it, and the pickers, keyboard hiding and encrypt all read that stored Context. The address
 * check and the address join both split text through one private helper, so they agree on which
 * parts count as addresses.
 */
package com.miralix.android.divvydrive.Utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.miralix.android.divvydrive.File_Folder;
import com.miralix.android.divvydrive.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Functions {
    /**
     * The download count sent for a link without a limit.
     */
    public static String MAX_INT = String.valueOf(Integer.MAX_VALUE);

    private static Functions instance;
    private Context context;

    /**
     * Each call replaces the stored Context, so every instance method uses the Context from the
     * latest getInstance call, whoever made it.
     */
    public static Functions getInstance(Context context) {
        if (instance == null) {
            instance = new Functions();
        }
        instance.context = context;
        return instance;
    }

    /**
     * A tap on each view opens its picker; the date is written as "yyyy-MM-dd", the time as "HH:mm".
     */
    public void PaylasimTarihSaatInit(View view, final TextView date, final TextView time) {
        // Read once here, so both pickers open at the moment this method ran, not at the moment of
        // the tap.
        final Calendar simdi = Calendar.getInstance();
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int yil, int ay, int gun) {
                        // DatePicker months start at 0, hence ay + 1: index 2 is written as 03.
                        date.setText(String.format(Locale.ROOT, "%04d-%02d-%02d", yil, ay + 1, gun));
                    }
                }, simdi.get(Calendar.YEAR), simdi.get(Calendar.MONTH), simdi.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int saat, int dakika) {
                        time.setText(String.format(Locale.ROOT, "%02d:%02d", saat, dakika));
                    }
                }, simdi.get(Calendar.HOUR_OF_DAY), simdi.get(Calendar.MINUTE), true).show();
            }
        });
    }

    /**
     * True when the text holds one or more addresses, separated by ";" or ",", and each is valid.
     */
    public boolean validateEmail(String adresler) {
        List<String> liste = adresListesi(adresler);
        for (String adres : liste) {
            if (!Patterns.EMAIL_ADDRESS.matcher(adres).matches()) {
                return false;
            }
        }
        return !liste.isEmpty();
    }

    /**
     * The addresses in the field, joined with ";".
     */
    public String getEmailsString(EditText editText) {
        return String.join(";", adresListesi(editText.getText().toString()));
    }

    private List<String> adresListesi(String adresler) {
        List<String> liste = new ArrayList<>();
        // Parts are trimmed and blank ones dropped, so doubled or trailing separators add nothing;
        // null text throws here.
        for (String adres : Arrays.asList(adresler.split("[;,]"))) {
            if (!adres.trim().isEmpty()) {
                liste.add(adres.trim());
            }
        }
        return liste;
    }

    public void HideKeyboard() {
        // The stored Context must be an Activity or the cast throws; with no focused view nothing
        // happens.
        View odak = ((Activity) context).getCurrentFocus();
        if (odak != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(odak.getWindowToken(), 0);
        }
    }

    /**
     * The given picture, or else the icon of a folder or a file.
     */
    public void setFileImage(ImageView imageView, File_Folder file, Bitmap resim) {
        if (resim != null) {
            imageView.setImageBitmap(resim);
        } else {
            imageView.setImageResource(file.isKlasorMu() ? R.drawable.ic_klasor : R.drawable.ic_dosya);
        }
    }

    /**
     * Base64 text of the AES cipher of the text, keyed by the app's package.
     */
    public String encrypt(String metin) {
        try {
            // The key is the first 16 bytes of the SHA-256 digest of the package name, an AES-128
            // key; the same package and text give the same output each time.
            byte[] anahtar = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(anahtar, "AES"));
            // Base64.DEFAULT ends the text with a line break, which the mail test trims before
            // comparing.
            return Base64.encodeToString(cipher.doFinal(metin.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception ex) {
            // Any failure, including null text, gives "".
            return "";
        }
    }
}
