/*
 * Plain holder of five string fields, each null until set, with no checks on what is stored.
 */
package com.fentaro.blescaleintegral.datamodel;

/**
 * The parameters of a link that opened the app, kept under "scheme_data".
 */
public class SchemeData {

    private String id;
    private String type;
    private String url;
    private String pw;
    /**
     * The accessors keep the underscore of this field name, giving getFamily_no and setFamily_no.
     */
    private String family_no;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public String getFamily_no() {
        return family_no;
    }

    public void setFamily_no(String family_no) {
        this.family_no = family_no;
    }
}
