/*
 * Lets the user pick one of two rows, keeps the choice in selectedSex as "1" or "2", and sends it
 * to the user-info update endpoint when the button is tapped. Tapping a row swaps the two check
 * images and styles and enables the button. The first selection ever, tracked by the
 * "first_select_sex" preference, also shows a one-time tip dialog. On response code "0" the
 * activity moves on and finishes. A "2" choice opens PerfectInformationActivity, and any other
 * choice saves the returned user info, sets "auto_login" and opens MainActivity.
 */
package com.welverex.sns.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.UserInfoBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.utils.UserInfoManager;
import com.welverex.sns.utils.SpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SexSelectionActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.rl_man)
    RelativeLayout rlMan;
    @BindView(R.id.rl_woman)
    RelativeLayout rlWoman;
    @BindView(R.id.btn)
    Button btn;
    /**
     * "0" means nothing chosen yet. The button handler sends a request only when this is "1" or
     * "2".
     */
    String selectedSex = "0";
    @BindView(R.id.iv_man)
    ImageView ivMan;
    @BindView(R.id.iv_woman)
    ImageView ivWoman;

    Gson gson = new Gson();

    /**
     * Filled from preferences in initViews. It must be set before any row is tapped, because
     * onClick unboxes it.
     */
    Boolean firstSelectSex;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sex_selection;
    }

    @Override
    protected void initBeforeBind() {
        super.initBeforeBind();
    }

    @Override
    public void initViews() {
        super.initViews();
        SpUtils.getInstance().getBoolean("auto_login", false);
        //是否第一次选择性别
        firstSelectSex = SpUtils.getInstance().getBoolean("first_select_sex", false);
        rlMan.setOnClickListener(this);
        rlWoman.setOnClickListener(this);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_man:
                selectedSex = "1";
                // The tip shows only while the flag is false. Setting both the preference and the
                // field right after means later taps in this session and later launches skip it.
                if (!firstSelectSex){
                    showSexTipDialog();
                }
                SpUtils.getInstance().putBoolean("first_select_sex",true);
                firstSelectSex = true;
                ivMan.setImageResource(R.mipmap.man_choose);
                ivWoman.setImageResource(R.mipmap.not_choose);
                btn.setBackgroundResource(R.mipmap.sex_selection_selected_bj);
                // Makes the button clickable once a choice exists. The same steps run for the
                // other row, with the images reversed.
                btn.setClickable(true);
                break;
            case R.id.rl_woman:
                if (!firstSelectSex){
                    showSexTipDialog();
                }
                firstSelectSex = true;
                SpUtils.getInstance().putBoolean("first_select_sex",true);
                selectedSex = "2";
                ivWoman.setImageResource(R.mipmap.woman_choose);
                ivMan.setImageResource(R.mipmap.not_choose);
                btn.setBackgroundResource(R.mipmap.sex_selection_selected_bj);
                btn.setClickable(true);
                break;
            case R.id.btn:
                SpUtils spUtils = SpUtils.getInstance();
                // With "0" no request is sent, but the "gender" preference below is still written.
                if ("1" == selectedSex) {
                    updateSex();
                } else if ("2" == selectedSex) {

                    updateSex();
                }
                // Stored on the tap itself, before any server answer, so it is kept even if the
                // update fails.
                spUtils.putString("gender", selectedSex);
                break;
            default:
                break;

        }
    }

    /**
     * Posts selectedSex as the "sex" field. The callback reads selectedSex again when the response
     * arrives, so a row tapped while the request is in flight changes which screen opens.
     */
    private void updateSex() {
        HashMap map = new HashMap();
        map.put("sex", selectedSex);


        HttpCallback httpCallback = new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {

                }.getType();
                BaseBean<UserInfoBean> baseBean = gson.fromJson((String) result, type);
                // Code "0" is success. Any other code shows the server message and the user stays
                // on this screen.
                if ("0".equals(baseBean.getCode())) {
                    Intent intent = new Intent();
                    // On the "2" branch the returned user info is not saved and auto_login is not
                    // set. Only the other branch does both.
                    if ("2".equals(selectedSex)) {
                        intent.setClass(SexSelectionActivity.this, PerfectInformationActivity.class);
                    } else {
                        intent.setClass(SexSelectionActivity.this, MainActivity.class);
                        UserInfoManager.getInstance().saveUserInfo(baseBean.getData());
                        SpUtils.getInstance().putBoolean("auto_login", true);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.show(SexSelectionActivity.this, baseBean.getMsg());
                }
            }

            @Override
            public void onFail(Object error) {
                // A network failure keeps the current selection, so the button can be tapped
                // again.
                ToastUtils.show(SexSelectionActivity.this, R.string.network_error);
            }
        };

        RequestManager.getInstance().request(httpCallback, "post", map, "api/User.Info/update");
    }


    /**
     * Builds the dialog from a custom layout and makes it non-cancelable, so back and outside taps
     * are ignored and only its own button closes it. The title and message views are looked up but
     * keep the layout's text.
     */
    public AlertDialog showSexTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cotain_title, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_cotain_title_title);
        TextView msg = (TextView) view.findViewById(R.id.dialog_cotain_title_message);
        TextView btn = (TextView) view.findViewById(R.id.dialog_cotain_title_btn);

        builder.setView(view);
        builder.setCancelable(false);
        // show() creates and displays the dialog. The button listener is attached afterwards and
        // dismisses this same instance.
        AlertDialog dialog = builder.show();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;

    }

}
