package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvotro.libbaf.application.ApplicationBase;

import app.content.viewer.R;

/**
 * Helper class for creating common dialogs in the application. Facilitates
 * communication to and from alert dialogs to the application.
 */
public final class DialogHelper
{
    /**
     * Callback interface for receiving result info after a dialog
     * has been closed.
     */
    public interface ConfirmListener
    {
        /**
         * @param confirm <tt>true</tt> if user clicked the confirm button
         */
        public void onAnswer(boolean confirm);
    }

    /**
     * Buttons that do not exist are skipped, so call this after the dialog has been shown for its
     * buttons to be styled.
     */
    public static void applyDialogTheme(Context context, Dialog dialog)
    {
        final int[] BUTTONS = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };

        // create custom button background
        if (dialog instanceof AlertDialog)
        {
            AlertDialog alertDialog = (AlertDialog)dialog;
            for (int i = 0; i < BUTTONS.length; i++)
            {
                Button btn = alertDialog.getButton(BUTTONS[i]);
                if (btn != null)
                    btn.setBackgroundDrawable(createPressedBackground(context));
            }
        }

        // read the themed title color
        TypedArray attrs = context.obtainStyledAttributes(new int[] { R.attr.dialogTitleColor });
        // Falls back to white when the theme does not define the attribute.
        int titleColor = attrs.getColor(0, Color.WHITE);
        attrs.recycle();

        // Recoloring is skipped both when the attribute is unset and when it is white.
        if (titleColor != Color.WHITE)
        {
            // grab the title and alertTitle elements
            View title = dialog.findViewById( context.getResources().getIdentifier("android:id/title", null, null) );
            if (title instanceof TextView)
                ((TextView)title).setTextColor(titleColor);

            title = dialog.findViewById( context.getResources().getIdentifier("android:id/alertTitle", null, null) );
            if (title instanceof TextView)
                ((TextView)title).setTextColor(titleColor);

            // there is no style attribute for dividers, so grab it directly
            View divider = dialog.findViewById( context.getResources().getIdentifier("android:id/titleDivider", null, null) );
            if (divider != null)
                divider.setBackgroundColor(titleColor);
        }
    }

    private static StateListDrawable createPressedBackground(Context context)
    {
        StateListDrawable pressedState = new StateListDrawable();
        // Only the pressed state is defined; in any other state the button has no background.
        int[] pressed = new int[] { android.R.attr.state_pressed };

        TypedArray attrs = context.obtainStyledAttributes(new int[] { R.attr.dialogButtonPressedColor });
        // Light gray when the theme does not define the attribute.
        int buttonPressedColor = attrs.getColor(0, Color.LTGRAY);
        attrs.recycle();

        ColorDrawable buttonPressed = new ColorDrawable(buttonPressedColor);
        pressedState.addState(pressed, buttonPressed);

        return pressedState;
    }

    /**
     * Show alert dialog with informational message.
     *
     * @param title
     * @param message
     * @param activity
     */
    public static void showAlert(int title, int message, final Activity activity)
    {
        String titleStr = ApplicationBase.getStringResource(title);
        String messageStr = ApplicationBase.getStringResource(message);
        showMessage(titleStr, messageStr, activity);
    }

    /**
     * Show alert dialog with informational message.
     *
     * @param title
     * @param message
     * @param activity
     */
    public static void showMessage(final String title,
                                   final String message,
                                   final Activity activity)
    {
        // Posted to the UI thread so this can be called from any thread; activity must be
        // non-null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(title)
                       .setMessage(message)
                       .setPositiveButton(R.string.ok, null)
                       ;

                builder.show();
            }
        });
    }

    /**
     * Display a choice dialog with one or two buttons.
     */
    public static void showChoice(int title,
                                  int message,
                                  int confirm,
                                  int deny,
                                  final Activity activity,
                                  final ActionCallback callback)
    {
        String titleStr = ApplicationBase.getStringResource(title);
        String messageStr = ApplicationBase.getStringResource(message);

        // With neither label given, the default confirm label is used so the dialog still has a
        // button.
        if (confirm == 0 && deny == 0)
            confirm = R.string.ok;

        String confirmStr = ApplicationBase.getStringResource(confirm);
        String denyStr = ApplicationBase.getStringResource(deny);

        showActions(titleStr, messageStr, confirmStr, denyStr, activity, callback);
    }

    /**
     * Display a confirmation dialog.
     *
     * @param title
     * @param message
     * @param confirmButton Custom confirmation label, or 0 to display default
     * @param activity
     * @param callback
     */
    public static void showConfirm(int title,
                                   int message,
                                   int confirmButton,
                                   final Activity activity,
                                   final ActionCallback callback)
    {
        String titleStr = ApplicationBase.getStringResource(title);
        String messageStr = ApplicationBase.getStringResource(message);

        if (confirmButton == 0)
            confirmButton = R.string.ok;

        String confirmStr = ApplicationBase.getStringResource(confirmButton);

        // A null deny label produces a single-button dialog.
        showActions(titleStr, messageStr, confirmStr, null, activity, callback);
    }

    /**
     * Display a confirmation dialog with the default confirmation label.
     *
     * @param title
     * @param message
     * @param activity
     * @param callback
     */
    public static void showConfirm(int title,
                                   int message,
                                   final Activity activity,
                                   final ActionCallback callback)
    {
        showConfirm(title, message, 0, activity, callback);
    }

    /**
     * Display a dialog with up to two custom buttons.
     *
     * @param title
     * @param message
     * @param confirm
     * @param deny
     * @param activity
     * @param callback
     */
    public static void showActions(final String title,
                                   final String message,
                                   final String confirm,
                                   final String deny,
                                   final Activity activity,
                                   final ActionCallback callback)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(title);
                builder.setMessage(message);
                // Not cancelable: back and outside touches do not close it, so it closes through a
                // button.
                builder.setCancelable(false);

                if (confirm != null)
                {
                    // The confirm action sits in the neutral slot, not the positive one, yet still
                    // reports true.
                    builder.setNeutralButton(confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // callback must be non-null, since every button and every dismissal
                            // calls it.
                            callback.onResult(true);
                        }
                    });
                }

                if (deny != null)
                {
                    builder.setNegativeButton(deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            callback.onResult(false);
                        }
                    });
                }

                AlertDialog dialog = builder.create();

                // Dismissal also follows a button press, so onResult is followed by onDismissed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // optional callback
                        callback.onDismissed();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Display a YES/NO dialog with confirmation result callback.
     *
     * @param title Title resource id
     * @param message Message resource id
     * @param activity
     * @param listener Callback to receive dialog result
     */
    public static void showPrompt(int title,
                                  int message,
                                  Activity activity,
                                  ConfirmListener listener)
    {
        String titleStr   = ApplicationBase.getStringResource(title);
        String messageStr = ApplicationBase.getStringResource(message);

        showPromptText(titleStr, messageStr, activity, listener);
    }

    /**
     * Display a YES/NO dialog with confirmation result callback.
     *
     * @param title Title of alert
     * @param message Message to display in body of alert
     * @param activity
     * @param listener Callback to receive dialog result
     */
    public static void showPromptText(final String title,
                                      final String message,
                                      final Activity activity,
                                      final ConfirmListener listener)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                // Yes and no labels come from fixed string resources; since the dialog is not
                // cancelable, the listener is called only from these buttons.
                builder.setTitle(title)
                       .setMessage(message)
                       .setCancelable(false)
                       .setPositiveButton(ApplicationBase.getStringResource( R.string.yes ), new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id)
                           {
                               listener.onAnswer(true);
                           }
                       })
                       .setNegativeButton(ApplicationBase.getStringResource( R.string.no ), new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id)
                           {
                               listener.onAnswer(false);
                           }
                       });

                builder.show();
            }
        });
    }

    /**
     * Only onResult is required; onDismissed does nothing unless overridden.
     */
    public static abstract class ActionCallback
    {
        /**
         * Called when any button is pressed.
         * 
         * @param positive <tt>true</tt> if the primary button was pressed (affirmed)
         */
        public abstract void onResult(boolean positive);

        /** Called when the dialog is dismissed */
        public void onDismissed() {}
    }
}
