/*
 * A splash screen. It animates a round progress bar from 0 to 90 and fades in the logo, then after
 * two seconds routes the user through activeStartSequence. The routing reads the tutorial-done
 * flag from preferences and the login and profile state from UserProfile. It opens the tutorial,
 * login, profile registration or the main screen. For the known request codes, onActivityResult
 * reruns the routing when a step returns success and closes the splash otherwise, so the splash
 * stays the hub until a final screen opens.
 */
package com.fentaro.blescaleintegral.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.ActivityManager;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.custom.ProgressBarAnimation;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerAppCompatActivity;
import com.fentaro.blescaleintegral.view.RoundProgressBar;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.ixtevio.model.UserProfile;

public class LauncherActivity extends CycleControllerAppCompatActivity {


    @DeclareView(id = R.id.progressBar)
    RoundProgressBar progressBar;
    @DeclareView(id  = R.id.ivLogo)
    ImageView ivLogo;
    @DeclareView(id = R.id.rlayoutCircle)
    RelativeLayout rlayoutCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher,true);
        AppContext.getKeyHash(getApplicationContext());
        initLayout();

        // The 2000 ms delay is longer than both animations (1000 ms and 1500 ms), so both finish
        // before navigation starts.
        AppContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left within the two seconds: no next screen.
                if (!isFinishing()) activeStartSequence();
            }
        },2000);
    }


    @Override
    public void finish() {
        super.finish();
    }

    private void initLayout() {
        // Animates the round bar's value from 0 to 90.0f over one second, easing in and out.
        ProgressBarAnimation anim = new ProgressBarAnimation(progressBar,0,90.0f);
        anim.setDuration(1000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        progressBar.startAnimation(anim);
        // Scales the circle layout uniformly by 1.8 around its pivot, which defaults to the view's
        // center.
        rlayoutCircle.setScaleX(1.8f);
        rlayoutCircle.setScaleY(1.8f);


        Animation fade = new AlphaAnimation(0,1);
        fade.setDuration(1500);
        // Fill-before applies the starting alpha of 0 before the animation begins, so the logo
        // does not show at full opacity first.
        fade.setFillBefore(true);
        ivLogo.startAnimation(fade);
    }


    private void activeStartSequence(){
        // The checks run in a fixed order: tutorial flag, then login, then profile. For example, a
        // logged-in user who has seen the tutorial and still needs a profile goes to profile
        // registration.
        if(AppContext.getAppPref().getBoolean(Constants.PREF_COMPLETE_TUTORIAL, false)){
            if(UserProfile.getInstance().isLogin()){
                if(UserProfile.getInstance().needSetProfile()){
                    ActivityManager.getInstance().startRegisterProfile(this,false, UserProfile.getInstance().getAccountId(),true,false, true);
                }else{
                    ActivityManager.getInstance().startMain(LauncherActivity.this, true);
                }
            }else{
                ActivityManager.getInstance().startLogin(LauncherActivity.this,false,"",false,true);
            }
        }else{
            ActivityManager.getInstance().startTutorial(LauncherActivity.this, false);
        }
    }

    /**
     * Request codes other than the four handled here are ignored and leave the splash as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Log-in, join and profile-select results rerun the routing on RESULT_OK, so a completed
        // step moves the user on. Any other result closes this screen.
        if(requestCode == Constants.RESULT_AFTER_LOGIN ||
                requestCode == Constants.RESULT_AFTER_JOIN){
            if(resultCode == RESULT_OK) {
                activeStartSequence();
            }else{
                finish();
            }
        }else if(requestCode == Constants.RESULT_AFTER_SELECT_PROFILE){

            if(resultCode == RESULT_OK) {
                activeStartSequence();
            }else{
                finish();
            }


        }else if(requestCode == Constants.RESULT_AFTER_TUTORIAL){
            // Both result codes (RESULT_FIRST_USER is Skip) mark the tutorial as done and rerun the routing
            if(resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER) {
                // The flag is stored before the routing reruns, so activeStartSequence reads it as
                // true and does not reopen the tutorial.
                AppContext.putPref(Constants.PREF_COMPLETE_TUTORIAL,true);
                activeStartSequence();
            }else{
                finish();
            }
        }
    }


}
