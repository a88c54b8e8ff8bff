package app.ui.manager;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs an activity shows, most recent last, so Back can close the top one.
 */
public class DialogManager
{
    private final List<Dialog> dialogs = new ArrayList<>();

    public void addDialog(Dialog dialog)
    {
        dialogs.add(dialog);
    }

    /**
     * Dismisses the most recent dialog still showing; dialogs closed meanwhile are dropped.
     * Returns false when none is showing.
     */
    public boolean dismissTopDialog()
    {
        while (!dialogs.isEmpty())
        {
            final Dialog top = dialogs.remove(dialogs.size() - 1);
            if (top.isShowing())
            {
                top.dismiss();
                return true;
            }
        }
        return false;
    }
}
