/*
 * Moves launcher, contact and exclusion entries stored under numbered default SharedPreferences
 * keys into the database as Launcher records, once. isMigrationNeeded reports whether the done
 * flag is unset and any numbered entry exists. migrate then rebuilds each entry, tags it with a
 * scope, inserts it through AppContext.db() and clears its preference key. App entries are
 * resolved through the PackageManager for icon, launch intent and label, and contact entries
 * through the contacts provider for display name and framed photo. Entries that fail to resolve
 * stay in preferences, but the done flag is set at the end in every case.
 */
package com.torteren.dock.context;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.dortevel.common.util.BitmapUtil;
import com.dortevel.common.util.Logger;
import com.torteren.dock.MainActivity;
import com.torteren.dock.launcher.ContactActivity;
import com.torteren.dock.model.Launcher;

import java.io.InputStream;

public class Migration {

	/**
	 * Supplies the package manager, content resolver and default preferences for the lookups
	 * below.
	 */
	private Context context;

    public Migration(Context context) {
		this.context = context;
	}
    
    /*
     * just based on the name of the App we set the name of the icon
     * we try to take some of the default names for the app
     */
    private String appNameFromPackageName( String name, String packageName )
    {
        // labels that look like package names are replaced by the last package segment
        if( name.matches("[a-zA-Z]+\\.[a-zA-Z]+\\..*"))
        {
            // The pattern needs letters, a dot, letters and a second dot, so labels such as "My
            // App" or "Notes.txt" are kept.
            name = null;
        }

        if( name == null || name.equals(""))
        {
            // Example: package com.example.calculator gives the segment calculator, which becomes
            // Calculator once its first letter is upper-cased.
            String[] pName = packageName.split("\\.");
            name = pName[pName.length-1];
            name = name.substring( 0, 1 ).toUpperCase() + name.substring( 1 );
        }

        //up to certain length
        if( name.length() >= 11 )
        {
            // Names of eleven or more characters keep their first ten plus two dots, so
            // Photography becomes "Photograph.." (12 characters), while ten-character names stay
            // whole.
            name = name.substring( 0,10 );
            name = name + "..";
        }

        return name;
    }

	/**
	 * Builds an app Launcher from a stored entry of the form package or package;activity. It
	 * returns null if any step throws, for example when getPackageInfo throws
	 * NameNotFoundException for a package that is no longer installed.
	 */
	private Launcher getLauncherFromPref(String packageName)
	{
		Launcher launcher = null;
		
		try
		{
			Launcher newLauncher;
			if( packageName.contains(";"))
	        {
	            // Only the first two parts are used. An entry ending in ";" with nothing after it
	            // leaves the activity unset, because split drops the empty last part.
	            String[] splitName = packageName.split("\\;");
	            newLauncher = new Launcher(null,splitName[0]);
	            if( splitName.length > 1 )
	                newLauncher.setActivity(splitName[1]);
	        }
	        else
	        {
	        	newLauncher = new Launcher(null,packageName);
	        }
	
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo( newLauncher.getPackageName(), 0);
	
	        Bitmap bitmap = BitmapUtil.fromDrawable(packageInfo.applicationInfo.loadIcon( context.getPackageManager()));
	
	        newLauncher.setIconBitmap( bitmap );
            // getLaunchIntentForPackage returns null for a package with no launcher activity, so
            // such a Launcher carries a null intent.
            newLauncher.setIntent(context.getPackageManager().getLaunchIntentForPackage( newLauncher.getPackageName()));
	        // Concatenating with "" turns the CharSequence label into a String before the naming
	        // rules apply.
	        newLauncher.setName(appNameFromPackageName( "" + packageInfo.applicationInfo.loadLabel( context.getPackageManager() ), newLauncher.getPackageName()));
	        launcher = newLauncher;
		}
		catch( Exception ex )
		{
			Logger.logSevere(ex);
		}
		
		return launcher;
	}
	
    /**
     * Builds a contact Launcher whose package name holds the stored contact URI, with the
     * contact's display name and a framed photo as its icon. It returns null for a null entry or
     * when any step throws.
     */
    private Launcher getContactFromPref( String launcherUri )
    {
    	Launcher launcher = null;

    	if( launcherUri == null )
    		return null;

    	try
    	{
    		launcher = new Launcher( null, launcherUri );
    		Bitmap bmp = null;

            //if we store old values
    		if( launcher.getIconBitmap() == null )
            {
                // The stored value is a contact URI; it stays as the package name and migrate
                // passes it on as the EXTRA_CONTACT_URI extra.
                Uri conUri = Uri.parse( launcherUri );

                String name = "Contact";
                // Only the DISPLAY_NAME column is requested, and the name stays "Contact" when the
                // query yields no row.
                Cursor cursor = context.getContentResolver().query(conUri, new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null );
                try
                {
                    if( cursor.moveToFirst() == true )
                    {
                        name = cursor.getString( cursor.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ));
                        // Applies the same ten-character cut as appNameFromPackageName, here to
                        // display names.
                        if( name.length() >= 11 )
                        {
                            name = name.substring( 0,10 );
                            name = name + "..";
                        }

                    }
                }
                finally
                {
                    // Closing the cursor in finally releases it even when reading the name throws.
                    cursor.close();
                }

                launcher.setName( name );

                // A contact without a photo yields a null stream and gets the placeholder icon.
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                        AppContext.getInstance().getContext().getContentResolver(),
                        conUri);

                // The photo stream is opened through AppContext's context rather than the field,
                // so AppContext must already be initialized.
                bmp = BitmapUtil.handleEmptyBitmap(BitmapFactory.decodeStream(input));
                if( input != null )
                    input.close();

                // The scratch bitmap is 20 pixels larger on each axis; for example, a 96x96 photo
                // gives 116x116. It only decides between null and a Launcher, and the icon itself
                // comes from photoFrame.
                Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth() + 20, bmp.getHeight()+20, Bitmap.Config.ARGB_4444);
                if( bitmap == null )
                    launcher = null;
                else
                    launcher.setIconBitmap( BitmapUtil.photoFrame(bmp) );
            }
    	}
    	catch( Exception ex )
    	{
			Logger.logSevere(ex);
			launcher = null;
    	}
    	
    	return launcher;
    }

    /**
     * Returns false once the done flag is set. Otherwise it scans keys numbered 1 to 46 under each
     * of the three prefixes and reports any stored value.
     */
    public boolean isMigrationNeeded()
    {
        if( AppContext.settings().isMigrationDone() == false)
        {
        	boolean entriesFound = false;

            for(int i=0; i<46; i++ )
            {
                // A key is the prefix plus a 1-based index, so i=0 reads prefix1 and i=45 reads
                // prefix46.
                String entry = PreferenceManager.getDefaultSharedPreferences(context).getString( MainActivity.KEY_SETTINGS_LAUNCHER_PREFIX + (i+1), null);
                if( entry == null )
                {
                	continue;
                }
                else
                {
                	entriesFound = true;
                	break;
                }
            }

            for(int i=0; i<46; i++ )
            {
                String entry = PreferenceManager.getDefaultSharedPreferences(context).getString( MainActivity.KEY_SETTINGS_CONTACT_PREFIX + (i+1), null);
                if( entry == null )
                {
                    continue;
                }
                else
                {
                    entriesFound = true;
                    break;
                }
            }

            for(int i=0; i<46; i++ )
            {
                // An exclusion entry returns true at once, whereas the two earlier loops only set
                // entriesFound and stop at their first hit.
                String entry = PreferenceManager.getDefaultSharedPreferences(context).getString( MainActivity.KEY_SETTINGS_EXCLUDE_PREFIX + (i+1), null);
                if( entry == null )
                {
                    continue;
                }
                else
                {
                    return true;
                }
            }
            
            return entriesFound;
        }
        else return false;
    }

    
	/**
	 * Runs three scans in a fixed order: launcher, then contact, then exclude. A key is cleared
	 * only after its Launcher was inserted, so entries that resolve to null remain in preferences.
	 */
	public void  migrate()
	{
        for(int i=0; i<46; i++ )
        {
            String entry = PreferenceManager.getDefaultSharedPreferences(context).getString( MainActivity.KEY_SETTINGS_LAUNCHER_PREFIX + (i+1), null);
            if( entry != null )
            {
    			Launcher launcher = getLauncherFromPref(entry);
    			if( launcher != null )
                {
                    launcher.setScope(Launcher.Scope.LAUNCHER);
    				AppContext.db().insertLauncher(launcher);			
                    
        	        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

        	        SharedPreferences.Editor edit = p.edit();
        	        // Putting null through the editor removes the key, so a later pass skips this
        	        // slot.
        	        edit.putString( MainActivity.KEY_SETTINGS_LAUNCHER_PREFIX + (i+1), null );
        	        // commit writes synchronously for each entry, so a run that stops partway
        	        // leaves the inserted entries cleared and the rest still stored.
        	        edit.commit();
                }
            }
        }
        
        for(int i=0; i<46; i++ )
        {
            String entry = PreferenceManager.getDefaultSharedPreferences(context).getString( MainActivity.KEY_SETTINGS_CONTACT_PREFIX + (i+1), null);
            if( entry != null )
            {
                Launcher launcher = getContactFromPref(entry);
                if( launcher != null )
                {
                    launcher.setScope( Launcher.Scope.CONTACT );

                    Intent intent = new Intent();
                    // The contact URI, kept as the package name, is the only content of this
                    // intent, which gets no action or component here.
                    intent.putExtra( ContactActivity.EXTRA_CONTACT_URI, launcher.getPackageName());

                    launcher.setIntent(intent);

                    AppContext.db().insertLauncher(launcher);

                    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor edit = p.edit();
                    edit.putString(MainActivity.KEY_SETTINGS_CONTACT_PREFIX + (i+1), null);
                    edit.commit();
                }
            }
        }
        
        for(int i=0; i<46; i++ )
        {
            String entry = PreferenceManager.getDefaultSharedPreferences(context).getString( MainActivity.KEY_SETTINGS_EXCLUDE_PREFIX + (i+1), null);
            if( entry != null )
            {
                // Exclusion entries use the same package;activity format and resolution path as
                // launcher entries and differ only in scope.
                Launcher launcher = getLauncherFromPref(entry);
                if( launcher != null )
                {
                    launcher.setScope(Launcher.Scope.EXCLUDE);
                    AppContext.db().insertLauncher(launcher);

                    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);

                    SharedPreferences.Editor edit = p.edit();
                    edit.putString( MainActivity.KEY_SETTINGS_EXCLUDE_PREFIX + (i+1), null );
                    edit.commit();
                }
            }
        }

        // Set even when some entries failed, so isMigrationNeeded returns false from then on and
        // leftover keys are not tried again.
        AppContext.settings().setMigrationDone(true);
	}
}
