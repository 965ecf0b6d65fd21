package com.netease.nim.avchatkit.activity;

import android.app.Activity;

/**
 * Stand-in for the NIM call kit's call screen (not served by any registry): a plain, empty
 * Activity; the stand-in kit places no calls.
 */
public class AVChatActivity extends Activity {
}
