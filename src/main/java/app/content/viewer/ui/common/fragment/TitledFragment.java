package app.content.viewer.ui.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Container that stacks child fragments, each with a title. A child shown with history is put on
 * top of the current one, which setActive(true) steps back to; a child shown without history
 * takes the place of the current one. Every change is reported to a parent implementing
 * FragmentListener.
 */
public class TitledFragment extends BaseFragment {

    /** Actions a container may report besides its changes; none is reported so far. */
    public enum Action { }

    public interface FragmentListener {
        /** number is the count of stacked children, title the top child's title. */
        void onChildChanged(TitledFragment fragment, int number, String title, String subtitle);

        void onChildAction(TitledFragment fragment, Action action, String target);
    }

    /** Id of the container view the children are stacked in; this fragment's own view. */
    private static final int CONTAINER_ID = android.R.id.tabcontent;

    private static class Entry {
        final BaseFragment fragment;
        final String title;

        Entry(BaseFragment fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }
    }

    private final List<Entry> stack = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout view = new FrameLayout(inflater.getContext());
        view.setId(CONTAINER_ID);
        return view;
    }

    public void showFragment(BaseFragment fragment, String title, boolean withHistory) {
        final FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        if (!stack.isEmpty()) {
            final Entry top = stack.get(stack.size() - 1);
            if (withHistory) {
                tr.hide(top.fragment);
            } else {
                tr.remove(top.fragment);
                stack.remove(top);
            }
        }
        tr.add(CONTAINER_ID, fragment);
        stack.add(new Entry(fragment, title));
        commit(tr);
    }

    public void clearStack() {
        final FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        for (Entry entry : stack) { tr.remove(entry.fragment); }
        stack.clear();
        commit(tr);
    }

    public BaseFragment getTopFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).fragment;
    }

    public String getTitle() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).title;
    }

    /**
     * True when there is a child below the top one to step back to.
     */
    public boolean isSelectable() {
        return stack.size() > 1;
    }

    /**
     * Activating the container steps back from the top child to the one below it, when there is
     * one.
     */
    public void setActive(boolean active) {
        if (!active || !isSelectable()) { return; }
        final FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.remove(stack.remove(stack.size() - 1).fragment);
        tr.show(getTopFragment());
        commit(tr);
    }

    /**
     * Runs the transaction now, so the new top child can be used right away, then tells the
     * parent.
     */
    private void commit(FragmentTransaction tr) {
        final FragmentManager fm = getChildFragmentManager();
        tr.commit();
        fm.executePendingTransactions();
        final Fragment parent = getParentFragment();
        if (parent instanceof FragmentListener) {
            ((FragmentListener) parent).onChildChanged(this, stack.size(), getTitle(), null);
        }
    }
}
