/*
 * Holds one mail account's server-side record as plain fields with accessors: identity, address,
 * login name, the IMAP and SMTP server, port and SSL flag for each, and account state flags.
 */
package com.miralix.android.divvydrive.DivvyMail.cls;

/**
 * A user's mail account, as the server keeps it.
 */
public class clsMailKullanicisi {
    /**
     * Holds 0 until set; the record's own ID, distinct from KullaniciID.
     */
    private int ID;
    private int KullaniciID;
    private String MailAdresi;
    private String KullaniciAdi;
    private String KullaniciResmiAdi;
    /**
     * Kept as plain text; getSfr returns exactly what was set.
     */
    private String Sfr;
    private String IMAPServer;
    /**
     * Holds 0 until set; no range check is made on the port.
     */
    private int IMAPPort;
    /**
     * Defaults to false. There is no getter here, so this flag is written but not read through the
     * class.
     */
    private boolean IMAPSSL;
    private String SMTPServer;
    /**
     * Holds 0 until set; it is independent of IMAPPort.
     */
    private int SMTPPort;
    private boolean SMTPSSL;
    /**
     * Defaults to false, like the other two state flags that follow.
     */
    private boolean AktifMi;
    private boolean AnaHesapMi;
    private boolean ExchangeMailMi;

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        ID = id;
    }

    public void setKullaniciID(int kullaniciID) {
        KullaniciID = kullaniciID;
    }

    public String getMailAdresi() {
        return MailAdresi;
    }

    public void setMailAdresi(String mailAdresi) {
        MailAdresi = mailAdresi;
    }

    public String getKullaniciAdi() {
        return KullaniciAdi;
    }

    public void setKullaniciAdi(String kullaniciAdi) {
        KullaniciAdi = kullaniciAdi;
    }

    public void setKullaniciResmiAdi(String kullaniciResmiAdi) {
        KullaniciResmiAdi = kullaniciResmiAdi;
    }

    public String getSfr() {
        return Sfr;
    }

    public void setSfr(String sfr) {
        Sfr = sfr;
    }

    public String getIMAPServer() {
        return IMAPServer;
    }

    public void setIMAPServer(String imapServer) {
        IMAPServer = imapServer;
    }

    public int getIMAPPort() {
        return IMAPPort;
    }

    public void setIMAPPort(int imapPort) {
        IMAPPort = imapPort;
    }

    public void setIMAPSSL(boolean imapssl) {
        IMAPSSL = imapssl;
    }

    public String getSMTPServer() {
        return SMTPServer;
    }

    public void setSMTPServer(String smtpServer) {
        SMTPServer = smtpServer;
    }

    public int getSMTPPort() {
        return SMTPPort;
    }

    public void setSMTPPort(int smtpPort) {
        SMTPPort = smtpPort;
    }

    public void setSMTPSSL(boolean smtpssl) {
        SMTPSSL = smtpssl;
    }

    public void setAktifMi(boolean aktifMi) {
        AktifMi = aktifMi;
    }

    public void setAnaHesapMi(boolean anaHesapMi) {
        AnaHesapMi = anaHesapMi;
    }

    public void setExchangeMailMi(boolean exchangeMailMi) {
        ExchangeMailMi = exchangeMailMi;
    }
}
