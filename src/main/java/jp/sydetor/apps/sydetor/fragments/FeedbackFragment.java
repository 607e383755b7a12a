/*
 * Screen for sending free-text feedback. onCreateView finds the toolbar, input, progress bar and
 * sent message. onActivityCreated installs the toolbar as the action bar with up navigation and,
 * when hosted in MainActivity, syncs its drawer. sendFeedback, called with the send menu item,
 * hides the input and shows progress while the request runs. Success shows the sent message and
 * hides the send item, while failure brings the input back with a toast.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.activities.MainActivity;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.sydetor.AnalyticsTracker;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;

import okhttp3.Response;

public class FeedbackFragment extends Fragment {

    private Context mContext;
    private EditText mFbInput;
    private ProgressBar mLoadingProgress;
    private TextView mSentText;
    private Toolbar mToolbar;

    /**
     * The arguments bundle is empty; nothing is read from it.
     */
    public static FeedbackFragment newInstance() {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        Bundle arg = new Bundle();
        feedbackFragment.setArguments(arg);

        return feedbackFragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // mToolbar comes from onCreateView, which runs before onActivityCreated.
        activity.setSupportActionBar(mToolbar);

        final ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("フィードバック");
        actionBar.setSubtitle("ご意見をお聞かせください");

        // The cast throws in any host other than MainActivity, and the exception is swallowed, so
        // the screen works without a drawer.
        try {
            ((MainActivity) activity).setDrawerLayout();
            ((MainActivity) activity).drawerSyncState();
        } catch (Exception e) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.feedback_layout, container, false);
        mToolbar = rootView.findViewById(R.id.toolbar);
        mFbInput = rootView.findViewById(R.id.feedback_input);
        mLoadingProgress = rootView.findViewById(R.id.progress);
        mSentText = rootView.findViewById(R.id.sent_text);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart follows onActivityCreated, so mContext is already set here.
        AnalyticsTracker.sendScreenView(mContext, this.getClass().getSimpleName());
    }


    public void sendFeedback(final MenuItem fbSendBtn) {

        // Without a network connection nothing happens, and the input stays on screen.
        if (!AppUtils.isNetworkConnected(mContext)) {
            return;
        }

        // The text is read before the input is hidden and is sent as typed, even when empty.
        final String fbContent = mFbInput.getText().toString();

        mFbInput.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.VISIBLE);

        ApiRequests.saveFeedback(mContext, fbContent, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String responseBody) {
                mLoadingProgress.setVisibility(View.GONE);
                mSentText.setVisibility(View.VISIBLE);

                // The send item is disabled and hidden, and the input stays hidden, so only one
                // feedback can be sent from this screen.
                fbSendBtn.setEnabled(false);
                fbSendBtn.setVisible(false);

            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                // The text comes back, so it can be sent again.
                mLoadingProgress.setVisibility(View.GONE);
                mFbInput.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "送信できませんでした", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
