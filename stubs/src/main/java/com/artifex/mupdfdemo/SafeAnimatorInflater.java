/*
 * Stand-in for MuPDF's safe animator inflater (the MuPDF viewer library is not served): plays an
 * animator resource on a view where the platform has animators, and does nothing where it fails.
 */
package com.artifex.mupdfdemo;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.view.View;

public class SafeAnimatorInflater {
    public SafeAnimatorInflater(Activity activity, int animatorResId, View view) {
        try {
            Animator animator = AnimatorInflater.loadAnimator(activity, animatorResId);
            animator.setTarget(view);
            animator.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
