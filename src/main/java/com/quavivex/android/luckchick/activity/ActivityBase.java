package com.quavivex.android.luckchick.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen. A support FragmentActivity, so that the screens can host the support
 * fragments through getSupportFragmentManager.
 */
public class ActivityBase extends FragmentActivity {
}
