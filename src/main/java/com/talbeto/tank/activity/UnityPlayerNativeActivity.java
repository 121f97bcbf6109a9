/*
 * Hosts a UnityPlayer view inside a NativeActivity and passes lifecycle, configuration, focus and
 * input events on to it. onCreate must run first, because every other override uses player. Key
 * and motion input goes to the player's injectEvent, and its boolean result becomes the activity's
 * answer.
 */
package com.talbeto.tank.activity;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends NativeActivity {
    /**
     * Created in onCreate and set as the content view; it is null until then.
     */
    protected UnityPlayer player;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events are injected here. Down and up events go through super,
        // which routes them to onKeyDown and onKeyUp below, and those inject them too.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? player.injectEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        player.configurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate, which installs NativeActivity's
        // own content view.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Releases the surface that NativeActivity claimed in super.onCreate, so the UnityPlayer
        // view set as content below can draw to the window.
        this.getWindow().takeSurface(null);
        this.getWindow().setFormat(PixelFormat.RGBX_8888);
        this.player = new UnityPlayer(this);
        this.setContentView(this.player);
        this.player.requestFocus();
    }

    @Override
    protected void onDestroy() {
        this.player.quit();
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.player.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return player.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return player.injectEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return player.injectEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        player.windowFocusChanged(hasFocus);
    }
}
