/*
 * Builds the settings list and handles its actions: buildItems assembles header and action rows
 * from the application's data store, and each clickable row calls one private handler that opens a
 * dialog, a fragment or an activity. Language and update choices can end in a relaunch of the main
 * screen, language through its own confirm dialog and updates through UpdateResultListener and
 * UpdateConfirmListener. Most handlers read the host activity or context at click time and simply
 * return when the fragment is no longer attached.
 */
package app.maintenance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.AppConfig;
import com.jalvotro.libbaf.application.BBApplication;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import app.content.viewer.R;
import app.access.AppSettings;
import app.access.Logger;
import app.config.PlistConfig;
import app.media.cache.CacheManager;
import app.media.cache.CacheSizeCounter;
import app.storage.UpdateChecker;
import app.ui.dialog.DialogHelper;
import app.content.viewer.ui.common.fragment.ItemListFragment;
import app.ui.settings.SettingsAdapter.ActionItem;
import app.ui.settings.SettingsAdapter.HeaderItem;
import app.ui.settings.SettingsAdapter.ItemClickListener;
import app.ui.settings.SettingsAdapter.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * shows settings items.
 */
public class SettingsFragment extends ItemListFragment
{
    /**
     * checks for app-updates.
     * <p>if an update is available and the user confirms, the app is relaunched.
     */
    private void checkForUpdates( )
    {
        // The activity is read when the row is clicked, not when the list is built, and is handed
        // to the listener, which later shows its dialogs and relaunches against it.
        final FragmentActivity activity = getActivity( );
        if( activity == null ) { return; }

        UpdateChecker.check( activity, new UpdateResultListener( activity ) );
    }

    /**
     * sets the selected language.
     * <p>an unknown language code falls back to "en"; the app is relaunched once the dialog is answered.
     * @param languageCode
     * selected language code
     */
    private void setLanguage( String languageCode )
    {
        Context ctx = getContext( );
        if( ctx == null ) { return; }

        Logger.logDebug( "selected language: " + languageCode );
        // Validity is decided by the data store's app-name map: a code that is not a key there, or
        // maps to null, counts as unknown.
        final Map<String, String> appNames = BBApplication.get( ctx ).getDataStore( ).getAppNames( );
        if( appNames.get( languageCode ) == null )
        {
            Logger.logDebug( "INVALID LANGUAGE SELECTED: " + languageCode );
            languageCode = "en";
            Logger.logDebug( "defaulting to: " + languageCode );
        }
        // The setting is written before the confirm dialog is shown, not after it is answered.
        AppSettings.setMediaLanguage( languageCode );

        DialogHelper.showConfirm( R.string.language_changed_title, R.string.relaunch_message, R.string.relaunch_button, getActivity( ), new DialogHelper.ActionCallback( )
        {
            @Override
            public void onResult( boolean bOk )
            {
                // The callback ignores bOk, so either answer relaunches. The context is fetched
                // again because the fragment may have been detached while the dialog was open.
                Context c = getContext( );
                if( c != null ) { BBApplication.get( c ).relaunchMain( getActivity( ) ); }
            }
        } );
    }

    /**
     * shows dialog with language options.
     */
    private void showLanguageDialog( )
    {
        Context ctx = getContext( );
        if( ctx == null ) { return; }

        AlertDialog.Builder dialog = new AlertDialog.Builder( ctx );
        dialog.setTitle( R.string.language_dialog_title );

        final Map<String, String> appNames = BBApplication.get( ctx ).getDataStore( ).getAppNames( );

        // Entries are copied into a list and ordered by display name with String.compareTo. The
        // same list is later indexed by the clicked position to recover the language code.
        final List<Map.Entry<String, String>> entries = new ArrayList<>( appNames.entrySet( ) );
        Collections.sort( entries, new Comparator<Map.Entry<String, String>>( )
        {
            @Override
            public int compare( Map.Entry<String, String> o1, Map.Entry<String, String> o2 )
            {
                return o1.getValue( ).compareTo( o2.getValue( ) );
            }
        } );

        String[] appNameArray = new String[entries.size( )];

        String mediaLanguage = Logger.getMediaLanguage( );

        // The checked row is the entry whose key equals the current media language, and row 0
        // stays checked if none matches. Example: names sorted as Deutsch, English, Français with
        // the current code belonging to English give index 1.
        int selectedIndex = 0;
        final int checkedIndex;
        {
            int i = 0;
            for( Map.Entry<String, String> stringStringEntry : entries )
            {
                if( mediaLanguage.equals( stringStringEntry.getKey( ) ) ) { selectedIndex = i; }
                appNameArray[i++] = stringStringEntry.getValue( );
            }
            // A final copy is needed because selectedIndex is reassigned in the loop and the
            // anonymous listener can only capture effectively final locals.
            checkedIndex = selectedIndex;
        }

        dialog.setSingleChoiceItems( appNameArray, selectedIndex, new DialogInterface.OnClickListener( )
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {
                dialogInterface.dismiss( );
                // Tapping the already checked row only dismisses the dialog; any other row passes
                // that entry's key to setLanguage. With no match, row 0 counts as current, so
                // tapping it changes nothing.
                if( i != checkedIndex )
                {
                    String languageCode = entries.get( i ).getKey( );
                    setLanguage( languageCode );
                }
            }
        } );

        dialog.show( );
    }

    /**
     * opens oss licenses activity.
     */
    private void openLicenses( )
    {
        final FragmentActivity activity = getActivity( );
        if( activity == null ) { return; }
        // The title is set on the licenses activity class before the intent is started, so it
        // applies to the screen about to open.
        OssLicensesMenuActivity.setActivityTitle( ApplicationBase.getStringResource( R.string.licenses ) );
        Intent intent = new Intent( activity, OssLicensesMenuActivity.class );
        startActivity( intent );
    }

    /**
     * opens about screen
     */
    private void showAboutScreen( )
    {
        StorageListFragment fragment = new StorageListFragment( );
        showFragment( fragment, ApplicationBase.getStringResource( R.string.about ), true );
    }

    /**
     * opens the service screen.
     */
    private void openServiceScreen( )
    {
        final FragmentActivity activity = getActivity( );
        if( activity == null ) { return; }

        // The target activity class comes from the application config rather than being fixed
        // here; buildItems only adds this row in debug mode.
        final AppConfig cfg = BBApplication.get( activity ).getConfig( );
        Intent intent = new Intent( activity, cfg.getMaintenanceActivity( ) );
        startActivity( intent );
    }

    @Override
    protected List<ListItem> buildItems( Context ctx )
    {
        PlistConfig cfg = BBApplication.get( ctx ).getDataStore( );
        // Without a data store there is nothing to show, so null is returned rather than an empty
        // list.
        if( cfg == null ) { return null; }

        List<ListItem> items = new ArrayList<>( );
        items.add( new HeaderItem( ApplicationBase.getStringResource( R.string.updates_header ) ) );

        // Rows built from just a title and a value have no click listener and only display
        // information, like this content version.
        items.add( new ActionItem( ApplicationBase.getStringResource( R.string.content_version ), cfg.getVersion( ) ) );

        items.add( new ActionItem( ApplicationBase.getStringResource( R.string.check_for_updates ),
                new ItemClickListener( )
                {
                    @Override
                    public void onClick( )
                    {
                        checkForUpdates( );
                    }
                } )
        );

        items.add( new HeaderItem( ApplicationBase.getStringResource( R.string.general_header ) ) );

        // The shown name is looked up by the stored media language code; a code missing from the
        // map leaves the row's value null.
        String currentLanguageName = cfg.getAppNames( ).get( Logger.getMediaLanguage( ) );
        items.add( new ActionItem( ApplicationBase.getStringResource( R.string.language ),
                currentLanguageName,
                new ItemClickListener( )
                {
                    @Override
                    public void onClick( )
                    {
                        showLanguageDialog( );
                    }
                } ) );

        CacheManager cm = new CacheManager( ctx );
        CacheSizeCounter sizeCounter = new CacheSizeCounter( cm );
        // The counter is attached to the data store before its used and free counts are read; both
        // become strings once, when the list is built.
        cfg.attach( sizeCounter );

        int used = sizeCounter.getUsedCount( );
        int free = sizeCounter.getFreeCount( );
        items.add( new ActionItem( ApplicationBase.getStringResource( R.string.cache_free ), "" + free ) );
        items.add( new ActionItem( ApplicationBase.getStringResource( R.string.cache_used ), "" + used ) );

        items.add( new ActionItem( ApplicationBase.getStringResource( R.string.about ),
                new ItemClickListener( )
                {
                    @Override
                    public void onClick( )    // about
                    {
                        showAboutScreen( );
                    }
                } ) );

        items.add( new HeaderItem( ApplicationBase.getStringResource( R.string.app_info_header ) ) );
        items.add( new ActionItem( "App Version", ApplicationBase.getVersionName( ) ) );
        items.add( new ActionItem( "App Release", BBApplication.get( ctx ).getReleaseTag( ) ) );

        items.add( new ActionItem( ApplicationBase.getStringResource( R.string.licenses ),
                new ItemClickListener( )
                {
                    @Override
                    public void onClick( )    // open os license list
                    {
                        openLicenses( );
                    }
                } ) );


        // The service section appears only when the application reports debug mode.
        if( BBApplication.isDebugMode( ) )
        {
            items.add( new HeaderItem( "Service" ) );
            items.add( new ActionItem( "Open", new ItemClickListener( )
            {
                @Override
                public void onClick( )  // open service
                {
                    openServiceScreen( );
                }
            } ) );
        }

        return items;
    }


}
