/*
 * Shows a full-screen dialog where the user enters or edits the IMAP and SMTP settings of a mail
 * account, then checks the login and saves it through web services. onCreate starts a background
 * fetch of preset server entries, and onPostExecute turns them into spinner items; picking one
 * copies its hosts and ports into the form. Both buttons build a clsMailKullanicisi from the
 * fields the same way. The verify button sends it to a login test whose boolean "Sonuc" decides
 * whether the save or the verify button is visible. Saving either posts a new account or, in edit
 * mode set by setParameter, an update carrying the old ID.
 */
package com.miralix.android.divvydrive.DivvyMail.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miralix.android.divvydrive.DillerEnum;
import com.miralix.android.divvydrive.DivvyMail.cls.clsMailKullanicisi;
import com.miralix.android.divvydrive.DivvyMail.cls.clsMailSunucuBilgileri;
import com.miralix.android.divvydrive.MainActivity;
import com.miralix.android.divvydrive.R;
import com.miralix.android.divvydrive.ServiceUrls;
import com.miralix.android.divvydrive.Sneaker;
import com.miralix.android.divvydrive.Ticket;
import com.miralix.android.divvydrive.Utils.CircularProgress;
import com.miralix.android.divvydrive.Utils.ConvertTypes;
import com.miralix.android.divvydrive.Utils.Functions;
import com.miralix.android.divvydrive.WebRequest;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MailHesabiEkleFragment extends DialogFragment {
    /**
     * One shared object: every getInstance call after the first returns it, so fields such as the
     * edit flag and fetched lists carry over between showings.
     */
    private static MailHesabiEkleFragment instance;
    private CircularProgress cp;
    /**
     * Display names of the presets, added in the same order as list, so a spinner position is also
     * an index into list.
     */
    public List<String> categories = new ArrayList<String>();
    /**
     * Filled by the background fetch; the spinner listener reads it by position.
     */
    private List<clsMailSunucuBilgileri> list = new ArrayList<>();
    public Button sunucuEkleBtn, btnDogrula;
    private EditText txtMail, usrSfr, kullaniciAdi, gelenSunucu, gidenSunucu, gelenPort, gidenPort;
    private SwitchButton durumSwitch, varsayilanMi, gidenSSLSwitch, gelenSSLSwitch;
    private View view;
    private Spinner spinner;
    /**
     * Account passed in by setParameter; it is used for prefilling and for its ID only when
     * duzenlemeMi is true.
     */
    private clsMailKullanicisi clsMailKullanicisiOld;
    private boolean duzenlemeMi = false;
    public LinearLayout linearEkAyar;
    private String sunucuName;
    private Sneaker sneaker;


    /**
     * Creates the fragment lazily on first use and hands back that same object afterwards.
     */
    static public MailHesabiEkleFragment getInstance() {
        if (instance == null)
            instance = new MailHesabiEkleFragment();
        return instance;
    }

    private SharedPreferences preferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen dialog theme; onStart also stretches the window to match the parent.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // The progress indicator needs the host activity, so it is built here and shared by every
        // background task below.
        cp = new CircularProgress(getActivity());
        // The preset fetch starts before the view exists; its onPostExecute uses spinner, which
        // onCreateView assigns.
        new MailSunucuBilgileriListesiGetir().execute();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_mail_sunucusu_ekle, container, false);

        // Sneaker is bound to this dialog's view, so messages from the tasks appear inside the
        // dialog.
        sneaker = new Sneaker(getActivity(), view);
        sneaker.success(getString(R.string.success));

        linearEkAyar = view.findViewById(R.id.ekAyarlar);

        txtMail = view.findViewById(R.id.eposta);
        usrSfr = view.findViewById(R.id.sifre);
        gelenPort = view.findViewById(R.id.gelen_port);
        gidenPort = view.findViewById(R.id.giden_port);
        gelenSunucu = view.findViewById(R.id.gelen_sunucu);
        gidenSunucu = view.findViewById(R.id.giden_sunucu);
        varsayilanMi = view.findViewById(R.id.switchVarsayılan);
        durumSwitch = view.findViewById(R.id.switchDurum);
        gelenSSLSwitch = view.findViewById(R.id.gelenSSL);
        gidenSSLSwitch = view.findViewById(R.id.gidenSSL);
        kullaniciAdi = view.findViewById(R.id.kullaniciAdi);
        sunucuEkleBtn = view.findViewById(R.id.btnKaydet);
        btnDogrula = view.findViewById(R.id.btnDogrula);
        ImageView back = view.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.fab.show();
                MailHesabiEkleFragment.this.getDialog().dismiss();
            }
        });

        MainActivity.fab.hide();

        spinner = view.findViewById(R.id.spinner);
        // Prefill happens only when both an account and the edit flag were given; password and
        // switches are not filled, so the user must retype the password before the empty-field
        // check passes.
        if (clsMailKullanicisiOld != null && duzenlemeMi) {
            sunucuEkleBtn.setText(getString(R.string.keychain_edit));
            txtMail.setText(clsMailKullanicisiOld.getMailAdresi());
            kullaniciAdi.setText(clsMailKullanicisiOld.getKullaniciAdi());
            gelenSunucu.setText(clsMailKullanicisiOld.getIMAPServer());
            gidenSunucu.setText(clsMailKullanicisiOld.getSMTPServer());
            // Appending an empty string turns the int port into text for the EditText.
            gelenPort.setText(clsMailKullanicisiOld.getIMAPPort() + "");
            gidenPort.setText(clsMailKullanicisiOld.getSMTPPort() + "");
        }
        // Handles the hardware back key only on ACTION_UP, so the down and up events of one press
        // do not both act; returning true consumes it.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        getDialog().dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        // Choosing a preset reveals the extra settings section and overwrites the host and port
        // fields with that preset's values, e.g. position 2 reads list.get(2).
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                linearEkAyar.setVisibility(View.VISIBLE);
                clsMailSunucuBilgileri selected = list.get(position);
                gelenSunucu.setText(selected.getGelenSunucu() + "");
                gidenSunucu.setText(selected.getGidenSunucu() + "");
                gelenPort.setText(selected.getGelenPort() + "");
                gidenPort.setText(selected.getGidenPort() + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Save: validates the form, builds the account object and sends it as new or as an update
        // depending on duzenlemeMi.
        sunucuEkleBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                clsMailKullanicisi mailKullanicisi = new clsMailKullanicisi();
                String eposta = txtMail.getText().toString();
                String usrName = kullaniciAdi.getText().toString();
                String usrPass = usrSfr.getText().toString();
                String inSunucu = gelenSunucu.getText().toString();
                String outSunucu = gidenSunucu.getText().toString();
                String inPort = gelenPort.getText().toString();
                String outPort = gidenPort.getText().toString();
                // Every one of the seven fields must be non-empty; otherwise only a warning is
                // shown and nothing is sent.
                if (eposta.equals("") || usrName.equals("") || usrPass.equals("") || inSunucu.equals("") || outSunucu.equals("") || inPort.equals("") || outPort.equals("")) {
                    sneaker.warning(getString(R.string.please_correct_all_fields));
                } else {
                    // The password is encrypted through Functions, and platform line separators
                    // the encrypted text may contain are stripped so the stored value is one line.
                    mailKullanicisi.setSfr(usrPass);
                    if (!usrPass.equals("")) {
                        mailKullanicisi.setSfr(Functions.getInstance(getActivity()).encrypt(usrPass));
                        mailKullanicisi.setSfr(mailKullanicisi.getSfr().replaceAll(System.lineSeparator(), ""));
                    }
                    mailKullanicisi.setExchangeMailMi(false);
                    mailKullanicisi.setKullaniciResmiAdi(usrName);
                    // All spaces are removed from the address; the user name doubles as the
                    // display name.
                    mailKullanicisi.setMailAdresi(eposta.replace(" ", ""));
                    mailKullanicisi.setKullaniciAdi(usrName);
                    mailKullanicisi.setAktifMi(durumSwitch.isChecked());
                    mailKullanicisi.setAnaHesapMi(varsayilanMi.isChecked());
                    mailKullanicisi.setIMAPServer(inSunucu);
                    mailKullanicisi.setSMTPServer(outSunucu);
                    // parseInt throws NumberFormatException on a non-numeric port, since the check
                    // above only rejects empty text.
                    mailKullanicisi.setSMTPPort(Integer.parseInt(outPort));
                    mailKullanicisi.setIMAPPort(Integer.parseInt(inPort));
                    mailKullanicisi.setSMTPSSL(gidenSSLSwitch.isChecked());
                    mailKullanicisi.setIMAPSSL(gelenSSLSwitch.isChecked());
                    // The owner is the logged-in user, whose ID Ticket holds as text.
                    mailKullanicisi.setKullaniciID(Integer.parseInt(Ticket.getInstance(getActivity()).getKullaniciId()));
                    // A new account goes to the save service; an edit copies the old record's ID
                    // so the server updates that record instead.
                    if (!duzenlemeMi) {
                        new MailHesabiKaydet(mailKullanicisi).execute();
                    } else {
                        mailKullanicisi.setID(clsMailKullanicisiOld.getID());
                        new MailHesabiGuncelle(mailKullanicisi).execute();
                    }
                }

            }
        });

        // Verify builds the same object as save, field for field, but sends it to the login test
        // instead of storing it.
        btnDogrula.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                clsMailKullanicisi mailKullanicisi = new clsMailKullanicisi();
                String eposta = txtMail.getText().toString();
                String usrName = kullaniciAdi.getText().toString();
                String usrPass = usrSfr.getText().toString();
                String inSunucu = gelenSunucu.getText().toString();
                String outSunucu = gidenSunucu.getText().toString();
                String inPort = gelenPort.getText().toString();
                String outPort = gidenPort.getText().toString();
                if (eposta.equals("") || usrName.equals("") || usrPass.equals("") || inSunucu.equals("") || outSunucu.equals("") || inPort.equals("") || outPort.equals("")) {
                    sneaker.warning(getString(R.string.please_correct_all_fields));
                } else {
                    mailKullanicisi.setSfr(usrPass);
                    if (!usrPass.equals("")) {
                        mailKullanicisi.setSfr(Functions.getInstance(getActivity()).encrypt(usrPass));
                        mailKullanicisi.setSfr(mailKullanicisi.getSfr().replaceAll(System.lineSeparator(), ""));
                    }
                    mailKullanicisi.setExchangeMailMi(false);
                    mailKullanicisi.setKullaniciResmiAdi(usrName);
                    mailKullanicisi.setMailAdresi(eposta.replace(" ", ""));
                    mailKullanicisi.setKullaniciAdi(usrName);
                    mailKullanicisi.setAktifMi(durumSwitch.isChecked());
                    mailKullanicisi.setAnaHesapMi(varsayilanMi.isChecked());
                    mailKullanicisi.setIMAPServer(inSunucu);
                    mailKullanicisi.setSMTPServer(outSunucu);
                    mailKullanicisi.setSMTPPort(Integer.parseInt(outPort));
                    mailKullanicisi.setIMAPPort(Integer.parseInt(inPort));
                    mailKullanicisi.setSMTPSSL(gidenSSLSwitch.isChecked());
                    mailKullanicisi.setIMAPSSL(gelenSSLSwitch.isChecked());
                    mailKullanicisi.setKullaniciID(Integer.parseInt(Ticket.getInstance(getActivity()).getKullaniciId()));
                    new MailGirisTest(mailKullanicisi).execute();
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, so the window is resized
        // only when one exists.
        if (getDialog() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Must be called before onCreateView for the form to be prefilled; the flag is read again on
     * each save click to choose between saving and updating.
     */
    public void setParameter(clsMailKullanicisi clsMailKullanicisi, boolean duzenlemeMi) {
        this.clsMailKullanicisiOld = clsMailKullanicisi;
        this.duzenlemeMi = duzenlemeMi;
    }

    /**
     * Loads the preset server list for the spinner, showing the shared progress indicator while it
     * runs.
     */
    public class MailSunucuBilgileriListesiGetir extends AsyncTask<String, Void, List<clsMailSunucuBilgileri>> {
        @Override
        protected void onPreExecute() {
            cp.ShowCircularProgress();
            super.onPreExecute();
        }

        @Override
        protected List<clsMailSunucuBilgileri> doInBackground(String... params) {
            // Request body is the organisation reference from Ticket and the language, joined by
            // "~".
            String json = Ticket.getInstance(getActivity()).getKurumRef() + "~" + DillerEnum.TR;
            String URL = getString(R.string.protocol) + getString(R.string.domain) + "/DASMainMobileServices/Service.svc/MailSunucuBilgileriListesiGetir";
            String strJson = WebRequest.getInstance().makeWebServiceCall(URL, json);
            // The parsed result replaces the field directly, so the spinner listener sees the new
            // entries once the adapter is set.
            list = ConvertTypes.getInstance().parseJsonMailSunucuBilgileri(strJson);
            return list;
        }

        @Override
        protected void onPostExecute(List<clsMailSunucuBilgileri> clsMailSunucuBilgileri) {
            super.onPostExecute(clsMailSunucuBilgileri);
            cp.DismissCircularProgress();
            // Clearing first keeps a repeated load from appending duplicate names.
            categories.clear();
            for (clsMailSunucuBilgileri bilgileri : list) {
                categories.add(bilgileri.getAd());
            }

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
            spinner.setPadding(0,0,0,0);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        }
    }

    /**
     * Sends a new account to the save service; the object is serialized to JSON on the main thread
     * before the background call starts.
     */
    public class MailHesabiKaydet extends AsyncTask<String, Void, String> {

        clsMailKullanicisi clsMailKullanicisi;
        String clsMailKullanicisiListString;

        public MailHesabiKaydet(clsMailKullanicisi clsMailKullanicisi) {
            this.clsMailKullanicisi = clsMailKullanicisi;
        }

        @Override
        protected void onPreExecute() {
            clsMailKullanicisiListString = new Gson().toJson(clsMailKullanicisi);
            cp.ShowCircularProgress();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String dataURL = ServiceUrls.getInstance().getMailHesabiKaydet();
            // Payload is the whole ticket, the account JSON and the language, joined by "~".
            String strJson = Ticket.getInstance(getActivity()).getWholeTicket() + "~" + clsMailKullanicisiListString + "~" + DillerEnum.TR;
            strJson = WebRequest.getInstance().makeWebServiceCall(dataURL, strJson);
            return strJson;
        }

        @Override
        protected void onPostExecute(String result) {
            cp.DismissCircularProgress();
            boolean sonuc;

            try {
                // A response that is not JSON, or that lacks a boolean "Sonuc", lands in the catch
                // and counts as failure.
                JSONObject jsonObject = new JSONObject(result);
                sonuc = jsonObject.getBoolean("Sonuc");
            } catch (JSONException e) {
                e.printStackTrace();
                sonuc = false;
            }

            // On success the dialog closes; on failure it stays open with an error so the user can
            // correct the fields.
            if (sonuc) {
                getDialog().dismiss();
                sneaker.success(getString(R.string.verification_success));
            } else {
                sneaker.error(getString(R.string.verification_unsuccess));
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Sends the edited account, including its old ID, to the update service with the same
     * "~"-joined payload as saving; it shows no progress indicator and reads nothing from the
     * response.
     */
    public class MailHesabiGuncelle extends AsyncTask<String, Void, String> {

        clsMailKullanicisi clsMailKullanicisi;

        public MailHesabiGuncelle(clsMailKullanicisi clsMailKullanicisi) {
            this.clsMailKullanicisi = clsMailKullanicisi;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String dataURL = ServiceUrls.getInstance().getMailHesabiGuncelle();
            // Here the JSON is built in the background thread with default Gson settings.
            String strJson = Ticket.getInstance(getActivity()).getWholeTicket() + "~" + new Gson().toJson(clsMailKullanicisi) + "~" + DillerEnum.TR;
            strJson = WebRequest.getInstance().makeWebServiceCall(dataURL, strJson);
            return strJson;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server to try logging in with the entered settings and toggles the buttons by the
     * answer.
     */
    public class MailGirisTest extends AsyncTask<String, Void, String> {

        clsMailKullanicisi clsMailKullanicisi;
        String clsMailKullanicisiListString;

        public MailGirisTest(clsMailKullanicisi clsMailKullanicisi) {
            this.clsMailKullanicisi = clsMailKullanicisi;
        }

        @Override
        protected void onPreExecute() {
            cp.ShowCircularProgress();
            clsMailKullanicisiListString = new GsonBuilder().disableHtmlEscaping().create().toJson(clsMailKullanicisi);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String dataURL = ServiceUrls.getInstance().getMailGirisTest();
            String strJson = Ticket.getInstance(getActivity()).getWholeTicket() + "~" + clsMailKullanicisiListString.replace("'\n'", "") + "~" + DillerEnum.TR;
            strJson = WebRequest.getInstance().makeWebServiceCall(dataURL, strJson);
            return strJson;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            cp.DismissCircularProgress();
            // Same parsing rule as saving: anything other than a readable true "Sonuc" is treated
            // as failure.
            boolean sonuc;
            try {
                JSONObject jsonObject = new JSONObject(result);
                sonuc = jsonObject.getBoolean("Sonuc");
            } catch (JSONException e) {
                e.printStackTrace();
                sonuc = false;
            }

            // A passed test hides verify and shows save, so saving is reached through a successful
            // check; a failed test shows verify again and hides save.
            if (sonuc) {
                view.findViewById(R.id.btnKaydet).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btnDogrula).setVisibility(View.GONE);
                sneaker.success(getString(R.string.verification_success));
            } else {
                sneaker.error(getString(R.string.verification_unsuccess));
                view.findViewById(R.id.btnKaydet).setVisibility(View.GONE);
                view.findViewById(R.id.btnDogrula).setVisibility(View.VISIBLE);
            }
        }
    }
}
