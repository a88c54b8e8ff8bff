/*
 * Startup screen that decides where the app goes next. On each resume it either hands off to the
 * download activity while sync runs, or, on a background task, initializes the data store if a
 * source database exists, checks for updates, applies any update, and then checks access. Success
 * leads to the main activity with a recreate flag. Failures show a retry dialog, which in debug
 * mode also offers a skip to the splash activity. The dataStoreInitialized flag keeps the data
 * store from being initialized twice across resumes.
 */
package app.ui.launch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvotro.libbaf.application.AppConfig;
import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.BBApplication;

import app.content.viewer.R;
import app.config.PlistException;
import app.storage.SourceDb;
import app.storage.UpdateChecker;
import app.access.AccessCheck;
import app.access.Logger;
import app.media.sync.MediaSyncService;
import app.ui.base.BaseActivity;
import app.ui.dialog.DialogHelper;

/*
Activity to be instantiated upon app start to check for updates, etc.
*/
public class LaunchActivity extends BaseActivity {

    /**
     * Set after the first successful initDataStore in prepareApp, so later resumes of this
     * instance go straight to the update check. It is written on the background thread.
     */
    private boolean dataStoreInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BBApplication.get(this).applyTheme(this);
        BBApplication.get(this).applyTaskDescription(this);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_launch);

        TextView version = findViewById(R.id.version);
        version.setText(ApplicationBase.getVersionName());
        MediaSyncService.cancelNotification(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the sync service is running, launch preparation is skipped: the download activity
        // opens and this activity finishes.
        if (MediaSyncService.isServiceRunning(this)) {
            AppConfig config = BBApplication.get(getApplicationContext()).getConfig();
            Intent intent = new Intent(this, config.getDownloadActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            prepareApp();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void prepareApp() {
        AsyncTask<Void/*<Params>*/, Void/*<Progress>*/, Void/*<Result>*/> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // With no source database there is nothing to initialize yet, so the update check
                // runs directly. A PlistException from initDataStore stops here and shows the
                // error dialog instead of checking updates.
                if (!SourceDb.hasSourceDb(getApplicationContext()) || dataStoreInitialized) {
                    checkUpdates();
                } else {
                    try {
                        BBApplication.get(getApplicationContext()).initDataStore();
                        dataStoreInitialized = true;
                        checkUpdates();
                    } catch (PlistException e) {
                        handleError(e);
                    }
                }
                return null;
            }
        };
        task.execute();
    }

    private void checkUpdates() {
        UpdateChecker.check(this, new UpdateChecker.CheckCallback() {
            @Override
            public void onResult(UpdateChecker.CheckResult result) {
                Logger.logDebug("check result: " + result.toString());
                // Both no update needed and an unreachable server with local data present continue
                // to the access check; an available update is applied first; any other result
                // shows the retry dialog.
                switch (result) {
                    case NO_UPDATE_REQUIRED:
                    case ERROR_UNREACHABLE_BUT_LOCAL_PRESENT:
                        checkAccess();
                        break;
                    case UPDATE_AVAILABLE:
                        applyUpdate();
                        break;
                    default:
                        showMessage(R.string.update_error_title, R.string.update_error_message);
                }
            }
        });
    }

    private void applyUpdate() {
        UpdateChecker.update(this, new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateResult(UpdateChecker.UpdateStatus status) {
                Logger.logDebug("update result: " + status.toString());
                switch (status) {
                    case UPDATE_SUCCESSFUL:
                        try {
                            // The data store is initialized after a successful update and before
                            // the access check; a PlistException goes to the retry dialog through
                            // handleError.
                            BBApplication.get(getApplicationContext()).initDataStore();
                            checkAccess();
                        } catch (PlistException e) {
                            handleError(e);
                        }
                        break;
                    default:
                        showMessage(R.string.update_error_title, R.string.update_error_message);
                }
            }
        });
    }

    private void checkAccess() {
        // Without valid access the password dialog is skipped and the main activity is opened.
        if (!AccessCheck.hasValidAccess()) {
            restartApp();
            return;
        }
        // The callback result is handled on the UI thread. A debug entry in a debug build opens
        // the splash activity, a valid entry restarts into the main activity, and an invalid entry
        // shows the password dialog again, repeating until one of the first two happens.
        AccessCheck.showPasswordDialog(this, new AccessCheck.Callback() {
            @Override
            public void onResult(final boolean validEntry, final boolean debugMode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BBApplication.isDebugMode() && debugMode) {
                            openStartPage();
                        } else {
                            if (validEntry) {
                                restartApp();
                            } else {
                                checkAccess();
                            }
                        }
                    }
                });
            }
        });
    }

    private void restartApp() {
        AppConfig config = BBApplication.get(getApplicationContext()).getConfig();
        Intent intent = new Intent(this, config.getMainActivity());
        // The "recreate" extra tells the main activity to recreate. CLEAR_TOP and finish keep
        // this activity off the back stack.
        intent.putExtra("recreate", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Logs the exception with its path description, then shows the same retry dialog as a failed
     * update check.
     */
    private void handleError(PlistException e) {
        Logger.logDebug(e.getMessage() + " @ " + e.describePath());
        showMessage(R.string.update_error_title, R.string.update_error_message);
    }

    /**
     * Retrying restarts from checkUpdates, not from data store initialization. In debug mode a
     * second button skips to the splash activity; outside debug mode, declining does nothing
     * further and this activity stays open.
     */
    private void showMessage(int title, int message) {
        if (BBApplication.isDebugMode()) {
            DialogHelper.showChoice(title, message, R.string.retry, R.string.skip, this, new DialogHelper.ActionCallback() {
                @Override
                public void onResult(boolean action) {
                    if (action) {
                        checkUpdates();
                    } else {
                        openStartPage();
                    }
                }
            });
        } else {
            DialogHelper.showConfirm(title, message, R.string.retry, this, new DialogHelper.ActionCallback() {
                @Override
                public void onResult(boolean positive) {
                    if (positive) {
                        checkUpdates();
                    }
                }
            });
        }
    }

    /**
     * Starts the splash activity on the UI thread without finishing this one, so it stays on the
     * back stack.
     */
    private void openStartPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig config = BBApplication.get(getApplicationContext()).getConfig();
                Intent intent = new Intent(LaunchActivity.this, config.getSplashActivity());
                startActivity(intent);
            }
        });
    }
}
