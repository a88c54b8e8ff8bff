/*
 * Holds an optional source id and answers selectSource by comparing ids only; a null on either
 * side gives false, and nothing changes on screen.
 */
package app.media.pager;

import androidx.fragment.app.Fragment;

public class SourceFragment extends Fragment implements SourceSelectable {
   private String sourceId;

   public void setSourceId(String sourceId) {
      this.sourceId = sourceId;
   }

   @Override
   public boolean selectSource(String sourceId, boolean animated) {
      if (this.sourceId == null || sourceId == null) {
         return false;
      } else {
         return sourceId.equals(this.sourceId);
      }
   }
}
