/*
 * Hosts the main screen's tab bar and swipeable pages. onActivityCreated makes the inflated
 * toolbar the activity's action bar, loads the tab list from MainTab into the inner pager adapter,
 * restores the last viewed tab and links the tab bar to the pager. Each page change saves the
 * chosen tab type through the same MainTab and reports it via sendGaEvent. The adapter builds a
 * camera page for type 20 and an entry-list page for every other type.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;
import jp.sydetor.apps.sydetor.models.sydetor.MainTab;

public class MainTabFragment extends Fragment {

    private static final String KEY_CURRENT_TYPE = "current_type";

    //Context
    private Context mContext;

    private Toolbar mToolbar;

    //Views
    private AppBarLayout mAppBar;
    private TabLayout mTabLayout;
    private ViewPager mPager;

    //ほか
    private MainTabPagerAdapter mPageAdapter;

    public static MainTabFragment newInstance(int currentType) {
        MainTabFragment fragment = new MainTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CURRENT_TYPE, currentType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        MainActivity activity = (MainActivity)getActivity();

        //ツールバー表示
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        //タブをセット
        final MainTab mainTab = new MainTab(mContext);
        // The pages are nested in this fragment, so they go with it when it is replaced or restored.
        mPageAdapter = new MainTabPagerAdapter(getChildFragmentManager());
        mPageAdapter.setTabList(mainTab.loadTabs(false));
        mPager.setAdapter(mPageAdapter);
        // Restores the tab viewed last time. The index must lie within the loaded tab list,
        // because it is used below to look up that tab.
        int lastViewIndex = mainTab.getLastViewIndex();
        // The page is selected before the change listener is added, so this selection never
        // reaches onPageSelected. That is why the first analytics event is sent by hand below.
        mPager.setCurrentItem(lastViewIndex);
        mTabLayout.setupWithViewPager(mPager);

        //GA送信
        int currentType = mPageAdapter.getTabList().get(lastViewIndex).getType();
        sendGaEvent(currentType);

        //スワイプイベント
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Saves and reports the tab's type, not its position, as the last viewed tab.
                int type = mPageAdapter.getTabList().get(position).getType();
                mainTab.saveLastView(type);
                //GA送信
                sendGaEvent(type);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //メニュー表示
        activity.setDrawerLayout();
        activity.drawerSyncState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_tab, container, false);

        mAppBar = rootView.findViewById(R.id.appbar);
        mToolbar = rootView.findViewById(R.id.toolbar);
        mTabLayout = rootView.findViewById(R.id.tabs);
        mPager = rootView.findViewById(R.id.pager);

        return rootView;
    }

    //GA送信
    private void sendGaEvent(int type) {
        // Maps a tab type to its analytics label; for example, type 60 gives entry_region_list. A
        // type with no case returns early and sends nothing.
        String label;
        switch (type) {
            case 0:
                label = "entry_top_list";
                break;
            case 60:
                label = "entry_region_list";
                break;
            case 7:
                label = "entry_news_list";
                break;
            case 2:
                label = "entry_event_list";
                break;
            case 3:
                label = "entry_tourism_list";
                break;
            case 4:
                label = "entry_gourmet_list";
                break;
            case 5:
                label = "entry_lifestyle_list";
                break;
            case 20:
                label = "governor_cam";
                break;
            case 11:
                label = "entry_yosakoi_list";
                break;
            default:
                return;
        }

        // Every label goes out under the same category and action, so only the label tells the
        // tabs apart.
        AnalyticsTracker.sendEvent(mContext, "view_category", "view", label);
    }



    /**
     * Creates pages on demand from tabList. As a state adapter it may destroy off-screen pages,
     * keeping only their saved state, and rebuild them through getItem.
     */
    public class MainTabPagerAdapter extends FragmentStatePagerAdapter {

        private List<MainTab> tabList;

        public MainTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<MainTab> getTabList() {
            return tabList;
        }

        /**
         * Must be called before the adapter is given to the pager, because getCount reads the
         * list's size and a null list throws.
         */
        public void setTabList(List<MainTab> tabList) {
            this.tabList = tabList;
        }

        @Override
        public Fragment getItem(int position) {
            MainTab tab = tabList.get(position);

            //知事室カメラ
            if (tab.getType() == 20) {
                // Type 20 gets the camera page, whose newInstance takes no type.
                return GovernorCamFragment.newInstance();
            }
            else {
                return CommonEntryListFragment.newInstance(tab.getType());
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone, so after a data-set change the pager discards all
            // current pages and calls getItem again, and a replaced tab list takes effect.
            return POSITION_NONE;   //クリアする
        }

        @Override
        public int getCount() {
            return tabList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabList.get(position).getTitle();
        }
    }
}
