/*
 * Plain data holder for one upload link: its id, the link, the number of answers, the creation
 * date, a category and the last download. Each field is read and written only through its getter
 * and setter, with no checks. The string fields stay null until they are set, and answer_count
 * starts at 0.
 */
package com.miralix.android.divvydrive.Yukleme_u130stekleri;

public class Upload {
    private String YuklemeLinkId;
    private String link; // link of upload
    private int answer_count;
    private String created_date;
    private String category;
    private String last_download;

    public int getAnswer_count() {
        return answer_count;
    }

    public String getCategory() {
        return category;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getLast_download() {
        return last_download;
    }

    public String getLink() {
        return link;
    }

    public String getYuklemeLinkId() {
        return YuklemeLinkId;
    }

    public void setAnswer_count(int answer_count) {
        this.answer_count = answer_count;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setLast_download(String last_download) {
        this.last_download = last_download;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The field name differs from the parameter only in the case of its first letter, so the
     * assignment needs no "this" prefix.
     */
    public void setYuklemeLinkId(String yuklemeLinkId) {
        YuklemeLinkId = yuklemeLinkId;
    }
}
