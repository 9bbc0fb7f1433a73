/*
 * Shows a full-screen dialog where the user shares one folder through a download link, either by
 * creating a new link or by updating an existing one. Optional extra settings add a download
 * limit, a last download time, a password, and SMS or IP security entries. A single shared
 * instance is set up with setParameter and, for updates, initGuncellemeParametreleri before it is
 * shown; onCreateView then inflates the layout and init wires every control. The create button
 * checks the inputs, builds a tilde-separated parameter string in a field, and starts an AsyncTask
 * that posts it to a web service. After a successful create, the link goes to a share chooser that
 * leaves this app out; the CircularProgress in cp is shared by the tasks and by linkMailGonder.
 */
package com.miralix.android.divvydrive.Dosyalar_Sayfasi.LinklePaylas;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.common.net.InetAddresses;
import com.google.gson.Gson;
import com.miralix.android.divvydrive.CommonFeaturesController;
import com.miralix.android.divvydrive.DillerEnum;
import com.miralix.android.divvydrive.File_Folder;
import com.miralix.android.divvydrive.Linkler_Sayfasi.model.clsEnumsLinklerEkGuvenlikTur;
import com.miralix.android.divvydrive.Linkler_Sayfasi.model.clsLinklerEkGuvenlik;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.ServiceUrls;
import com.miralix.android.divvydrive.Sneaker;
import com.miralix.android.divvydrive.Ticket;
import com.miralix.android.divvydrive.Utils.CircularProgress;
import com.miralix.android.divvydrive.Utils.DateStringFormat;
import com.miralix.android.divvydrive.Utils.Functions;
import com.miralix.android.divvydrive.WebRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class KlasorLinklePaylasDialog extends DialogFragment {
    /**
     * Tilde-separated request body that LinkOlusturTask reads in the background. The create button
     * sets it just before that task starts, and KlasorIndirmeLinkiGuncelleDate also overwrites it.
     */
    private String paramsForLinkOlustur;
    /**
     * Download count given for an update; init shows it in the count field, and an empty string
     * leaves that field as laid out. The create button works with its own local value, not this
     * field.
     */
    private String indirmeAdedi = "";
    /**
     * Request body for LinkGuncelle, written by the create button in update mode right before
     * execute.
     */
    private String paramForLinkGuncelle;
    /**
     * Separate small dialog that dialogInit builds for the mail form of linkMailGonder; it is not
     * the DialogFragment's own dialog.
     */
    private Dialog paylas_dialog;
    private File_Folder folder;
    /**
     * Mirror the sub-folder and notify-me switches. altKlasorBool goes into the create request,
     * while beniBilgilendirBool is only tracked.
     */
    private boolean altKlasorBool = false, beniBilgilendirBool = false;
    private Sneaker sneaker;
    private Sneaker dialogSneaker;
    private Activity activity;
    /**
     * Progress indicator shared across tasks. LinkOlusturTask and LinkGuncelle replace it, while
     * linkMailGonder and KlasorIndirmeLinkiBilgileriGetir only read it, so one of the first two
     * must have run before either of the others is called.
     */
    private CircularProgress cp;
    /**
     * guncellemeMi picks update over create; aktifMi and blokeEdildiMi are sent only in the update
     * request.
     */
    private Boolean guncellemeMi = false, aktifMi = true, blokeEdildiMi = false;
    private String linkIDGuncelleme;
    /**
     * Single existing security entry whose value init copies into the phone or IP field.
     */
    private clsLinklerEkGuvenlik cls;

    /**
     * Creates one shared instance on first call and returns it on every later call. Fields such as
     * folder and guncellemeMi are kept across uses, so a create after an update needs guncellemeMi
     * reset through initGuncellemeParametreleri.
     */
    public static KlasorLinklePaylasDialog getInstance() {
        if (instance == null) {
            instance = new KlasorLinklePaylasDialog();
        }
        return instance;
    }

    /**
     * Set only by getInstance and never cleared here.
     */
    public static KlasorLinklePaylasDialog instance = null;

    /**
     * Switches the dialog to update mode for an existing link; call it before the view is created,
     * since init reads these fields once. The link id given here also becomes LinklerRef of the
     * security entries built on update.
     */
    public void initGuncellemeParametreleri(String linkIDGuncelleme, clsLinklerEkGuvenlik cls, String indirmeAdedi, Boolean guncellemeMi) {
        this.indirmeAdedi = indirmeAdedi;
        this.linkIDGuncelleme = linkIDGuncelleme;
        this.cls = cls;
        this.guncellemeMi = guncellemeMi;
    }

    /**
     * Shows the given view in a plain Dialog that cannot be cancelled, so only the view's own
     * buttons close it. The window background is made transparent so the layout's own shape shows.
     * The attributes are read, changed and written back with setAttributes so the 50 pixel
     * vertical offset takes effect.
     */
    public void dialogInit(View paylas_drawer_view) {
        paylas_dialog = new Dialog(getActivity(), R.style.DialogToDownSlideAnim);
        paylas_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paylas_dialog.setContentView(paylas_drawer_view);
        dialogSneaker = new Sneaker(getActivity(), paylas_drawer_view);
        paylas_dialog.setCancelable(false);

        Window window = paylas_dialog.getWindow();
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(colorDrawable);
        WindowManager.LayoutParams wmlp = paylas_dialog.getWindow().getAttributes();
        wmlp.y = 50;
        paylas_dialog.getWindow().setAttributes(wmlp);
        paylas_dialog.show();
        paylas_dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Fills the form and attaches every listener; folder must already be set through setParameter,
     * because its name is read at once. The switch listeners only copy states into fields, and all
     * checks and sending happen in the create button's click handler.
     */
    public void init(final View v) {
        TextView paylasilanDosyaTV = v.findViewById(R.id.paylasilandosyaadi);
        paylasilanDosyaTV.setText(folder.getAdi());

        final EditText sfrpw_et = v.findViewById(R.id.sfrpw);
        final Button createbutton = v.findViewById(R.id.create_link_tv);
        final EditText telefonno = v.findViewById(R.id.etTelefon);
        final EditText ipKisit = v.findViewById(R.id.etIP);
        // Built anew on each create click and serialized to JSON as the last request field; with
        // extra settings off it stays empty.
        final List<clsLinklerEkGuvenlik> guvenlikListesi = new ArrayList<clsLinklerEkGuvenlik>();
        final RelativeLayout ek_ayarlar_content = v.findViewById(R.id.ek_ayarlar_content);
        final SwitchCompat ek_ayarlar = v.findViewById(R.id.ek_ayarlar);
        final SwitchCompat aktif = v.findViewById(R.id.Aktif);
        final SwitchCompat bloke = v.findViewById(R.id.Bloke);
        SwitchCompat alt_klasor_paylasilsinmi = v.findViewById(R.id.alt_klasor_paylasilsinMi);
        SwitchCompat benibilgilendir = v.findViewById(R.id.beni_bilgilendir);
        final EditText indirebilmesayisi_et = v.findViewById(R.id.indirebilmesayisi);
        final TextView selectDate = v.findViewById(R.id.selectDate);
        final TextView selectTime = v.findViewById(R.id.selectTime);
        final DateStringFormat date = new DateStringFormat();

        ImageView back = v.findViewById(R.id.back);

        // Both modes start with active true and blocked false, so an update sends those values
        // unless the user toggles the switches. The two switches are shown only when updating.
        if (guncellemeMi == false) {
            aktifMi = true;
            blokeEdildiMi = false;
            aktif.setVisibility(View.GONE);
            bloke.setVisibility(View.GONE);
        } else {
            aktifMi = true;
            blokeEdildiMi = false;
            createbutton.setText(getString(R.string.update_application));
            aktif.setVisibility(View.VISIBLE);
            bloke.setVisibility(View.VISIBLE);
        }

        if (indirmeAdedi.equals("") == false) {
            indirebilmesayisi_et.setText("" + indirmeAdedi);
        }
        if (cls != null) {
            // cls holds one entry, so at most one of phone and IP is prefilled: type 0 goes to the
            // phone field and type 1 to the IP field.
            if (cls.getEkGuvenlikTur() == 0 && cls.getDeger() != null) {
                telefonno.setText("" + cls.getDeger());
            }
            if (cls.getEkGuvenlikTur() == 1 && cls.getDeger() != null) {
                ipKisit.setText("" + cls.getDeger());
            }
        }
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Functions sets up the date and time pickers; their texts form the last download time
        // that the create handler reads.
        Functions.getInstance(getActivity()).PaylasimTarihSaatInit(v, selectDate, selectTime);

        benibilgilendir.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    beniBilgilendirBool = true;
                } else {
                    beniBilgilendirBool = false;
                }
            }
        });

        alt_klasor_paylasilsinmi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    altKlasorBool = true;
                } else {
                    altKlasorBool = false;
                }
            }
        });

        aktif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Toggles change aktifMi only in update mode, so in create mode it stays true as
                // set above.
                if (isChecked && guncellemeMi == true) {
                    aktifMi = true;
                } else if (isChecked == false && guncellemeMi == true) {
                    aktifMi = false;
                }
            }
        });

        bloke.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked && guncellemeMi == true) {
                    blokeEdildiMi = true;
                } else if (isChecked == false && guncellemeMi == true) {
                    blokeEdildiMi = false;
                }
            }
        });

        ek_ayarlar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The extra settings switch only shows or hides the panel; the create handler
                // checks the switch itself to decide which inputs count.
                if (isChecked) {
                    ek_ayarlar_content.setVisibility(View.VISIBLE);
                } else {
                    ek_ayarlar_content.setVisibility(View.GONE);
                }
            }
        });
        createbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Joins the picked date and time and adds seconds, so a time text of 14:30 gives
                // 14:30:00 after the date.
                final String sonIndirmeZamani = selectDate.getText() + " " + selectTime.getText().toString() + ":00";
                // A new id is made on every click. It is used in the link URL and, on create, as
                // LinklerRef of each security entry; an update ties them to linkIDGuncelleme.
                // The security list is built anew on every click.
                UUID linkID = UUID.randomUUID();
                guvenlikListesi.clear();
                String kalanDakikaMetni = "";
                String indirmeSifresi = "";
                // Shadows the field of the same name. It stays empty when extra settings are off
                // and is then replaced by Functions.MAX_INT further down.
                String indirmeAdedi = "";
                clsLinklerEkGuvenlik ls = new clsLinklerEkGuvenlik();
                // With extra settings on, the count, time left, password and security entries come
                // from the form. With them off, none of those form values are used, and the time
                // left is measured to a point one year from now.
                if (ek_ayarlar.isChecked()) {
                    indirmeAdedi = indirebilmesayisi_et.getText().toString();
                    // Measured from the date and time texts before the later check that they are
                    // non-empty.
                    kalanDakikaMetni = "" + date.DateBetweenNow(selectDate.getText() + " " + selectTime.getText().toString());
                    // A password of only spaces counts as none and is sent empty; any other text
                    // is sent unchanged, spaces included.
                    if (sfrpw_et.getText().toString().replaceAll(" ", "").length() != 0) {
                        indirmeSifresi = sfrpw_et.getText().toString();
                    } else {
                        indirmeSifresi = "";
                    }
                    // Any non-empty phone text becomes an SMS verification entry, without a format
                    // check.
                    if (telefonno.getText().toString().equals("") == false) {
                        ls.setLinklerRef(guncellemeMi ? linkIDGuncelleme : linkID.toString());
                        ls.setDeger(telefonno.getText().toString());
                        ls.setEkGuvenlikTur(clsEnumsLinklerEkGuvenlikTur.SMSDogrulama.getValue());
                        guvenlikListesi.add(ls);
                    }
                    // Only a text that Guava accepts as an IPv4 or IPv6 literal is added. It goes
                    // into a fresh object so the phone entry is not overwritten. A dotted IPv4
                    // literal is added, while a host name is not.
                    if (ipKisit.getText().toString().equals("") == false && InetAddresses.isInetAddress(ipKisit.getText().toString()) == true) {
                        ls = new clsLinklerEkGuvenlik();
                        ls.setLinklerRef(guncellemeMi ? linkIDGuncelleme : linkID.toString());
                        ls.setDeger(ipKisit.getText().toString());
                        ls.setEkGuvenlikTur(clsEnumsLinklerEkGuvenlikTur.IpKisitlama.getValue());
                        guvenlikListesi.add(ls);
                    }
                } else {
                    // The checks below need a non-negative time left, so a point one year ahead
                    // serves as the end. It is used only for that check, as the request carries a
                    // fixed date string instead.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.YEAR, 1);
                    String strDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal.getTimeInMillis()).toString();
                    kalanDakikaMetni = "" + date.DateBetweenNow(strDate);

                }
                // Public address of the new link: protocol, routing host, /app/, the language
                // string, /Klasor/Paylas/, the app type and the new id. Only the create path uses
                // it.
                final String linkString = ServiceUrls.getInstance().getProtocol() +
                        ServiceUrls.getInstance().getRouting_ip() +
                        "/app/" +
                        getString(R.string.language) +
                        "/Klasor/Paylas/" +
                        getString(R.string.app_type) +
                        "/" +
                        linkID;
                // Fresh tasks are made on each click, because an AsyncTask can be executed only
                // once; at most one of them is started.
                LinkOlusturTask linkOlustur = new LinkOlusturTask();
                LinkGuncelle linkguncelle = new LinkGuncelle();
                linkOlustur.linkID = linkID.toString();
                linkOlustur.link = linkString;
                int kalanDakika = Integer.parseInt(kalanDakikaMetni);
                try {
                    // A negative value means the chosen end lies before now, so only a warning is
                    // shown and nothing is sent.
                    if (kalanDakika < 0) {
                        sneaker.warning(getString(R.string.warning_title), getString(R.string.download_time_not_true), false);
                    } else {
                        // A non-empty IP that is not a valid literal stops the click even when the
                        // extra settings panel is closed, since this check does not look at the
                        // switch.
                        if (ipKisit.getText().toString().equals("") == false && InetAddresses.isInetAddress(ipKisit.getText().toString()) == false) {
                            sneaker.error("Uygun olmayan IP Adresi girdiniz.");
                            return;
                        }
                        // Without a download limit nothing is sent.
                        if (ek_ayarlar.isChecked() == true && (indirmeAdedi.equals("0") || indirmeAdedi.equals(""))) {
                            sneaker.warning(getString(R.string.should_enter_download_limit));
                            return;
                        }
                        // An empty date or time shows a warning and sends nothing.
                        if (ek_ayarlar.isChecked() == true && (selectDate.getText().toString().equals("") || selectTime.getText().toString().equals(""))) {
                            sneaker.warning(getString(R.string.should_enter_download_time));
                        } else {
                            // With extra settings off, the count is always empty here, so the
                            // request carries Functions.MAX_INT as the limit.
                            if (ek_ayarlar.isChecked() == false && indirmeAdedi.equals("")) {
                                indirmeAdedi = Functions.MAX_INT;
                            }

                            String sonindirmetarihi = sonIndirmeZamani;
                            // Without extra settings, a fixed date string is sent in place of the
                            // picked time.
                            if (ek_ayarlar.isChecked() == false) {
                                sonindirmetarihi = "20/08/2320 06:49:00";
                            }
                            Gson g = new Gson();
                            if (guncellemeMi == false) {
                                // Create request with 13 tilde-separated fields in this order:
                                // ticket, MyDivvyDrive parameter, folder id, sub-folder flag, last
                                // download time, password, count, new link id, link URL, false, an
                                // empty field, language and the security list as JSON.
                                paramsForLinkOlustur = Ticket.getInstance(getActivity()).getWholeTicket() + "~" +
                                        Ticket.getInstance(getActivity()).getMyDivvyDriveParam() + "~" +
                                        folder.getId() + "~" +
                                        altKlasorBool + "~" +
                                        sonindirmetarihi + "~" +
                                        indirmeSifresi + "~" +
                                        indirmeAdedi + "~" +
                                        linkID + "~" +
                                        linkString + "~" +
                                        "false" + "~" +
                                        "" + "~" + DillerEnum.TR + "~" + g.toJson(guvenlikListesi);
                                linkOlustur.execute();
                            } else {
                                // Update request with 8 fields: ticket, count, last download time,
                                // the existing link id, active flag, blocked flag, language and
                                // the security list as JSON. The new link id made above is not
                                // sent.
                                paramForLinkGuncelle = Ticket.getInstance(getActivity()).getWholeTicket() + "~" +
                                        indirmeAdedi + "~" +
                                        sonindirmetarihi + "~" +
                                        linkIDGuncelleme + "~" +
                                        aktifMi + "~" +
                                        blokeEdildiMi + "~" +
                                        DillerEnum.TR + "~" +
                                        g.toJson(guvenlikListesi);
                                linkguncelle.execute();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions thrown while checking inputs or building the request are only
                    // logged, so the dialog stays open without a message.
                    Log.i("", e.toString());
                }
            }
        });
        TextView cancel_link = v.findViewById(R.id.cancel_link_tv);
        cancel_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    /**
     * Posts paramsForLinkOlustur while cp is shown, then reports the result on the main thread and
     * closes the dialog. The create handler sets linkID and link before execute.
     */
    private class LinkOlusturTask extends AsyncTask<String, Integer, String> {
        private String linkID, link;
        private String response;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            cp = new CircularProgress(getContext());
            cp.ShowCircularProgress();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            // The reply is kept in a field and the returned "a" is ignored; onPostExecute reads
            // the field.
            response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getKlasorIndirmeLinkiKaydet(), paramsForLinkOlustur);
            return "a";
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact reply "true" counts as success; any other text shows the share error.
            if (response.equals("true")) {
                sneaker.success(getString(R.string.success));
                String sosyalPaylasimMetni = link;
                final String appPackageName = getActivity().getPackageName();
                // The chooser leaves this app out. It is null when no other app accepts plain
                // text, and then nothing is started.
                Intent secici = createChooserExcludingPackage(getActivity().getApplicationContext(), appPackageName, sosyalPaylasimMetni);
                if (secici != null) {
                    startActivity(secici);
                }
                // The external intent flag is set only on success, after the chooser is started or
                // skipped.
                CommonFeaturesController.getCommonFeaturesInstance().setIsExternalIntent(true);
            } else {
                sneaker.error(CommonFeaturesController.getCommonFeaturesInstance().getString(R.string.share_link_error_message));
            }
            // On both success and failure, the progress is closed if it is showing and the
            // fragment's dialog is dismissed.
            if (cp.isShowing()) {
                cp.DismissCircularProgress();
            }
            getDialog().dismiss();
        }
    }

    /**
     * Builds a text/plain share chooser for the link that excludes appPackageName. Returns null
     * when no other activity handles ACTION_SEND for text/plain.
     */
    private static Intent createChooserExcludingPackage(final Context context, final String appPackageName, final String sosyalPaylasimMetni) {
        // Lists every activity that accepts ACTION_SEND with text/plain; a size of 0 returns null
        // at once.
        final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
        final int size = resolved.size();
        if (size == 0) {
            return null;
        }
        /* will hold all of these intents */
        final List<Intent> targetedIntents = new ArrayList<Intent>(size);
        // Each resolved activity outside appPackageName gets an explicit intent for its own
        // component, carrying the link as EXTRA_TEXT and labelled with the app's name and icon.
        for (int i = 0; i < size; i++) {
            final ResolveInfo resInfo = resolved.get(i);
            final String packageName = resInfo.activityInfo.packageName;
            /* exclude the given package */
            if (!appPackageName.equals(packageName)) {
                final LabeledIntent labeledIntent = new LabeledIntent(packageName, resInfo.loadLabel(pm), resInfo.getIconResource());
                labeledIntent.setAction(Intent.ACTION_SEND).setPackage(packageName).setComponent(new ComponentName(packageName, resInfo.activityInfo.name)).setType("text/plain").putExtra(Intent.EXTRA_TEXT, sosyalPaylasimMetni);
                targetedIntents.add(labeledIntent);
            }
        }
        // Empty when the only handlers belong to this app, in which case no chooser is built.
        if (targetedIntents.isEmpty()) {
            return null;
        }
        /* create the chooser Intent */
        final Intent chooserIntent = Intent.createChooser(targetedIntents.remove(0), CommonFeaturesController.getCommonFeaturesInstance().getString(R.string.share_link_intent_title));
        // The first intent became the chooser's target, and the rest are shown as extra entries.
        // For example, 4 resolved activities with 1 from this app give 3 intents: 1 target and 2
        // in EXTRA_INITIAL_INTENTS. With a single intent, nothing extra is added.
        final int SIZE = targetedIntents.size();
        if (SIZE > 0) {
            final Parcelable[] intentArray = targetedIntents.toArray(new Parcelable[SIZE]);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        }
        return chooserIntent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because a DialogFragment applies its style when it creates its dialog, which
        // happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_linkolustur_klasor, container, false);
        // The extra settings panel is hidden before init, and the sneaker is made first because
        // the click handlers in init use it.
        view.findViewById(R.id.ek_ayarlar_content).setVisibility(View.GONE);
        sneaker = new Sneaker(getActivity(), view);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to fill the screen in both directions. getDialog is null
        // when the fragment is not shown as a dialog, and then nothing is changed.
        if (getDialog() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * Opens a mail form for a link in a separate dialog; cp must already be set, since it is read
     * at once. The buttons get listeners only when all five expected views exist in the inflated
     * layout.
     */
    public void linkMailGonder(String link, String link_id) {
        if (cp.isShowing()) {
            cp.DismissCircularProgress();
        }
        View v = getLayoutInflater().inflate(R.layout.new_request_mail_dialog, null);
        dialogInit(v);
        final Button link_send = paylas_dialog.findViewById(R.id.link_send_id);
        if (link_send != null) {
            final Button cancel_link_send = paylas_dialog.findViewById(R.id.cancel_link_send_id);
            if (cancel_link_send != null) {
                final EditText mail_et = paylas_dialog.findViewById(R.id.mail_tv);
                if (mail_et != null) {
                    final EditText mail_message = paylas_dialog.findViewById(R.id.message_tv);
                    if (mail_message != null) {
                        TextView link_tv = paylas_dialog.findViewById(R.id.link_tv);
                        if (link_tv != null) {
                            link_tv.setText(link);
                            link_send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // An address that fails validateEmail leaves the form open
                                    // with no message. A valid one starts the send and closes the
                                    // form without waiting for the reply.
                                    if (Functions.getInstance(getActivity()).validateEmail(mail_et.getText().toString())) {
                                        LinkMailAtTask lnm = new LinkMailAtTask(mail_message.getText() + "", Functions.getInstance(getActivity()).getEmailsString(mail_et), link_id);
                                        lnm.execute();
                                        paylas_dialog.dismiss();
                                    }
                                }
                            });
                            cancel_link_send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    paylas_dialog.dismiss();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the message, addresses and link id to the mail service. Its own cp shadows the shared
     * field, so it does not touch the progress of the other tasks.
     */
    public class LinkMailAtTask extends AsyncTask<String, Void, String> {
        private CircularProgress cp;
        private String message, mail_addresses, link_id;

        public LinkMailAtTask(String message, String mail_adresses, String link_id) {
            this.message = message;
            this.mail_addresses = mail_adresses;
            this.link_id = link_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Functions.getInstance(getActivity()).HideKeyboard();
            // Each instance starts with a null cp, so a new progress is made on its only run.
            if (cp == null) {
                cp = new CircularProgress(getContext());
            }
            if (!cp.isShowing()) {
                cp.ShowCircularProgress();
            }
        }

        @Override
        protected String doInBackground(String... inputData) {
            // Five tilde-separated fields: ticket, MyDivvyDrive parameter, link id, addresses and
            // message.
            String param = Ticket.getInstance(getActivity()).getWholeTicket() + "~" + Ticket.getInstance(getActivity()).getMyDivvyDriveParam() + "~" + link_id + "~" + mail_addresses + "~" + message;
            String response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getKlasorIndirmeLinkiMailAt(), param);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Functions.getInstance(getActivity()).HideKeyboard();
            // Only the exact reply "true" shows the mail success message; anything else shows the
            // mail error.
            if (response.equals("true")) {
                sneaker.success(getString(R.string.upload_request_mail_success));
            } else {
                sneaker.error(getString(R.string.upload_request_mail_error));
            }
            cp.DismissCircularProgress();
        }
    }

    /**
     * Sends the update request. Only the exact reply "true" shows the success message, anything
     * else the error; the dialog stays open.
     */
    public class LinkGuncelle extends AsyncTask<String, Void, String> {
        private String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cp = new CircularProgress(getContext());
            cp.ShowCircularProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // The reply goes into the field; onPostExecute reads it and ignores the returned "a".
            response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getKlasorIndirmeLinkiGuncelle(), paramForLinkGuncelle);
            return "a";
        }

        @Override
        protected void onPostExecute(String result) {
            cp.DismissCircularProgress();
            if (response.equals("true")) {
                sneaker.success(getString(R.string.success));
            } else {
                sneaker.error(getString(R.string.link_update_error));
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends an update of a link's count, last download time, active flag and blocked flag. It has
     * no pre or post step, so no progress is shown, and the reply reaches only a caller that uses
     * get.
     */
    public class KlasorIndirmeLinkiGuncelleDate extends AsyncTask<String, Void, String> {
        private String linkId;
        private String sonIndirmeZamani;
        private String indirebilmeSayisi;
        private String indirmeSifresi;
        private boolean aktifMi;
        private boolean blokeEdildiMi;

        public KlasorIndirmeLinkiGuncelleDate(String linkId, String sonIndirmeZamani, String indirebilmeSayisi, boolean aktifMi, boolean blokeEdildiMi) {
            this.linkId = linkId;
            this.sonIndirmeZamani = sonIndirmeZamani;
            this.indirebilmeSayisi = indirebilmeSayisi;
            this.aktifMi = aktifMi;
            this.blokeEdildiMi = blokeEdildiMi;
        }

        @Override
        protected String doInBackground(String... params) {
            // Eight fields: ticket, count, time, link id, active, blocked, the user's email and
            // language. It writes the shared paramsForLinkOlustur, so running it beside
            // LinkOlusturTask would change what that task sends.
            paramsForLinkOlustur = Ticket.getInstance(getActivity()).getWholeTicket() + "~" +
                    indirebilmeSayisi + "~" +
                    sonIndirmeZamani + "~" +
                    linkId + "~" +
                    aktifMi + "~" +
                    blokeEdildiMi + "~" +
                    Ticket.getInstance(getActivity()).getEmail() + "~" +
                    DillerEnum.TR;
            String response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getKlasorIndirmeLinkiGuncelle(), paramsForLinkOlustur);
            return response;
        }
    }

    /**
     * Posts MyDivvyDriveParam and a link id to the same mail service URL that LinkMailAtTask uses,
     * showing the shared cp meanwhile; cp must be set before execute.
     */
    public class KlasorIndirmeLinkiBilgileriGetir extends AsyncTask<String, Void, String> {
        private String linkID;

        public KlasorIndirmeLinkiBilgileriGetir(String linkID) {
            this.linkID = linkID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!cp.isShowing()) {
                cp.ShowCircularProgress();
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            String param = Ticket.getInstance(getActivity()).getMyDivvyDriveParam() + "~" + linkID;
            String response = WebRequest.getInstance().makeWebServiceCall(ServiceUrls.getInstance().getKlasorIndirmeLinkiMailAt(), param);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only the exact reply "true" shows the mail success message, anything else shows the
            // mail error, and the shared progress is then closed.
            if (s.equals("true")) {
                sneaker.success(getString(R.string.upload_request_mail_success));
            } else {
                sneaker.error(getString(R.string.upload_request_mail_error));
            }
            cp.DismissCircularProgress();
        }
    }

    /**
     * Sets the folder to share; call it before the view is created, since init reads its name and
     * the create request reads its id.
     */
    public void setParameter(File_Folder folder) {
        this.folder = folder;
    }
}
