/*
 * Inflates a toolbar and content layout, gives the toolbar to MainActivity's drawer setup, and
 * places a read-history list fragment in the content frame as a child fragment.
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
 * The stored read history under its own toolbar.
 */
public class ReadHistoryFragment extends Fragment {

    private Toolbar mToolbar;

    public static ReadHistoryFragment newInstance() {
        return new ReadHistoryFragment();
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

        ((MainActivity) getActivity()).setDrawerToolbar(mToolbar, "閲覧履歴");

        // Added only on first creation; after recreation the child fragment manager restores the
        // list itself, and adding it again would replace that copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, CommonEntryListFragment.newInstanceForReadHistory())
                    .commit();
        }
    }
}
