/*
 * Lists weight readings from the user's connected scales that are not yet assigned to anyone, in a
 * two-column staggered grid, and lets the user save checked readings to their own account or
 * delete them. The list starts as whatever scaleDataArrayList holds when onCreate runs; if that is
 * null or empty it is fetched with one request per connected device. Every response appends to the
 * shared scaleDataArrayList, and the counters unknownRequestCount and unknownRequestDoneCount
 * decide when the progress dialog is hidden. Saving posts the checked readings and, only on
 * success, runs the delete request so they leave the unidentified list; deleting removes items
 * locally only after the server confirms. Two translate animations for layoutUnidenfied, which
 * also recolor the status bar, are built once in initTranslateAnimation.
 */
package com.fentaro.blescaleintegral.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.adapter.UnidentifiedListAdapter;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.dialog.DialogManager;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.listener.CustomClickListener;
import com.fentaro.blescaleintegral.listener.DialogBtnClickListener;
import com.fentaro.blescaleintegral.transfer.BundleField;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.ixtevio.http.CasHttpService;
import com.ixtevio.model.ScaleData;
import com.ixtevio.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UnidentifiedActivity extends CycleControllerActivity implements CustomClickListener, View.OnClickListener {

    /**
     * Data Bundles
     */
    @BundleField
    public ArrayList<ScaleData> scaleDataArrayList;

    /**
     * Views
     */
    @DeclareView(id = R.id.layoutUnidenfied)
    LinearLayout layoutUnidenfied;

    /**
     * Views - Toolbar
     */
    @DeclareView(click = "this", id = R.id.ibClose)
    ImageButton ibClose;
    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;
    @DeclareView(click = "this", id = R.id.ibBack)
    ImageButton ibBack;

    @DeclareView(click = "this", id = R.id.btnSave)
    Button btnSave;

    @DeclareView(id = R.id.recyclerView)
    RecyclerView recyclerView;
    private UnidentifiedListAdapter mAdapter = null;

    @DeclareView(id = R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 프로파일 선택
     */
    @DeclareView(id = R.id.layoutProfile)
    LinearLayout layoutProfie;
    @DeclareView(id = R.id.tvSelectProfile)
    TextView tvSelectProfile;
    @DeclareView(id = R.id.profileRecyclerView)
    RecyclerView profileRecyclerView;

    /**
     * 애니메이션
     */
    private boolean isOpened = false;
    /**
     * True only while the open or close animation is playing; each animation's listener sets it on
     * start and clears it on end.
     */
    private boolean isAnimationing = false;
    /**
     * Distance the layoutUnidenfied panel slides down: screen height minus 40dp. For example, if
     * dp2px(40) returns 120 on a 1920px-tall screen, moveHeight is 1800.
     */
    private int moveHeight = AppContext.getScreenHeight(this) - AppContext.dp2px(40);
    private TranslateAnimation openTranslateAnimation = null;
    private TranslateAnimation closeTranslateAnimation = null;

    /**
     * Number of per-device requests started by the latest requestGetUnknownList call.
     * unknownRequestDoneCount counts those that have answered, whether they succeeded or failed.
     */
    int unknownRequestCount;
    int unknownRequestDoneCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_half_to_left);
        // The layout has to be in place before initLayout, which uses the view fields.
        setContentView(R.layout.activity_unidentified, true);

        // initLayout creates mAdapter, so it must run before the setData call below or that call
        // would hit a null adapter.
        initLayout();
        initTranslateAnimation();

        mAdapter.setData(scaleDataArrayList);
        mAdapter.notifyDataSetChanged();

        // A null list is replaced before fetching because requestGetUnknownList calls clear() on
        // it and later appends to it.
        if (scaleDataArrayList == null || scaleDataArrayList.size() == 0) {
            scaleDataArrayList = new ArrayList<>();
            requestGetUnknownList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view on every resume, not just the first.
        AppContext.AnalyticsAction("Page", "Scale", "Scale_Unknown");
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit animation replaces the default one; onBackPressed
        // routes through here, so the back key gets the same animation.
        overridePendingTransition(R.anim.appear_half_from_left, R.anim.disappear_to_right); //뒤로 나가기 애니메이션
    }

    private void initLayout() {
        tvTitle.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));

        mAdapter = new UnidentifiedListAdapter(this, this);

        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh spinner is stopped at once; requestGetUnknownList shows its
                // own progress dialog while loading instead.
                swipeRefreshLayout.setRefreshing(false);

                requestGetUnknownList();

            }
        });

        // 5dp converted to pixels once and captured by the decoration below.
        final int padding = AppContext.dp2px(5);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // 첫 번째는 여백 없음
                // 홀수 번째는 좌측 padding, 우측 0
                // 짝수 번째는 좌측 0, 우측 padding
                if (parent.getChildPosition(view) == 0) {
                    // Position 0 gets no side offsets. Odd positions get padding on the left and
                    // even positions above 0 get it on the right: position 1 gets left 5dp, and
                    // position 2 gets right 5dp.
                    outRect.left = 0;
                    outRect.right = 0;
                } else if (parent.getChildPosition(view) % 2 != 0) {
                    outRect.left = padding;
                    outRect.right = 0;
                } else {
                    outRect.left = 0;
                    outRect.right = padding;
                }
            }
        });
    }

    /**
     * 애니메이션 세팅
     */
    private void initTranslateAnimation() {
        // Slides the panel from its current place down by moveHeight over 300ms, slowing as it
        // ends.
        openTranslateAnimation = new TranslateAnimation(0, 0, 0, moveHeight);
        openTranslateAnimation.setDuration(300);
        openTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        openTranslateAnimation.setFillEnabled(true);
        openTranslateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @SuppressLint("NewApi")
            @Override
            public void onAnimationStart(Animation animation) {
                if (AppContext.Lollipop()) {
                    Window window = getWindow();
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take
                    // effect; the bar turns black while the panel opens.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(getResources().getColor(R.color.black));
                }
                isAnimationing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation moves only the drawing, so once it ends the top margin is set
                // to moveHeight to keep the panel where it was drawn. The new params replace any
                // layout rules the view had before.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.topMargin = moveHeight;
                layoutUnidenfied.setLayoutParams(params);

                isAnimationing = false;
            }
        });

        // Plays the reverse movement, from moveHeight back to 0.
        closeTranslateAnimation = new TranslateAnimation(0, 0, moveHeight, 0);
        closeTranslateAnimation.setDuration(300);
        closeTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        closeTranslateAnimation.setFillBefore(false);
        closeTranslateAnimation.setFillEnabled(true);
        closeTranslateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The margin is reset to 0 before the movement starts. The animation begins at a
                // moveHeight offset, so the panel still appears where it was and then glides up.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.topMargin = 0;
                layoutUnidenfied.setLayoutParams(params);

                isAnimationing = true;
            }

            @SuppressLint("NewApi")
            @Override
            public void onAnimationEnd(Animation animation) {
                if (AppContext.Lollipop()) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // Restores the primary status bar color once the panel is back in place.
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                }
                isAnimationing = false;
            }
        });
    }

    @Override
    public void OnItemClick(View view) {
        // Captures the readings checked at the moment of the click. The delete dialog callback
        // below uses this same list even if the checks change while the dialog is open.
        final ArrayList tempData = mAdapter.getCheckedItems();

        switch (view.getId()) {
            // Save and delete act only when logged in and at least one item is checked; otherwise
            // the click does nothing.
            case R.id.layoutSave:
                // 나의 계정에 전송 후 삭제

                if (UserProfile.getInstance().isLogin() && tempData != null && tempData.size() > 0) {
                    // 체중계 데이터를 내 계정으로 전송한다.
                    requestSaveUnknownWeightToMe();

                }

                break;
            case R.id.layoutDelete:
                if (UserProfile.getInstance().isLogin() && tempData != null && tempData.size() > 0) {
                    // The confirmation dialog is given the number of readings that will be
                    // deleted.
                    DialogManager.showDataDeleteDialog(this, tempData.size(), new DialogBtnClickListener() {
                        @Override
                        public void OnItemClick(boolean btn) {
                            // Deletion runs only when btn is true; the dialog is dismissed either
                            // way.
                            if (btn) {
                                requestDeleteUnknownList(tempData);
                            }
                            DialogManager.dismissDialog();
                        }

                        @Override
                        public void OnCancel() {

                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Close and back both leave the screen through finish(), so they get the same exit
            // animation.
            case R.id.ibClose:
            case R.id.ibBack:
                finish();
                break;
            // Unlike the layoutSave path, there is no login check here.
            // requestSaveUnknownWeightToMe only checks that something is checked.
            case R.id.btnSave:
                Log.d("CAS", "TODO 저장");
                requestSaveUnknownWeightToMe();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; finish() alone closes the screen and applies the exit animation.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.RESULT_AFTER_SELECT_PROFILE:
                if (resultCode == RESULT_OK) {
                    // This result replaces the whole list with the "weight" extra from the
                    // returned intent.
                    scaleDataArrayList = data.getParcelableArrayListExtra("weight");
                    mAdapter.setData(scaleDataArrayList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 체중계 데이터를 내 계정으로 전송한다.
     */
    private void requestSaveUnknownWeightToMe() {
        // Reads the checked items again, so the data sent is whatever is checked when the request
        // starts.
        final ArrayList selectedData = mAdapter.getCheckedItems();

        // With nothing checked, no dialog is shown and no request is sent.
        if (selectedData.size() > 0) {
            DialogManager.showProgress(this, "");
            // Posts the checked readings under the current account id.
            CasHttpService.getInstance(getApplicationContext()).getService().addWeight(UserProfile.getInstance().getAccountId(), selectedData).enqueue(new Callback<HashMap<String, Object>>() {
                @Override
                public void onResponse(Call<HashMap<String, Object>> call, Response<HashMap<String, Object>> response) {

                    // Only a successful response removes the readings from the unidentified list.
                    // A failed HTTP status or a network failure leaves the list as it was and only
                    // closes the dialog.
                    if (response.isSuccessful()) {
                        // 데이터 전송 성공 시에 삭제
                        requestDeleteUnknownList(selectedData);
                    }
                    DialogManager.dismissDialog();
                }

                @Override
                public void onFailure(Call<HashMap<String, Object>> call, Throwable t) {
                    DialogManager.dismissDialog();
                }
            });
        }
    }

    /**
     * 받아온 체중계 데이터를 삭제한다.
     */
    private void requestDeleteUnknownList(final ArrayList<ScaleData> deleteList) {
        // Joins the identifiers with commas and no trailing separator: ids 11, 12 and 13 give
        // "11,12,13". An empty list gives an empty string and the request is still sent.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < deleteList.size(); i++) {
            ScaleData data = deleteList.get(i);
            if (i == 0) {
                builder.append(data.getIdentifier());
            } else {
                builder.append("," + data.getIdentifier());
            }
        }

        DialogManager.showProgress(this, "미확인 데이터 확인 중.");

        CasHttpService.getInstance(getApplicationContext()).getService().deleteUnknownWeight(UserProfile.getInstance().getAccountId(), builder.toString()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The local list changes only after the server confirms the delete.
                if (response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // removeAll matches items by ScaleData.equals, so the objects passed
                            // in must compare equal to those held in the list.
                            scaleDataArrayList.removeAll(deleteList);
                            mAdapter.setData(scaleDataArrayList);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                DialogManager.hideProgress();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.d("HTTP fail", call.toString());
                Log.d("HTTP fail", call.request().toString());
                Log.d("HTTP fail", Log.getStackTraceString(t));

                DialogManager.hideProgress();
            }
        });
    }

    /**
     * 연동된 체중계의 미확인 데이터 조회
     */
    private void requestGetUnknownList() {
        // Sends one request per connected device and merges all answers into scaleDataArrayList.
        final List<String> connectedDevices = UserProfile.getInstance().getConnectedDevices();

        // Clears the old results and redraws before any request goes out, so stale items do not
        // stay on screen.
        scaleDataArrayList.clear();
        mAdapter.setData(scaleDataArrayList);
        mAdapter.notifyDataSetChanged();

        // Resets the counters for this round. With zero devices, no dialog is shown, no request is
        // sent and the list stays empty without a toast.
        unknownRequestCount = connectedDevices.size();
        unknownRequestDoneCount = 0;

        if (unknownRequestCount > 0) {
            DialogManager.showProgress(this, "정보 수신 중...");

            for (String deviceId : connectedDevices) {
                CasHttpService.getInstance(getApplicationContext()).getService().getUnknownWeights(UserProfile.getInstance().getAccountId(), deviceId).enqueue(new Callback<List<ScaleData>>() {
                    @Override
                    public void onResponse(Call<List<ScaleData>> call, Response<List<ScaleData>> response) {
                        if (response.isSuccessful()) {
                            // Each device's readings are appended as its response arrives, so the
                            // list grows in whatever order the responses come back.
                            scaleDataArrayList.addAll(response.body());
                            mAdapter.setData(scaleDataArrayList);
                            mAdapter.notifyDataSetChanged();

                            // Checks the combined list once the last device has answered.
                            if (scaleDataArrayList.size() == 0 && unknownRequestDoneCount + 1 == unknownRequestCount) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "미확인 데이터가 없습니다.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        } else {
                            // A non-success status shows a failure toast for each device that
                            // returned one.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "데이터 조회에 실패했습니다.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Every response counts toward completion, whether it succeeded or not.
                        dismissRefreshRequestUnknownDone();
                    }

                    @Override
                    public void onFailure(Call<List<ScaleData>> call, Throwable t) {
                        // A network failure also counts toward completion, so the dialog still
                        // closes, but no toast is shown.
                        dismissRefreshRequestUnknownDone();
                    }
                });
            } // for (String deviceId : connectedDevices) {
        } // if (unknownRequestCount > 0) {
    }

    /**
     * Synchronized because several callbacks update the shared counter. The progress dialog is
     * hidden only when the done count reaches the number of requests sent; with 2 devices that
     * happens on the second call.
     */
    private synchronized void dismissRefreshRequestUnknownDone() {
        unknownRequestDoneCount++;
        if (unknownRequestCount == unknownRequestDoneCount) {
            DialogManager.hideProgress();
        }
    }
}
