/*
 * Customer-support screen offering three actions: dial the support number, write an e-mail, or
 * open the product web page. Each action builds an implicit Intent and hands it to whichever app
 * the system picks, so this screen never places the call or sends the mail itself. It slides in
 * from the right while the previous screen moves half-way left, and finish plays the reverse.
 */
package com.fentaro.blescaleintegral.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

public class CSActivity extends CycleControllerActivity
        implements View.OnClickListener {

    // 타이틀
    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;

    @DeclareView(click = "this", id = R.id.ibBack)
    ImageButton ibBack;

    /**
     * Each clickable row is a whole LinearLayout, so a tap anywhere on the row fires its action,
     * not only a tap on its text.
     */
    @DeclareView(click = "this", id = R.id.layoutCall)
    LinearLayout layoutCall;

    @DeclareView(click = "this", id = R.id.layoutEmail)
    LinearLayout layoutEmail;

    @DeclareView(click = "this", id = R.id.layoutProduct)
    LinearLayout layoutProduct;

    @DeclareView(id = R.id.tvAsk1)
    TextView tvAsk1;

    @DeclareView(id = R.id.tvProduct1)
    TextView tvProduct1;

    @DeclareView(id = R.id.tvApp1)
    TextView tvApp1;

    @DeclareView(id = R.id.tvAsk2)
    TextView tvAsk2;

    @DeclareView(id = R.id.tvAsk3)
    TextView tvAsk3;

    @DeclareView(id = R.id.tvProduct2)
    TextView tvProduct2;

    @DeclareView(id = R.id.tvProduct3)
    TextView tvProduct3;

    @DeclareView(id = R.id.tvApp2)
    TextView tvApp2;

    @DeclareView(id = R.id.tvApp3)
    TextView tvApp3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pairs with the animations in finish: in from the right here, and back out to the right
        // there.
        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_half_to_left);
        setContentView(R.layout.activity_cs, true);

        initLayout();

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.appear_half_from_left, R.anim.disappear_to_right);
    }

    private void initLayout(){

        // All text on this screen uses the regular font.
        Typeface regular = AppContext.getFont(Constants.FONT_REGULAR);
        tvTitle.setTypeface(regular);

        tvAsk1.setTypeface(regular);
        tvAsk2.setTypeface(regular);
        tvAsk3.setTypeface(regular);

        tvProduct1.setTypeface(regular);
        tvProduct2.setTypeface(regular);
        tvProduct3.setTypeface(regular);

        tvApp1.setTypeface(regular);
        tvApp2.setTypeface(regular);
        tvApp3.setTypeface(regular);
    }

    @Override
    public void onClick(View view) {
        final int vid = view.getId();
        // Each row id maps to one helper; the back button closes the screen.
        switch(vid) {
            case R.id.ibBack:
                finish();
                break;

            case R.id.layoutEmail:
                sendEmail();
                break;

            case R.id.layoutProduct:
                showProductInfo();
                break;

            case R.id.layoutCall:
                callCustomerCenter();
                break;

            default:
                break;
        }
    }


    //-------------------------------------------------------------------------------------
    // 제품 페이지 보기.
    //-------------------------------------------------------------------------------------
    private void showProductInfo() {
        // ACTION_VIEW with an http Uri opens a browser; startActivity throws
        // ActivityNotFoundException if no installed app can handle it.
        Uri uri = Uri.parse("http://www.scale-vendor.example/");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    //-------------------------------------------------------------------------------------
    // 전화 걸기
    //-------------------------------------------------------------------------------------
    private void callCustomerCenter() {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still presses
        // call and the app needs no call permission; the number comes from a string resource.
        Uri uri = Uri.parse("tel:" + getString(R.string.ask_call_number));
        startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }

    //-------------------------------------------------------------------------------------
    // 이메일 보내기
    //-------------------------------------------------------------------------------------
    private void sendEmail() {

        // ACTION_SENDTO with a mailto: Uri offers only e-mail apps, with the recipient taken from
        // a string resource.
        Uri uri = Uri.parse("mailto:" + getString(R.string.app_ask_email));
        startActivity(new Intent(Intent.ACTION_SENDTO, uri));
    }
}
