/*
 * Answers the update prompt by relaunching the main screen through the owning result listener's
 * activity.
 */
package app.maintenance;

import com.jalvotro.libbaf.application.BBApplication;

import app.ui.dialog.DialogHelper;

class UpdateConfirmListener implements DialogHelper.ConfirmListener
{
    final UpdateResultListener owner;

    UpdateConfirmListener( UpdateResultListener owner )
    {
        this.owner = owner;
    }

    @Override
    public void onAnswer( boolean isPositive )
    {
        // A negative answer does nothing; the app keeps running unchanged.
        if( isPositive )
        {
            BBApplication.get( owner.activity ).relaunchMain( owner.activity );
        }
    }
}
