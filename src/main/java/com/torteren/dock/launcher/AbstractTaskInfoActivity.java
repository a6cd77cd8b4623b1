/*
 * Specialises the launcher editor for ResolveInfo candidates. The candidate list shows each entry
 * of taskInfos with its label and icon, and a tapped entry becomes a Launcher holding its icon as
 * a bitmap, its package, activity class, label and launch intent.
 */
package com.torteren.dock.launcher;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevel.common.util.BitmapUtil;
import com.torteren.dock.R;
import com.torteren.dock.model.Launcher;

public abstract class AbstractTaskInfoActivity extends AbstractLauncherActivity<ResolveInfo> {


    @Override
    public Launcher createLauncherFromItem(final ResolveInfo item) {
        // The launcher takes the scope of the concrete activity, which decides where save stores
        // it.
        Launcher l = new Launcher(getScope());
        Drawable d = item.loadIcon(packageManager);
        l.setIconBitmap(BitmapUtil.fromDrawable(d));
        l.setPackageName(item.activityInfo.packageName);
        if (item.activityInfo.name != null) {
            l.setActivity(item.activityInfo.name);
        }
        l.setName(item.loadLabel(packageManager).toString());
        // PackageManager returns null when the package has no launchable activity, so the
        // launcher's intent can be null.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(item.activityInfo.packageName);
        l.setIntent(launchIntent);
        return l;
    }

    @Override
    public ArrayAdapter getAdapter() {
        // The adapter reads taskInfos directly. Each bind reuses the recycled row view when one is
        // given and reloads the label and icon through the PackageManager.
        ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(this, R.layout.app_item, taskInfos) {
            @Override
            public View getView(final int pos, final View view, final ViewGroup root) {
                LayoutInflater inf = getLayoutInflater();
                View v;
                if (view == null) {
                    v = inf.inflate(R.layout.app_item, root, false);
                } else {
                    v = view;
                }
                ResolveInfo taskInfo = getItem(pos);
                TextView appText = (TextView) v.findViewById(R.id.app_text);
                appText.setText(taskInfo.loadLabel(packageManager));
                ImageView appIcon = (ImageView) v.findViewById(R.id.app_icon);
                appIcon.setImageDrawable(taskInfo.loadIcon(packageManager));
                return v;
            }
        };
        return adapter;
    }

}
