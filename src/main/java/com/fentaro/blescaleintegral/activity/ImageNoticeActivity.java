/*
 * A full-screen image notice. BundleMapper fills imgUrl and landingUrl from the launching intent,
 * and Glide loads imgUrl into ivImg. Tapping the image opens landingUrl through
 * AppContext.executeURL and closes the screen, while the close button only closes it.
 */
package com.fentaro.blescaleintegral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerAppCompatActivity;
import com.fentaro.blescaleintegral.transfer.BundleField;
import com.fentaro.blescaleintegral.transfer.BundleMapper;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

public class ImageNoticeActivity extends CycleControllerAppCompatActivity implements  View.OnClickListener{

    @BundleField
    public String imgUrl;
    @BundleField
    public String landingUrl;

    @DeclareView(click="this", id = R.id.ivImg)
    ImageView ivImg;
    @DeclareView(click="this", id = R.id.btnClose)
    Button btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_notice,true);
        // Must run before initLayout, which reads imgUrl; otherwise the field would still be null
        // when Glide loads it.
        BundleMapper.fromIntent(this,getIntent());
        initLayout();
    }

    private void initLayout(){
        btnClose.setTypeface(AppContext.getFont(Constants.FONT_MEDIUM));

        // Using the application context ties the load to the application's lifecycle rather than
        // to this activity's.
        Glide.with(getApplicationContext())
                .load(imgUrl)
                .into(ivImg);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.ivImg:
                AppContext.executeURL(this,landingUrl);
                finish();
                break;
            case R.id.btnClose:
                finish();
                break;
        }

    }

}
