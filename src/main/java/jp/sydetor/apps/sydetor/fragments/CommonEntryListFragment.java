/*
 * Shows a scrolling list of article entries in one of three modes: a paged list for a type id
 * loaded from the API, the stored read-later list, or the stored read-history list.
 * onActivityCreated reads the mode from the arguments and installs two listeners: a scroll
 * listener that asks for the next page near the bottom, and a pull-to-refresh listener that
 * restarts the list. It then loads any stored or saved list off the main thread, and starts the
 * first network load only when there is none. getDataList appends pages to the adapter, guarded by
 * isLoading and hasPrevPage, while type 60 runs getRegionByType as a chain of three small region
 * requests instead. onSaveInstanceState writes the items, mode flags and offset that the next
 * onActivityCreated reads back.
 */
package jp.sydetor.apps.sydetor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.adapters.EntryAdapter;
import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.AppUtils;
import jp.sydetor.apps.sydetor.models.DividerItemDecoration;
import jp.sydetor.apps.sydetor.models.sydetor.ApiMessage;
import jp.sydetor.apps.sydetor.models.sydetor.ApiRequests;
import jp.sydetor.apps.sydetor.models.sydetor.ArticleEntry;

import okhttp3.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommonEntryListFragment extends Fragment {

    /**
     * Argument keys, written by the newInstance methods and read in onActivityCreated.
     */
    private static final String KEY_TYPE = "type_id";
    private static final String KEY_TYPE_READ_LATER = "type_for_read_later";
    private static final String KEY_TYPE_READ_HISTORY = "type_for_read_history";

    /**
     * Saved-state keys, written in onSaveInstanceState and read back after recreation.
     */
    private static final String KEY_ENTRY_DATA_LIST = "entry_data_list";
    private static final String KEY_IS_READ_LATER_VIEW = "is_read_later_view";
    private static final String KEY_IS_READ_HISTORY_VIEW = "is_read_history_view";
    private static final String KEY_DATA_OFFSET = "data_offset";

    private Context mContext;
    private int mTypeId;
    private RecyclerView mRecyclerView;
    private EntryAdapter mRecyclerAdapter;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * When both flags are false, the fragment shows a type list. Either flag turns off scroll
     * paging and pull to refresh, and the list comes from local storage.
     */
    private boolean isReadLaterView, isReadHistoryView;

    /**
     * Set just before a page request and cleared in both of its callbacks. Scroll events arriving
     * meanwhile send no second request. getRegionByType does not touch it.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a page returns fewer than DATA_LIMIT entries, for example 30 of 50, which stops
     * scroll loads until a refresh sets it again. If the final page holds exactly 50 entries, the
     * flag stays set, and the next request returns 0 entries and clears it.
     */
    private boolean hasPrevPage = true;

    /**
     * Highlight entry stored for this type. It is put at the top of page 0, and a page-0 entry
     * with the same link is skipped.
     */
    private ArticleEntry mHLentry = null;

    /**
     * Updated on every scroll and used only to work out how far down the list the screen reaches.
     */
    private int mFirstVisibleItem;
    /**
     * Page size. Each scroll-triggered load asks for the page after mDataOffset, which advances
     * only once that page has arrived, giving offsets 0, 50, 100 and so on.
     */
    private static final int DATA_LIMIT = 50;
    private int mDataOffset = 0;

    public CommonEntryListFragment() {
    }

    /**
     * Only the type id is set, so both view flags read as false.
     */
    public static CommonEntryListFragment newInstance(int type_id) {
        CommonEntryListFragment commonEntryListFragment = new CommonEntryListFragment();

        Bundle arg = new Bundle();
        arg.putInt(KEY_TYPE, type_id);
        commonEntryListFragment.setArguments(arg);

        return commonEntryListFragment;
    }

    /**
     * No type id is stored, so mTypeId reads as 0 in this mode.
     */
    public static CommonEntryListFragment newInstanceForReadLater() {
        CommonEntryListFragment commonEntryListFragment = new CommonEntryListFragment();

        Bundle arg = new Bundle();
        arg.putBoolean(KEY_TYPE_READ_LATER, true);
        commonEntryListFragment.setArguments(arg);

        return commonEntryListFragment;
    }

    public static CommonEntryListFragment newInstanceForReadHistory() {
        CommonEntryListFragment commonEntryListFragment = new CommonEntryListFragment();

        Bundle arg = new Bundle();
        arg.putBoolean(KEY_TYPE_READ_HISTORY, true);
        commonEntryListFragment.setArguments(arg);

        return commonEntryListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_entry_list, container, false);
        mRecyclerView = rootView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);

        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        mTypeId = getArguments().getInt(KEY_TYPE);
        isReadLaterView = getArguments().getBoolean(KEY_TYPE_READ_LATER);
        isReadHistoryView = getArguments().getBoolean(KEY_TYPE_READ_HISTORY);

        setFirstLoadingVisibility(View.VISIBLE);

        // Looked up before any load, so that page 0 can place it first.
        mHLentry = ArticleEntry.findHighlightById(mContext, mTypeId);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (isReadLaterView || isReadHistoryView)
                    return;

                final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                mFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Loading starts a few rows before the end. Example: first visible row 40 with 8
                // rows on screen gives 52, which is more than 50 items, so the next page is
                // requested.
                int lastInScreen = mFirstVisibleItem + visibleItemCount + 4;

                // type 60 shows the fixed region lists and has no paging
                if ((totalItemCount != 0) && (lastInScreen > totalItemCount) && !isLoading && hasPrevPage
                        && (mTypeId != 60)) {
                    // The offset asked for is one page past mDataOffset, which moves only when a
                    // page arrives. If the request fails, the next scroll asks for the same page
                    // again.
                    getDataList(DATA_LIMIT, mDataOffset + DATA_LIMIT);
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh discards the current list by swapping in an empty adapter, with the
                // same long-press menu, before loading again.
                EntryAdapter.OnEntryItemLongClickListener longClickListener = mRecyclerAdapter.longClickListener;
                mRecyclerAdapter = new EntryAdapter(mContext, mTypeId);
                mRecyclerAdapter.setOnItemLongClickListener(longClickListener);
                mRecyclerView.setAdapter(mRecyclerAdapter);

                if (mTypeId == 60) {
                    // Type 60 reloads the region chain instead of a page, so mDataOffset is left
                    // as it is.
                    getRegionByType(62);
                } else {
                    // Paging starts over from the first page, and any earlier end-of-list mark is
                    // dropped.
                    mDataOffset = 0;
                    hasPrevPage = true;
                    getDataList(DATA_LIMIT, mDataOffset);
                }
            }
        });

        // An empty adapter is set at once, so the refresh listener and reloadReadLater have one
        // before the asynchronous load below replaces it.
        mRecyclerAdapter = new EntryAdapter(mContext, mTypeId);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Saved flags and the offset of the last page shown take over after recreation.
        if (savedInstanceState != null) {
            isReadHistoryView = savedInstanceState.getBoolean(KEY_IS_READ_HISTORY_VIEW);
            isReadLaterView = savedInstanceState.getBoolean(KEY_IS_READ_LATER_VIEW);
            mDataOffset = savedInstanceState.getInt(KEY_DATA_OFFSET);
        }

        if (isReadLaterView || isReadHistoryView) {
            // Stored lists have nothing to pull from the server.
            mRefreshLayout.setEnabled(false);
        }

        // onNext installs the adapter for the loaded list first, and onCompleted then decides
        // whether a network load is needed.
        getSubscriptionEntryData(savedInstanceState, new Observer<List<ArticleEntry>>() {
            @Override
            public void onCompleted() {
                // With a restored or stored list nothing is fetched. A fresh start of a type list,
                // or one recreated before it had a list to save, goes to the network.
                if ((savedInstanceState != null) && (savedInstanceState.getString(KEY_ENTRY_DATA_LIST) != null)
                        || (isReadLaterView) || (isReadHistoryView)) {
                    setFirstLoadingVisibility(View.GONE);
                } else {
                    if (mTypeId == 60) {
                        getRegionByType(62);
                    } else {
                        getDataList(DATA_LIMIT, mDataOffset);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error is only logged. Under Rx rules onCompleted does not follow onError, so
                // no network load starts.
                Log.e("Sydetor", "error " + e.getMessage());
            }

            @Override
            public void onNext(List<ArticleEntry> aEntryList) {

                if ((isReadLaterView) || (isReadHistoryView)) {
                    mRecyclerAdapter = new EntryAdapter(mContext, aEntryList, isReadLaterView, isReadHistoryView);

                } else {
                    // An empty list, as on a fresh start, gives an empty type adapter, which
                    // getDataList then fills.
                    if (aEntryList.size() <= 0) {
                        mRecyclerAdapter = new EntryAdapter(mContext, mTypeId);
                    } else {
                        mRecyclerAdapter = new EntryAdapter(mContext, mTypeId, aEntryList);
                    }
                }

                mRecyclerView.setAdapter(mRecyclerAdapter);
                mRecyclerAdapter.setOnItemLongClickListener(new EntryAdapter.OnEntryItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(View view, int position, ArticleEntry entry) {
                        // Returning false leaves the long press unconsumed, so no menu opens for
                        // highlights, placeholders or read-later entries.
                        if (entry.isHighlight() || entry.isPlaceholder() || entry.isReadLater()) {
                            return false;
                        }

                        EntryMenuDialogFragment entryMenuDialog = EntryMenuDialogFragment.newInstance(entry.toJson());

                        // commitAllowingStateLoss does not throw if the activity has already saved
                        // its state; the dialog may then be lost.
                        getFragmentManager()
                                .beginTransaction()
                                .add(entryMenuDialog, null)
                                .commitAllowingStateLoss();

                        return true;
                    }
                });
            }
        });
    }


    /**
     * Emits exactly one list: read later or read history from storage, the saved list parsed from
     * JSON, or an empty list. The work runs on the io scheduler, and the result is delivered on
     * the main thread so the observer can touch views. The returned Subscription is not kept by
     * the caller.
     */
    private Subscription getSubscriptionEntryData(final Bundle savedInstanceState, Observer<List<ArticleEntry>> entrySubs) {
        return Observable
                .create(new Observable.OnSubscribe<List<ArticleEntry>>() {
                    @Override
                    public void call(Subscriber<? super List<ArticleEntry>> subscriber) {
                        List<ArticleEntry> aEntryList = new ArrayList<>();

                        if (isReadLaterView) {
                            aEntryList = ArticleEntry.loadReadLater(mContext);
                        } else if (isReadHistoryView) {
                            aEntryList = ArticleEntry.loadReadHistory(mContext);
                        } else if (savedInstanceState != null) {
                            String dataListstring = savedInstanceState.getString(KEY_ENTRY_DATA_LIST);
                            if (dataListstring != null) {
                                aEntryList = ArticleEntry.listFromJson(dataListstring);
                            }
                        }

                        subscriber.onNext(aEntryList);
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entrySubs);
    }


    /**
     * The null check covers a call made before onActivityCreated has set the adapter.
     */
    public void reloadReadLater() {

        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.reloadItems();
        }
    }


    /**
     *
     * @param aLimit 取得件数（limit)
     * @param aOffset 取得起点（offset）
     */
    private void getDataList(final int aLimit, final int aOffset) {

        // Without network, or with a request in flight, only the refresh spinner is stopped, and
        // a first load shows the (empty) list, whose pull to refresh tries again.
        if (!AppUtils.isNetworkConnected(mContext) || isLoading) {
            mRefreshLayout.setRefreshing(false);
            setFirstLoadingVisibility(View.GONE);
            return;
        }

        // Cleared again in both onSuccess and onFailure.
        isLoading = true;

        ApiRequests.getEntryList(mContext, mTypeId, aLimit, aOffset, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String responseBody) {
                mRefreshLayout.setRefreshing(false);
                isLoading = false;
                // The offset is recorded only on success, so the scroll listener always counts
                // from the last page that arrived.
                mDataOffset = aOffset;

                // The body is decoded and must parse as a JSON array; any other shape throws here.
                ApiMessage apiMessage = ApiMessage.parse(responseBody);
                String jsonStr = ApiRequests.decodeMessage(mContext, apiMessage);
                JsonArray entryArray = new JsonParser().parse(jsonStr).getAsJsonArray();

                // Only the first page gets the highlight, and only if this type has one.
                if ((aOffset == 0) && (mHLentry != null)) {
                    mRecyclerAdapter.addItem(mHLentry);
                }

                for (int i = 0; i < entryArray.size(); i++) {
                    ArticleEntry entry = ArticleEntry.fromJsonObject(entryArray.get(i).getAsJsonObject());

                    if ((aOffset == 0) && (mHLentry != null) && entry.getLink().equals(mHLentry.getLink())) {
                        continue;
                    }

                    mRecyclerAdapter.addItem(entry);
                }
                // A single notify after all rows are added.
                mRecyclerAdapter.notifyDataSetChanged();

                setFirstLoadingVisibility(View.GONE);

                if (entryArray.size() < DATA_LIMIT) {
                    hasPrevPage = false;
                }
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                mRefreshLayout.setRefreshing(false);
                // Cleared so the next scroll, or a pull on a failed first load, can try again.
                isLoading = false;
                setFirstLoadingVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds a header row for the region, then fetches up to 5 entries of that region at offset 0
     * and appends them. Each success starts the next region, and only the last one stops the
     * spinner and notifies the adapter. Callers in this class always start the chain at 62. An id
     * other than 61 to 63 would add no header and start no next region.
     */
    private void getRegionByType(final int regionId) {

        switch(regionId) {
            case 61:
                mRecyclerAdapter.addItem(ArticleEntry.createHighlight("東部", regionId));
                break;

            case 62:
                mRecyclerAdapter.addItem(ArticleEntry.createHighlight("中部", regionId));
                break;

            case 63:
                mRecyclerAdapter.addItem(ArticleEntry.createHighlight("西部", regionId));
                break;
        }


        ApiRequests.getEntryList(mContext, regionId, 5, 0, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(Response response, String responseBody) {
                ApiMessage apiMessage = ApiMessage.parse(responseBody);
                String jsonStr = ApiRequests.decodeMessage(mContext, apiMessage);
                JsonArray entryArray = new JsonParser().parse(jsonStr).getAsJsonArray();

                for (int j = 0; j < entryArray.size(); j++) {
                    ArticleEntry entry = ArticleEntry.fromJsonObject(entryArray.get(j).getAsJsonObject());
                    mRecyclerAdapter.addItem(entry);
                }

                // regions load one after another: 62 -> 61 -> 63
                if (regionId == 63) {
                    mRefreshLayout.setRefreshing(false);
                    // The rows added along the chain are shown through this one notify.
                    mRecyclerAdapter.notifyDataSetChanged();

                    setFirstLoadingVisibility(View.GONE);
                } else {

                    if (regionId == 62) {
                        getRegionByType(61);

                    } else if (regionId == 61) {
                        getRegionByType(63);
                    }
                }
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                // A failed fetch ends the chain, so the later regions are not loaded. The list
                // shows what came, and pull to refresh tries again.
                mRefreshLayout.setRefreshing(false);
                setFirstLoadingVisibility(View.GONE);
            }
        });
    }


    /**
     * The first-load progress view and the list take opposite visibilities. getView() is null
     * outside the view's lifetime, so the progress lookup is guarded.
     */
    private void setFirstLoadingVisibility(int visibility) {

        if (getView() != null ) {
            final View progressView = getView().findViewById(R.id.progress);
            if (progressView != null) {
                progressView.setVisibility(visibility);
            }
        }

        // GONE for progress shows the list, and any other value hides it.
        mRefreshLayout.setVisibility((visibility == View.GONE ? View.VISIBLE : View.GONE));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty list saves nothing, so after recreation onCompleted finds no list and loads
        // from the network again.
        if (mRecyclerAdapter.getItemCount() > 0) {
            outState.putString(KEY_ENTRY_DATA_LIST, ArticleEntry.serializeList(mRecyclerAdapter.getItems()));
        }
        outState.putBoolean(KEY_IS_READ_LATER_VIEW, isReadLaterView);
        outState.putBoolean(KEY_IS_READ_HISTORY_VIEW, isReadHistoryView);
        outState.putInt(KEY_DATA_OFFSET, mDataOffset);
    }
}
