/*
 * Binds LoginActivity's nine view fields. The constructor looks up each id in the source view and
 * casts it to the field's type. unbind nulls the same nine fields so the activity stops holding
 * the views.
 */
package com.welverex.sns.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welverex.sns.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or has the wrong type. The quoted
    // description names the field in that error.
    target.weChat = Utils.findRequiredViewAsType(source, R.id.weChat, "field 'weChat'", ImageView.class);
    target.QQ = Utils.findRequiredViewAsType(source, R.id.QQ, "field 'QQ'", ImageView.class);
    target.telephoneIcon = Utils.findRequiredViewAsType(source, R.id.telephone_icon, "field 'telephoneIcon'", ImageView.class);
    target.rlBj = Utils.findRequiredViewAsType(source, R.id.rl_bj, "field 'rlBj'", RelativeLayout.class);
    target.llUserAgreement = Utils.findRequiredViewAsType(source, R.id.ll_user_agreement, "field 'llUserAgreement'", LinearLayout.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontal_scroll_view, "field 'horizontalScrollView'", HorizontalScrollView.class);
    target.bgLayout = Utils.findRequiredViewAsType(source, R.id.bg_layout, "field 'bgLayout'", LinearLayout.class);
    target.imgLeft = Utils.findRequiredViewAsType(source, R.id.bg_left, "field 'imgLeft'", ImageView.class);
    target.imgRight = Utils.findRequiredViewAsType(source, R.id.bg_right, "field 'imgRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the activity's views are released exactly once.
    this.target = null;

    target.weChat = null;
    target.QQ = null;
    target.telephoneIcon = null;
    target.rlBj = null;
    target.llUserAgreement = null;
    target.horizontalScrollView = null;
    target.bgLayout = null;
    target.imgLeft = null;
    target.imgRight = null;
  }
}
