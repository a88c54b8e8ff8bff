/*
 * Handles the OK button of the password dialog: it checks the trimmed input, stores the outcome
 * through AppSettings.setCentered, then reports success to the callback or schedules a retry
 * prompt.
 */
package app.access;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

final class PasswordClickListener implements DialogInterface.OnClickListener {
    final EditText input;
    final AccessCheck.Callback callback;
    final Activity activity;
    final String title;

    PasswordClickListener(final EditText input,
                          final AccessCheck.Callback callback,
                          final Activity activity,
                          final String title) {
        this.input = input;
        this.callback = callback;
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String pass = input.getText().toString().trim();
        boolean result = AccessCheck.checkPassword(pass);
        // When access does not expire, a stored true makes later hasValidAccess, and so
        // checkPassword, return false.
        AppSettings.setCentered(result);

        if (result) {
            callback.onResult(true, false);
        } else {
            // On failure the callback is not called here; it is called later through
            // RetryCallback.
            activity.runOnUiThread(new PasswordRetryTask(this));
        }
    }
}
