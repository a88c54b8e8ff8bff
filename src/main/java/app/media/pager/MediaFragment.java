package app.media.pager;

import androidx.fragment.app.c_2;

import app.ui.dialog.DialogHelper;

public class MediaFragment extends c_2 {
   @Override
   public void N0() {
      super.N0();
      // Applies the shared dialog theme once super.N0() has returned.
      DialogHelper.applyDialogTheme(this.t(), this.L1());
   }
}
