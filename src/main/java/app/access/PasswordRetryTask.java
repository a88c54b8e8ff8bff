/*
 * Shows a wrong-password message with a single retry action on the UI thread, using the title and
 * activity held by the click listener, and routes the answer to RetryCallback.
 */
package app.access;

import app.ui.dialog.DialogHelper;

import com.jalvotro.libbaf.application.ApplicationBase;

import app.content.viewer.R;

class PasswordRetryTask implements Runnable {
    final PasswordClickListener clickListener;

    PasswordRetryTask(PasswordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        String text = ApplicationBase
                .getStringResource(R.string.passwordWrong);
        String retry = ApplicationBase
                .getStringResource(R.string.retry);

        DialogHelper.showActions(clickListener.title, text,
                retry, null, clickListener.activity,
                new RetryCallback(this));
    }
}
