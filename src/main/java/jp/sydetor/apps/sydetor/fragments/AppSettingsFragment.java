/*
 * Inflates a toolbar and list layout, then, once the host activity exists, hands the toolbar to
 * MainActivity's drawer setup with its title and fills the list from SettingsAdapter. The views
 * are found in onCreateView and used in onActivityCreated, which the fragment lifecycle calls
 * afterwards.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.adapters.SettingsAdapter;

/**
 * The settings list under its own toolbar.
 */
public class AppSettingsFragment extends Fragment {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;

    public static AppSettingsFragment newInstance() {
        return new AppSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_bar_recycler_layout, container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        mRecyclerView = rootView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        MainActivity activity = (MainActivity) getActivity();
        activity.setDrawerToolbar(mToolbar, "設定");

        // The adapter is built with the activity, so it exists only once the host is attached.
        mRecyclerView.setAdapter(new SettingsAdapter(activity));
    }
}
