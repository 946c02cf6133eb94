/*
 * Binds MainActivity's thirteen view fields: the content frame, the bottom XRadioGroup, eight
 * radio buttons, a red-dot view and two ViewStubs. The constructor looks each one up by id in the
 * source view, and unbind sets the same thirteen fields back to null. A missing view or wrong type
 * fails while binding, not later when the field is used. unbind can run once; a second call
 * throws.
 */
package com.welverex.sns.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welverex.sns.R;
import com.welverex.sns.view.XRadioGroup;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.bottom_rg, "field 'radioGroup'", XRadioGroup.class);
    target.rbMatch = Utils.findRequiredViewAsType(source, R.id.match_rb, "field 'rbMatch'", RadioButton.class);
    target.rbDefaultMatch = Utils.findRequiredViewAsType(source, R.id.default_match_rb, "field 'rbDefaultMatch'", RadioButton.class);
    target.rbTongcheng = Utils.findRequiredViewAsType(source, R.id.tongcheng_rb, "field 'rbTongcheng'", RadioButton.class);
    target.rbVideo = Utils.findRequiredViewAsType(source, R.id.video_rb, "field 'rbVideo'", RadioButton.class);
    target.rbGame = Utils.findRequiredViewAsType(source, R.id.game_rb, "field 'rbGame'", RadioButton.class);
    target.rbFind = Utils.findRequiredViewAsType(source, R.id.find_rb, "field 'rbFind'", RadioButton.class);
    target.rbMessage = Utils.findRequiredViewAsType(source, R.id.message_rb, "field 'rbMessage'", RadioButton.class);
    target.rbEntertainment = Utils.findRequiredViewAsType(source, R.id.entertainment_rb, "field 'rbEntertainment'", RadioButton.class);
    // redDot is looked up without a type cast, so it is bound as a plain View.
    target.redDot = Utils.findRequiredView(source, R.id.red_dot, "field 'redDot'");
    // These fields hold the ViewStubs themselves. Inflating a stub replaces it in the layout, but
    // the field still refers to the stub.
    target.guidePageVs03 = Utils.findRequiredViewAsType(source, R.id.guide_page_03, "field 'guidePageVs03'", ViewStub.class);
    target.guidePageGame = Utils.findRequiredViewAsType(source, R.id.guide_page_game, "field 'guidePageGame'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the view hierarchy held by the activity after unbinding.
    target.content = null;
    target.radioGroup = null;
    target.rbMatch = null;
    target.rbDefaultMatch = null;
    target.rbTongcheng = null;
    target.rbVideo = null;
    target.rbGame = null;
    target.rbFind = null;
    target.rbMessage = null;
    target.rbEntertainment = null;
    target.redDot = null;
    target.guidePageVs03 = null;
    target.guidePageGame = null;
  }
}
