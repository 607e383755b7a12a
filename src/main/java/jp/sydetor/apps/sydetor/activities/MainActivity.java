/*
 * Runs the app's main screen: a fresh start shows a launch layout, binds a Custom Tabs service and
 * calls the start API after a short delay. A successful answer applies the start data, swaps to
 * the drawer layout and opens the home tab. Drawer buttons swap one fragment at a time into the
 * main content area through drawerMenuSelected, while setActiveDrawerBtn moves the highlight away
 * from the button held in mSelectedDrawerBtnId. That id is saved with the instance state, and 0
 * means the start data has not arrived yet. Two broadcast receivers, live between startMainContent
 * and onDestroy, let other code reload the home tab or open a URL in a Custom Tab.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.fragments.AppSettingsFragment;
import jp.sydetor.apps.sydetor.fragments.FeedbackFragment;
import jp.sydetor.apps.sydetor.fragments.MainTabFragment;
import jp.sydetor.apps.sydetor.fragments.ReadHistoryFragment;
import jp.sydetor.apps.sydetor.fragments.ReadLaterFragment;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.NotificationHelper;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;
import jp.sydetor.apps.sydetor.models.sydetor.ApiMessage;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.models.sydetor.PushSettings;
import jp.sydetor.apps.sydetor.models.sydetor.StartData;

import okhttp3.Response;

import org.browser.customtabs.helper.CustomTabsHelper;

/**
 * Registered as the NavigationView listener in setDrawerLayout, but drawer clicks are handled by
 * mDrawerMenuOnClick instead.
 */
public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Each tag names the fragment in its transaction and is also the key for its reference in the
	 * saved bundle.
	 */
	private static final String TAG_MAIN_TAB_FRAGMENT = "main_tab_fragment";
	private static final String TAG_READ_LATER_FRAGMENT = "read_later_fragment";
	private static final String TAG_READ_HISTORY_FRAGMENT = "read_history_fragment";
	private static final String TAG_FEEDBACK_FRAGMENT = "feedback_fragment";
	private static final String TAG_APP_SETTINGS_FRAGMENT = "app_settings_fragment";
	/**
	 * Bundle key for mSelectedDrawerBtnId; onCreate reads it to choose between the launch layout
	 * and the restored main layout.
	 */
	private static final String KEY_SELECTED_DRAWER_BTN_ID = "selected_drawer_btn_id";

	/**
	 * Actions for the receivers registered in startMainContent; the open-site broadcast carries
	 * its URL in the "url" extra.
	 */
	public static final String BROADCAST_OPEN_SITE_CUSTOM_TABS = "broadcast_home_open_site_custom_tabs";
	public static final String BROADCAST_RELOAD_MAIN_TAB = "broadcast_home_reload_main_tab";

	private Context mContext;
	private CustomTabsClient mCustomTabsClient;
	private CustomTabsSession mCustomTabsSession;
	private CustomTabsServiceConnection mCustomTabsConnection;
	/**
	 * Null when no package to bind was found, in which case the open-site receiver hands URLs to
	 * AppUtils.openUrl.
	 */
	private String mChromePackageNameToBind;

	// Drawer
	private View mDrawerNaviLayout;
	private NavigationView mNavigationView;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private View mDrawerHome;
	private View mDrawerEventCal;
	private View mDrawerReadLater;
	private View mDrawerReadHistory;
	private View mDrawerFeedback;
	private View mDrawerSettings;
	/**
	 * View id of the drawer button whose screen is shown: 0 before the start data arrives, and -1
	 * for a moment while the home tab is forced to reload.
	 */
	private int mSelectedDrawerBtnId;

	/**
	 * Set only when the feedback menu is inflated, and handed to the feedback fragment when
	 * sending.
	 */
	private MenuItem mFbSendBtn;

	private MainTabFragment mMainTabFragment;
	private ReadLaterFragment mReadLaterFragment;
	private ReadHistoryFragment mReadHistoryFragment;
	private FeedbackFragment mFeedbackFragment;
	private AppSettingsFragment mAppSettingsFragment;

	/**
	 * Rebuilds the home tab from scratch rather than reusing the current fragment.
	 */
	private final BroadcastReceiver mReloadMainTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// drawerMenuSelected clears this field whenever another screen is chosen, so the
			// broadcast does nothing unless home is showing.
			if (mMainTabFragment == null) {
				return;
			}

			// With -1, setActiveDrawerBtn matches no case in its first switch and dims nothing,
			// and the null field makes drawerMenuSelected build a new MainTabFragment.
			mSelectedDrawerBtnId = -1;
			mMainTabFragment = null;

			setActiveDrawerBtn(R.id.drawer_menu_home_btn);
			drawerMenuSelected(R.id.drawer_menu_home_btn);
		}
	};

	/**
	 * Opens the broadcast URL in a Custom Tab styled with the primary color and the page title.
	 */
	private final BroadcastReceiver mOpenCustomTabsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String url = intent.getStringExtra("url");
			if (mChromePackageNameToBind == null) {
				AppUtils.openUrl(context, url);
				return;
			}

			// Uses whatever session the service connection has produced by now.
			CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(mCustomTabsSession);
			intentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
						 .setShowTitle(true);
			CustomTabsIntent customTabsIntent = intentBuilder.build();
			CustomTabsHelper.prepareIntent(context, customTabsIntent.intent);
			// Launched on the activity itself, not on the receiver's context.
			customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the drawer toggle redraw its indicator for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The application context is used for resources, analytics and starting activities.
		mContext = getApplicationContext();

		// Until the start data has arrived no drawer item is selected (0), so a screen recreated
		// on the launch layout starts again from there.
		if (savedInstanceState == null || savedInstanceState.getInt(KEY_SELECTED_DRAWER_BTN_ID) == 0) {
			// Binding starts on the launch layout, so a session can be ready by the time links are
			// opened.
			bindCustomTabsService();
			setContentView(R.layout.first_launch_layout);

			// API通信は少し遅延させる (起動時)
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startApi();
				}
			}, 300);

		} else {
			// The fragment manager restores the shown fragment itself, so drawerMenuSelected is
			// not called on this path.
			setContentView(R.layout.activity_main);

			// Must come before setActiveDrawerBtn, which needs the drawer button views looked up
			// here.
			startMainContent();
			// Set before the highlight call, so both switches in setActiveDrawerBtn hit the same
			// button: it is dimmed, then lit, and ends up active.
			mSelectedDrawerBtnId = savedInstanceState.getInt(KEY_SELECTED_DRAWER_BTN_ID);
			setActiveDrawerBtn(mSelectedDrawerBtnId);
		}

		// Removes the notification that launched the screen; a missing extra gives type id 0.
		clearRemoteNotification(getIntent());

		// The tutorial is shown once: the flag is set right after starting it.
		if (!AppUtils.isTutorialSeen(this)) {
			FirstIntroActivity.start(this, true);
			AppUtils.setTutorialSeen(this, true);
		}
	}

	/**
	 * Runs after onCreate and fetches the fragment references stored under their tags; any
	 * reference not saved comes back null.
	 */
	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mSelectedDrawerBtnId = savedInstanceState.getInt(KEY_SELECTED_DRAWER_BTN_ID);

		mMainTabFragment = (MainTabFragment) getSupportFragmentManager()
				.getFragment(savedInstanceState, TAG_MAIN_TAB_FRAGMENT);

		mReadLaterFragment = (ReadLaterFragment) getSupportFragmentManager()
				.getFragment(savedInstanceState, TAG_READ_LATER_FRAGMENT);

		mReadHistoryFragment = (ReadHistoryFragment) getSupportFragmentManager()
				.getFragment(savedInstanceState, TAG_READ_HISTORY_FRAGMENT);

		mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager()
				.getFragment(savedInstanceState, TAG_FEEDBACK_FRAGMENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Home and the launch layout (0) get the main menu, feedback gets the send menu, and every
		// other screen gets no items.
		if (mSelectedDrawerBtnId == 0 || mSelectedDrawerBtnId == R.id.drawer_menu_home_btn) {
			getMenuInflater().inflate(R.menu.menu_main, menu);

		} else if (mSelectedDrawerBtnId == R.id.drawer_menu_feedback_btn) {
			getMenuInflater().inflate(R.menu.menu_feedback, menu);
			mFbSendBtn = menu.findItem(R.id.action_fb_send);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The toggle exists only after a screen has called setDrawerToolbar, so it is null on the
		// launch layout.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	/**
	 * Needs setDrawerLayout to have run first.
	 */
	public void drawerSyncState() {
		mDrawerToggle.syncState();
	}

	/**
	 * Makes a drawer screen's own toolbar the action bar, with the title and the drawer toggle.
	 */
	public void setDrawerToolbar(Toolbar toolbar, String title) {
		// Each drawer screen brings its own toolbar, so a new toggle is built against it on every
		// call and then synced to draw the indicator.
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
		setDrawerLayout();
		drawerSyncState();
	}

	@Override
	protected void onDestroy() {
		// The receivers are only registered once the main content has been started
		if (mNavigationView != null) {
			unregisterReceiver(mReloadMainTabReceiver);
			unregisterReceiver(mOpenCustomTabsReceiver);
		}
		// Does nothing when no service was bound.
		unbindCustomTabsService();
		super.onDestroy();
	}

	// Hardware Key Event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before the main layout exists there is no drawer, so keys get the default handling.
		if (mDrawerLayout == null) {
			return super.onKeyDown(keyCode, event);
		}

		// The menu key opens or closes the drawer.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
				mDrawerLayout.closeDrawer(Gravity.START);
			} else {
				mDrawerLayout.openDrawer(Gravity.START);
			}
			return false;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open drawer, then returns any other screen to home; only on
			// home does it reach the default handling.
			if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
				mDrawerLayout.closeDrawer(Gravity.START);
				return false;
			}

			if (mSelectedDrawerBtnId != R.id.drawer_menu_home_btn) {
				setActiveDrawerBtn(R.id.drawer_menu_home_btn);
				drawerMenuSelected(R.id.drawer_menu_home_btn);
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reached when the running screen gets a new intent, such as a notification tap.
		super.onNewIntent(intent);

		if (intent == null) {
			return;
		}

		clearRemoteNotification(intent);
		// The notification_data extra is passed on even when it is absent.
		PushSettings.handlePushPayload(this, intent.getStringExtra("notification_data"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions run first; the drawer toggle then gets the item so the home button can open
		// the drawer.
		switch (item.getItemId()) {
			case R.id.action_sort:
				SortTabActivity.start(mContext);
				break;
			case R.id.action_maps:
				MapsActivity.start(mContext);
				break;
			case R.id.action_fb_send:
				// Null unless the feedback screen is showing.
				if (mFeedbackFragment != null) {
					mFeedbackFragment.sendFeedback(mFbSendBtn);
				}
				break;
		}

		if (mDrawerToggle == null) {
			return super.onOptionsItemSelected(item);
		}

		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only non-null references are stored; drawerMenuSelected clears the others, so normally
		// just the shown fragment is saved.
		if (mMainTabFragment != null) {
			getSupportFragmentManager().putFragment(outState, TAG_MAIN_TAB_FRAGMENT, mMainTabFragment);
		}

		if (mReadLaterFragment != null) {
			getSupportFragmentManager().putFragment(outState, TAG_READ_LATER_FRAGMENT, mReadLaterFragment);
		}

		if (mReadHistoryFragment != null) {
			getSupportFragmentManager().putFragment(outState, TAG_READ_HISTORY_FRAGMENT, mReadHistoryFragment);
		}

		if (mFeedbackFragment != null) {
			getSupportFragmentManager().putFragment(outState, TAG_FEEDBACK_FRAGMENT, mFeedbackFragment);
		}

		// A 0 saved on the launch layout makes onCreate start the launch flow again.
		outState.putInt(KEY_SELECTED_DRAWER_BTN_ID, mSelectedDrawerBtnId);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// DrawerNaviLayoutを使う
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A screen view is sent on every start, named after the class.
		AnalyticsTracker.sendScreenView(this, getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Needs mNavigationView, which startMainContent sets.
	 */
	public void setDrawerLayout() {
		mDrawerLayout = findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close){
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// An offset of 1 means fully open, so opening the drawer counts as a screen view.
				if (slideOffset == 1) {
					AnalyticsTracker.sendScreenView(mContext, "DrawerMenu");
				}
				super.onDrawerSlide(drawerView, slideOffset);
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		mNavigationView.setNavigationItemSelectedListener(this);
	}

	private void bindCustomTabsService() {
		// Bound already, so nothing to do.
		if (mCustomTabsClient != null) {
			return;
		}

		mChromePackageNameToBind = CustomTabsHelper.getPackageNameToBind(this);
		// With no package, nothing is bound and mChromePackageNameToBind stays null, which sends
		// URLs to the fallback opener.
		if (mChromePackageNameToBind == null) {
			return;
		}

		mCustomTabsConnection = new CustomTabsServiceConnection() {
			@Override
			public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
				mCustomTabsClient = client;
				// The session is created once the service connects; navigation events are ignored.
				mCustomTabsSession = mCustomTabsClient.newSession(new CustomTabsCallback() {
					@Override
					public void onNavigationEvent(int navigationEvent, Bundle extras) {
					}
				});
			}

			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				// Only the client is cleared; the old session stays in the field.
				mCustomTabsClient = null;
			}
		};
		CustomTabsClient.bindCustomTabsService(this, mChromePackageNameToBind, mCustomTabsConnection);
	}

	private void clearRemoteNotification(Intent intent) {
		if (intent == null) {
			return;
		}

		// With no extra, id 0 is cancelled.
		int notificationTypeId = intent.getIntExtra("notification_type_id", 0);
		NotificationHelper.cancelNotification(this, notificationTypeId);
	}

	/**
	 * Shows the screen for a drawer button id, keeping only that screen's fragment reference.
	 * Example: going from home to read later clears mMainTabFragment, creates a ReadLaterFragment
	 * and replaces the content under its tag. An id with no case, such as the event calendar,
	 * returns without a transaction, but the id has already been stored and the other references
	 * cleared.
	 */
	private void drawerMenuSelected(int selectedMenuId) {
		mSelectedDrawerBtnId = selectedMenuId;

		Fragment fragment;
		String tag;

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Clearing every other reference means a fragment is reused only while its own screen
		// stays selected.
		if (selectedMenuId != R.id.drawer_menu_home_btn) {
			mMainTabFragment = null;
		}

		if (selectedMenuId != R.id.drawer_menu_read_later_btn) {
			mReadLaterFragment = null;
		}

		if (selectedMenuId != R.id.drawer_menu_read_history_btn) {
			mReadHistoryFragment = null;
		}

		if (selectedMenuId != R.id.drawer_menu_settings_btn) {
			mAppSettingsFragment = null;
		}

		if (selectedMenuId != R.id.drawer_menu_feedback_btn) {
			mFeedbackFragment = null;
		}

		switch (selectedMenuId) {
			case R.id.drawer_menu_home_btn:
				if (mMainTabFragment == null) {
					mMainTabFragment = MainTabFragment.newInstance(0);
				}
				fragment = mMainTabFragment;
				tag = TAG_MAIN_TAB_FRAGMENT;
				break;
			case R.id.drawer_menu_read_later_btn:
				if (mReadLaterFragment == null) {
					mReadLaterFragment = ReadLaterFragment.newInstance();
				}
				fragment = mReadLaterFragment;
				tag = TAG_READ_LATER_FRAGMENT;
				break;
			case R.id.drawer_menu_read_history_btn:
				if (mReadHistoryFragment == null) {
					mReadHistoryFragment = ReadHistoryFragment.newInstance();
				}
				fragment = mReadHistoryFragment;
				tag = TAG_READ_HISTORY_FRAGMENT;
				break;
			case R.id.drawer_menu_feedback_btn:
				if (mFeedbackFragment == null) {
					mFeedbackFragment = FeedbackFragment.newInstance();
				}
				fragment = mFeedbackFragment;
				tag = TAG_FEEDBACK_FRAGMENT;
				break;
			case R.id.drawer_menu_settings_btn:
				if (mAppSettingsFragment == null) {
					mAppSettingsFragment = AppSettingsFragment.newInstance();
				}
				fragment = mAppSettingsFragment;
				tag = TAG_APP_SETTINGS_FRAGMENT;
				break;
			default:
				return;
		}

		// commitAllowingStateLoss lets the swap run even after the state has been saved, for
		// example when the start answer arrives in the background; such a change can be lost when
		// the screen is restored.
		fragmentTransaction.replace(R.id.main_content, fragment, tag)
						   .commitAllowingStateLoss();
	}

	/**
	 * Closes the drawer on every click and ignores a tap on the screen already shown.
	 */
	private View.OnClickListener mDrawerMenuOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int btnId = view.getId();

			mDrawerLayout.closeDrawer(Gravity.START);

			if (btnId == mSelectedDrawerBtnId) {
				return;
			}

			// The event calendar opens its own activity and leaves the selection and its highlight
			// as they are.
			if (btnId == R.id.drawer_menu_eventcal_btn) {
				EventCalMainActivity.start(MainActivity.this);
			} else {
				setActiveDrawerBtn(btnId);
				drawerMenuSelected(btnId);
			}
		}
	};

	/**
	 * Must be called before mSelectedDrawerBtnId changes, because the first switch dims the old
	 * button. Example: going from home to feedback dims the home icon and text, then lights the
	 * feedback ones. An id of 0 or -1 matches no case and dims nothing.
	 */
	private void setActiveDrawerBtn(int activeId) {
		ImageView drawerIconHome = mDrawerHome.findViewById(R.id.home_icon);
		ImageView drawerIconReadLater = mDrawerReadLater.findViewById(R.id.read_later_icon);
		ImageView drawerIconReadHistory = mDrawerReadHistory.findViewById(R.id.read_history_icon);
		ImageView drawerIconFeedback = mDrawerFeedback.findViewById(R.id.feedback_icon);
		ImageView drawerIconSettings = mDrawerSettings.findViewById(R.id.settings_icon);

		TextView drawerTextHome = mDrawerHome.findViewById(R.id.text_home);
		TextView drawerTextReadLater = mDrawerReadLater.findViewById(R.id.text_read_later);
		TextView drawerTextReadHistory = mDrawerReadHistory.findViewById(R.id.text_history);
		TextView drawerTextFeedback = mDrawerFeedback.findViewById(R.id.text_feedback);
		TextView drawerTextSettings = mDrawerSettings.findViewById(R.id.text_settings);

		int inactiveColor = ContextCompat.getColor(mContext, R.color.gray_777);
		int activeColor = ContextCompat.getColor(mContext, R.color.colorPrimary);

		// The previous button goes back to the 40 percent icon and the gray text.
		switch (mSelectedDrawerBtnId) {
			case R.id.drawer_menu_home_btn:
				drawerIconHome.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_home_trans40));
				drawerTextHome.setTextColor(inactiveColor);
				break;
			case R.id.drawer_menu_read_later_btn:
				drawerIconReadLater.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_bookmark_trans40));
				drawerTextReadLater.setTextColor(inactiveColor);
				break;
			case R.id.drawer_menu_read_history_btn:
				drawerIconReadHistory.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_history_trans40));
				drawerTextReadHistory.setTextColor(inactiveColor);
				break;
			case R.id.drawer_menu_feedback_btn:
				drawerIconFeedback.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_feedback_trans40));
				drawerTextFeedback.setTextColor(inactiveColor);
				break;
			case R.id.drawer_menu_settings_btn:
				drawerIconSettings.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_settings_trans40));
				drawerTextSettings.setTextColor(inactiveColor);
				break;
		}

		switch (activeId) {
			case R.id.drawer_menu_home_btn:
				drawerIconHome.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_home_blue));
				drawerTextHome.setTextColor(activeColor);
				break;
			case R.id.drawer_menu_read_later_btn:
				drawerIconReadLater.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_bookmark_blue));
				drawerTextReadLater.setTextColor(activeColor);
				break;
			case R.id.drawer_menu_read_history_btn:
				drawerIconReadHistory.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_history_blue));
				drawerTextReadHistory.setTextColor(activeColor);
				break;
			case R.id.drawer_menu_feedback_btn:
				drawerIconFeedback.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_feedback_blue));
				drawerTextFeedback.setTextColor(activeColor);
				break;
			case R.id.drawer_menu_settings_btn:
				drawerIconSettings.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_settings_blue));
				drawerTextSettings.setTextColor(activeColor);
				break;
		}
	}

	// Startup API
	private void startApi() {
		// Without a network the request is not sent and the retry dialog is shown.
		if (!AppUtils.isNetworkConnected(mContext)) {
			showStartRetryDialog("ネットワークに接続されていません");
			return;
		}

		ApiRequests.start(this, new ApiClient.ResponseCallback() {

			@Override
			public void onFailure(Response response, Throwable throwable) {
				// throwable is read here, so the callback must pass one on failure.
				Log.e("Sydetor", "ERROR : " + throwable.getMessage());
				showStartRetryDialog("データを取得できませんでした");
			}

			@Override
			public void onSuccess(Response response, String json) {
				// A screen left or recreated before the answer came has nothing to show it on.
				if (isDestroyed()) {
					return;
				}

				// The decoded message must be a JSON object; getAsJsonObject throws on any other
				// JSON.
				ApiMessage apiMessage = ApiMessage.parse(json);
				String message = ApiRequests.decodeMessage(mContext, apiMessage);

				JsonObject messageJsonObj = new JsonParser().parse(message).getAsJsonObject();
				StartData.applyStartData(mContext, messageJsonObj);

				// Fragmentを初期化
				setContentView(R.layout.activity_main);
				// The layout is swapped first so startMainContent finds its views. The highlight
				// is set while the id is still 0, so nothing is dimmed, and drawerMenuSelected
				// then stores the home id.
				startMainContent();
				setActiveDrawerBtn(R.id.drawer_menu_home_btn);
				drawerMenuSelected(R.id.drawer_menu_home_btn);

				// The update check runs only after the main screen is showing.
				AppUtils.showUpdateDialog(MainActivity.this);

				// Push Token
				String token = FirebaseInstanceId.getInstance().getToken();
				// getToken gives null until a token exists, and then nothing is sent; both results
				// of the save request are ignored.
				if (token != null) {
					ApiRequests.savePushToken(getApplicationContext(), token, new ApiClient.ResponseCallback() {
						@Override
						public void onFailure(Response response, Throwable throwable) {
						}

						@Override
						public void onSuccess(Response response, String json) {
						}
					});
				}

				// Remote Notification
				Intent intent = getIntent();
				// A push payload from the launching intent is handled only after the start data
				// has been applied.
				if (intent != null) {
					String notificationData = intent.getStringExtra("notification_data");
					PushSettings.handlePushPayload(getApplicationContext(), notificationData);
				}
			}
		});
	}

	/**
	 * The launch layout has nothing else to offer, so a start without network or with a failed
	 * request asks to try again.
	 */
	private void showStartRetryDialog(String message) {
		// A destroyed activity has no window to show a dialog on.
		if (isDestroyed()) {
			return;
		}

		// The dialog can't be cancelled, so the user must retry or close the screen; a retry may
		// bring the dialog back.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("再試行", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startApi();
					}
				})
				.setNegativeButton("終了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	private void startMainContent() {
		// Paired with the unregister calls in onDestroy, which use mNavigationView, set just
		// below, to tell that this has run.
		registerReceiver(mReloadMainTabReceiver, new IntentFilter(BROADCAST_RELOAD_MAIN_TAB));
		registerReceiver(mOpenCustomTabsReceiver, new IntentFilter(BROADCAST_OPEN_SITE_CUSTOM_TABS));

		mNavigationView = findViewById(R.id.main_drawer_view);
		// The listener removes itself on the first layout change and does nothing else.
		mNavigationView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				mNavigationView.removeOnLayoutChangeListener(this);
			}
		});

		// All six buttons share one click listener, which tells them apart by view id.
		mDrawerNaviLayout = findViewById(R.id.drawer_navi_layout);
		mDrawerHome = mDrawerNaviLayout.findViewById(R.id.drawer_menu_home_btn);
		mDrawerHome.setOnClickListener(mDrawerMenuOnClick);
		mDrawerEventCal = mDrawerNaviLayout.findViewById(R.id.drawer_menu_eventcal_btn);
		mDrawerEventCal.setOnClickListener(mDrawerMenuOnClick);
		mDrawerReadLater = mDrawerNaviLayout.findViewById(R.id.drawer_menu_read_later_btn);
		mDrawerReadLater.setOnClickListener(mDrawerMenuOnClick);
		mDrawerReadHistory = mDrawerNaviLayout.findViewById(R.id.drawer_menu_read_history_btn);
		mDrawerReadHistory.setOnClickListener(mDrawerMenuOnClick);
		mDrawerSettings = mDrawerNaviLayout.findViewById(R.id.drawer_menu_settings_btn);
		mDrawerSettings.setOnClickListener(mDrawerMenuOnClick);
		mDrawerFeedback = mDrawerNaviLayout.findViewById(R.id.drawer_menu_feedback_btn);
		mDrawerFeedback.setOnClickListener(mDrawerMenuOnClick);
	}

	private void unbindCustomTabsService() {
		if (mCustomTabsConnection == null) {
			return;
		}

		// The client and session are cleared so no further Custom Tabs are started from this
		// connection.
		unbindService(mCustomTabsConnection);
		mCustomTabsClient = null;
		mCustomTabsSession = null;
	}

}
