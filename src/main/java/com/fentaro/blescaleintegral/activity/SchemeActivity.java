/*
 * Handles an incoming link URI and passes its data on to the app. The link fields are first filled
 * from the intent by BundleMapper.fromIntent, then type, id, url and pw are overwritten by
 * matching keys in the URI's query. The values are wrapped in a SchemeData stored in AppContext
 * under Constants.SCHEME_DATA. The activity then starts MainActivity if the app is already
 * running, or LauncherActivity if not, and closes itself without showing a layout.
 */
package com.fentaro.blescaleintegral.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.datamodel.SchemeData;
import com.fentaro.blescaleintegral.transfer.BundleField;
import com.fentaro.blescaleintegral.transfer.BundleMapper;

public class SchemeActivity extends AppCompatActivity {
    @BundleField
    public String family_no;

    @BundleField
    public String id;

    @BundleField
    public String pw;

    @BundleField
    public String type;

    @BundleField
    public String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BundleMapper.fromIntent(this, getIntent());

        Uri uri = getIntent().getData();
        getSchemeData(uri);

        SchemeData schemeData = new SchemeData();
        schemeData.setId(id);
        schemeData.setType(type);
        schemeData.setUrl(url);
        schemeData.setPw(pw);
        schemeData.setFamily_no(family_no);

        AppContext.putValue(Constants.SCHEME_DATA, schemeData);

        if (AppContext.isAppRunnging()) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity instance instead
            // of stacking a new one; the link data travels through the stored SchemeData rather
            // than the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Takes the text after host + "?", or after kakaolink_host + "?" when the host is absent,
     * splits it on "&" and then "=", and matches keys without regard to case; family_no is never
     * set here. For example, "...?type=login&ID=abc" sets type to "login" and id to "abc". A pair
     * with no "=" or an empty value is ignored, only the text up to a second "=" is kept, and any
     * exception is printed with the remaining fields left unchanged.
     */
    private void getSchemeData(Uri uri) {
        if(uri != null) {
            String sUri = uri.toString();

            try {

                String param = "";
                String nativeString = getString(R.string.host) + "?";
                if(sUri.contains(nativeString)) {
                    param = sUri.substring(sUri.indexOf(nativeString) + nativeString.length());
                } else {
                    String iosString = getString(R.string.host) + "?";
                    if(sUri.contains(iosString)) {
                        param = sUri.substring(sUri.indexOf(iosString) + iosString.length());
                    } else {
                        String kakaoString = getString(R.string.kakaolink_host) + "?";
                        param = sUri.substring(sUri.indexOf(kakaoString) + kakaoString.length());
                    }
                }

                String[] paramList = param.split("&");

                for (int i = 0; i < paramList.length; i++) {
                    String[] item = paramList[i].split("=");

                    String key = "";
                    String value = "";
                    if (item.length > 1) {
                        key = item[0];
                        value = item[1];
                    }

                    if ("type".equalsIgnoreCase(key)) {
                        type = value;
                    }

                    if ("id".equalsIgnoreCase(key)) {
                        id = value;
                    }

                    if ("url".equalsIgnoreCase(key)) {
                        url = value;
                    }

                    if ("pw".equalsIgnoreCase(key)) {
                        pw = value;
                    }
                }

            } catch(Exception e) {
                e.printStackTrace();

            }
        }

    }
}
