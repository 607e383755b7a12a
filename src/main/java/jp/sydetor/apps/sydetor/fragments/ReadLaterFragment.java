/*
 * Inflates a toolbar and content layout, gives the toolbar to MainActivity's drawer setup, and
 * places a read-later list fragment in the content frame. A reference to that child is kept so
 * onResume can ask it to reload.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.MainActivity;

/**
 * The stored read-later list under its own toolbar. The list reloads whenever the screen comes
 * back into view, so an entry removed in the viewer leaves it.
 */
public class ReadLaterFragment extends Fragment {

    private Toolbar mToolbar;
    /**
     * Set in onActivityCreated, either when the child is created or when it is found again after
     * recreation.
     */
    private CommonEntryListFragment mListFragment;

    public static ReadLaterFragment newInstance() {
        return new ReadLaterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_bar_content_layout, container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).setDrawerToolbar(mToolbar, "後で読む");

        if (savedInstanceState == null) {
            mListFragment = CommonEntryListFragment.newInstanceForReadLater();
            getChildFragmentManager().beginTransaction().replace(R.id.content_frame, mListFragment).commit();
        } else {
            // After recreation the child is restored by the fragment manager, so it is looked up
            // by its container id to keep the reference for onResume.
            mListFragment = (CommonEntryListFragment) getChildFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lookup after recreation can return null, in which case no reload is done.
        if (mListFragment != null) {
            mListFragment.reloadReadLater();
        }
    }
}
