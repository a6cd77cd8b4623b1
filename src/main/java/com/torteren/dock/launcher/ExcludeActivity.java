/*
 * Lists recently used tasks as candidates for exclusion. loadApps rebuilds the inherited taskInfos
 * list by resolving the base intent of each recent task to an activity, the item limit comes from
 * the exclude setting, and the star filter button is hidden.
 */
package com.torteren.dock.launcher;

import android.app.ActivityManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torteren.dock.R;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.model.Launcher;

import java.util.List;

/**
 * 排除界面
 * 
 */
public class ExcludeActivity extends AbstractTaskInfoActivity {

	@Override
	public Launcher.Scope getScope() {
		return Launcher.Scope.EXCLUDE;
	}

	@Override
	public int getTitleResource() {
		return R.string.app_name_exclude;
	}

	@Override
	public int getMax() {
		return AppContext.getInstance().getSettings().getExcludeMax();
	}

	@Override
	public void loadApps() {
		// 清除之前读取的数据
		taskInfos.clear();
		// 获取最近使用的任务
		List<ActivityManager.RecentTaskInfo> processes = activityManager.getRecentTasks(30, 0);
		// Tasks whose base intent no longer resolves to an activity are skipped, so the list can
		// hold fewer than the 30 tasks requested. No sort is applied, so the order returned by
		// getRecentTasks is kept.
		for (ActivityManager.RecentTaskInfo process : processes) {
			// 解析该任务对应的Activity
			ResolveInfo resolveInfo = packageManager.resolveActivity(
					process.baseIntent, 0);
			if (resolveInfo != null && resolveInfo.activityInfo != null) {
				taskInfos.add(resolveInfo);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the contact screen uses the star toggle, so it is hidden here.
		Button starButton = (Button) findViewById(R.id.button_star);
		starButton.setVisibility(View.GONE);
	}
}
