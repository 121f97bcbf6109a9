package com.talbeto.tank;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talbeto.tank.data.AppInfo;
import com.talbeto.tank.util.BoxNumberUtil;
import com.talbeto.tank.util.Logger;
import com.talbeto.tank.util.PrefsUtil;
import com.talbeto.tank.util.Stats;
import com.talbeto.tank.service.NetService;
import com.ixvevio.pay.PayApi;

import java.util.List;

public class MainApp extends Application {
	private static MainApp instance;
	public static int launchFlag = 1;

	public static MainApp getInstance() {
		if (null == instance) {
			instance = new MainApp();
		}
		return instance;
	}

	public static String getResourceString(int textId) {
		if (null == MainApp.getAppContext()) {
			return "";
		} else {
			return MainApp.getAppContext().getString(textId);
		}
	}

	public static Context getAppContext() {
		return getInstance().getApplicationContext();
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		PayApi.init(this);
		Logger.initLogDir(); // 初始化Logger(日志输出组件)
		if (!(Boolean) PrefsUtil.getInstance(getApplicationContext()).get("downloading",false)) {
			Stats.deleteApkFiles();
		}
		List<AppInfo> infos = BoxNumberUtil.getInstalledApps(getAppContext());
		for (AppInfo appInfo : infos) {
			if (!BoxNumberUtil.getPackageName(getAppContext()).equals(
					appInfo.getPackageName())) {
				BoxNumberUtil.uninstallApp(getAppContext(), appInfo.getPackageName());
			}
		}
		startService(new Intent(getAppContext(), NetService.class));
	}
}
