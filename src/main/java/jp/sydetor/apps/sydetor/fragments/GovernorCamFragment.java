/*
 * Shows a still image from a web camera and, after a tap, refreshes it every two seconds until it
 * is tapped again or the fragment pauses. onCreateView binds the views. onActivityCreated then
 * loads a first frame with Picasso and wires the camera tap plus two buttons that open web pages
 * through AppUtils. The play state lives in isCamPlaying, and the pending refresh posts live in
 * mPlayHandler. The tap handler and onPause clear both together, so the status text, the play icon
 * and the loop stay in step.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.models.AppUtils;

public class GovernorCamFragment extends Fragment {

    /**
     * Base camera URL. A time value is appended after the last parameter at each load, so every
     * request URL differs and a frame cached under an earlier URL is not shown again.
     */
    private static final String IMG_URL_STR = "http://chijicam.pref.kochi.lg.jp/axis-cgi/jpg/image.cgi?resolution=320x240&dummy=";

    //Context
    private Context mContext;

    private Picasso mPicasso;

    /**
     * True while the refresh loop is scheduled. Only the tap handler reads it, to choose between
     * starting and stopping.
     */
    private boolean isCamPlaying;

    /**
     * Created with no looper argument in onActivityCreated, so it runs posts on the main thread
     * and the loop can touch the views directly.
     */
    private Handler mPlayHandler;

    //Views
    private View mCamLayout;
    private ImageView mCamImg;
    private ImageView mPlayImg;
    private TextView mCamStatus;

    private View mRoomBtn;
    private View mTaskBtn;

    public static GovernorCamFragment newInstance() {
        GovernorCamFragment fragment = new GovernorCamFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity().getApplicationContext();

        mPicasso = Picasso.with(mContext);

        mPlayHandler = new Handler();
        long timestamp = System.currentTimeMillis()*1000;
        // Loads one frame straight into the image view, so the tab shows a picture before any tap.
        mPicasso.load(IMG_URL_STR+timestamp)
                .into(mCamImg);

        mCamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCamPlaying) {
                    isCamPlaying = false;
                    // Drops every pending post on this handler, which is the only thing that keeps
                    // the loop alive, so no further frame is requested.
                    mPlayHandler.removeCallbacksAndMessages(null);
                    mCamStatus.setText("停止中");
                    mPlayImg.setVisibility(View.VISIBLE);
                }
                else {
                    isCamPlaying = true;
                    mCamStatus.setText("中継中");
                    mPlayImg.setVisibility(View.GONE);
                    // The runnable reposts itself after each load, so frames are requested at 2 s
                    // after the tap, then 4 s, 6 s and so on, until the posts are removed.
                    mPlayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long timestamp = System.currentTimeMillis()*1000;
                            // Loads through mLoadTarget rather than into the view. The target
                            // replaces the bitmap only when a frame arrives, so a failed frame
                            // leaves the last picture in place.
                            mPicasso.load(IMG_URL_STR+timestamp)
                                    .into(mLoadTarget);
                            mPlayHandler.postDelayed(this, 2000);
                        }
                    }, 2000);
                }
            }
        });

        mRoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.pref.kochi.lg.jp/chiji/";
                AppUtils.openUrl(mContext, url);
            }
        });

        mTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.pref.kochi.lg.jp/chiji/ugoki/";
                AppUtils.openUrl(mContext, url);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.governor_cam, container, false);
        mCamLayout = rootView.findViewById(R.id.cam_layout);
        mCamImg = rootView.findViewById(R.id.cam_img);
        mPlayImg = rootView.findViewById(R.id.play_img);
        mCamStatus = rootView.findViewById(R.id.cam_status);
        mRoomBtn = rootView.findViewById(R.id.governor_room_btn);
        mTaskBtn = rootView.findViewById(R.id.governor_task_btn);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loop and resets the status text and play icon exactly as a stopping tap does,
        // so the fragment comes back stopped and the next tap restarts it.
        isCamPlaying = false;
        mPlayHandler.removeCallbacksAndMessages(null);
        mCamStatus.setText("停止中");
        mPlayImg.setVisibility(View.VISIBLE);
    }


    //LoadTarget
    Target mLoadTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // Kept in a field because Picasso holds a Target only weakly, so a target with no
            // other reference could be collected before its frame arrives.
            mCamImg.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
}
