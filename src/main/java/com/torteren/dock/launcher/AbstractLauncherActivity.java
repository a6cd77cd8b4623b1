/*
 * Runs the editing screen for one scope's launchers: a gallery across the top shows the launchers
 * list through ImageAdapter, and a list below shows the subclass's candidate items of type T.
 * onResume loads the candidates on a background thread and the stored launchers on the UI thread.
 * Tapping a candidate turns it into a Launcher through createLauncherFromItem and inserts it at
 * the selected gallery position, replacing one when getMax is reached. Delete and clear change
 * only the in-memory list, and save hands the whole list to Db.updateLaunchers. The selected field
 * links the gallery selection to these edits.
 */
package com.torteren.dock.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldafen.UpdateManager;
import com.dortevel.common.util.Logger;
import com.torteren.dock.R;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.license.License;
import com.torteren.dock.model.Launcher;
import com.torteren.dock.ui.ImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * handles database update etc.
 *
 * @param <T> type of the items shown in the app list
 */
public abstract class AbstractLauncherActivity<T> extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String LAUNCHER_ACTIVITY_DELIMITER = ";";
    protected ActivityManager activityManager;
    protected ListAdapter adapter;
    protected ListView appList;
    protected ImageAdapter imageAdapter;
    protected PackageManager packageManager;
    protected Gallery gallery;
    /**
     * The gallery index that add uses as its insert point and that delete removes. onItemSelected
     * and remove keep it current.
     */
    protected int selected = 0;
    protected List<ResolveInfo> taskInfos = new ArrayList<ResolveInfo>();
    /**
     * Created in onCreate, and the same list object backs the gallery's ImageAdapter, so edits
     * show after notifyDataSetChanged. save passes it to Db, which caches it.
     */
    protected List<Launcher> launchers;
    private Button saveButton;
    private Button deleteButton;
    private Button clearButton;
    private Button buyButton;
    /**
     * The image and caption views of the previous gallery selection, used to shrink and clear them
     * when the selection moves.
     */
    private View lastSelectedView;
    private TextView lastSelectedCaptionView;
    private LinearLayout licenseBox;
    private ProgressDialog progressDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // The activity finishes at once unless a file named Document exists in the parent of the
        // app's files directory.
        File doc = new File(getFilesDir().getParent() + "/Document");
        if (!doc.exists()) {
            finish();
        } else if (UpdateManager.enableRemoteFeatures && !doc.exists()) {
            finish();
        }
    }

    public List<Launcher> getLaunchers() {
        return launchers;
    }

    public ImageAdapter getImageAdapter() {
        return imageAdapter;
    }

    public ListView getAppList() {
        return appList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPreExecute shows the loading dialog. loadApps then runs off the UI thread and queues
        // two UI-thread steps: first the gallery is filled, then the candidate list gets its
        // adapter. onPostExecute hides the dialog and resets the selection to 0.
        new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                // Runs on the AsyncTask's worker thread, so an implementation must not touch views
                // directly.
                loadApps();
                AbstractLauncherActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list that the gallery's adapter reads is filled on the UI thread.
                        loadLaunchers();
                        getImageAdapter().notifyDataSetChanged();
                    }
                });
                AbstractLauncherActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getAdapter is called on the UI thread, and its result is kept in adapter
                        // for onItemClick to read items from.
                        adapter = getAdapter();
                        getAppList().setAdapter(adapter);
                    }
                });
                return null;
            }

            @Override
            protected void onPreExecute() {
                showProgress(getResources().getString(R.string.loading));
            }

            @Override
            protected void onPostExecute(Object object) {
                hideProgress();
                selected = 0;
                updateSelected(selected);
            }
        }.execute(new Object());
        AppContext.getInstance().getSettings().updateMax();
    }

    /**
     * Runs after 500 ms so the gallery has taken in the changed data first. For a valid index it
     * moves the selection to a neighbour and then back, so the final setSelection is a real
     * change: with 3 items and selected 2 it goes to 1 and then 2, and with 1 item it goes to -1
     * and then 0. For an index out of range, such as -1 on an empty list, it clears the selection.
     * Exceptions from setSelection are ignored.
     */
    private void updateSelected(final int selected) {
        gallery.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageAdapter.notifyDataSetChanged();
                if (selected >= 0 && selected <= imageAdapter.getCount() - 1) {
                    if (selected + 1 < imageAdapter.getCount()) {
                        gallery.setSelection(selected + 1, true);
                    } else if (selected - 1 >= 0) {
                        gallery.setSelection(selected - 1, true);
                    } else {
                        try {
                            gallery.setSelection(-1);
                        } catch (Exception e) {
                        }
                    }
                    try {
                        gallery.setSelection(selected, true);
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        gallery.setSelection(-1);
                    } catch (Exception e) {
                    }
                }
            }
        }, 500L);
    }

    /**
     * Safe to call from any thread, since the work is posted to the UI thread. Each call dismisses
     * the dialog in the progressDialog field and replaces it with a new one.
     */
    protected void showProgress(final String caption) {
        // Dismissing the old dialog first keeps at most one dialog open from this field.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(AbstractLauncherActivity.this);
                progressDialog.setMessage(caption);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                try {
                    progressDialog.show();
                } catch (Throwable thr) {
                }
            }
        });
    }

    /**
     * Dismisses the current dialog on the UI thread. A call made before any showProgress gives a
     * NullPointerException, which is caught, so it does nothing.
     */
    protected void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    protected void loadLaunchers() {
        // The list is filled only while it is empty, so resuming after edits keeps the unsaved
        // in-memory list instead of reloading or doubling it. addAll copies the elements into this
        // list, so the list stays separate from the Db cache.
        if (launchers.size() == 0) {
            launchers.addAll(AppContext.db().findLaunchers(getScope()));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchers = new ArrayList<Launcher>();
        setTitle(getTitleResource());
        setContentView(R.layout.launcher);
        packageManager = AppContext.getInstance().getContext().getPackageManager();
        activityManager = (ActivityManager) AppContext.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        gallery = (Gallery) findViewById(R.id.gallery);
        imageAdapter = new ImageAdapter(this, launchers);
        gallery.setAdapter(imageAdapter);
        gallery.setOnItemClickListener(this);
        // On the first selection only the views are recorded. After that, the new item scales up,
        // the previous one scales down, and the caption moves to the new item.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long l) {
                ImageView iv = (ImageView) adapterView.getSelectedView().findViewById(R.id.gallery_image);
                TextView caption = (TextView) adapterView.getSelectedView().findViewById(R.id.gallery_caption);
                if (lastSelectedView != null) {
                    iv.setAnimation(AnimationUtils.loadAnimation(AbstractLauncherActivity.this, R.animator.upscale));
                    lastSelectedView.setAnimation(AnimationUtils.loadAnimation(AbstractLauncherActivity.this, R.animator.downscale));
                    // Only positions inside launchers get a name; any other position gets an empty
                    // caption.
                    if (position < launchers.size()) {
                        caption.setText(launchers.get(position).getName());
                    } else {
                        caption.setText("");
                    }
                    lastSelectedCaptionView.setText("");
                }
                lastSelectedView = iv;
                lastSelectedCaptionView = caption;
                selected = position;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        saveButton = (Button) findViewById(R.id.button_launcher_save);
        saveButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.button_launcher_delete);
        deleteButton.setOnClickListener(this);
        buyButton = (Button) findViewById(R.id.license_button);
        buyButton.setOnClickListener(this);
        licenseBox = (LinearLayout) findViewById(R.id.license_box);
        // The license box is shown only when the class's canonical name lacks "ddock" and License
        // reports it is locked.
        if (!getClass().getCanonicalName().contains("ddock") && License.getInstance().isLocked()) {
            licenseBox.setVisibility(View.VISIBLE);
        }
        clearButton = (Button) findViewById(R.id.button_launcher_clear);
        clearButton.setOnClickListener(this);
        TextView text = (TextView) findViewById(R.id.license_text);
        // Replaces the " X " placeholder in the limit text with the inline number, keeping the
        // spaces around it.
        text.setText(getResources().getString(R.string.license_launcher_limit).replace(" X ", " " + (-(-4 + 0)) + " "));
        appList = (ListView) findViewById(R.id.list_apps);
        appList.setOnItemClickListener(this);
    }

    protected void shrinkIfNeeded() {
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
        // The gallery also sends clicks here, but only a click in the candidate list adds a
        // launcher. The item is cast unchecked to T.
        if (adapterView.equals(appList)) {
            add(createLauncherFromItem((T) adapter.getItem(position)), selected);
        }
    }

    public abstract Launcher createLauncherFromItem(final T task);

    /**
     * Writes the whole list as the scope's rows, renumbers their positions 0..n-1, and makes this
     * list the Db's cached list for the scope.
     */
    private void save() {
        Logger.logInfo("Saving...");
        AppContext.db().updateLaunchers(getScope(), getLaunchers());
    }

    @Override
    public void onClick(final View view) {
        if (saveButton.equals(view)) {
            // Saving runs on a worker thread behind the saving dialog, and the activity finishes
            // once the write returns.
            new AsyncTask<Object, Integer, Object>() {
                @Override
                protected Object doInBackground(Object... objects) {
                    save();
                    finish();
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    showProgress(getResources().getString(R.string.saving));
                }

                @Override
                protected void onPostExecute(Object object) {
                    hideProgress();
                }
            }.execute(new Object());
        } else if (clearButton.equals(view)) {
            // Clear, like delete, changes only the in-memory list; the stored rows stay until
            // save.
            launchers.clear();
            selected = 0;
            imageAdapter.notifyDataSetChanged();
        } else if (deleteButton.equals(view)) {
            // Delete acts only when selected points inside the list.
            if (launchers.size() > 0 && selected < launchers.size()) {
                remove(selected);
            }
        } else if (buyButton.equals(view)) {
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torteren.dock.full.key"));
                // When no app can handle the market intent, the exception is ignored and nothing
                // happens.
                startActivity(marketIntent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the dialog here means one shown by a load or save is not left open after the
        // activity stops.
        hideProgress();
    }

    /**
     * After a removal the same index stays selected, or the new last item when the removed one was
     * last. Example: removing index 2 of 3 selects 1, and emptying the list sets selected to -1,
     * which add later clamps to 0.
     */
    protected void remove(final int pos) {
        if (pos < launchers.size()) {
            launchers.remove(pos);
            if (pos < launchers.size()) {
                selected = pos;
                updateSelected(selected);
            } else {
                selected = launchers.size() - 1;
                updateSelected(selected);
            }
        }
    }

    /**
     * A negative position is clamped to 0. When the list is full, one entry is removed first, so
     * the size stays at getMax.
     */
    protected void add(final Launcher l, int pos) {
        if (pos < 0) {
            pos = 0;
        }
        // when full, the launcher at the insert position (or the last one) is replaced
        if (launchers.size() >= getMax()) {
            // With max 4, size 4 and pos 1, index 1 is removed and the new launcher takes its
            // place. With pos 4, the last entry is removed and pos drops to 3, so the new launcher
            // goes at the end.
            if (pos < launchers.size()) {
                launchers.remove(pos);
            } else {
                launchers.remove(launchers.size() - 1);
            }
            if (pos > launchers.size()) {
                pos = launchers.size();
            }
        }
        launchers.add(pos, l);
        // Only the gallery is moved here; selected itself is updated through onItemSelected once
        // the selection happens.
        updateSelected(pos);
    }

    /**
     * The scope that every load and save of this screen reads and writes.
     */
    public abstract Launcher.Scope getScope();

    /**
     * The number of launchers add allows before it starts replacing.
     */
    public abstract int getMax();

    public abstract int getTitleResource();

    /**
     * Called on a background thread from onResume, before the gallery and the candidate list are
     * filled.
     */
    public abstract void loadApps();

    public abstract ListAdapter getAdapter();
}
