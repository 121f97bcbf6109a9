/*
 * Reacts to two system broadcasts: after boot it starts AutoStartService, and after a package is
 * replaced it shows a toast naming that package and, when the package is this app, opens the app's
 * launcher activity again.
 */
package com.talbeto.tank.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talbeto.tank.R;

public class AutoStartBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String packageName = context.getPackageName();

        //开机启动
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            context.startService(new Intent(context, AutoStartService.class));
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))
        {
            // For package broadcasts the data URI has the form package:<name>, so the
            // scheme-specific part is the bare package name compared below.
            String packageResult = intent.getData().getSchemeSpecificPart();
            Toast.makeText(context,"ACTION_PACKAGE_REPLACED" + packageResult,Toast.LENGTH_LONG).show();

            if (packageResult.equals(packageName))
            {
                Toast.makeText(context,context.getString(R.string.ACTION_PACKAGE_REPLACED) + packageResult,Toast.LENGTH_LONG).show();
                Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                context.startActivity(startIntent);
            }
        }
    }
}
