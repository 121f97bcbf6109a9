/*
 * Broadcast receiver whose onReceive is empty, so every delivered intent is ignored.
 */
package com.talbeto.tank.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WebSocketServiceReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
