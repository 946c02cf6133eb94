/*
 * Rates a live room, using the roomId and toUid taken from the launching intent. On start it
 * fetches and shows the room's name, id, avatar, cover and live time, and submit posts the star
 * score with the typed text. Both requests show the loading dialog and dismiss it in either
 * callback. A score reply with code "0" toasts and closes the screen, and any other code toasts
 * the server's message. The report link passes the same ids to ComplainActivity with roomType "0".
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.socket_bean.LiveInfo;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ActivityHelper;
import com.welverex.sns.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 评价
 */
public class EvaluateActivity extends BaseActivity {

    @BindView(R.id.back_img)
    ImageView imgBack;

    @BindView(R.id.head_img)
    ImageView imgHead;

    @BindView(R.id.bg_img)
    ImageView imgCover;

    @BindView(R.id.name_tv)
    TextView tvNickName;

    @BindView(R.id.id_tv)
    TextView tvId;

    @BindView(R.id.time_tv)
    TextView tvTime;

    @BindView(R.id.input_edit)
    EditText edtEvaluate;

    @BindView(R.id.submit_btn)
    Button btnSumbit;

    @BindView(R.id.evaluat_rating_bar)
    RatingBar rbEvaluate;

    @BindView(R.id.report_tv)
    TextView tvReport;

    private String roomId;

    private String toUid;


    @Override
    public int getLayoutId() {
        return R.layout.evaluate_layout;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        // Both ids are read from the launching intent once and reused by both requests and by the
        // report intent. An absent extra leaves the field null.
        roomId = getIntent().getStringExtra("roomId");
        toUid = getIntent().getStringExtra("toUid");
    }

    @Override
    public void initData() {
        super.initData();
        loadLiveInfo();
    }

    private void loadLiveInfo() {
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {

            @Override
            public void onSuccess(Object bean) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<LiveInfo>>() {
                }.getType();
                // The reply is cast to a JSON string. On any code other than "0" the views keep
                // their layout defaults, but the dialog is still dismissed.
                BaseBean<LiveInfo> liveBeanBaseBean = gson.fromJson((String) bean, type);
                if ("0".equals(liveBeanBaseBean.getCode())) {
                    LiveInfo liveBean = liveBeanBaseBean.getData();
                    tvNickName.setText(liveBean.getNickname());
                    tvId.setText(getString(R.string.id_number, liveBean.getUid()));
                    // The appended query requests a resized avatar, and the default head shows
                    // while it loads.
                    Glide
                            .with(EvaluateActivity.this)
                            .load(liveBean.getAvatar() + "?x-oss-process=image/resize,h_150")
                            .placeholder(R.mipmap.default_head)
                            .into(imgHead);
                    Glide
                            .with(EvaluateActivity.this)
                            .load(liveBean.getPage_cover())
                            .into(imgCover);
                    //显示直播时间
                    tvTime.setVisibility(View.VISIBLE);
                    tvTime.setText(getString(R.string.live_time, liveBean.getTime()));
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFail(Object bean) {
                dismissLoadingDialog();
            }
        }, "post", buildLiveInfoParams(), "api/Room.Live/getInfo");
    }


    private HashMap<String, Object> buildLiveInfoParams() {
        // Values are typed Object so the score map can carry an int. An absent intent extra goes
        // in as null.
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        return params;
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }



    @OnClick(R.id.report_tv)
    public void complainAndReport() {
        Intent intent = new Intent(this, ComplainActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("toUid", toUid);
        intent.putExtra("roomType", "0");
        startActivity(intent);
    }

    //提交评价：
    @OnClick(R.id.submit_btn)
    public void submitEvaluate() {
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object bean) {
                // Parsed as a raw BaseBean, since only code and msg are read.
                BaseBean baseBean = new Gson().fromJson((String) bean, BaseBean.class);
                if ("0".equals(baseBean.getCode())) {
                    ToastUtils.show(EvaluateActivity.this, R.string.submit_success_toast);
                    // finish runs before the dismissLoadingDialog call below, which still executes
                    // in this callback.
                    finish();
                }else{
                    ToastUtils.show(EvaluateActivity.this, baseBean.getMsg());
                }

                dismissLoadingDialog();
            }

            @Override
            public void onFail(Object bean) {
                dismissLoadingDialog();
            }
        }, "post", buildScoreParams(), "api/Room.Live/score");
    }

    private HashMap<String, Object> buildScoreParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        // getRating returns a float and the cast truncates it, so 3.5 stars sends 3.
        params.put("score", (int) rbEvaluate.getRating());
        // No check on score or text runs before sending, so an empty comment goes out as an empty
        // string.
        params.put("content", edtEvaluate.getText().toString());
        return params;
    }


    @Override
    protected void onDestroy() {
        // ActivityHelper.release is given this activity before the base class's onDestroy runs.
        ActivityHelper.release(this);
        super.onDestroy();
    }
}
