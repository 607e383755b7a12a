/*
 * Builds one page of the first-run tutorial. newInstance stores a page type in the arguments,
 * onCreateView binds an image view and a caption view, and onActivityCreated reads the type back
 * to choose the picture and caption. The logo page keeps the welcome caption and gets extra
 * padding. Each of the four tutorial pages replaces both the picture and the caption.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.sydetor.apps.sydetor.R;

public class IntroFragment extends Fragment {
    /**
     * Argument key read back in onActivityCreated. The TYPE_ constants below are the only values
     * the page chooser recognizes.
     */
    private static final String KEY_PAGE_TYPE = "page_type";
    public static final int TYPE_FIRST_LOGO = 0;
    public static final int TYPE_INTRO01 = 1;
    public static final int TYPE_INTRO02 = 2;
    public static final int TYPE_INTRO03 = 3;
    public static final int TYPE_INTRO04 = 4;

    //Context
    private Context mContext;

    //Views
    private ImageView mCenterImg;
    private TextView mIntroText;

    public static IntroFragment newInstance(int type) {
        IntroFragment fragment = new IntroFragment();
        Bundle bundle = new Bundle();

        bundle.putInt(KEY_PAGE_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        // Bundle.getInt returns 0 when the key is absent, which selects the logo page.
        int pageType = getArguments().getInt(KEY_PAGE_TYPE);

        // Welcome text, kept for the logo page and for any type not matched below. An unmatched
        // type also leaves the image as the layout set it.
        String caption = "インストールしていただき\nありがとうございます。\n画面を左にスワイプすると\nチュートリアルを閲覧できます。";

        if (pageType == TYPE_FIRST_LOGO) {
            mCenterImg.setImageResource(R.drawable.img_turtorial_logo);
            // Converts 56 dp to pixels, adding 0.5 so the int cast rounds to nearest instead of
            // truncating. At density 2.0 this gives 112.5, so 112 px; at 1.5 it gives 84.5, so 84
            // px.
            int px = (int) (56 * getResources().getDisplayMetrics().density + 0.5f);
            mCenterImg.setPadding(px, px, px, px);
        }
        else if (pageType == TYPE_INTRO01) {
            mCenterImg.setImageResource(R.drawable.img_turtorial01);
            caption = "左右にスワイプして\n記事のカテゴリーを切り替えられます。";
        }
        else if (pageType == TYPE_INTRO02) {
            mCenterImg.setImageResource(R.drawable.img_turtorial02);
            caption = "画面上部の右のアイコンから\nカテゴリーの選択と並び替えができます。";
        }
        else if (pageType == TYPE_INTRO03) {
            mCenterImg.setImageResource(R.drawable.img_turtorial03);
            caption = "マップのアイコンから高知県内の\nグルメと店舗の情報を確認できます。\nお店の位置と関係している記事を読むことができます。";
        }
        else if (pageType == TYPE_INTRO04) {
            mCenterImg.setImageResource(R.drawable.img_turtorial04);
            caption = "画面を右にスワイプまたは画面左上\nメニューアイコンをタップすると\nメニュー一覧を確認できます。";
        }

        mIntroText.setText(caption);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.intro_layout, container, false);
        mCenterImg = rootView.findViewById(R.id.center_img);
        mIntroText = rootView.findViewById(R.id.intro_text);
        return rootView;
    }
}
