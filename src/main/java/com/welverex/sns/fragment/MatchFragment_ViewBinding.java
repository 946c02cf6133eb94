/*
 * Connects MatchFragment to the views of its layout and routes their clicks back to fragment
 * methods, using Butter Knife. The constructor looks up each required view under the given root by
 * resource id, casts it and stores it in a fragment field, then attaches click listeners that call
 * the fragment. unbind undoes this. It nulls those fields and detaches every listener, and it may
 * run only once per binding.
 */
package com.welverex.sns.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverex.sns.R;
import com.welverex.sns.view.MatchLayout;
import com.welverex.sns.view.NoticeViewFlipperLayout;
import com.welverex.sns.view.WaveView;

public class MatchFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. unbind sets it to null, which is how a second unbind call is
     * detected.
     */
    private MatchFragment target;

    /**
     * These five views carry click listeners and are kept here so unbind can detach them.
     * search_img has no fragment field, so this is its only reference.
     */
    private View matchLlView;
    private View vipMatchPriceView;
    private View matchTextView;
    private View messageIconView;
    private View searchImgView;

    @UiThread
    public MatchFragment_ViewBinding(final MatchFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an exception naming the field if the id is missing
        // from the layout or the view has another type, so a changed layout is caught at bind time
        // rather than at first use.
        target.imgMatch = Utils.findRequiredViewAsType(source, R.id.match_img, "field 'imgMatch'", ImageView.class);
        target.rgMatch = Utils.findRequiredViewAsType(source, R.id.match_rg, "field 'rgMatch'", RadioGroup.class);
        target.viewFlipperLayout = Utils.findRequiredViewAsType(source, R.id.view_fillper_layout, "field 'viewFlipperLayout'", NoticeViewFlipperLayout.class);
        target.waveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'waveView'", WaveView.class);
        target.matchLayout = Utils.findRequiredViewAsType(source, R.id.match_layout, "field 'matchLayout'", MatchLayout.class);
        target.imgVideoMatch = Utils.findRequiredViewAsType(source, R.id.video_img, "field 'imgVideoMatch'", ImageView.class);
        // A view that is both a field and a click target is looked up once. It is then cast for
        // the field and kept uncast for listener removal, and the description string names both
        // uses for error messages.
        view = Utils.findRequiredView(source, R.id.match_ll, "field 'llMatch' and method 'onVideoClick'");
        target.llMatch = Utils.castView(view, R.id.match_ll, "field 'llMatch'", LinearLayout.class);
        matchLlView = view;
        // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a fast
        // double tap calls onVideoClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoClick();
            }
        });
        target.tvMatchPrice = Utils.findRequiredViewAsType(source, R.id.match_price_tv, "field 'tvMatchPrice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.match_vip_price_tv, "field 'tvVipMatchPrice' and method 'onViewClicked'");
        target.tvVipMatchPrice = Utils.castView(view, R.id.match_vip_price_tv, "field 'tvVipMatchPrice'", TextView.class);
        vipMatchPriceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.tvMatchNum = Utils.findRequiredViewAsType(source, R.id.match_num_tv, "field 'tvMatchNum'", TextView.class);
        // match_text and match_ll both call onVideoClick, so tapping either view starts the same
        // action.
        view = Utils.findRequiredView(source, R.id.match_text, "field 'imgMatchText' and method 'onVideoClick'");
        target.imgMatchText = Utils.castView(view, R.id.match_text, "field 'imgMatchText'", ImageView.class);
        matchTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVideoClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_match_message_icon, "field 'ivMessage' and method 'contactMessageHint'");
        target.ivMessage = Utils.castView(view, R.id.tv_match_message_icon, "field 'ivMessage'", ImageView.class);
        messageIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.contactMessageHint();
            }
        });
        // Only a listener is bound here and no fragment field is set, so the fragment can react to
        // search_img but cannot reference it.
        view = Utils.findRequiredView(source, R.id.search_img, "method 'search'");
        searchImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.search();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MatchFragment target = this.target;
        // Calling unbind twice is rejected instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgMatch = null;
        target.rgMatch = null;
        target.viewFlipperLayout = null;
        target.waveView = null;
        target.matchLayout = null;
        target.imgVideoMatch = null;
        target.llMatch = null;
        target.tvMatchPrice = null;
        target.tvVipMatchPrice = null;
        target.tvMatchNum = null;
        target.imgMatchText = null;
        target.ivMessage = null;

        // The anonymous listeners capture target, so clearing them stops these views from holding
        // the fragment after unbind.
        matchLlView.setOnClickListener(null);
        matchLlView = null;
        vipMatchPriceView.setOnClickListener(null);
        vipMatchPriceView = null;
        matchTextView.setOnClickListener(null);
        matchTextView = null;
        messageIconView.setOnClickListener(null);
        messageIconView = null;
        searchImgView.setOnClickListener(null);
        searchImgView = null;
    }
}
