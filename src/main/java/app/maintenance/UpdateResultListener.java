/*
 * Receives the outcome of an update check and shows the matching dialog on the activity it was
 * created with. Only an available update leads to a relaunch prompt, whose answer is handled by
 * UpdateConfirmListener.
 */
package app.maintenance;

import android.app.Activity;

import app.content.viewer.R;
import app.access.Logger;
import app.storage.UpdateChecker;
import app.ui.dialog.DialogHelper;

class UpdateResultListener implements UpdateChecker.CheckCallback
{
    final Activity activity;

    UpdateResultListener( Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onResult( UpdateChecker.CheckResult checkResult )
    {
        Logger.logDebug( "check result: " + checkResult.toString( ) );

        // Every result other than the two named cases, such as a failed check, falls to the
        // default and shows the check-failed alert.
        switch( checkResult )
        {
            case UPDATE_AVAILABLE:
                DialogHelper.showPrompt( R.string.update_available_title,
                        R.string.relaunch_message,
                        activity,
                        new UpdateConfirmListener( this ) );
                break;
            case NO_UPDATE_REQUIRED:
                DialogHelper.showAlert( R.string.update_check_title,
                        R.string.no_update_required,
                        activity );
                break;
            default:
                DialogHelper.showAlert( R.string.update_check_title,
                        R.string.update_check_failed,
                        activity );
                break;
        }
    }
}
