/*
 * Lists activities that can create shortcuts. Tapping one starts it for a result, with the list
 * position as the request code. onActivityResult then builds a Launcher from the returned shortcut
 * intent, name and icon and adds it. The request code doubles as the index into taskInfos, so the
 * result maps back to the tapped entry only while taskInfos keeps the same order.
 */
package com.torteren.dock.launcher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.dortevel.common.util.BitmapUtil;
import com.dortevel.common.util.Logger;
import com.torteren.dock.R;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.model.Launcher;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * 应用快捷方式启动界面
 * 
 */
public class ShortcutActivity extends AbstractTaskInfoActivity {

	@Override
	public Launcher.Scope getScope() {
		return Launcher.Scope.SHORTCUT;
	}

	@Override
	public int getTitleResource() {
		return R.string.app_name_shortcut;
	}

	@Override
	public int getMax() {
		return AppContext.getInstance().getSettings().getShortcutMax();
	}

	@Override
	public void loadApps() {
		// 清除之前读取的数据
		taskInfos.clear();
		// The intent has only the action and no category, so every activity that handles
		// ACTION_CREATE_SHORTCUT is matched.
		Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		List<ResolveInfo> listResolveInfo = getPackageManager()
				.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : listResolveInfo) {
			if (resolveInfo != null && resolveInfo.activityInfo != null) {
				taskInfos.add(resolveInfo);
			}
		}
		Collections.sort(taskInfos,
				new ResolveInfo.DisplayNameComparator(packageManager));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data with a shortcut intent is used, whatever the resultCode is.
		if (data != null) {

			String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
			Intent intent = data.getParcelableExtra(
					Intent.EXTRA_SHORTCUT_INTENT);
			// Without a shortcut intent there is nothing to launch, so no Launcher is added.
			if (intent == null) {
				return;
			}
			// The icon is looked for in this order: the bitmap extra, then the icon resource named
			// in the extras, and finally the source activity's own icon.
			Bitmap icon = null;
			if (data.getExtras() != null) {
				icon = (Bitmap) data.getExtras().get(
						Intent.EXTRA_SHORTCUT_ICON);

				if (icon == null) {
					Parcelable result = data.getExtras().getParcelable(
							Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
					if (result != null
							&& result instanceof Intent.ShortcutIconResource) {
						Intent.ShortcutIconResource shortcutIconResource = (Intent.ShortcutIconResource) result;
						try {
							Resources resources = getPackageManager()
									.getResourcesForApplication(
											shortcutIconResource.packageName);
							if (resources != null) {
								// With a null type and a null package, getIdentifier expects
								// resourceName to be fully qualified, in the form
								// package:type/name.
								int id = resources.getIdentifier(
										shortcutIconResource.resourceName,
										null, null);
								Drawable iconDrawable = resources
										.getDrawable(id);
								// Only bitmap drawables are used; any other drawable leaves icon
								// null, so the activity icon is used as a fallback below.
								if (iconDrawable instanceof BitmapDrawable) {
									icon = ((BitmapDrawable) iconDrawable)
											.getBitmap();
								}
							}
						} catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
							Logger.logSevere(e);
						}
					}
				}
			}

			if (icon == null) {
				// requestCode is the list position passed in onItemClick; for example, tapping the
				// third row gives requestCode 2, and the icon comes from taskInfos entry 2.
				Drawable drawable = taskInfos.get(requestCode)
						.loadIcon(packageManager);
				icon = BitmapUtil.fromDrawable(drawable);
			}
			try {
				// 图片重新编码为PNG格式
				ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
				// Compressing to PNG at quality 100 and decoding again produces a new bitmap. Any
				// failure is logged and the earlier icon is kept.
				icon.compress(Bitmap.CompressFormat.PNG, 100, pngStream);
				icon = BitmapFactory.decodeByteArray(
						pngStream.toByteArray(),
						0, pngStream.toByteArray().length);
			} catch (Exception e) {
				Logger.logSevere(e);
			}

			Launcher launcher = new Launcher(getScope());
			launcher.setPackageName(taskInfos.get(requestCode).activityInfo.packageName);
			launcher.setIconBitmap(BitmapUtil.handleEmptyBitmap(icon));
			// The shortcut intent is stored both as a URI string from toUri(0) and as the Intent
			// object itself.
			launcher.setIntentUri(intent.toUri(0));
			launcher.setIntent(intent);
			launcher.setName(name);
			add(launcher, selected);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only clicks on the candidate list start shortcut creation; clicks on any other list fall
		// back to the inherited handler.
		if (parent.equals(appList)) {
			ResolveInfo resolveInfo = (ResolveInfo) getAdapter().getItem(position);
			// Setting both the package and the class makes the intent explicit, so only the chosen
			// activity receives it.
			Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
			intent.setPackage(resolveInfo.activityInfo.packageName);
			if (resolveInfo.activityInfo != null) {
				intent.setClassName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
			}
			// The position is passed as the request code, and onActivityResult uses it to look up
			// the same taskInfos entry.
			startActivityForResult(intent, position);
		} else {
			super.onItemClick(parent, view, position, id);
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
