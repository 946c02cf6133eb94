/*
 * Wires LivePublisherActivity's view stub and its three click handlers on top of the base
 * activity's bindings. The constructor finds each view in the source view, and clicks go through
 * DebouncingOnClickListener to beautySet, switchCamera and exitLiveRoom. The button views are kept
 * as fields so that unbind can remove their listeners and drop the references before the base
 * class clears its own bindings.
 */
package com.welverex.sns.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverex.sns.R;

public class LivePublisherActivity_ViewBinding extends GameLiveBaseActivity_ViewBinding {
  private LivePublisherActivity target;

  private View viewMeiyanBtn;

  private View viewCameraSwitchBtn;

  private View viewCloseBtn;

  @UiThread
  public LivePublisherActivity_ViewBinding(final LivePublisherActivity target, View source) {
    super(target, source);

    this.target = target;

    target.flRoomGameOld = Utils.findRequiredViewAsType(source, R.id.fl_room_game_old, "field 'flRoomGameOld'", ViewStub.class);
    View view;
    // findRequiredView throws if the layout has no view with this id, so binding fails at
    // construction rather than on the first click.
    view = Utils.findRequiredView(source, R.id.meiyan_btn, "method 'beautySet'");
    viewMeiyanBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.beautySet();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_switch_btn, "method 'switchCamera'");
    viewCameraSwitchBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'exitLiveRoom'");
    viewCloseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitLiveRoom();
      }
    });
  }

  @Override
  public void unbind() {
    LivePublisherActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flRoomGameOld = null;

    viewMeiyanBtn.setOnClickListener(null);
    viewMeiyanBtn = null;
    viewCameraSwitchBtn.setOnClickListener(null);
    viewCameraSwitchBtn = null;
    viewCloseBtn.setOnClickListener(null);
    viewCloseBtn = null;

    super.unbind();
  }
}
