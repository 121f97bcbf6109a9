/*
 * Hosts a Unity player as the whole window and forwards input, focus, configuration and
 * pause/resume events to it. Subclasses reach the player through mUnityPlayer, which onCreate
 * creates, so onCreate must have run before any forwarding method is used. The back key asks for
 * confirmation before quitting the player and finishing.
 */
package com.talbeto.tank.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multi-key events go straight to the player instead of normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content is set, hence before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // RGBX_8888 gives a 32-bit surface format without alpha.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // The player is quit before the activity's own teardown.
        if (mUnityPlayer != null) mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The confirmation dialog is shown, but the back event is still passed to the player
        // below; quitting only happens on the OK button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出游戏的对话框
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("是否退出应用?")
                    .setNegativeButton("再玩一会", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (mUnityPlayer != null) mUnityPlayer.quit();
                            finish();
                        }
                    }).create().show();
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    protected UnityPlayer mUnityPlayer;
}
