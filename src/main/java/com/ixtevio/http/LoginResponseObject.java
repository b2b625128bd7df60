package com.ixtevio.http;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a login or registration answer: the token and account id on success, and on a
 * refused login login_status, which is 1 when the e-mail belongs to an old account not yet moved.
 */
public class LoginResponseObject {

    String token;

    @SerializedName("account_id")
    String accountId;

    @SerializedName("login_status")
    int loginStatus;

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getLogin_status() {
        return loginStatus;
    }
}
