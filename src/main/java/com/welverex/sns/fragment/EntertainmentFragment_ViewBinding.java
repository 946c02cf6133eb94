/*
 * Connects EntertainmentFragment's radio group and leaderboard button to views found in the source
 * tree, and sends debounced button clicks to onViewClicked. unbind clears all of it and may be
 * called only once.
 */
package com.welverex.sns.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverex.sns.R;

public class EntertainmentFragment_ViewBinding implements Unbinder {
  private EntertainmentFragment target;

  private View btnLeaderboardView;

  @UiThread
  public EntertainmentFragment_ViewBinding(final EntertainmentFragment target, View source) {
    this.target = target;

    View view;
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_leaderboard, "field 'btnLeaderboard' and method 'onViewClicked'");
    target.btnLeaderboard = Utils.castView(view, R.id.btn_leaderboard, "field 'btnLeaderboard'", Button.class);
    btnLeaderboardView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap starts the launcher
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EntertainmentFragment target = this.target;
    // The target is set to null on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.btnLeaderboard = null;

    // Removing the listener drops the button's reference to the fragment.
    btnLeaderboardView.setOnClickListener(null);
    btnLeaderboardView = null;
  }
}
