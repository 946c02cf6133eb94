/*
 * Lets the user view and change the coin price for video calls and voice calls. Cached prices fill
 * the two underlined labels, and ConfigManager supplies the allowed ranges and coin ratio used to
 * build the price dialogs. A click first checks userType, and for video also anchorType, before it
 * opens a dialog. Each dialog is built once; it records the value picked and, on confirm, sets
 * priceType and posts the price. On success, the value the server returns replaces both the label
 * and the cached price. priceType is the shared state that tells submitQuote and its async
 * callback which price is involved.
 */
package com.welverex.sns.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welverex.sns.R;
import com.welverex.sns.base.BaseActivity;
import com.welverex.sns.bean.BaseBean;
import com.welverex.sns.bean.VideoCoinBean;
import com.welverex.sns.bean.VoiceCoinBean;
import com.welverex.sns.callback.HttpCallback;
import com.welverex.sns.http.RequestManager;
import com.welverex.sns.utils.ConfigManager;
import com.welverex.sns.utils.SpUtils;
import com.welverex.sns.utils.ToastUtils;
import com.welverex.sns.view.ConfirmDialog;
import com.welverex.sns.view.QuoteSelectDialog;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MyQuoteActivity extends BaseActivity {

    @BindView(R.id.back_img)
    ImageView imgBack;
    @BindView(R.id.title_tv)
    TextView tvTitle;
    @BindView(R.id.video_price_tv)
    TextView tvViedoPrice;
    @BindView(R.id.voice_price_tv)
    TextView tvVoicePrice;

    /**
     * Read in initData, with "2" when nothing is cached; "0" makes both price clicks show a toast
     * instead of a dialog.
     */
    private String userType;          //0未认证
    /**
     * "1" makes the video price click show the upload prompt instead of the price dialog; voice
     * clicks do not check it.
     */
    private String anchorType;
    private QuoteSelectDialog videoQuoteDialog;
    private QuoteSelectDialog voiceQuoteDialog;
    private String videoQuote;
    private String voiceQuote;
    /**
     * Both ranges are parsed as "min-max": for example "10-50" splits into min 10 and max 50 for
     * the dialog.
     */
    private String videoCallRange;
    private String voiceCallRange;
    /**
     * Parsed as an int and passed to each QuoteSelectDialog together with its range.
     */
    private String coinRatio;
    /**
     * The value picked in each price dialog. Each is set to its range minimum when its dialog is
     * first built; after that it holds the last value picked there.
     */
    private String selectedVideoCoin;
    private String selectedVoiceCoin;
    /**
     * 0 for video and 1 for voice. It is set in each dialog's onConfirm just before submitQuote
     * and read again inside the response callback to pick the response type and the label to
     * update.
     */
    private int priceType;

    private ConfirmDialog uploadDialog;

    /**
     * 获取layout文件
     */
    @Override
    public int getLayoutId() {
        return R.layout.my_quote_activity;
    }

    @Override
    public void initData() {
        super.initData();
        userType = SpUtils.getInstance().getString("userType", "2");
        anchorType = SpUtils.getInstance().getString("anchorType", "2");
    }

    /**
     * 初始化view
     */
    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText("我的报价");
        loadQuoteSettings();

        // OR-ing keeps the paint's existing flags and adds only the underline.
        tvViedoPrice.getPaint().setFlags(tvViedoPrice.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvVoicePrice.getPaint().setFlags(tvVoicePrice.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // loadQuoteSettings must run first because it fills videoQuote and voiceQuote. With no cached
        // price, an empty string is shown.
        tvViedoPrice.setText(videoQuote);
        tvVoicePrice.setText(voiceQuote);
    }

    private void loadQuoteSettings() {
        videoQuote = SpUtils.getInstance().getString("videoQuote", "");
        voiceQuote = SpUtils.getInstance().getString("voiceQuote", "");
        videoCallRange = ConfigManager.getInstance().getString("callVideoRange", "");
        voiceCallRange = ConfigManager.getInstance().getString("callVoiceRange", "");
        coinRatio = ConfigManager.getInstance().getString("coinRatio", "");
    }

    @OnClick(R.id.back_img)
    public void back() {
        finish();
    }

    @OnClick(R.id.video_quote_layout)
    public void onVideoQuoteClick() {
        if ("0".equals(userType)) {
            ToastUtils.show(this, R.string.unauth_user_authority_limit_tips);
        } else if("1".equals(anchorType)){
            //需先上传视频
            showUploadDialog();
        }else{
            showVideoQuoteDialog();
        }
    }

    private void showUploadDialog() {
        // The dialog is built on first use and then reused, so its listener is attached once.
        if (uploadDialog == null) {
            uploadDialog = new ConfirmDialog(this, getString(R.string.auth_limit_please_upload_video), true);
            uploadDialog.setConfirmText("上传");
            uploadDialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens MyVideoActivity so the anchor can upload a video, then closes the
                    // prompt.
                    goToMyVideo();
                    uploadDialog.dismiss();
                }
            });
        }
        uploadDialog.show();

    }

    private void goToMyVideo() {
        Intent intent = new Intent(this, MyVideoActivity.class);
        startActivity(intent);
    }

    private void showVideoQuoteDialog() {
        try {
            // Built lazily so the config values are parsed only when the user first opens the
            // dialog.
            if (videoQuoteDialog == null) {
                // If the range is empty or has no "-", the split or parseInt throws, the catch
                // below swallows it and the dialog stays null, so the next click parses again.
                String[] arr = videoCallRange.split("-");
                int min = Integer.parseInt(arr[0]);
                int max = Integer.parseInt(arr[1]);
                // Preset to the minimum, so confirming without moving the selector submits the
                // lowest price. This is set before coinRatio is parsed, so a bad ratio still
                // leaves it set.
                selectedVideoCoin = String.valueOf(min);
                int ratio = Integer.parseInt(coinRatio);
                videoQuoteDialog = new QuoteSelectDialog(this, R.style.MyDialogStyle, min, max, ratio);
                videoQuoteDialog.setOnQuoteSelectListener(new QuoteSelectDialog.OnQuoteSelectListener() {
                    @Override
                    public void onSelected(String value) {
                        // Each selection overwrites the stored value; only the last one is sent on
                        // confirm.
                        selectedVideoCoin = value;
                    }

                    @Override
                    public void onConfirm() {
                        priceType = 0;
                        submitQuote();
                    }
                });
            }
            videoQuoteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @OnClick(R.id.voice_quote_layout)
    public void onVoiceQuoteClick() {
        if ("0".equals(userType)) {
            ToastUtils.show(this, R.string.unauth_user_authority_limit_tips);
        } else {
            showVoiceQuoteDialog();
        }
    }

    /**
     * Mirrors showVideoQuoteDialog but uses voiceCallRange and selectedVoiceCoin, and confirms
     * with priceType 1.
     */
    private void showVoiceQuoteDialog() {
        try {
            if (voiceQuoteDialog == null) {
                String[] arr = voiceCallRange.split("-");
                int min = Integer.parseInt(arr[0]);
                int max = Integer.parseInt(arr[1]);
                int ratio = Integer.parseInt(coinRatio);
                selectedVoiceCoin = String.valueOf(min);
                voiceQuoteDialog = new QuoteSelectDialog(this, R.style.MyDialogStyle, min, max, ratio);
                voiceQuoteDialog.setOnQuoteSelectListener(new QuoteSelectDialog.OnQuoteSelectListener() {
                    @Override
                    public void onSelected(String value) {
                        selectedVoiceCoin = value;
                    }

                    @Override
                    public void onConfirm() {
                        priceType = 1;
                        submitQuote();
                    }
                });
            }
            voiceQuoteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交报价
     */

    private void submitQuote() {
        // Sends type "0" or "1" and the coin value for that type, taken from the matching selected
        // field.
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(priceType));
        params.put("coin", priceType == 0 ? selectedVideoCoin : selectedVoiceCoin);
        RequestManager.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                // A failed request only hides the loading dialog; the label and cache keep their
                // old values.
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object success) {
                dismissLoadingDialog();
                if (success != null) {
                    Gson gson = new Gson();
                    Type type;
                    // The data part of the response is parsed as VideoCoinBean or VoiceCoinBean,
                    // depending on priceType.
                    if (priceType == 0) {
                        type = new TypeToken<BaseBean<VideoCoinBean>>() {
                        }.getType();
                    } else {
                        type = new TypeToken<BaseBean<VoiceCoinBean>>() {
                        }.getType();
                    }
                    // The response is expected to be a JSON string.
                    BaseBean<?> bean = gson.fromJson((String) success, type);
                    String code = bean.getCode();
                    if ("0".equals(code)) {
                        ToastUtils.show(getApplicationContext(), "设置报价成功");
                        // Shows and caches the value returned by the server rather than
                        // the picked value.
                        updatePriceView(bean);
                    } else {
                        ToastUtils.show(getApplicationContext(), bean.getMsg());
                    }
                }
            }
        }, "post", params, "api/User.Anchor/setPrice");
    }


    /**
     * Casts the parsed data to the bean type chosen in onSuccess and writes the returned coin to
     * the matching label and to the "videoQuote" or "voiceQuote" key read by loadQuoteSettings.
     */
    private void updatePriceView(BaseBean<?> bean) {
        if (priceType == 0) {
            VideoCoinBean coinBean = (VideoCoinBean) bean.getData();
            String videoCoin = coinBean.getVideo_coin();
            tvViedoPrice.setText(videoCoin);
            SpUtils.getInstance().putString("videoQuote", videoCoin);
        } else {
            VoiceCoinBean coinBean = (VoiceCoinBean) bean.getData();
            String voiceCoin = coinBean.getVoice_coin();
            tvVoicePrice.setText(voiceCoin);
            SpUtils.getInstance().putString("voiceQuote", voiceCoin);
        }
    }
}
