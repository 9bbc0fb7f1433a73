/*
 * Stand-in for the app's own web service (the "/DASMainMobileServices/Service.svc/<Method>" POST
 * addresses: login, folder listing, piece-wise upload and publish, folder links and link mails,
 * mail providers and mail accounts, subscription and payment summary) and for the bank's login and
 * customer-account service. A small HTTP server on 127.0.0.1 that does the real work on what it
 * receives; its data comes from stubs/sunucu_verisi.json and all state is kept in memory.
 */
package com.miralix.android.divvydrive.sunucu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class SunucuStandIn {

    public static Veri veri;
    private static HttpServer sunucu;
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final String VERI_DOSYASI = "stubs/sunucu_verisi.json";
    private static final String ON_EK = "/DASMainMobileServices/Service.svc/";
    private static final String EPOSTA = "[^@\\s;,]+@[^@\\s;,]+\\.[^@\\s;,]+";
    private static final Cevap YETKISIZ = new Cevap(401, "");

    /**
     * All data and state. The first five lists come from the data file; the rest start empty.
     */
    public static class Veri {
        public List<Kullanici> Kullanicilar = new ArrayList<>();
        public List<Klasor> Klasorler = new ArrayList<>();
        public List<Dosya> Dosyalar = new ArrayList<>();
        public List<MailSaglayici> MailSaglayicilar = new ArrayList<>();
        public Map<String, List<BankaHesabi>> BankaHesaplari = new HashMap<>(); // KullaniciID -> accounts
        public List<Link> Linkler = new ArrayList<>();
        public List<GidenMail> GidenKutusu = new ArrayList<>();
        public List<MailHesabi> MailHesaplari = new ArrayList<>();
        public Map<String, String> Biletler = new HashMap<>(); // ticket -> KullaniciID
        public Map<String, MetaKayit> MetaKayitlari = new HashMap<>(); // DosyaMetaDataID -> record
        public Map<String, String> Yetkiler = new HashMap<>(); // YetkiID -> KullaniciID
    }

    public static class Kullanici {
        public String KullaniciID, KullaniciAdi, Sifre, Email, KurumRef, Sema, KokKlasorID, PaketKodu;
        public long KotaBayt;
        public String OdemeTarihi, FreemiumBitisTarihi; // yyyy-MM-dd
        public int Borc, PasifGunSiniri;
        public boolean PaketSecildiMi, odemeAlindi;
    }

    public static class Klasor {
        public String ID, Adi, UstKlasorID, KullaniciID;
    }

    /**
     * Boyut counts for the quota. Metin is the sample text in the data file; loading turns it into
     * icerik.
     */
    public static class Dosya {
        public String ID, Adi, KlasorID, KullaniciID, Metin;
        public long Boyut;
        public byte[] icerik;
    }

    public static class MailSaglayici {
        public String Ad, GelenSunucu, GidenSunucu;
        public int GelenPort, GidenPort;
    }

    public static class BankaHesabi {
        public String HesapNo, SubeAdi, ParaBirimi;
        public double Bakiye;
    }

    public static class Link {
        public String LinkID, KullaniciID, KlasorID, SonIndirmeTarihi, Sifre, IndirmeAdedi, Link;
        public boolean AltKlasor, AktifMi, BlokeEdildiMi;
        public List<EkGuvenlik> EkGuvenlik = new ArrayList<>();
    }

    public static class EkGuvenlik {
        public String LinklerRef, Deger;
        public int EkGuvenlikTur;
    }

    public static class GidenMail {
        public String Kime, LinkID, Link, Mesaj, Gonderen;
    }

    public static class MailHesabi {
        public int ID, KullaniciID;
        public String MailAdresi, KullaniciAdi, KullaniciResmiAdi, Sfr, IMAPServer, SMTPServer;
        public int IMAPPort, SMTPPort;
        public boolean IMAPSSL, SMTPSSL, AktifMi, AnaHesapMi, ExchangeMailMi;
    }

    /**
     * Upload metadata record; Parcalar holds the received pieces by piece number.
     */
    public static class MetaKayit {
        public String DosyaMetaDataID, KullaniciID, KlasorID, DosyaAdi;
        public long Boyut, ParcaBoyutu;
        public int ParcaSayisi;
        public Map<Integer, byte[]> Parcalar = new HashMap<>();
    }

    private static class Cevap {
        final int kod;
        final String govde;

        Cevap(int kod, String govde) {
            this.kod = kod;
            this.govde = govde;
        }
    }

    /**
     * Starts the server once per JVM; later calls do nothing.
     */
    public static synchronized void baslat(int port) {
        if (sunucu != null) {
            return;
        }
        sifirla();
        try {
            sunucu = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sunucu.createContext("/", SunucuStandIn::karsila);
        sunucu.setExecutor(Executors.newFixedThreadPool(8));
        sunucu.start();
    }

    /**
     * Reloads the data file (relative to the working directory) and drops all other state.
     */
    public static synchronized void sifirla() {
        try {
            veri = gson.fromJson(new String(Files.readAllBytes(Paths.get(VERI_DOSYASI)), StandardCharsets.UTF_8), Veri.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Dosya d : veri.Dosyalar) {
            d.icerik = (d.Metin == null ? "" : d.Metin).getBytes(StandardCharsets.UTF_8);
            d.Boyut = d.icerik.length;
        }
    }

    /**
     * Marks the user's billing as paid. No HTTP address does this.
     */
    public static synchronized void odemeAlindi(String kullaniciID) {
        Kullanici k = kullanici(kullaniciID);
        if (k != null) {
            k.odemeAlindi = true;
        }
    }

    private static void karsila(HttpExchange ex) throws IOException {
        String yol = ex.getRequestURI().getPath();
        byte[] ham = ex.getRequestBody().readAllBytes();
        Cevap c;
        if (!yol.startsWith(ON_EK)) {
            c = new Cevap(404, "");
        } else {
            try {
                c = isle(yol.substring(ON_EK.length()), ex.getRequestURI().getRawQuery(), ham);
            } catch (RuntimeException e) { // malformed body or query
                c = new Cevap(400, "");
            }
        }
        byte[] b = c.govde.getBytes(StandardCharsets.UTF_8);
        boolean json = c.govde.startsWith("{") || c.govde.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(c.kod, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            ex.getResponseBody().write(b);
        }
        ex.close();
    }

    private static Cevap isle(String metod, String sorgu, byte[] ham) {
        if (metod.equals("UploadFileParcaliHashsizStream")) {
            return parcaYukle(sorgu, ham);
        }
        String govde = new String(ham, StandardCharsets.UTF_8);
        if (govde.startsWith("\"")) { // Retrofit sends a String body as a JSON string literal
            govde = gson.fromJson(govde, String.class);
        }
        if (metod.equals("MailGirisTest")) { // connects outside the lock
            return mailGirisTest(govde);
        }
        synchronized (SunucuStandIn.class) {
            String[] p = govde.split("~", -1);
            Kullanici k = bilet(p[0]);
            switch (metod) {
                case "GirisYap":
                    return girisYap(p);
                case "MailSunucuBilgileriListesiGetir":
                    return json(200, veri.MailSaglayicilar);
                case "IsBankasiMusteriHesaplariGetir":
                    return bankaHesaplari(p);
                case "KlasorIcerigiGetir":
                    return k == null ? YETKISIZ : klasorIcerigiGetir(k, p);
                case "DosyaMetaDataKaydiOlusturHashsiz":
                    return k == null ? YETKISIZ : metaDataKaydiOlustur(k, p);
                case "ParcaliDosyalariYayinlaVeLoglaHashsizKotaKontrol":
                    return k == null ? YETKISIZ : yayinla(k, p);
                case "KlasorIndirmeLinkiKaydet":
                    return k == null ? YETKISIZ : linkKaydet(k, govde.split("~", 13));
                case "KlasorIndirmeLinkiGuncelle":
                    return k == null ? YETKISIZ : linkGuncelle(k, govde.split("~", 8));
                case "KlasorIndirmeLinkiMailAt":
                    return k == null ? YETKISIZ : linkMailAt(k, govde.split("~", 5));
                case "MailHesabiKaydet":
                    return k == null ? YETKISIZ : mailHesabiKaydet(k, govde);
                case "MailHesabiGuncelle":
                    return k == null ? YETKISIZ : mailHesabiGuncelle(k, govde);
                case "KullanicininAbonelikBilgileriAktifKaydiniGetir":
                    return k == null ? YETKISIZ : json(200, harita("KullaniciAbonelikPaketKriterKodu", k.PaketKodu, "KotaBayt", k.KotaBayt));
                case "KullaniciOdemeBilgileriOzetGetir":
                    return k == null ? YETKISIZ : odemeOzet(k);
                case "IsBankasiGiris":
                    return k == null ? YETKISIZ : bankaGiris(k);
                default:
                    return new Cevap(404, "");
            }
        }
    }

    private static Cevap girisYap(String[] p) {
        for (Kullanici k : veri.Kullanicilar) {
            if (p[0].equals(k.KullaniciAdi) && p[1].equals(k.Sifre)) {
                String t = UUID.randomUUID().toString();
                veri.Biletler.put(t, k.KullaniciID);
                return json(200, harita("Sonuc", true, "Ticket", t, "KullaniciID", k.KullaniciID, "MyDivvyDriveParam", k.KokKlasorID,
                        "Email", k.Email, "KurumRef", k.KurumRef, "Sema", k.Sema));
            }
        }
        return json(200, harita("Sonuc", false));
    }

    private static Cevap klasorIcerigiGetir(Kullanici k, String[] p) {
        List<Map<String, Object>> liste = new ArrayList<>();
        if (kullanicininKlasoru(k, p[1]) != null) {
            veri.Klasorler.stream().filter(x -> p[1].equals(x.UstKlasorID)).sorted(Comparator.comparing(x -> x.Adi))
                    .forEach(x -> liste.add(harita("ID", x.ID, "Adi", x.Adi, "KlasorMu", true, "Boyut", 0L)));
            veri.Dosyalar.stream().filter(x -> p[1].equals(x.KlasorID)).sorted(Comparator.comparing(x -> x.Adi))
                    .forEach(x -> liste.add(harita("ID", x.ID, "Adi", x.Adi, "KlasorMu", false, "Boyut", x.Boyut)));
        }
        return json(200, liste);
    }

    private static Cevap metaDataKaydiOlustur(Kullanici k, String[] p) {
        if (kullanicininKlasoru(k, p[2]) == null) {
            return json(403, harita("KotaHataKodu", 0, "Hata", "Klasör kullanıcının değil"));
        }
        MetaKayit m = new MetaKayit();
        m.Boyut = Long.parseLong(p[4]);
        m.ParcaSayisi = Integer.parseInt(p[7]);
        m.ParcaBoyutu = Long.parseLong(p[8]);
        String kotaHatasi = kotaHatasi(k, m.Boyut);
        if (kotaHatasi != null) {
            return json(200, harita("KotaHataKodu", 1, "Hata", kotaHatasi, "DosyaMetaDataID", ""));
        }
        m.DosyaMetaDataID = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
        m.KullaniciID = k.KullaniciID;
        m.KlasorID = p[2];
        m.DosyaAdi = p[3];
        veri.MetaKayitlari.put(m.DosyaMetaDataID, m);
        return json(200, harita("KotaHataKodu", 0, "Hata", "", "DosyaMetaDataID", m.DosyaMetaDataID));
    }

    private static Cevap parcaYukle(String sorgu, byte[] ham) {
        Map<String, String> q = new HashMap<>();
        for (String s : (sorgu == null ? "" : sorgu).split("&")) {
            String[] kv = s.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        synchronized (SunucuStandIn.class) {
            Kullanici k = bilet(q.get("ticket"));
            if (k == null) {
                return YETKISIZ;
            }
            MetaKayit m = metaKayit(k, q.get("dosyaMetaDataID"));
            if (m == null) {
                return new Cevap(404, "");
            }
            int no = Integer.parseInt(q.get("parcaNo"));
            if (no < 0 || no >= m.ParcaSayisi) {
                return new Cevap(400, "");
            }
            m.Parcalar.put(no, ham);
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(ham);
            return json(200, harita("Hash", String.format("%032X", new BigInteger(1, md5))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cevap yayinla(Kullanici k, String[] p) {
        if (!p[2].equals(k.Sema)) {
            return json(403, harita("KotaHataKodu", 0, "Hata", "Şema kullanıcının değil"));
        }
        MetaKayit m = metaKayit(k, p[1]);
        if (m == null) {
            return json(404, harita("KotaHataKodu", 0, "Hata", "Kayıt bulunamadı"));
        }
        ByteArrayOutputStream birlesik = new ByteArrayOutputStream();
        for (int i = 0; i < m.ParcaSayisi; i++) {
            byte[] parca = m.Parcalar.get(i);
            if (parca == null) {
                return json(409, harita("KotaHataKodu", 0, "Hata", "eksik parça"));
            }
            birlesik.write(parca, 0, parca.length);
        }
        if (birlesik.size() != m.Boyut) {
            return json(409, harita("KotaHataKodu", 0, "Hata", "eksik parça"));
        }
        String kotaHatasi = kotaHatasi(k, m.Boyut);
        if (kotaHatasi != null) {
            return json(200, harita("KotaHataKodu", 1, "Hata", kotaHatasi));
        }
        veri.Dosyalar.removeIf(d -> m.KlasorID.equals(d.KlasorID) && m.DosyaAdi.equals(d.Adi));
        Dosya d = new Dosya();
        d.ID = m.DosyaMetaDataID;
        d.Adi = m.DosyaAdi;
        d.KlasorID = m.KlasorID;
        d.KullaniciID = k.KullaniciID;
        d.icerik = birlesik.toByteArray();
        d.Boyut = d.icerik.length;
        veri.Dosyalar.add(d);
        veri.MetaKayitlari.remove(m.DosyaMetaDataID);
        return json(200, harita("KotaHataKodu", 0, "Hata", ""));
    }

    private static Cevap linkKaydet(Kullanici k, String[] p) {
        List<EkGuvenlik> ek = ekGuvenlik(p.length > 12 ? p[12] : "[]");
        if (!p[1].equals(k.KokKlasorID) || kullanicininKlasoru(k, p[2]) == null || ek == null) {
            return new Cevap(200, "false");
        }
        Link l = new Link();
        l.LinkID = p[7];
        l.KullaniciID = k.KullaniciID;
        l.KlasorID = p[2];
        l.AltKlasor = Boolean.parseBoolean(p[3]);
        l.SonIndirmeTarihi = p[4];
        l.Sifre = p[5];
        l.IndirmeAdedi = p[6];
        l.Link = p[8];
        l.AktifMi = true;
        l.BlokeEdildiMi = false;
        l.EkGuvenlik = ek;
        veri.Linkler.add(l);
        return new Cevap(200, "true");
    }

    private static Cevap linkGuncelle(Kullanici k, String[] p) {
        Link l = kullanicininLinki(k, p[3]);
        List<EkGuvenlik> ek = ekGuvenlik(p.length > 7 ? p[7] : "[]");
        if (l == null || ek == null) {
            return new Cevap(200, "false");
        }
        l.IndirmeAdedi = p[1];
        l.SonIndirmeTarihi = p[2];
        l.AktifMi = Boolean.parseBoolean(p[4]);
        l.BlokeEdildiMi = Boolean.parseBoolean(p[5]);
        l.EkGuvenlik = ek;
        return new Cevap(200, "true");
    }

    private static Cevap linkMailAt(Kullanici k, String[] p) {
        Link l = kullanicininLinki(k, p[2]);
        List<String> adresler = Arrays.stream(p[3].split("[;,]")).map(String::trim).filter(a -> !a.isEmpty())
                .collect(Collectors.toList());
        if (l == null || adresler.isEmpty() || !adresler.stream().allMatch(a -> a.matches(EPOSTA))) {
            return new Cevap(200, "false");
        }
        for (String a : adresler) {
            GidenMail g = new GidenMail();
            g.Kime = a;
            g.LinkID = l.LinkID;
            g.Link = l.Link;
            g.Mesaj = p.length > 4 ? p[4] : "";
            g.Gonderen = k.Email;
            veri.GidenKutusu.add(g);
        }
        return new Cevap(200, "true");
    }

    private static Cevap mailGirisTest(String govde) {
        synchronized (SunucuStandIn.class) {
            if (bilet(govde.split("~", 2)[0]) == null) {
                return YETKISIZ;
            }
        }
        MailHesabi h = mailHesabiOku(govde);
        boolean sonuc = false;
        if (h != null && h.IMAPServer != null) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(h.IMAPServer, h.IMAPPort), 2000);
                sonuc = true;
            } catch (IOException | IllegalArgumentException e) {
                sonuc = false;
            }
        }
        return json(200, harita("Sonuc", sonuc));
    }

    private static Cevap mailHesabiKaydet(Kullanici k, String govde) {
        MailHesabi h = mailHesabiOku(govde);
        if (h == null) {
            return json(200, harita("Sonuc", false));
        }
        h.ID = veri.MailHesaplari.stream().mapToInt(x -> x.ID).max().orElse(0) + 1;
        h.KullaniciID = Integer.parseInt(k.KullaniciID);
        veri.MailHesaplari.add(h);
        return json(200, harita("Sonuc", true));
    }

    private static Cevap mailHesabiGuncelle(Kullanici k, String govde) {
        MailHesabi h = mailHesabiOku(govde);
        for (int i = 0; h != null && i < veri.MailHesaplari.size(); i++) {
            MailHesabi eski = veri.MailHesaplari.get(i);
            if (eski.ID == h.ID && String.valueOf(eski.KullaniciID).equals(k.KullaniciID)) {
                h.KullaniciID = eski.KullaniciID;
                veri.MailHesaplari.set(i, h);
                return json(200, harita("Sonuc", true));
            }
        }
        return json(200, harita("Sonuc", false));
    }

    /**
     * d = days from today to OdemeTarihi. Overdue with a debt: BorcluMu. Paid: only the
     * payment-received flag. Otherwise the reminder flags by d.
     */
    private static Cevap odemeOzet(Kullanici k) {
        LocalDate bugun = LocalDate.now();
        long d = ChronoUnit.DAYS.between(bugun, LocalDate.parse(k.OdemeTarihi));
        boolean borclu = !k.odemeAlindi && d < 0 && k.Borc > 0;
        boolean uyari = !k.odemeAlindi && !borclu;
        int odenmeyen = borclu ? (int) -d : 0;
        boolean freemiumBitti = k.FreemiumBitisTarihi != null && LocalDate.parse(k.FreemiumBitisTarihi).isBefore(bugun);
        return json(200, harita("BorcluMu", borclu,
                "ToplamBorc", borclu ? k.Borc : 0,
                "OdemeTarihi", k.OdemeTarihi + "T00:00:00",
                "BesGunUyarisiGoster", uyari && d >= 1 && d <= 5,
                "OnGunUyarisiGoster", uyari && d >= 1 && d <= 10,
                "SonGunUyarisiGoster", uyari && d == 0,
                "OdemeAlindiUyarisiGoster", k.odemeAlindi,
                "FreemiumBitmisPaketSecmemis", uyari && freemiumBitti && !k.PaketSecildiMi,
                "OdenmeyenGunSayisi", odenmeyen,
                "PasiveCekmeyeKalanGun", Math.max(0, k.PasifGunSiniri - odenmeyen)));
    }

    private static Cevap bankaGiris(Kullanici k) {
        String yetkiID = UUID.randomUUID().toString();
        veri.Yetkiler.put(yetkiID, k.KullaniciID);
        return json(200, harita("YetkiID", yetkiID));
    }

    private static Cevap bankaHesaplari(String[] p) {
        String kullaniciID = veri.Yetkiler.get(p[0]);
        if (kullaniciID == null) {
            return YETKISIZ;
        }
        return json(200, veri.BankaHesaplari.getOrDefault(kullaniciID, new ArrayList<>()));
    }

    private static Kullanici kullanici(String kullaniciID) {
        for (Kullanici k : veri.Kullanicilar) {
            if (k.KullaniciID.equals(kullaniciID)) {
                return k;
            }
        }
        return null;
    }

    private static Kullanici bilet(String ticket) {
        String kullaniciID = veri.Biletler.get(ticket);
        return kullaniciID == null ? null : kullanici(kullaniciID);
    }

    private static Klasor kullanicininKlasoru(Kullanici k, String klasorID) {
        for (Klasor x : veri.Klasorler) {
            if (x.ID.equals(klasorID) && k.KullaniciID.equals(x.KullaniciID)) {
                return x;
            }
        }
        return null;
    }

    private static Link kullanicininLinki(Kullanici k, String linkID) {
        for (Link l : veri.Linkler) {
            if (l.LinkID.equals(linkID) && k.KullaniciID.equals(l.KullaniciID)) {
                return l;
            }
        }
        return null;
    }

    private static MetaKayit metaKayit(Kullanici k, String id) {
        MetaKayit m = id == null ? null : veri.MetaKayitlari.get(id.toUpperCase(Locale.ROOT));
        return m != null && k.KullaniciID.equals(m.KullaniciID) ? m : null;
    }

    /**
     * Used bytes (all the user's files) + boyut over the quota gives the error text, else null.
     */
    private static String kotaHatasi(Kullanici k, long boyut) {
        long kullanilan = veri.Dosyalar.stream().filter(d -> k.KullaniciID.equals(d.KullaniciID)).mapToLong(d -> d.Boyut).sum();
        if (kullanilan + boyut <= k.KotaBayt) {
            return null;
        }
        return "Kota aşıldı: kullanılan " + kullanilan + " + " + boyut + " bayt, kota " + k.KotaBayt + " bayt";
    }

    private static List<EkGuvenlik> ekGuvenlik(String s) {
        try {
            EkGuvenlik[] dizi = gson.fromJson(s, EkGuvenlik[].class);
            return dizi == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(dizi));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The account JSON is the text between the first and the last "~" (it may contain "~").
     */
    private static MailHesabi mailHesabiOku(String govde) {
        int bas = govde.indexOf('~'), son = govde.lastIndexOf('~');
        try {
            return bas < son ? gson.fromJson(govde.substring(bas + 1, son), MailHesabi.class) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> harita(Object... anahtarDeger) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < anahtarDeger.length; i += 2) {
            m.put((String) anahtarDeger[i], anahtarDeger[i + 1]);
        }
        return m;
    }

    private static Cevap json(int kod, Object o) {
        return new Cevap(kod, gson.toJson(o));
    }
}
