/*
 * Shows the media sync service's download progress and final result. onCreate registers two
 * non-exported receivers. The progress receiver feeds updateProgress, which updates the progress
 * dialog on the UI thread. The completion receiver feeds showResultDialog, whose button calls
 * relaunchMain. The dialog's cancel button sends a cancel broadcast to the service, onResume calls
 * relaunchMain when the service is not running, and onDestroy unregisters both receivers.
 */
package app.ui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.BBApplication;

import app.content.viewer.R;
import app.media.sync.MediaSyncService;
import app.progress.ProgressDialogFragment;
import app.ui.base.BaseActivity;
import app.ui.dialog.DialogHelper;

public class DownloadActivity extends BaseActivity implements ProgressDialogFragment.ProgressListener {

    private BroadcastReceiver downloadResultReceiver;
    private BroadcastReceiver downloadProgressReceiver;
    /**
     * Either found again by its tag or newly shown in onCreate; updateProgress calls it without a
     * null check, so it must be set before any progress broadcast is handled.
     */
    private ProgressDialogFragment progressFragment;


    @Override
    protected void onDestroy() {
        // Both receivers are registered unconditionally in onCreate, so each unregister here pairs
        // with exactly one registration.
        unregisterReceiver(downloadResultReceiver);
        unregisterReceiver(downloadProgressReceiver);
        super.onDestroy();
    }


    /**
     * The checks run in a fixed order: failure wins over a full disk, which wins over an error
     * count. Example: success true, diskFull false, errorCount 2 gives the success title and the
     * finished text plus a new line, "2", the plural error string and a period. A missing extra
     * gives errorCount -1, which fails the > 0 test and takes the plain success branch.
     */
    private void showResultDialog(boolean success, int errorCount, boolean diskFull) {

        String title = ApplicationBase.getStringResource(R.string.defaultTitle);
        String message = ApplicationBase.getStringResource(R.string.downloadFinished);

        if (!success) {
            title = ApplicationBase.getStringResource(R.string.failureTitle);
            // On failure the finished text is kept, but the failure message goes on the line
            // before it.
            message = ApplicationBase.getStringResource(R.string.failureMessage) + "\n" + message;
        }
        else if (diskFull) {
            message = ApplicationBase.getStringResource(R.string.diskFullMessage);
        }
        else if (errorCount > 0) {
            int resId = errorCount == 1 ? R.string.errorSingular : R.string.errorPlural;
            message += "\n" + errorCount + " " + ApplicationBase.getStringResource(resId) + ".";
            title = ApplicationBase.getStringResource(R.string.successTitle);
        } else  {
            title = ApplicationBase.getStringResource(R.string.successTitle);
        }
        DialogHelper.ActionCallback callback = new DialogHelper.ActionCallback() {
            @Override
            public void onResult(boolean choice) {
                // The choice value is ignored, so dismissing the dialog in any way calls
                // relaunchMain.
                BBApplication.get(getApplicationContext()).relaunchMain(DownloadActivity.this);
            }
        };
        DialogHelper.showActions(title, message, ApplicationBase.getStringResource(R.string.ok), null, this, callback);
    }


    /**
     * A value of -1 means the broadcast did not carry that progress; see the defaults in onCreate.
     * Fractions become percentages, for example 0.456 gives Math.round(45.6) = 46. The sub label
     * is also updated when only a byte count arrived, so the text can change while the bar stays
     * put.
     */
    private void updateProgress(float mainProgress, String mainText, float subProgress, String subText, long bytesReceived) {
       runOnUiThread(new Runnable () {
            @Override
            public void run() {
                if (mainProgress > -1f) {
                    progressFragment.setMainProgress(Math.round(mainProgress * 100));
                    progressFragment.setMainText(mainText);
                }
                if (subProgress > -1f) {
                    progressFragment.setSubProgress(Math.round(subProgress * 100));
                }
                if (subProgress > -1f || bytesReceived > 0) {
                    progressFragment.setSubText(subText);
                }
            }
        });
    }


    @Override
    public void onCancelClicked() {
        // Cancellation goes only through this broadcast; the activity keeps its receivers and
        // waits for whatever the service broadcasts next.
        MediaSyncService.sendCancelBroadcast(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Theme and task description are applied before setContentView, so the layout is inflated
        // with the theme.
        BBApplication.get(this).applyTheme(this);
        BBApplication.get(this).applyTaskDescription(this);

        setContentView(R.layout.activity_download);

        // The action name comes from MediaSyncService, so sender and receiver share one
        // definition; the default category is added to the filter.
        IntentFilter filter = new IntentFilter(MediaSyncService.getCompletedAction(this));
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        downloadResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean success = intent.getBooleanExtra("success", false);
                // A missing count defaults to -1, which showResultDialog treats as no errors.
                int errorFiles = intent.getIntExtra("errorCount", -1);
                boolean diskFull = intent.getBooleanExtra("diskFull", false);
                showResultDialog(success, errorFiles, diskFull);
            }
        };
        ContextCompat.registerReceiver(this, downloadResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter progressFilter = new IntentFilter(MediaSyncService.getProgressAction(this));
        progressFilter.addCategory(Intent.CATEGORY_DEFAULT);

        downloadProgressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing floats default to -1 to match updateProgress's "not provided" test; a
                // missing byte count defaults to 0, which does not count as received bytes.
                float mainProgress = intent.getFloatExtra("overallProgress", -1f);
                String mainText = intent.getStringExtra("overallLabel");
                float subProgress = intent.getFloatExtra("currentProgress", -1f);
                String subText = intent.getStringExtra("currentLabel");
                long bytesReceived = intent.getLongExtra("currentBytesReceived", 0);
                updateProgress(mainProgress, mainText, subProgress, subText, bytesReceived);
            }
        };
        ContextCompat.registerReceiver(this, downloadProgressReceiver, progressFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        FragmentManager fm = getSupportFragmentManager();
        // The tag identifies the dialog in the fragment manager; a recreated activity keeps the
        // restored one.
        progressFragment = (ProgressDialogFragment) fm.findFragmentByTag("download_progress");
        // After recreation the restored dialog is reused, so a second one is not shown; the
        // receivers above are still registered before this return.
        if (progressFragment != null) return;
        progressFragment = new ProgressDialogFragment();
        progressFragment.show(fm, "download_progress");
    }

    @Override
    protected void onResume() {

        super.onResume();

        // When the service is not running on return, this calls relaunchMain rather than staying
        // on the progress screen.
        if (!MediaSyncService.isServiceRunning(this)) {
            BBApplication.get(this).relaunchMain(this);
        }
    }

}
