/*
 * Tests the four list editors that build the dock's launcher, shortcut, contact and exclude lists,
 * each opened from its main-screen entry as a user would. Each test first fakes the source data:
 * installed packages, a shortcut maker, contacts from the test provider, or recent tasks. It then
 * reads the rows the adapter builds, taps items, presses the editor's buttons and saves. After the
 * save, the db cache is cleared and the launchers of that scope are read back, so the checks see
 * what was stored rather than what the editor holds.
 */
package com.torteren.dock.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.dock.DockTestBase;
import com.torteren.dock.MainActivity;
import com.torteren.dock.R;
import com.torteren.dock.TestContactsProvider;
import com.torteren.dock.context.AppContext;
import com.torteren.dock.model.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest extends DockTestBase {

    @Before
    public void runBackgroundWorkInPlace() {
        // Each AsyncTask's background work now runs on the calling thread, so loads finish before
        // the test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Opens the editor from its entry on the main screen, as the user does.
     */
    private <T extends AbstractLauncherActivity<?>> T openEditor(String key, Class<T> editorClass) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Preference entry = main.findPreference(key);
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        // The click on the main-screen entry only starts an intent. The editor is built from that
        // intent after checking that it names the expected class.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(editorClass.getName(), started.getComponent().getClassName());
        T editor = Robolectric.buildActivity(editorClass, started).setup().get();
        // 600 ms of virtual looper time lets work posted with a delay run before the editor is
        // used.
        idle(600);
        return editor;
    }

    private static List<String> labels(AbstractLauncherActivity<?> editor) {
        List<String> labels = new ArrayList<String>();
        ListView list = editor.getAppList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, without layout, and the label is read from
            // each row's app_text view.
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.app_text)).getText().toString());
        }
        return labels;
    }

    private static void tap(AbstractLauncherActivity<?> editor, int position) {
        ListView list = editor.getAppList();
        // The click uses a null view and the position as its id, then idles as openEditor does.
        list.performItemClick(null, position, position);
        idle(600);
    }

    private static List<String> names(List<Launcher> launchers) {
        List<String> names = new ArrayList<String>();
        for (Launcher launcher : launchers) {
            names.add(launcher.getName());
        }
        return names;
    }

    private List<Launcher> reloaded(Launcher.Scope scope) {
        // Clearing the cache makes the read come from the stored rows, so a save that did not
        // happen shows up.
        AppContext.db().clearCache();
        return AppContext.db().findLaunchers(scope);
    }

    @Test
    public void launcherEditorAddsDeletesClearsAndSaves() {
        install("com.example.bravo", "Bravo", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("com.example.alpha", "Alpha", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        install("com.example.charlie", "Charlie", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        LauncherActivity editor = openEditor("settings_launcher", LauncherActivity.class);
        // Labels come sorted rather than in install order. The fourth row, Dock, is not one of the
        // installed fakes.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Dock"), labels(editor));

        tap(editor, 0);
        tap(editor, 2);
        // Each tapped app goes to the front: tapping Alpha then Charlie gives Charlie, Alpha, and
        // the gallery adapter holds both.
        assertEquals(Arrays.asList("Charlie", "Alpha"), names(editor.getLaunchers()));
        assertEquals(2, editor.getImageAdapter().getCount());

        // Delete takes out Charlie and leaves Alpha. Tapping Bravo and then Charlie gives Charlie,
        // Bravo, Alpha.
        editor.findViewById(R.id.button_launcher_delete).performClick();
        assertEquals(Arrays.asList("Alpha"), names(editor.getLaunchers()));
        tap(editor, 1);
        tap(editor, 2);
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), names(editor.getLaunchers()));
        // With the gallery moved to the third item, clear empties the whole list, not only that
        // item.
        editor.gallery.setSelection(2);
        idle(600);
        editor.findViewById(R.id.button_launcher_clear).performClick();
        assertEquals(0, editor.getImageAdapter().getCount());

        tap(editor, 2);
        assertEquals(Arrays.asList("Charlie"), names(editor.getLaunchers()));
        assertEquals(1, editor.getImageAdapter().getCount());
        // Save finishes the editor after idle(0). The reload shows that only Charlie, with its
        // package name, was stored.
        editor.findViewById(R.id.button_launcher_save).performClick();
        idle(0);
        assertTrue(editor.isFinishing());
        List<Launcher> saved = reloaded(Launcher.Scope.LAUNCHER);
        assertEquals(Arrays.asList("Charlie"), names(saved));
        assertEquals("com.example.charlie", saved.get(0).getPackageName());
    }

    @Test
    public void lockedEditorShowsLicenceBoxAndKeepsFourItems() {
        install("com.example.alpha", "Alpha", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        LauncherActivity editor = openEditor("settings_launcher", LauncherActivity.class);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.license_box).getVisibility());
        assertTrue(((TextView) editor.findViewById(R.id.license_text)).getText().toString().contains(" 4 "));

        // The taps alternate Alpha and Dock five times (positions 0, 1, 0, 1, 0). The list stops
        // at 4 entries, so repeated apps are kept and count toward the limit.
        for (int i = 0; i < 5; i++) {
            tap(editor, i % 2);
        }
        assertEquals(4, editor.getLaunchers().size());
    }

    @Test
    public void shortcutEditorKeepsTheShortcutIntentThroughSaveAndReload() {
        // The fake maker answers CREATE_SHORTCUT, so the shortcut editor lists it and nothing
        // else.
        ComponentName maker = install("com.example.dialer", "Direct dial", Intent.ACTION_CREATE_SHORTCUT, Intent.CATEGORY_DEFAULT);
        ShortcutActivity editor = openEditor("settings_shortcut", ShortcutActivity.class);
        assertEquals(Arrays.asList("Direct dial"), labels(editor));

        tap(editor, 0);
        // Tapping the maker starts it for a result, with the CREATE_SHORTCUT action and the
        // maker's component.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.intent.getAction());
        assertEquals(maker, request.intent.getComponent());

        // A result without a shortcut intent adds nothing.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "None"));
        assertEquals(0, editor.getLaunchers().size());

        Intent shortcut = new Intent(Intent.ACTION_CALL, Uri.parse("tel:555123"));
        Intent result = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Bob")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // An OK result with a name, an intent and a bitmap icon adds Call Bob.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle(600);
        assertEquals(Arrays.asList("Call Bob"), names(editor.getLaunchers()));

        // An icon resource that its package lacks leaves the maker's own icon.
        Intent.ShortcutIconResource missing = new Intent.ShortcutIconResource();
        missing.packageName = app.getPackageName();
        missing.resourceName = app.getPackageName() + ":drawable/missing";
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, Uri.parse("tel:555777")))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, missing));
        idle(600);
        // The new shortcut goes first. Delete then takes out Call Ann, so the only saved row keeps
        // Bob's ACTION_CALL intent and tel:555123 data.
        assertEquals(Arrays.asList("Call Ann", "Call Bob"), names(editor.getLaunchers()));
        editor.findViewById(R.id.button_launcher_delete).performClick();

        editor.findViewById(R.id.button_launcher_save).performClick();
        idle(0);
        Launcher saved = reloaded(Launcher.Scope.SHORTCUT).get(0);
        assertEquals(Intent.ACTION_CALL, saved.getIntent().getAction());
        assertEquals("tel:555123", saved.getIntent().getDataString());
    }

    @Test
    public void contactEditorListsContactsWithPhotosNarrowsToStarredAndKeepsTheContactUri() {
        TestContactsProvider contacts = TestContactsProvider.register();
        Uri zed = contacts.addContact("Zed", true, Color.RED, "555");
        contacts.addContact("Amy", false, Color.BLUE, null);
        // Zed is starred with a photo and a number, Amy is unstarred with a photo, and Nobody is
        // starred without a photo.
        contacts.addContact("Nobody", true, 0, null);
        ContactActivity editor = openEditor("settings_contact", ContactActivity.class);
        // Only contacts with photos are listed, ordered by name, so Nobody is left out.
        assertEquals(Arrays.asList("Amy", "Zed"), labels(editor));

        // The star button narrows the list to starred contacts.
        editor.findViewById(R.id.button_star).performClick();
        assertEquals(Arrays.asList("Zed"), labels(editor));

        tap(editor, 0);
        editor.findViewById(R.id.button_launcher_save).performClick();
        idle(0);
        Launcher saved = reloaded(Launcher.Scope.CONTACT).get(0);
        assertEquals("Zed", saved.getName());
        // The saved launcher's intent carries, as an extra, the contact URI that addContact
        // returned.
        assertEquals(zed.toString(), saved.getIntent().getStringExtra(ContactActivity.EXTRA_CONTACT_URI));
    }

    @Test
    public void excludeEditorListsRecentTasksAndSavesExcludeRows() {
        ComponentName mail = install("com.example.mail", "Mail", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        // A single recent task whose base intent points at Mail's activity is the only source the
        // exclude editor lists.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(mail);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setRecentTasks(Arrays.asList(task));
        ExcludeActivity editor = openEditor("settings_exclude", ExcludeActivity.class);
        assertEquals(Arrays.asList("Mail"), labels(editor));

        tap(editor, 0);
        editor.findViewById(R.id.button_launcher_save).performClick();
        idle(0);
        List<Launcher> saved = reloaded(Launcher.Scope.EXCLUDE);
        assertEquals(1, saved.size());
        assertEquals("com.example.mail", saved.get(0).getPackageName());
        // The row is stored under the EXCLUDE scope with Mail's package name.
        assertEquals(Launcher.Scope.EXCLUDE, saved.get(0).getScope());
    }
}
