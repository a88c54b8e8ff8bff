package app.ui.base;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.manager.DialogManager;

/**
 * Base activity for activities requiring owning a {@link DialogManager} to
 * manage dialogs.
 */
public abstract
class BaseActivity
extends AppCompatActivity
{
    /**
     * One dialog manager per activity instance.
     */
    private final DialogManager dialogs = new DialogManager();

    public DialogManager getDialogManager()
    {
        return dialogs;
    }

    @Override
    public void onBackPressed()
    {
        // dismiss top dialog instead if a dialog exists
        if (dialogs.dismissTopDialog())
            return;

        // Reached only when no dialog was dismissed.
        super.onBackPressed();
    }
}
