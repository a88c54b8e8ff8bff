/*
 * Whatever the answer, reports a failed, non-debug result to the dialog's original callback.
 */
package app.access;

import app.ui.dialog.DialogHelper;

class RetryCallback extends DialogHelper.ActionCallback {
    final PasswordRetryTask task;

    RetryCallback(PasswordRetryTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean positive) {
        task.clickListener.callback.onResult(false, false);
    }
}
