/*
 * Shows this device's id under a non-cancelable dialog for three seconds, then on the timer thread
 * dismisses it, sets RESULT_OK, records KEY_IS_REGISTER_BOX in preferences and finishes, which
 * makes MainActivity log in again.
 */
package com.talbeto.tank.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talbeto.tank.R;
import com.talbeto.tank.util.BoxNumberUtil;
import com.talbeto.tank.util.PrefsUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterBoxActivity extends Activity  {
    private Timer timer;
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_box_register);
        TextView mImeiId=(TextView)findViewById(R.id.imei_id);
        String imei = BoxNumberUtil.getDeviceId(this);
        mImeiId.setText(imei);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.re_dialog_title));
        dialog = builder.create();
        dialog.setCancelable(false);
        //强制等待服务器注册游戏盒子
        //开启三秒定时器
        dialog.show();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                setResult(RESULT_OK);

                //添加已经注册盒子标记
                PrefsUtil.getInstance(RegisterBoxActivity.this).put("KEY_IS_REGISTER_BOX", true);
                finish();
            }
        }, 3000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending task if the activity is destroyed before the three seconds pass.
        timer.cancel();
        dialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so the screen cannot be left before the timer finishes.
        boolean isBack = keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
        return isBack || super.onKeyDown(keyCode, event);
    }

}
