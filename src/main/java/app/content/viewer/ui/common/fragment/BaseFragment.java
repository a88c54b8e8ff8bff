package app.content.viewer.ui.common.fragment;

import androidx.fragment.app.Fragment;

/**
 * Plain base of the app's fragments; the stacked pages of a {@link TitledFragment} are of this
 * kind.
 */
public class BaseFragment extends Fragment {
}
