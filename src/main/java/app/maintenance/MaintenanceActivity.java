package app.maintenance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.BBApplication;
import com.jalvotro.libbaf.application.ThemedApplication;

import app.content.viewer.R;
import app.access.AccessCheck;
import app.access.AppConfig;
import app.access.AppSettings;
import app.access.Logger;
import app.plist.PListDict;
import app.plist.PListException;
import app.plist.PListParser;
import app.storage.SourceDb;
import app.ui.base.BaseActivity;
import app.ui.dialog.DialogHelper;
import app.ui.settings.SettingsAdapter;
import app.ui.settings.SettingsAdapter.ActionItem;
import app.ui.settings.SettingsAdapter.HeaderItem;
import app.ui.settings.SettingsAdapter.ItemClickListener;
import app.ui.settings.SettingsAdapter.ListItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * an activity providing maintenance tools.
 */
public class MaintenanceActivity extends BaseActivity
{

    // region Control Factory Methods

    private interface Action
    {
        /**
         * executes an action, for example updating displayed value after a model has changed.
         */
        public void run( );
    }

    /**
     * holds a list of actions, which keep the UI up to date with the underlying data model.
     */
    private final List<Action> changeActions = new ArrayList<>( );

    /**
     * creates an action item representing a simple string value.
     *
     * @param title
     * title of the action.
     * @param accessor
     * an object which has access to the data model, needs to support getter and setter.
     * @param clickCallback
     * click callback. can be used to display a more complex user input than a text setter. like e.g. a numeric input.
     *
     * @return settings action item instance.
     */
    private SettingsAdapter.ActionItem createStringItem( final String title, //
                                                         final Accessor<String> accessor, final ItemClickListener clickCallback )
    {
        // Without an accessor the row has no value and registers no change action, so refreshList
        // never updates it.
        if( accessor == null )
        {
            return new SettingsAdapter.ActionItem( title, null, clickCallback );
        }

        final SettingsAdapter.ActionItem item;
        item = new SettingsAdapter.ActionItem( title, accessor.get( ), clickCallback );

        Action onChange = new Action( )
        {
            @Override
            public void run( )
            {
                item.setValue( accessor.get( ) );
            }
        };

        changeActions.add( onChange ); //store action, to be performed when data changes

        return item;
    }

    /**
     * creates an action item representing any settings pair.
     * <p>let's user select a value from a list of options which are displayed in a dialog.
     *
     * @param title
     * title of the item.
     * @param options
     * list of pairs in the format <display, value> for each option.
     * @param accessor
     * an accessor for accessing the data model. needs to support getter and setter.
     *
     * @return settings action item instance.
     */
    private <T> SettingsAdapter.ActionItem createPairItem( final String title,  //
                                                           final List<Pair<String, T>> options, //
                                                           final Accessor<T> accessor )
    {

        // Recomputed on every call, so the dialog and the row follow the current model value. When
        // several options match, the last one wins. -1 means no match, e.g. an accessor that
        // returns null.
        final IndexProvider reference = new IndexProvider( )
        {
            @Override
            public int getSelectedIndex( )
            {
                T selOption = accessor.get( );
                int selIndex = -1;
                for( Pair<String, T> option : options ) { if( option.second.equals( selOption ) ) { selIndex = options.indexOf( option ); } }
                return selIndex;
            }
        };

        final SettingsAdapter.ActionItem item;
        item = new SettingsAdapter.ActionItem( title, null, new ItemClickListener( )
        {
            @Override
            public void onClick( )
            {
                // The preselection is looked up when the row is clicked, not when the item is
                // built.
                showSingleChoiceDialog( "Select " + title, reference.getSelectedIndex( ), options, //
                        new ResultCallback<T>( )
                        {
                            @Override
                            public void onResult( boolean cancelled, T newVal )
                            {
                                if( cancelled ) { return; }

                                accessor.set( newVal );
                                refreshList( );
                            }
                        } );
            }
        } );

        Action onChange = new Action( )
        {
            @Override
            public void run( )
            {
                int selIndex = reference.getSelectedIndex( );
                // With no matching option the shown text is left unchanged, so a row whose getter
                // returns null never shows a value.
                if( selIndex < 0 ) { return; }
                Pair<String, T> opt = options.get( selIndex );
                item.setValue( opt.first );
            }
        };
        onChange.run( ); //get initial item display value.
        changeActions.add( onChange ); //store action, to be performed when data changes

        return item;
    }

    /**
     * creates an action item representing discrete values, for example an enum, or a pre-defined set of options.
     *
     * @param title
     * title of the item.
     * @param values
     * list of values to choose from.
     * @param accessor
     * an accessor for accessing the data model. needs to support getter and setter.
     *
     * @return settings action item instance.
     */
    private <T> SettingsAdapter.ActionItem createEnumItem( final String title, final T[] values, final Accessor<T> accessor )
    {
        List<Pair<String, T>> optionList = new ArrayList<>( );
        for( T value : values )
        {
            String strVal;
            // Booleans show as "Yes"/"No" and the integer 0 as "None / Disabled". For example,
            // {true, false} gives the options "Yes" and "No", which map back to the Boolean
            // values.
            if( value instanceof Boolean )
            {
                strVal = ((Boolean) value).booleanValue( ) ? "Yes" : "No";
            }
            else if( value instanceof Integer && ((Integer) value).intValue( ) == 0 )
            {
                strVal = "None / Disabled";
            }
            else
            {
                strVal = value.toString( );
            }

            Pair<String, T> option = //
                    new Pair<>( strVal, value );
            optionList.add( option );
        }

        return createPairItem( title, optionList, accessor );
    }

    /**
     * creates an action to change a url setting.
     *
     * @param title
     * the title of the item.
     * @param accessor
     * an accessor for accessing the data model. needs to support getter and setter.
     */
    private SettingsAdapter.ActionItem createUrlItem( final String title,  //
                                                      final Accessor<String> accessor )
    {
        final SettingsAdapter.ActionItem item;
        item = new SettingsAdapter.ActionItem( title, accessor.get( ), new ItemClickListener( )
        {
            @Override
            public void onClick( )
            {
                showTextInputDialog( "Set URL for " + title, //
                        "Enter new URL:", accessor.get( ), new ResultCallback<String>( )
                        {
                            @Override
                            public void onResult( boolean cancelled, String newVal )
                            {
                                if( cancelled ) { return; }

                                // Input arrives trimmed, so blank input such as "   " is rejected
                                // here. Nothing else about the URL is checked.
                                if( newVal.length( ) == 0 )
                                {
                                    DialogHelper.showMessage( "Set URL Error", //
                                            "The value entered is not a valid URL. Please try again.", MaintenanceActivity.this );
                                    return;
                                }

                                accessor.set( newVal );
                                refreshList( );
                            }
                        } );
            }
        } );

        Action onChange = new Action( )
        {
            @Override
            public void run( )
            {
                item.setValue( accessor.get( ) );
            }
        };

        changeActions.add( onChange ); //store action, to be performed when data changes

        return item;
    }

    /**
     * creates an action item for a text value, which is edited in a text input dialog.
     *
     * @param title
     * the title of the item.
     * @param isHidden
     * if set, the current value is not filled into the text input.
     * @param accessor
     * an accessor for accessing the data model. needs to support getter and setter.
     */
    private SettingsAdapter.ActionItem createValueItem( final String title,  //
                                                        final boolean isHidden, final Accessor<String> accessor )
    {
        // Captured once when the item is built. A hidden item always opens with an empty field; a
        // visible one opens with the value from build time, not the current value.
        final String initial = isHidden ? null : accessor.get( );
        final SettingsAdapter.ActionItem item;
        item = new SettingsAdapter.ActionItem( title, accessor.get( ), new ItemClickListener( )
        {
            @Override
            public void onClick( )
            {
                showTextInputDialog( "Set value for " + title, //
                        "Enter new value:", initial, new ResultCallback<String>( )
                        {
                            @Override
                            public void onResult( boolean cancelled, String newVal )
                            {
                                if( cancelled ) { return; }

                                accessor.set( newVal );
                                refreshList( );
                            }
                        } );
            }
        } );

        Action onChange = new Action( )
        {
            @Override
            public void run( )
            {
                item.setValue( accessor.get( ) );
            }
        };

        changeActions.add( onChange ); //store action, to be performed when data changes

        return item;
    }

    // endregion


    // region Dialog Helper Methods

    /**
     * displays a dialog with a list of values to choose from.
     *
     * @param title
     * the title of the dialog
     * @param selectedIndex
     * the index of the initially selected option. pass < 0 if not available.
     * @param optionList
     * list of options, each option is represented by a display value and a value
     * @param callback
     * callback, invoked when user makes selection.
     * @param <T>
     * a datatype of the underlying setting being changed.
     */
    private <T> void showSingleChoiceDialog( String title, //
                                             final int selectedIndex, //
                                             final List<Pair<String, T>> optionList, //
                                             final ResultCallback<T> callback )
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder( this );
        dialog.setTitle( title );

        String[] optionNames = new String[optionList.size( )];
        for( int i = 0; i < optionList.size( ); i++ ) { optionNames[i] = optionList.get( i ).first; }

        // The dialog needs a valid row, so a negative index preselects row 0. The check below
        // still uses the original index, so with -1 every pick, row 0 included, counts as a
        // change.
        final int checkedIndex = Math.max( 0, selectedIndex );

        dialog.setSingleChoiceItems( optionNames, checkedIndex, new DialogInterface.OnClickListener( )
        {
            @Override
            public void onClick( DialogInterface dialogInterface, int i )
            {
                dialogInterface.dismiss( );
                if( i == selectedIndex )
                {
                    // Re-picking the current option is reported as cancelled, with a null value.
                    callback.onResult( true, null );
                }
                else
                {
                    T newVal = optionList.get( i ).second;
                    callback.onResult( false, newVal );
                }
            }
        } );

        dialog.show( );
    }

    /**
     * displays dialog with a input text field.
     *
     * @param title
     * the title of the dialog.
     * @param message
     * the message displayed in the dialog
     * @param initial
     * initial value in text input.
     * @param callback
     * callback, invoked when user makes selection.
     */
    private void showTextInputDialog( final String title, //
                                      final String message, final String initial, //
                                      final ResultCallback<String> callback )
    {
        final AlertDialog.Builder dialog = new AlertDialog.Builder( this );
        dialog.setTitle( title );
        dialog.setMessage( message );

        final EditText input = new EditText( this );
        input.setText( initial );
        dialog.setView( input );

        dialog.setPositiveButton( "OK", new DialogInterface.OnClickListener( )
        {
            public void onClick( DialogInterface dialog, int which )
            {
                // Values are trimmed before the callback. Cancel reports cancelled with null, so
                // callers must check the flag before using the value.
                String val = input.getText( ).toString( ).trim( );
                callback.onResult( false, val );
            }
        } );

        dialog.setNegativeButton( "Cancel", new DialogInterface.OnClickListener( )
        {
            public void onClick( DialogInterface dialog, int which )
            {
                callback.onResult( true, null );
            }
        } );

        // Posted through runOnUiThread so the dialog can be requested from any thread.
        runOnUiThread( new Runnable( )
        {
            public void run( )
            {
                dialog.show( );
            }
        } );
    }

    // endregion

    private SettingsAdapter adapter;


    // region Data Loading Methods

    private Map<String, Map<String, String>> demoUrls;

    /** loads the demo url sets from the asset __demo_urls.plist as pairs of title and id, sorted by title. */
    private List<Pair<String, String>> loadDemoUrls( )
    {
        // A missing asset, an I/O error or a parse error all end in null, and the demo row is
        // then not offered. The asset is closed on every path.
        try( InputStream is = ApplicationBase.getContext( ).getAssets( ).open( "__demo_urls.plist" ) )
        {
            if( is == null ) { return null; }

            PListDict dict = PListParser.parse( is );
            if( dict == null ) { return null; }

            // Kept in the field so applyDemoUrls can later look up a URL set by its id.
            demoUrls = dict.getNestedDicts( );

            List<Pair<String, String>> optionList = new ArrayList<>( );

            for( Map.Entry<String, Map<String, String>> stringMapEntry : demoUrls.entrySet( ) )
            {
                Map<String, String> entryVal = stringMapEntry.getValue( );
                // Each nested dict is keyed by id and supplies its "title" for display. The
                // option's value is the id.
                String title = entryVal.get( "title" );
                String id = stringMapEntry.getKey( );

                Pair<String, String> option = new Pair<>( title, id );
                optionList.add( option );
            }

            // Plain string order by title, so uppercase sorts before lowercase, e.g. "Zeta" comes
            // before "alpha".
            Collections.sort( optionList, new Comparator<Pair<String, String>>( )
            {
                @Override
                public int compare( Pair<String, String> o1, Pair<String, String> o2 )
                {
                    return o1.first.compareTo( o2.first );
                }
            } );

            return optionList;
        }
        catch( PListException | IOException e )
        {
            Logger.logStackTrace( e );
        }
        return null;
    }

    // endregion


    private boolean dirty; //flag, set when user makes any changes to a maintenance item
    private interface IndexProvider // for getSelectedIndex()
    {
        public int getSelectedIndex( );
    }
    private interface Accessor<T> // for get(), and set()
    {
        public T get( );

        public void set( T newValue );
    }

    private interface ResultCallback<T> // for onResult
    {
        public void onResult( boolean cancelled, T value );
    }


    // region Overridden Superclass Methods

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        final BBApplication app = BBApplication.get( this );
        app.applyTheme( this );
        app.applyTaskDescription( this );

        getWindow( ).setStatusBarColor( Color.BLACK );

        setContentView( R.layout.activity_maintenance );

        final Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        setTitle( "Maintenance" );

        final ListView listView = findViewById( android.R.id.list );

        List<ListItem> items = new ArrayList<>( );

        items.add( new HeaderItem( "DATA SOURCE" ) );

        items.add( createStringItem( "Set Default URLs by ID", //
                new Accessor<String>( )
                {
                    @Override
                    public String get( )
                    {
                        // Returns the stored server id, or "XXX" when none is stored. The setter
                        // is empty because the id is changed through promptServerId.
                        return ApplicationBase.getPrefs( ).getString( "BB_CFG_KEY_SERVER_ID", "XXX" );
                    }

                    @Override
                    public void set( String newValue ) {}
                }, //
                new ItemClickListener( )
                {
                    @Override
                    public void onClick( )
                    {
                        promptServerId( );
                    }
                } ) );

        // This local list shadows the field of the same name, which loadDemoUrls fills with the
        // full URL sets.
        List<Pair<String, String>> demoUrls = loadDemoUrls( );
        if( demoUrls != null )
        {
            items.add( createPairItem( "Load Demo URLs", //
                    demoUrls, new Accessor<String>( )
                    {
                        @Override
                        public String get( )
                        {
                            // Always null, so the row never shows a selection and any pick applies
                            // the chosen set.
                            return null;
                        }

                        @Override
                        public void set( String newValue )
                        {
                            applyDemoUrls( newValue );
                        }
                    } ) );
        }

        final AppConfig config = AppConfig.getInstance( );

        items.add( createUrlItem( "Version URL", //
                new Accessor<String>( )
                {
                    @Override
                    public String get( )
                    {
                        return config.getVersionUrl( );
                    }

                    @Override
                    public void set( String newValue )
                    {
                        config.setVersionUrl( newValue );
                    }
                } ) );

        items.add( createUrlItem( "Content URL", //
                new Accessor<String>( )
                {
                    @Override
                    public String get( )
                    {
                        return config.getContentUrl( );
                    }

                    @Override
                    public void set( String newValue )
                    {
                        config.setContentUrl( newValue );
                    }
                } ) );

        items.add( new HeaderItem( "CONTENT CONTROL" ) );

        // The input starts empty because the item is hidden.
        items.add( createValueItem( "Access Code", true, new Accessor<String>( )
        {
            @Override
            public String get( )
            {
                // The row shows only whether a hash is stored, never the code itself.
                String accessHash = config.getAccessHash( );
                if( accessHash != null && accessHash.trim( ).length( ) != 0 )
                {
                    return "VALUE SET (HIDDEN)";
                }
                return "NOT SET";
            }

            @Override
            public void set( String newValue )
            {
                // Only the SHA-256 hash of the entered code is stored.
                String newHash = AccessCheck.sha256( newValue );
                config.setAccessHash( newHash );
            }
        } ) );

        // Options appear in this order: "Yes" first, then "No".
        Boolean[] boolValues = new Boolean[]{ true, false };

        items.add( createEnumItem( "Access Code Expires", boolValues, new Accessor<Boolean>( )
        {
            @Override
            public Boolean get( )
            {
                return config.isAccessExpires( );
            }

            @Override
            public void set( Boolean newValue )
            {
                config.setAccessExpires( newValue );
            }
        } ) );

        items.add( new HeaderItem( "APPEARANCE" ) );

        items.add( createPairItem( "UI Style", ThemedApplication.ThemeOption.listOptions( ), //
                new Accessor<ThemedApplication.ThemeOption>( )
                {
                    @Override
                    public ThemedApplication.ThemeOption get( )
                    {
                        return BBApplication.get( MaintenanceActivity.this.getApplicationContext( ) ).getCurrentTheme( );
                    }

                    @Override
                    public void set( ThemedApplication.ThemeOption newValue )
                    {
                        BBApplication.get( MaintenanceActivity.this.getApplicationContext( ) ).setTheme( newValue );
                    }
                } ) );

        // The adapter holds the item list. Change actions update those items in place before
        // notifyDataSetChanged redraws them.
        adapter = new SettingsAdapter( this, items, true );
        listView.setAdapter( adapter );

        // Clicks go through onItemClicked, which ignores rows that are not clickable.
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener( )
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                onItemClicked( position );
            }
        } );

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // Item id 0 is what onOptionsItemSelected matches to apply changes.
        MenuItem applyAction = menu.add( Menu.NONE, //
                0, Menu.NONE, "Apply Changes" ); // group, id, order, title
        applyAction.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId( ) )
        {
            case 0: //apply changes

                // With no changes the activity just closes. With changes, app data is cleared and
                // the app relaunched.
                if( dirty )
                {
                    applyChanges( );
                }
                else
                {
                    finish( );
                }
            break;
        }

        return super.onOptionsItemSelected( item );
    }


    /** handle resume by finishing activity if not in debug mode */
    @Override
    protected void onResume( )
    {
        super.onResume( );
        // Outside debug mode the activity closes itself on every resume, including the first one
        // right after onCreate.
        if( !BBApplication.isDebugMode( ) ) { finish( ); }
    }

    // endregion


    // region Helper Methods

    /** applies changes and relaunches the app */
    private void applyChanges( )
    {
        // Clearing runs before relaunchMain, so it has finished before the main screen starts
        // again.
        Logger.clearAppFiles( this );
        AppSettings.clearCentered( );
        BBApplication.get( this ).relaunchMain( this );
    }

    /** refreshes list by calling all actions and notifying the adapter. also sets dirty. */
    private void refreshList( )
    {
        // Any refresh counts as a change, so Apply Changes will then clear data and relaunch.
        dirty = true;
        // Actions run first, so item values are current when the adapter redraws on the UI thread.
        for( Action action : changeActions ) { action.run( ); }
        runOnUiThread( new Runnable( )
        {
            @Override
            public void run( )
            {
                adapter.notifyDataSetChanged( );
            }
        } );
    }

    /** stores the server id (or reads the stored one if null) and applies it to the url configuration */
    private void setServerId( String newVal )
    {
        // Null means reapply the stored id, falling back to "XXX" when none is stored. A non-null
        // id is stored before use.
        if( newVal == null )
        {
            newVal = ApplicationBase.getPrefs( ).getString( "BB_CFG_KEY_SERVER_ID", "XXX" );
        }
        else
        {
            ApplicationBase.getPrefs( ).putString( "BB_CFG_KEY_SERVER_ID", newVal );
        }
        // The source database is reset before the URLs are rebuilt from the id.
        SourceDb.reset( );
        AppConfig.getInstance( ).setUrls( newVal, "https://appcms.extranet.example" );

        refreshList( );
    }

    /** prompts user for id and sets server id. */
    private void promptServerId( )
    {
        showTextInputDialog( "Set Default URLs by ID", //
                "Enter new App ID:", null, new ResultCallback<String>( )
                {
                    @Override
                    public void onResult( boolean cancelled, String newVal )
                    {
                        if( cancelled ) { return; }

                        // The value is already trimmed, so blank input is rejected before
                        // setServerId runs.
                        if( newVal.length( ) == 0 )
                        {
                            DialogHelper.showMessage( "App ID Error", //
                                    "The value entered is not a valid App ID. Please try again.", MaintenanceActivity.this );
                            return;
                        }
                        MaintenanceActivity.this.setServerId( newVal );
                        MaintenanceActivity.this.refreshList( );
                    }
                } );

    }

    /** applies the demo urls stored under the given id (parsed from __demo_urls.plist) */
    private void applyDemoUrls( String id )
    {
        // Nothing happens when the demo sets failed to load or the id is unknown.
        if( demoUrls == null ) { return; }

        Map<String, String> myUrls = demoUrls.get( id );
        if( myUrls == null ) { return; }

        AppConfig config = AppConfig.getInstance( );
        // A key missing from the set passes null to the setter.
        config.setContentUrl( myUrls.get( "content_url" ) );
        config.setVersionUrl( myUrls.get( "version_url" ) );
    }

    // endregion

    /** handles click on list items. */
    private void onItemClicked( int position )
    {
        ListItem listItem = adapter.getItem( position );
        // Headers are not clickable. The cast assumes every clickable row is an ActionItem.
        if( !listItem.isClickable( ) ) { return; }
        ActionItem settingsItem = (ActionItem) listItem;
        settingsItem.performClick( );
    }

}
