/*
 * Shows an anchor's income summary for one room. initData posts the room id and target uid from
 * the intent to api/Room.Live/getIncomeInfo. A "0" reply fills in the amount, an optional note,
 * the profile, the cover image and the live duration. The loading dialog is shown before the
 * request and dismissed on failure and on every reply, whatever its code.
 */
package com.welverex.sns.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.AnchorRevenueBean;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ElapsedTimeFormatter;
import com.welverex.sns.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LiveRevenueActivity extends BaseActivity {

    /**
     * Both values are read from the intent before binding and are sent unchanged as room_id and
     * to_uid.
     */
    private String roomId;
    private String toUid;

    @BindView(R.id.revenue_amount_tv)
    TextView tvRevenue;
    @BindView(R.id.unit_img)
    ImageView imgUnit;
    @BindView(R.id.no_revenue_tips)
    TextView tvNoRevenuTips;
    @BindView(R.id.head_img)
    CircleImageView imgHead;
    @BindView(R.id.name_tv)
    TextView tvNickName;
    @BindView(R.id.id_tv)
    TextView tvId;
    @BindView(R.id.bg_img)
    ImageView imgBg;
    @BindView(R.id.time_tv)
    TextView tvLiveTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_revenue;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
        roomId = getIntent().getStringExtra("roomId");
        toUid = getIntent().getStringExtra("toUid");
    }

    @Override
    public void initData() {
        super.initData();
        loadRevenue();
    }

    private void loadRevenue() {
        showLoadingDialog();
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseBean<AnchorRevenueBean>>(){}.getType();
                BaseBean<AnchorRevenueBean> baseBean = gson.fromJson((String) data, type);
                if ("0".equals(baseBean.getCode())) {
                    AnchorRevenueBean bean = baseBean.getData();
                    String commission = bean.getCommission();

                    // The currency icon is hidden when the commission parses to zero or does not
                    // parse at all, so "0.00" hides it and "12.5" shows it. The amount text is
                    // always shown exactly as received. An empty commission leaves both views as
                    // the layout defines them.
                    if (!TextUtils.isEmpty(commission)) {
                        try {
                            if (0 == Float.parseFloat(commission)) {
                                imgUnit.setVisibility(View.GONE);
                            } else imgUnit.setVisibility(View.VISIBLE);
                        } catch (NumberFormatException ex) { imgUnit.setVisibility(View.GONE); }
                        tvRevenue.setText(bean.getCommission());
                    }

                    // The note view is shown only when the server sends a note and is hidden
                    // otherwise, so an empty note leaves no blank line.
                    if (!TextUtils.isEmpty(bean.getNote())) {
                        tvNoRevenuTips.setVisibility(View.VISIBLE);
                        tvNoRevenuTips.setText(bean.getNote());
                    } else tvNoRevenuTips.setVisibility(View.GONE);
                    tvNickName.setText(bean.getNickname());
                    tvId.setText(getString(R.string.id_number, bean.getUid()));
                    // The query appended to the avatar address asks the image server for a copy
                    // scaled to 150 px high; the default head image is shown until it loads.
                    Glide.with(LiveRevenueActivity.this)
                            .load(bean.getAvatar() + "?x-oss-process=image/resize,h_150")
                            .placeholder(R.mipmap.default_head).into(imgHead);
                    Glide.with(LiveRevenueActivity.this).load(bean.getPage_cover()).into(imgBg);
                    tvLiveTime.setVisibility(View.VISIBLE);
                    // total_time is parsed as an int and handed to ElapsedTimeFormatter, which
                    // turns it into the text placed in the live_time string.
                    tvLiveTime.setText(getString(R.string.live_time,
                            ElapsedTimeFormatter.getInstance().format(Integer.valueOf(bean.getTotal_time()))));
                }
                dismissLoadingDialog();
            }
        }, "post", buildParams(), "api/Room.Live/getIncomeInfo");
    }

    private HashMap<String, Object> buildParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("to_uid", toUid);
        return params;
    }

    /**
     * Both the back icon and the back button just finish the activity.
     */
    @OnClick({R.id.icon_back, R.id.back_btn})
    public void back() { finish(); }
}
