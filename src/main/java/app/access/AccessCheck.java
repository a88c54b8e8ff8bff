package app.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvotro.libbaf.application.ApplicationBase;
import com.jalvotro.libbaf.application.BBApplication;
import com.google.android.material.textfield.TextInputLayout;

import app.content.viewer.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class is designed for any uses of password checking for this application.
 */
public class AccessCheck {
    /**
     * Callback mechanism for password checking
     */
    public interface Callback {
        /**
         * Called with the result of the password check
         *
         * @param accessAllowed Access allowed
         * @param debugAction   Debug action
         */
        public void onResult(boolean accessAllowed, boolean debugAction);
    } //interface

    /**
     * Converts device independent pixels to pixels using Resources.
     *
     * @param dp Device independent pixels value
     * @param r  Resources
     * @return Value in pixels
     */
    private static int dpToPx(float dp, Resources r) {
        // The cast truncates toward zero: 4 dp at density 1.33 is 5.32, which gives 5 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics());
    }


    /**
     * Creates a Base64 encoded SHA-256 hash and returns it.
     *
     * @param password String to hash
     * @return Hashed string, or null for blank input or in case of errors
     */
    public static String sha256(String password) {
        // Blank or whitespace-only input yields null, which checkPassword treats as a mismatch. A
        // null password throws here.
        if (password.trim().length() == 0)
            return null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(password.getBytes());
            // Base64.DEFAULT ends the text with a newline, so the 32-byte digest becomes 44
            // characters plus a line break. Compare hashes only after trimming.
            return Base64.encodeToString(md.digest(), Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e) {
            // shouldn't happen
            ErrorLogger.logThrowable(e);
        }

        // Reached only when SHA-256 is unavailable.
        return null;
    } //sha256()

    /**
     * Checks whether an access hash is configured and may still be used.
     *
     * @return Access state
     */
    public static boolean hasValidAccess() {
        // Without a configured hash no password can ever match.
        String hash = AppConfig.getInstance().getAccessHash();
        if (hash == null || hash.trim().length() == 0) {
            return false;
        }

        // With expiring access the hash stays usable. Otherwise it is usable only while the
        // centered flag is unset, and a correct entry sets that flag.
        if (AppConfig.getInstance().isAccessExpires()) {
            return true;
        } else {
            return !AppSettings.isCentered();
        }
    }

    /**
     * Checks the entered password
     *
     * @param pass String to check
     * @return Result of checking
     */
    public static boolean checkPassword(String pass) {
        // Returns false even for the right password once hasValidAccess denies, for example after
        // a correct entry when access does not expire.
        if (!hasValidAccess())
            return false;

        String hash = AppConfig.getInstance().getAccessHash();
        pass = sha256(pass);
        if (hash == null || pass == null || pass.trim().length() == 0)
            return false;


        // Both sides are trimmed so the trailing newline of the Base64 text does not break
        // equality.
        return pass.trim().equals(hash.trim());
    }

    /**
     * Shows the password entry dialog.
     *
     * @param activity Parent activity
     * @param callback Callback to call
     */
    public static void showPasswordDialog(final Activity activity,
                                          final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String title = ApplicationBase
                .getStringResource(R.string.passwordTitle);
        final String text = ApplicationBase
                .getStringResource(R.string.passwordMessage);
        builder.setTitle(title);
        builder.setMessage(text);
        // The dialog is not cancelable, so it closes only through its buttons and the callback is
        // reached only that way.
        builder.setCancelable(false);

        final EditText input = new EditText(activity);
        input.setHint(ApplicationBase
                .getStringResource(R.string.passwordHint));
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The password input type switches the field to a monospace font. This sets the default
        // font back.
        input.setTypeface(Typeface.DEFAULT);

        // Final alias so the Runnable below can create the dialog from this builder.
        final AlertDialog.Builder b = builder;
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 20 dp left and right, 10 dp top and 4 dp bottom.
        params.setMargins(dpToPx(20f,
                activity.getResources()), dpToPx(10f, activity.getResources()), dpToPx(20f,
                activity.getResources()), dpToPx(4f, activity.getResources()));

        TextInputLayout inputLayout = new TextInputLayout(activity);
        inputLayout.setLayoutParams(params);
        inputLayout.addView(input);
        container.addView(inputLayout);
        builder.setView(container);

        builder.setPositiveButton(
                ApplicationBase
                        .getStringResource(R.string.ok),
                new PasswordClickListener(input, callback, activity, title));

        // The skip button exists only in debug mode. It reports access denied with the debug flag
        // set.
        if (BBApplication.isDebugMode()) {
            builder.setNegativeButton(ApplicationBase
                            .getStringResource(R.string.skip),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // for debugging only
                            callback.onResult(false, true);
                        }
                    });
        }

        // Creating and showing the dialog is posted to the UI thread, so this method may be called
        // from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = b.create();
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Spaces alone enable the button, but such input is trimmed to empty and
                        // fails the check.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                });
                dialog.show();
                // getButton returns null before show(), so the button can only be disabled after
                // showing. It stays off until text is typed.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });
    } //showPasswordDialog()

} //class
