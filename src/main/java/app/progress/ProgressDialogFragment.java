/*
 * A non-cancelable download dialog with a main and a sub progress bar, a text line for each, and a
 * cancel button. Its setters may be called before the dialog's views exist. In that case the
 * values wait in the *Value fields, and onCreateDialog applies them once. After that, the setters
 * write straight to the views. Pressing cancel notifies the host through ProgressListener.
 */
package app.progress;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.content.viewer.R;
import app.media.pager.MediaFragment;

public class ProgressDialogFragment extends MediaFragment {

    /**
     * Implemented by the host (parent fragment or activity) to learn that the user pressed cancel.
     */
    public interface ProgressListener {
        void onCancelClicked();
    }


    /**
     * Buffered values, held only until onCreateDialog builds the views.
     */
    private int subProgressValue;
    private String subTextValue;
    private int mainProgressValue;
    private String mainTextValue;

    /**
     * These stay null until onCreateDialog runs; the setters test them to pick between buffering
     * and writing to the view.
     */
    private ProgressBar subProgress;
    private TextView subText;
    private ProgressBar mainProgress;
    private TextView mainText;


    public ProgressDialogFragment() {
        super();
        // The back key and taps outside the dialog do not close it, so it is closed only by the
        // cancel button or by dismiss().
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.progress_dialog, null);

        mainProgress = view.findViewById(R.id.main_progress);
        // Each buffered value is applied to its view and then cleared. From here on, the setters
        // update the views directly.
        mainProgress.setProgress(mainProgressValue); mainProgressValue = 0;
        mainText = view.findViewById(R.id.main_text);
        mainText.setText(mainTextValue); mainTextValue = null;
        subProgress = view.findViewById(R.id.sub_progress);
        subProgress.setProgress(subProgressValue); subProgressValue = 0;
        subText = view.findViewById(R.id.sub_text);
        subText.setText(subTextValue); subTextValue = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.download_title);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The host, the parent fragment or else the activity, is looked up at click time;
                // a host that does not implement the listener gets no callback, and the dialog
                // still closes.
                Object host = getParentFragment() != null ? getParentFragment() : getActivity();
                if (host instanceof ProgressListener) ((ProgressListener) host).onCancelClicked();
            }
        });

        return builder.create();
    }


    /**
     * The view branch touches a widget, so callers must be on the UI thread once the dialog
     * exists, as the download progress callback is.
     */
    public void setSubText(String text) {
        if (subText == null) {
            subTextValue = text;
        } else {
            subText.setText(text);
        }
    }

    public void setSubProgress(int progress) {
        if (subProgress == null) {
            subProgressValue = progress;
        } else {
            subProgress.setProgress(progress);
        }
    }

    public void setMainText(String text) {
        if (mainText == null) {
            mainTextValue = text;
        } else {
            mainText.setText(text);
        }
    }

    public void setMainProgress(int progress) {
        if (mainProgress == null) {
            mainProgressValue = progress;
        } else {
            mainProgress.setProgress(progress);
        }
    }

}
