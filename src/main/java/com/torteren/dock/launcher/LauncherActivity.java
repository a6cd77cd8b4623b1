/*
 * Lists every activity that appears in the home launcher (ACTION_MAIN with CATEGORY_LAUNCHER) as a
 * launcher candidate. loadApps refills the inherited taskInfos list, keeps only entries that have
 * activity info and sorts them by label. The item limit comes from the launcher setting.
 */
package com.torteren.dock.launcher;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torteren.dock.R;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.model.Launcher;

import java.util.Collections;
import java.util.List;

/**
 * 启动应用界面
 * 
 */
public class LauncherActivity extends AbstractTaskInfoActivity {

	@Override
	public Launcher.Scope getScope() {
		return Launcher.Scope.LAUNCHER;
	}

	@Override
	public int getTitleResource() {
		return R.string.app_name_launcher;
	}

	@Override
	public int getMax() {
		return AppContext.getInstance().getSettings().getLauncherMax();
	}

	@Override
	public void loadApps() {
		// 清除之前读取的数据
		taskInfos.clear();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The query goes through the application context's package manager, while the sort below
		// uses the inherited packageManager field.
		List<ResolveInfo> listResolveInfo = AppContext.getInstance()
				.getContext().getPackageManager()
				.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : listResolveInfo) {
			if (resolveInfo != null && resolveInfo.activityInfo != null) {
				taskInfos.add(resolveInfo);
			}
		}
		// DisplayNameComparator orders the entries by their label as loaded through
		// packageManager, so the list appears alphabetically rather than in query order.
		Collections.sort(taskInfos,
				new ResolveInfo.DisplayNameComparator(packageManager));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The star filter is used only by the contact screen, so it is hidden here.
		Button starButton = (Button) findViewById(R.id.button_star);
		starButton.setVisibility(View.GONE);
	}
}
