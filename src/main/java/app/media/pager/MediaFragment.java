package app.media.pager;

import androidx.fragment.app.DialogFragment;

import app.ui.dialog.DialogHelper;

public class MediaFragment extends DialogFragment {
   @Override
   public void onStart() {
      super.onStart();
      // Applies the shared dialog theme once super.onStart() has returned.
      DialogHelper.applyDialogTheme(this.getActivity(), this.requireDialog());
   }
}
