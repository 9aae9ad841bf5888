package com.oblanor.android.microloan.model;

/**
 * Data holder. Every field starts null except status, which starts at 0. Tally is the same type
 * ApplicantInfo uses.
 */
public class ApplicationDetail {

    private String imageUrl;

    private String title;
    private String content;
    private String code;
    private String url;
    private String tip;
    private String remark;
    private String note;
    private Tally category;
    private int status;

    public ApplicationDetail () {

    }


    public String getTitle() {
        return title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCategory(Tally category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public Tally getCategory() {
        return category;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public int getStatus() {
        return status;
    }
}
