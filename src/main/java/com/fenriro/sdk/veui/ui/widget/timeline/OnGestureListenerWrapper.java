package com.fenriro.sdk.veui.ui.widget.timeline;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

/**
 * A gesture listener that handles nothing by default, so a view overrides only the gestures it
 * needs. Its callbacks take both events as non-null, so Kotlin views can override them so.
 */
public class OnGestureListenerWrapper implements GestureDetector.OnGestureListener {

  @Override
  public boolean onDown(@NonNull MotionEvent e) {
    return false;
  }

  @Override
  public void onShowPress(@NonNull MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(@NonNull MotionEvent e) {
    return false;
  }

  @Override
  public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX,
      float distanceY) {
    return false;
  }

  @Override
  public void onLongPress(@NonNull MotionEvent e) {
  }

  @Override
  public boolean onFling(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float velocityX,
      float velocityY) {
    return false;
  }
}
