/*
 * A Runnable that, when run, sets the given reader activity's bottom bar to INVISIBLE through its
 * package-visible mBottomBar field.
 */
package com.artifex.mupdfdemo;

import android.view.View;

class HideBottomBarRunnable implements Runnable {
  private final SampleMuPDFActivity activity;

  public HideBottomBarRunnable(SampleMuPDFActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.mBottomBar.setVisibility(View.INVISIBLE);
  }
}
