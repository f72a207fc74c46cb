/*
 * Drives a file search screen that shows one panel at a time: recent-search history, filename
 * suggestions while typing, a summary with two short result lists (filename matches and
 * document-body matches), or a full filename or body result list. Typing schedules a debounced
 * suggestion request through a Handler. Submitting a keyword records it in a persisted
 * recent-keyword set, switches to the summary, and schedules two delayed fetches on shared
 * FileSearchItemFetcher instances. Their callbacks update the counts, empty-result layouts and
 * progress spinners. The summary and full lists are bound to the same two fetchers, so switching
 * panels only flips a fetcher's summary flag and refreshes an adapter; tapping a result opens a
 * photo viewer, a music playlist or a generic opener depending on file type.
 */
package com.naver.android.ndrive.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.http.listener.HttpListener;
import com.naver.android.ndrive.constants.DriveURLs;
import com.naver.android.ndrive.constants.apis.ApiHelper;
import com.naver.android.ndrive.core.NDriveBaseActivity;
import com.naver.android.ndrive.core.NDriveConfig;
import com.naver.android.ndrive.data.bo.search.SearchBO;
import com.naver.android.ndrive.data.bo.settings.UseDocIndexBO;
import com.naver.android.ndrive.data.fetcher.BaseItemFetcher;
import com.naver.android.ndrive.data.fetcher.ItemFetchManager;
import com.naver.android.ndrive.data.fetcher.ItemProperties;
import com.naver.android.ndrive.data.fetcher.search.FileSearchItemFetcher;
import com.naver.android.ndrive.data.model.BaseNDriveResult;
import com.naver.android.ndrive.data.model.PropStat;
import com.naver.android.ndrive.data.model.folder.DoSearch;
import com.naver.android.ndrive.helper.BaseFileActionHelper;
import com.naver.android.ndrive.helper.DownloadFileActionHelper;
import com.naver.android.ndrive.helper.FileOpenHelper;
import com.naver.android.ndrive.prefs.UserPreferences;
import com.naver.android.ndrive.ui.dialog.ErrorDialogHelper;
import com.naver.android.ndrive.ui.music.player.MusicData;
import com.naver.android.ndrive.ui.music.player.MusicPlayListManager;
import com.naver.android.ndrive.ui.music.player.MusicPlayService;
import com.naver.android.ndrive.ui.music.player.MusicPlayerActivity;
import com.naver.android.ndrive.ui.photo.viewer.PhotoViewerActivity;
import com.naver.android.ndrive.utils.NFileUtils;
import com.naver.android.stats.ace.AceHelper;
import com.nhn.android.works.drive.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * All view references and search state live in fields. The Handlers are created with the
 * no-argument constructor on the UI thread, so every debounced request and its view updates run on
 * the main looper.
 */
public class FileSearchActivity extends NDriveBaseActivity {
    private static final String TAG = FileSearchActivity.class.getSimpleName();
    /**
     * SharedPreferences file name and the key under which recent keywords are stored as a string
     * set.
     */
    public static final String PREFS_RECENT_HISTORY = "preferences.searchhistory";
    public static final String PREFS_RECENT_HISTORY_NAME = "recenthistory";
    /**
     * Upper bound on stored recent keywords; checkKeywordAndSearch evicts one entry before adding
     * a new keyword once this many are held.
     */
    public static final int SEARCH_HISTORY_MAX = 5;
    /**
     * Page size of the suggestion request, so at most this many filename suggestions come back per
     * request.
     */
    public static final int AUTO_SEARCH_COUNT = 5;
    /**
     * Debounce delay in milliseconds for suggestion and summary requests. A newer request posted
     * within this window replaces the pending one.
     */
    public static final int REQUEST_DELAY_TIME = 500;
    /**
     * Delay in milliseconds, 15 seconds, between switching document indexing on and re-running the
     * body search.
     */
    public static final int WAIT_SETTING_RESEARCH_TIME = 15000;
    /**
     * Request code for the photo search screen; onActivityResult uses it to close this screen as
     * well.
     */
    public static final int REQCODE_PHOTO_ACTIVITY = 2314;

    private ImageView searchBtn;
    private LinearLayout searchBtnLayout;
    private LinearLayout historyDeleteAllLayout;

    /**
     * Current panel. setViewMode compares against it and ignores a request for the panel already
     * recorded here.
     */
    protected ViewMode viewMode = ViewMode.HISTORY;
    private LinearLayout historyLayout;
    private HistoryAdapter historyAdapter;
    private LinearLayout historyNoneLayout;
    private ListView historyListView;
    /**
     * Recent keywords in insertion order. Searching a keyword again removes and re-adds it, which
     * moves it to the end of the iteration order.
     */
    private LinkedHashSet<String> recentSearchSet;
    /**
     * Kept so updateHistoryPref can write the set back after every change.
     */
    private SharedPreferences sharedPref;

    private LinearLayout searchFileListLayout;
    private LinearLayout searchContentListLayout;
    private RelativeLayout contentNoneResultLayout;
    private RelativeLayout fileNoneResultLayout;
    private ListView autoSearchListview;
    private AutoSearchAdapter autoSearchAdapter;

    private ListView fileListView;
    private SearchFileAdapter fileListAdapter;
    private ListView contentListView;
    private SearchContentAdapter contentListAdapter;
    private LinearLayout changeFileLayout;
    private LinearLayout changeContentLayout;
    private LinearLayout searchSummaryLayout;

    private ListView summaryFileListView;
    private SearchFileAdapter summaryFileAdapter;
    private ListView summaryContentListView;
    private SearchContentAdapter summaryContentAdapter;
    private LinearLayout searchMoreFileLayout;
    private LinearLayout searchMoreContentLayout;

    private EditText searchText;
    private ImageView searchClear;

    /**
     * Latest result counts reported by the fetchers, kept so the full list headers can show them
     * when setViewMode switches panels, without a new request.
     */
    private int cntFile;
    private int cntContent;
    /**
     * Raw box text captured by the filename-summary and suggestion handlers; the body-search
     * handler reads this field rather than the box itself.
     */
    private String strSearch;

    private RelativeLayout fileSearchSummaryProgress;
    private RelativeLayout contentSearchSummaryProgress;
    private RelativeLayout fileSearchProgress;
    private RelativeLayout contentSearchProgress;

    private TextView fileSearchCountText;
    private TextView contentSearchCountText;

    private TextView summaryFileSearchCountText;
    private TextView summaryContentSearchCountText;
    private RelativeLayout fullFileNoneResultLayout;
    private RelativeLayout fullContentNoneResultLayout;

    private LinearLayout contentNoneSettingLayout;
    private LinearLayout contentNoneSettingLayoutBefore;
    private LinearLayout contentNoneSettingLayoutAfter;
    private ImageView contentSettingOnImg;

    /**
     * Download action for rows of the filename adapters. Plain row taps are handled by the
     * ListView item listeners, so the click callback stays empty.
     */
    OnSearchFileItemListener onSearchFileItemListener = new OnSearchFileItemListener() {
        @Override
        public void onSearchFileItemClick(int position) {
        }

        @Override
        public void onDownloadFileItem(int position) {
            PropStat propStat = fileListAdapter.getItem(position);
            // A download needs both an item at the position and the user's download permission; if
            // either is missing the tap does nothing.
            if (propStat != null && UserPreferences.getInstance(FileSearchActivity.this).hasDownloadAuth()) {
                DownloadFileActionHelper helper = new DownloadFileActionHelper(FileSearchActivity.this);
                // Each reported error shows a server error dialog and a log line, while the
                // confirmation toast appears only when the whole action finishes with zero errors.
                helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                    @Override
                    public void onSuccess(PropStat data) {
                    }

                    @Override
                    public void onError(PropStat data, int statusCode) {
                        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, statusCode, null);
                        NLog.e(TAG, "onError(%s, %s)", data.getHref(), statusCode);
                    }

                    @Override
                    public void onComplete(int successCount, int errorCount) {
                        if (errorCount == 0) {
                            showShortToast(getString(R.string.dialog_message_download));
                        }
                    }
                });

                helper.performAction(propStat);
                // Usage statistics are recorded only for filename-result downloads; the
                // body-result listener below sends none.
                AceHelper.nClick(FileSearchActivity.class.getSimpleName(), "sea", "down", null);
            }
        }
    };
    /**
     * Same download flow for body-match rows, reading the item from the full body list adapter.
     */
    OnSearchFileItemListener onSearchContentItemListener = new OnSearchFileItemListener() {
        @Override
        public void onSearchFileItemClick(int position) {
        }

        @Override
        public void onDownloadFileItem(int position) {
            PropStat propStat = contentListAdapter.getItem(position);
            if (propStat != null && UserPreferences.getInstance(FileSearchActivity.this).hasDownloadAuth()) {
                DownloadFileActionHelper helper = new DownloadFileActionHelper(FileSearchActivity.this);
                helper.setOnActionCallback(new BaseFileActionHelper.OnActionCallback<PropStat>() {
                    @Override
                    public void onSuccess(PropStat data) {
                    }

                    @Override
                    public void onError(PropStat data, int statusCode) {
                        showErrorDialog(ErrorDialogHelper.ServerType.NDRIVE, statusCode, null);
                        NLog.e(TAG, "onError(%s, %s)", data.getHref(), statusCode);
                    }

                    @Override
                    public void onComplete(int successCount, int errorCount) {
                        if (errorCount == 0) {
                            showShortToast(getString(R.string.dialog_message_download));
                        }
                    }
                });

                helper.performAction(propStat);
            }
        }
    };

    /**
     * The keyboard search action submits the keyword. Returning true consumes only that action;
     * other IME actions fall through to default handling.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isProcessed = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                checkKeywordAndSearch();
                isProcessed = true;
            }
            return isProcessed;
        }
    };

    /**
     * Runs for user typing and for programmatic setText calls alike (history or suggestion taps,
     * the clear button). Empty text returns to history; any other text shows the suggestion panel
     * and schedules a debounced suggestion request.
     */
    private final TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() <= 0) {
                setViewMode(ViewMode.HISTORY);
            } else {
                setViewMode(ViewMode.AUTOKEYWORD);
                showAutoKeywordList();
            }
        }
    };

    /**
     * The summary and full filename spinners are toggled together because both lists read the same
     * fetcher.
     */
    private void showFileSearchProgress(boolean bShow) {
        if (bShow) {
            fileSearchSummaryProgress.setVisibility(View.VISIBLE);
            fileSearchProgress.setVisibility(View.VISIBLE);
        } else {
            fileSearchSummaryProgress.setVisibility(View.GONE);
            fileSearchProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Same pairing for the two body-search spinners.
     */
    private void showContentSearchProgress(boolean bShow) {
        if (bShow) {
            contentSearchSummaryProgress.setVisibility(View.VISIBLE);
            contentSearchProgress.setVisibility(View.VISIBLE);
        } else {
            contentSearchSummaryProgress.setVisibility(View.GONE);
            contentSearchProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Obtained from the ItemFetchManager singleton in initItemFetcher, so these fetchers and their
     * loaded items can outlive this activity.
     */
    FileSearchItemFetcher fileFetcher;
    FileSearchItemFetcher contentFetcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar feature must be requested before setContentView; requesting a window
        // feature after content is set throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.search_file_activity);

        // initActionBar runs after the views exist. Inside initViews, the fetchers are created
        // before the adapters that are bound to them.
        initViews();
        initActionBar();
    }

    /**
     * Submits the current keyword. It hides the keyboard, updates and persists history, starts the
     * summary search, and drops focus from the box; an empty or whitespace-only keyword does none
     * of this except hiding the keyboard.
     */
    private void checkKeywordAndSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        String keyword = getSearchKeyword(searchText);
        if (isValidKeyword(keyword)) {
            // An existing keyword is removed so that re-adding it moves it to the end. A new
            // keyword, when the set is already full, evicts the entry the history adapter shows
            // last. Example: five stored entries plus a new keyword gives size 5 >= 5, so one
            // entry is removed and the new one added, and the size stays 5.
            int setSize = recentSearchSet.size();
            if (recentSearchSet.contains(keyword))
                recentSearchSet.remove(keyword);
            else if (setSize >= SEARCH_HISTORY_MAX)
                recentSearchSet.remove(historyAdapter.getItem(setSize - 1));

            recentSearchSet.add(keyword);
            updateHistoryPref();
            searchSummary();
            // Clearing focusable and then re-enabling focus-in-touch drops focus from the box
            // while keeping it tappable. The icon and pressed state go back to the idle look that
            // the focus listener changed.
            searchText.setFocusable(false);
            searchText.setFocusableInTouchMode(true);
            searchBtn.setImageResource(R.drawable.icon_search_g);
            searchBtnLayout.setPressed(false);
        }
    }

    /**
     * Null or empty counts as invalid. getSearchKeyword returns null for an empty box and trimmed
     * text otherwise, so input of only spaces is rejected.
     */
    private boolean isValidKeyword(String keyword) {
        return !TextUtils.isEmpty(keyword);
    }

    private String getSearchKeyword(EditText editText) {
        return (editText.length() <= 0) ? null : editText.getText().toString().trim();
    }

    /**
     * Any pending message 0 is removed before a new one is posted with the 500 ms delay. Typing
     * "abc" quickly therefore sends one request, about 500 ms after the last letter.
     */
    private void showAutoKeywordList() {
        if (requestAutoSearchHandler.hasMessages(0))
            requestAutoSearchHandler.removeMessages(0);
        Message msg = requestAutoSearchHandler.obtainMessage();
        msg.what = 0;
        requestAutoSearchHandler.sendMessageDelayed(msg, REQUEST_DELAY_TIME);
    }

    /**
     * Switches to the summary panel first so that the result callbacks update visible views, then
     * schedules both searches.
     */
    private void searchSummary() {
        setViewMode(ViewMode.RESULT_SUMMARY);
        requestSummaryFile();
        requestSummaryContent();
        AceHelper.nClick(FileSearchActivity.class.getSimpleName(), "sea", "search", null);
    }

    /**
     * Posted before the body-search message with the same delay, so it runs first and sets
     * strSearch, which the body handler then reads.
     */
    private void requestSummaryFile() {
        if (requestSummaryFileHandler.hasMessages(0))
            requestSummaryFileHandler.removeMessages(0);
        Message msg = requestSummaryFileHandler.obtainMessage();
        msg.what = 0;
        requestSummaryFileHandler.sendMessageDelayed(msg, REQUEST_DELAY_TIME);
    }

    private void requestSummaryContent() {
        if (requestSummaryContentHandler.hasMessages(0))
            requestSummaryContentHandler.removeMessages(0);
        Message msgContent = requestSummaryContentHandler.obtainMessage();
        msgContent.what = 0;
        requestSummaryContentHandler.sendMessageDelayed(msgContent, REQUEST_DELAY_TIME);
    }

    /**
     * Blanks both summary count labels before a new filename search; the body search does not
     * reset its label itself.
     */
    private void resetSearchControls() {
        summaryFileSearchCountText.setText("");
        summaryContentSearchCountText.setText("");
    }

    /**
     * Body-text search. When the stored doc-index setting is "N", the summary shows the prompt to
     * switch indexing on in place of the body list, and no request is sent.
     */
    protected Handler requestSummaryContentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (UserPreferences.getInstance(FileSearchActivity.this).getUseDocIndex().equals("N")) {
                contentNoneSettingLayout.setVisibility(View.VISIBLE);
                contentNoneSettingLayoutBefore.setVisibility(View.VISIBLE);
                contentNoneSettingLayoutAfter.setVisibility(View.GONE);
                summaryContentListView.setVisibility(View.GONE);
            } else {
                contentNoneSettingLayout.setVisibility(View.GONE);
                summaryContentListView.setVisibility(View.VISIBLE);
                // strSearch holds the last value written: the filename handler's capture when both
                // run from searchSummary, or the earlier capture when this runs again after
                // indexing is enabled.
                contentFetcher.setSearchKeyword(strSearch);
                contentFetcher.setSummry(true);
                contentFetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
                    @Override
                    public void onCountChange(int count) {
                        cntContent = count;
                        // A positive count hides the empty-result layouts in both the summary and
                        // full views. Zero shows them and stops the spinner at once. A negative
                        // count changes nothing.
                        if (count > 0) {
                            summaryContentSearchCountText.setText(Html.fromHtml(getString(R.string.search_count, cntContent)));
                            contentNoneResultLayout.setVisibility(View.GONE);
                            fullContentNoneResultLayout.setVisibility(View.GONE);
                        } else if (count == 0) {
                            summaryContentSearchCountText.setText(Html.fromHtml(getString(R.string.search_count, cntContent)));
                            contentNoneResultLayout.setVisibility(View.VISIBLE);
                            fullContentNoneResultLayout.setVisibility(View.VISIBLE);
                            showContentSearchProgress(false);
                        }
                    }

                    @Override
                    public void onFetchComplete() {
                        // Only the summary adapter is refreshed here; setViewMode refreshes the
                        // full list adapter when that list is shown.
                        summaryContentAdapter.notifyDataSetChanged();
                        showContentSearchProgress(false);
                    }

                    @Override
                    public void onFetchAllComplete() {
                        showContentSearchProgress(false);
                    }

                    @Override
                    public void onFetchError(int errorCodeCallback, String reasonPhraseCallback) {
                        showContentSearchProgress(false);
                    }
                });
                // Drops the previous keyword's items and fetches from offset 0.
                contentFetcher.removeAll();
                contentFetcher.fetch(FileSearchActivity.this, 0);
                showContentSearchProgress(true);
            }
        }
    };

    /**
     * Filename search. It is also the step that captures the current box text into strSearch for
     * the body search.
     */
    protected Handler requestSummaryFileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetSearchControls();
            strSearch = searchText.getText().toString();
            fileFetcher.setSearchKeyword(strSearch);
            fileFetcher.setSummry(true);
            fileFetcher.setCallback(new BaseItemFetcher.OnFetchCallback() {
                @Override
                public void onCountChange(int count) {
                    cntFile = count;
                    if (count > 0) {
                        summaryFileSearchCountText.setText(Html.fromHtml(getString(R.string.search_count, cntFile)));
                        fileNoneResultLayout.setVisibility(View.GONE);
                        fullFileNoneResultLayout.setVisibility(View.GONE);
                    } else if (count == 0) {
                        summaryFileSearchCountText.setText(Html.fromHtml(getString(R.string.search_count, cntFile)));
                        fileNoneResultLayout.setVisibility(View.VISIBLE);
                        fullFileNoneResultLayout.setVisibility(View.VISIBLE);
                        showFileSearchProgress(false);
                    }
                }

                @Override
                public void onFetchComplete() {
                    summaryFileAdapter.notifyDataSetChanged();
                    showFileSearchProgress(false);
                }

                @Override
                public void onFetchAllComplete() {
                    showFileSearchProgress(false);
                }

                @Override
                public void onFetchError(int errorCodeCallback, String reasonPhraseCallback) {
                    showFileSearchProgress(false);
                }
            });
            fileFetcher.removeAll();
            fileFetcher.fetch(FileSearchActivity.this, 0);
            showFileSearchProgress(true);
        }
    };

    /**
     * Fires 15 seconds after indexing is enabled and re-runs only the body search, and only if the
     * summary panel is still showing.
     */
    protected Handler waitUseDocIndexSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (viewMode == ViewMode.RESULT_SUMMARY)
                requestSummaryContent();
        }
    };

    /**
     * Requests filename suggestions with body search off, starting at 0 with AUTO_SEARCH_COUNT
     * rows. A successful response with no list clears the suggestions; errors and cancels leave
     * the previous suggestions in place.
     */
    protected Handler requestAutoSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            strSearch = searchText.getText().toString();
            HashMap<String, Object> params = new HashMap<>();
            params.put("highlighttag", getString(R.string.search_highlighttag));
            params.put("filetype", 10);
            params.put("filename", strSearch);
            params.put("bodysearch", "N");
            params.put("startnum", 0);
            params.put("pagingrow", AUTO_SEARCH_COUNT);

            SearchBO.requestDoSearch(FileSearchActivity.this, params, new HttpListener() {
                @Override
                public void onSuccess(Object resultObj) {
                    // The response is cast only after ApiHelper confirms it is a successful
                    // DoSearch result.
                    if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, resultObj, DoSearch.class)) {
                        DoSearch responseData = (DoSearch) resultObj;
                        ArrayList<PropStat> list = responseData.getPropStatList();
                        if (list != null) {
                            autoSearchAdapter.setList(list);
                        } else {
                            autoSearchAdapter.clear();
                        }
                    }
                }

                @Override
                public void onError(int statusCode, InputStream errorStream) {
                }

                @Override
                public void onCancel() {
                }
            }, true);
        }
    };

    /**
     * Close finishes this screen. The page-move text opens photo search for a result; the reorder
     * flag brings an existing instance to the front instead of stacking another.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_close_button) {
                finish();
            } else if (v.getId() == R.id.actionbar_pagemove_text) {
                Intent intent = new Intent(FileSearchActivity.this, PhotoSearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, REQCODE_PHOTO_ACTIVITY);
                AceHelper.nClick(FileSearchActivity.class.getSimpleName(), "sep", "photo", null);
            }
        }
    };

    /**
     * Reuses the fetchers registered in ItemFetchManager if present, otherwise creates and
     * registers them. The body-search flag is set on every call, since it is what makes one
     * instance filename-only and the other a body search.
     */
    private void initItemFetcher() {
        ItemFetchManager itemFetchManager = ItemFetchManager.getInstance();

        if (itemFetchManager.hasFetcher(ItemFetchManager.ItemType.SEARCH_FILE)) {
            fileFetcher = (FileSearchItemFetcher) itemFetchManager.getFetcher(ItemFetchManager.ItemType.SEARCH_FILE);
        } else {
            fileFetcher = new FileSearchItemFetcher();
            itemFetchManager.addFetcher(ItemFetchManager.ItemType.SEARCH_FILE, fileFetcher);
        }
        fileFetcher.setBodySearch(false);

        if (itemFetchManager.hasFetcher(ItemFetchManager.ItemType.SEARCH_CONTENT)) {
            contentFetcher = (FileSearchItemFetcher) itemFetchManager.getFetcher(ItemFetchManager.ItemType.SEARCH_CONTENT);
        } else {
            contentFetcher = new FileSearchItemFetcher();
            itemFetchManager.addFetcher(ItemFetchManager.ItemType.SEARCH_CONTENT, contentFetcher);
        }
        contentFetcher.setBodySearch(true);
    }

    /**
     * Shows one panel and hides the others, returning false without touching any view when mode is
     * already current. The full-list modes switch the shared fetcher out of summary mode and reuse
     * the stored count; for example, cntFile of 12 puts twelve in the header with no new request.
     */
    protected boolean setViewMode(ViewMode mode) {
        boolean isSucceed = false;
        if (viewMode != mode) {
            viewMode = mode;
            switch (viewMode) {
            case HISTORY:
                // History shows its list only when the adapter has entries, and the empty
                // placeholder otherwise.
                if (historyAdapter.getCount() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                    historyNoneLayout.setVisibility(View.GONE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                    historyNoneLayout.setVisibility(View.VISIBLE);
                }
                autoSearchListview.setVisibility(View.GONE);
                searchSummaryLayout.setVisibility(View.GONE);
                searchFileListLayout.setVisibility(View.GONE);
                searchClear.setVisibility(View.GONE);
                searchContentListLayout.setVisibility(View.GONE);
                break;
            case AUTOKEYWORD:
                autoSearchListview.setVisibility(View.VISIBLE);
                searchContentListLayout.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                historyNoneLayout.setVisibility(View.GONE);
                searchSummaryLayout.setVisibility(View.GONE);
                searchFileListLayout.setVisibility(View.GONE);
                // Every mode except history shows the clear button, since the box holds text in
                // those modes.
                searchClear.setVisibility(View.VISIBLE);
                break;
            case RESULT_SUMMARY:
                searchSummaryLayout.setVisibility(View.VISIBLE);
                searchContentListLayout.setVisibility(View.GONE);
                autoSearchListview.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                historyNoneLayout.setVisibility(View.GONE);
                searchFileListLayout.setVisibility(View.GONE);
                searchClear.setVisibility(View.VISIBLE);
                break;
            case RESULT_FILE:
                searchFileListLayout.setVisibility(View.VISIBLE);
                searchContentListLayout.setVisibility(View.GONE);
                searchSummaryLayout.setVisibility(View.GONE);
                autoSearchListview.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                historyNoneLayout.setVisibility(View.GONE);
                // Turns off the shared fetcher's summary flag for the full list; the filename
                // handler turns it back on at the next search.
                fileFetcher.setSummry(false);
                fileSearchCountText.setText(Html.fromHtml(getString(R.string.search_count, cntFile)));
                fileListAdapter.notifyDataSetChanged();
                searchClear.setVisibility(View.VISIBLE);
                break;
            case RESULT_CONTENT:
                searchContentListLayout.setVisibility(View.VISIBLE);
                searchFileListLayout.setVisibility(View.GONE);
                searchSummaryLayout.setVisibility(View.GONE);
                autoSearchListview.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
                historyNoneLayout.setVisibility(View.GONE);
                // Same switch for the body fetcher, which the body handler turns back on.
                contentFetcher.setSummry(false);
                contentSearchCountText.setText(Html.fromHtml(getString(R.string.search_count, cntContent)));
                contentListAdapter.notifyDataSetChanged();
                searchClear.setVisibility(View.VISIBLE);
                break;
            }
            isSucceed = true;
        }
        return isSucceed;
    }

    /**
     * Looks up the views and wires their listeners, then builds each panel section, then enters
     * the initial panel.
     */
    private void initViews() {
        searchBtnLayout = (LinearLayout) findViewById(R.id.search_btn_layout);
        searchBtn = (ImageView) findViewById(R.id.search_btn);
        searchText = (EditText) findViewById(R.id.edit_search);
        searchText.setOnEditorActionListener(editorActionListener);
        searchText.addTextChangedListener(textChangedListener);
        // Any focus change, gained or lost, shows the active search icon and pressed state;
        // checkKeywordAndSearch restores the idle look after submitting.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchBtnLayout.setPressed(true);
                searchBtn.setImageResource(R.drawable.icon_search_b);
            }
		});
        searchBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkKeywordAndSearch();
            }
		});

        searchClear = (ImageView) findViewById(R.id.search_input_clear_image);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which returns to the history panel.
                searchText.setText(null);
            }
        });

        fileNoneResultLayout = (RelativeLayout) findViewById(R.id.file_none_result);
        contentNoneResultLayout = (RelativeLayout) findViewById(R.id.content_none_result);
        fullFileNoneResultLayout = (RelativeLayout) findViewById(R.id.fullfilelist_none_result);
        fullContentNoneResultLayout = (RelativeLayout) findViewById(R.id.fullcontentlist_none_result);

        // Order matters here. initItemFetcher must run first so that fileFetcher and
        // contentFetcher are non-null when initSummary, initFileList and initContentList bind them
        // to adapters.
        initItemFetcher();
        initHistory();
        initAutoSearch();
        initSummary();
        initFileList();
        initContentList();

        // The progress views are looked up here; the show-progress helpers run only later, from
        // the delayed search messages.
        fileSearchSummaryProgress = (RelativeLayout) findViewById(R.id.file_search_summary_progress);
        contentSearchSummaryProgress= (RelativeLayout) findViewById(R.id.content_search_summary_progress);
        fileSearchProgress = (RelativeLayout) findViewById(R.id.file_search_progress);
        contentSearchProgress = (RelativeLayout) findViewById(R.id.content_search_progress);

        viewMode = ViewMode.HISTORY;
        setViewMode(viewMode);
    }

    /**
     * Full filename list. The switch link jumps to the full body list, and a row tap opens the
     * fetcher's item at the same position.
     */
    private void initFileList() {
        searchFileListLayout = (LinearLayout) findViewById(R.id.search_file_list_layout);
        fileSearchCountText = (TextView) findViewById(R.id.file_search_count_text);
        changeContentLayout = (LinearLayout) findViewById(R.id.search_change_content);
        changeContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewMode(ViewMode.RESULT_CONTENT);
            }
        });
        fileListView = (ListView) findViewById(R.id.file_search_list);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(fileFetcher, position);
            }
        });
        fileListAdapter = new SearchFileAdapter(this, onSearchFileItemListener);
        fileListAdapter.setFetCher(fileFetcher);
        fileListView.setAdapter(fileListAdapter);
    }

    /**
     * Full body list, mirroring the filename list: its switch link jumps back to the filename
     * list.
     */
    private void initContentList() {
        searchContentListLayout = (LinearLayout) findViewById(R.id.search_content_list_layout);
        contentSearchCountText = (TextView) findViewById(R.id.content_search_count_text);
        changeFileLayout = (LinearLayout) findViewById(R.id.search_change_file);
        changeFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewMode(ViewMode.RESULT_FILE);
            }
        });

        contentListView = (ListView) findViewById(R.id.content_search_list);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(contentFetcher, position);
            }
        });
        contentListAdapter = new SearchContentAdapter(this, onSearchContentItemListener);
        contentListAdapter.setFetcher(contentFetcher);
        contentListView.setAdapter(contentListAdapter);
    }

    /**
     * Summary panel: two short lists, links that open each full list, and the doc-index prompt
     * whose button switches indexing on.
     */
    private void initSummary() {
        searchSummaryLayout = (LinearLayout) findViewById(R.id.search_summary_layout);
        summaryFileSearchCountText = (TextView) findViewById(R.id.summary_file_search_count_text);
        summaryContentSearchCountText = (TextView) findViewById(R.id.summary_content_search_count_text);
        searchMoreFileLayout = (LinearLayout) findViewById(R.id.search_more_file);
        searchMoreFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewMode(ViewMode.RESULT_FILE);
                AceHelper.nClick(FileSearchActivity.class.getSimpleName(), "sea", "filemore", null);
            }
        });
        searchMoreContentLayout = (LinearLayout) findViewById(R.id.search_more_content);
        searchMoreContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewMode(ViewMode.RESULT_CONTENT);
                AceHelper.nClick(FileSearchActivity.class.getSimpleName(), "sea", "contentmore", null);
            }
        });
        searchMoreContentLayout = (LinearLayout) findViewById(R.id.search_more_content);
        summaryFileListView = (ListView) findViewById(R.id.file_search_summary_list);
        summaryFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(fileFetcher, position);
            }
        });

        summaryFileAdapter = new SearchFileAdapter(this, onSearchFileItemListener);
        summaryContentListView = (ListView) findViewById(R.id.content_search_summary_list);
        summaryContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFile(contentFetcher, position);
            }
        });

        summaryContentAdapter = new SearchContentAdapter(this, onSearchContentItemListener);
        // The summary adapters read the same fetchers as the full lists, so both views show one
        // loaded item set.
        summaryFileAdapter.setFetCher(fileFetcher);
        summaryContentAdapter.setFetcher(contentFetcher);
        summaryFileListView.setAdapter(summaryFileAdapter);
        summaryContentListView.setAdapter(summaryContentAdapter);

        contentNoneSettingLayout = (LinearLayout) findViewById(R.id.content_none_setting_layout);
        contentNoneSettingLayoutBefore = (LinearLayout) findViewById(R.id.content_none_setting_layout_before);
        contentNoneSettingLayoutAfter = (LinearLayout) findViewById(R.id.content_none_setting_layout_after);
        contentSettingOnImg = (ImageView) findViewById(R.id.content_setting_on_img);
        contentSettingOnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling indexing here is what moves the prompt from its before-state to its
                // after-state.
                requestSetUseDocIndex();
            }
        });
    }

    /**
     * Asks the server to enable document indexing for the single root path given. On a successful
     * response the local setting flips to "Y", the prompt switches to its after-state, and a body
     * re-search is scheduled. The progress dialog is hidden on success, error and cancel, while an
     * unsuccessful response leaves the prompt unchanged.
     */
    protected void requestSetUseDocIndex() {
        showProgress();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("totalpathlist", "[\"N:/\"]");
        params.put("useYn", 1);

        UseDocIndexBO.requestSetUseDocIndex(FileSearchActivity.this, params, new HttpListener() {
            @Override
            public void onSuccess(Object resultObj) {
                if (ApiHelper.isSuccess(ErrorDialogHelper.ServerType.NDRIVE, resultObj, BaseNDriveResult.class)) {
                    // The setting is stored locally, so the next body search goes straight to the
                    // request instead of showing the prompt.
                    UserPreferences.getInstance(FileSearchActivity.this).setUseDocIndex("Y");
                    contentNoneSettingLayoutBefore.setVisibility(View.GONE);
                    contentNoneSettingLayoutAfter.setVisibility(View.VISIBLE);
                    waitUseDocIndexSearch();
                }
                hideProgress();
            }

            @Override
            public void onError(int statusCode, InputStream errorStream) {
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }
        });
    }

    /**
     * At most one re-search is pending; enabling again restarts the 15-second wait.
     */
    private void waitUseDocIndexSearch() {
        if (waitUseDocIndexSearchHandler.hasMessages(0))
            waitUseDocIndexSearchHandler.removeMessages(0);
        Message msg = waitUseDocIndexSearchHandler.obtainMessage();
        msg.what = 0;
        waitUseDocIndexSearchHandler.sendMessageDelayed(msg, WAIT_SETTING_RESEARCH_TIME);
    }

    /**
     * Suggestion list. Tapping a suggestion puts its file name into the box and submits it at
     * once; the watcher's extra suggestion request still runs later but only refreshes the
     * now-hidden list.
     */
    private void initAutoSearch() {
        autoSearchListview = (ListView) findViewById(R.id.autosearch_listview);
        autoSearchAdapter = new AutoSearchAdapter(this, null);
        autoSearchListview.setAdapter(autoSearchAdapter);
        autoSearchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PropStat propStat = autoSearchAdapter.getItem(position);
                if (propStat != null) {
                    searchText.setText(propStat.getName());
                    checkKeywordAndSearch();
                }
            }
        });
    }

    /**
     * Loads saved history into a LinkedHashSet copy so it can be edited. The set returned by
     * SharedPreferences must not be modified directly.
     */
    private void initHistory() {
        recentSearchSet = null;
        sharedPref = getSharedPreferences(FileSearchActivity.PREFS_RECENT_HISTORY, Context.MODE_PRIVATE);

        @SuppressLint("NewApi") Set<String> prefSet = sharedPref.getStringSet(PREFS_RECENT_HISTORY_NAME, null);
        if (prefSet == null) {
            recentSearchSet = new LinkedHashSet<String>();
        } else {
            recentSearchSet = new LinkedHashSet<String>(prefSet);
        }

        historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);
        historyNoneLayout = (LinearLayout) findViewById(R.id.search_history_none_layout);
        historyDeleteAllLayout = (LinearLayout) findViewById(R.id.history_delete_all_layout);
        // Delete-all empties the set, then persists the change and refreshes the list.
        historyDeleteAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recentSearchSet.clear();
                updateHistoryPref();
                AceHelper.nClick(FileSearchActivity.class.getSimpleName(), "sea", "recentdel", null);
            }
        });
        historyListView = (ListView) findViewById(R.id.search_history_listView);
        // The adapter is given an array snapshot, so updateHistoryPref has to pass a fresh array
        // after each change.
        historyAdapter = new HistoryAdapter(this, recentSearchSet.toArray(new String[recentSearchSet.size()]), new HistoryAdapter.OnHistoryItemDelListener() {
            @Override
            public void onDelHistoryItem(String query) {
                recentSearchSet.remove(query);
                updateHistoryPref();
                AceHelper.nClick(FileSearchActivity.class.getSimpleName(), "sea", "re1del", null);
            }

            @Override
            public void onHistoryItemChanged(int itemCount) {
                if (itemCount < 1) {
                    historyLayout.setVisibility(View.GONE);
                    historyNoneLayout.setVisibility(View.VISIBLE);
                } else if (historyLayout.getVisibility() == View.GONE) {
                    historyLayout.setVisibility(View.VISIBLE);
                    historyNoneLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onHistoryItemClick(String query) {
                // Setting the text first makes the submission use the tapped keyword, which also
                // moves it to the end of the history.
                searchText.setText(query);
                checkKeywordAndSearch();
                AceHelper.nClick(FileSearchActivity.class.getSimpleName(), "sea", "recent", null);
            }
        });
        historyListView.setAdapter(historyAdapter);
    }

    /**
     * Refreshes the history list from the set, then writes the set with apply(), which persists
     * asynchronously.
     */
    private void updateHistoryPref() {
        historyAdapter.refreshListItems(recentSearchSet.toArray(new String[recentSearchSet.size()]));
        // sharedPref is assigned in initHistory before any history change can happen; the check
        // only guards a call made without it.
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putStringSet(PREFS_RECENT_HISTORY_NAME, recentSearchSet);
            editor.apply();
        }
    }

    private void initActionBar() {
        actionbar.initialize(this, actionBarClickListener);
        actionbar.setCustomView(R.layout.actionbar_normal_with_close_title_pagemove_layout);
        actionbar.setTitleText(R.string.search_file);
        // The page-move link to photo search appears only when NDriveConfig.isNaver() returns
        // true; otherwise it is hidden.
        if (NDriveConfig.isNaver()) {
            actionbar.setPageMoveText(R.string.search_picture);
            actionbar.setPageMoveDescription(getString(R.string.search_picture) + " " + getString(R.string.description_page_move));
        } else {
            actionbar.hidePageMoveLayout();
        }
    }

    /**
     * Panels chosen by setViewMode.
     */
    protected enum ViewMode {
        HISTORY, AUTOKEYWORD, RESULT_SUMMARY, RESULT_FILE, RESULT_CONTENT
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from photo search, for any result code, this screen is closed too through back
        // handling.
        if (requestCode == REQCODE_PHOTO_ACTIVITY) {
            onBackPressed();
        }
    }

    /**
     * Base-class hook with nothing to do on this screen.
     */
    @Override
    public void onBaseWorkDone() {

    }

    /**
     * Base-class hook with nothing to do on this screen.
     */
    @Override
    public void onBaseWorkFailed() {

    }

    private void openFile(final BaseItemFetcher<PropStat> fetcher, final int position) {
        if (fetcher != null) {
            NLog.d(TAG, "openFile() position=%s", position);
            String extension = fetcher.getExtension(position);
            if (StringUtils.isEmpty(extension))
                return;

            int type = NFileUtils.getFileType(extension);
            if ((fetcher.isShared(this) || fetcher.isShared(this, position)) && fetcher.hasCopyright(position)) {
                return;
            }

            switch (type) {
                case 1:
                    startPhotoViewerActivity(fetcher, position);
                    break;
                case 3:
                    if ((fetcher.isShared(this, position) && fetcher.hasCopyright(position))) {
                        break;
                    }
                    // The one-shot callback removes itself before playing, so later fetchAll calls
                    // on this shared fetcher do not start playback again.
                    fetcher.setFetchAllCallback(new BaseItemFetcher.OnFetchAllCallback() {
                        @Override
                        public void onFetchAllComplete() {
                            hideProgress("FetchAllMusic");
                            fetcher.setFetchAllCallback(null);
                            setMusicDataAndPlay(fetcher, position);
                        }
                    });
                    // The progress key pairs with hideProgress("FetchAllMusic") in the callback.
                    showProgress("FetchAllMusic", true);
                    fetcher.fetchAll(this);

                    break;
                default:
                    // Other types are handed to FileOpenHelper with the item itself.
                    PropStat item = fetcher.getItem(position);
                    FileOpenHelper.open(this, item);
                    break;
            }
        }
    }

    private void setMusicDataAndPlay(BaseItemFetcher<PropStat> fetcher, int position) {
        if (fetcher == null || CollectionUtils.isEmpty(fetcher.getItems())) {
            return;
        }

        MusicPlayService.stopMusic(this);

        MusicPlayListManager manager = MusicPlayListManager.getInstance(this);
        // Clearing first means the playlist holds only this search's music items.
        manager.clearItems();
        for (PropStat propStat : fetcher.getItems()) {
            String extension = propStat.getExtension();
            int type = NFileUtils.getFileType(extension);
            if (type == 3) {
                if (propStat.isShared(this) && propStat.hasCopyright()) {
                    continue;
                }
                MusicData item = new MusicData();

                item.setMusicUri(FileOpenHelper.getDownloadUrl(this, propStat, false));
                item.setHref(propStat.getHref());
                item.setResourceNo(propStat.getResourceNo());
                item.setProtect(propStat.getProtect());
                item.setSize(propStat.getContentLength());
                item.setOwnerId(propStat.getOwnerId());
                // Owner fields arrive as strings, and empty ones stay unset. A non-numeric value
                // makes the parse throw NumberFormatException.
                if (!StringUtils.isEmpty(propStat.getOwnerIdx()))
                    item.setOwnerIdx(Long.parseLong(propStat.getOwnerIdx()));
                if (!StringUtils.isEmpty(propStat.getOwnerIdcNum()))
                    item.setOwnerIdcNum(Integer.parseInt(propStat.getOwnerIdcNum()));
                item.setShareNo(propStat.getShareNo());
                item.setSubpath(propStat.getSubPath());

                // A thumbnail URL, built with the fixed size spec, is set only when the item
                // reports having a thumbnail.
                if (ItemProperties.ThumbnailYN.hasThumbnail(propStat.getThumbnail())) {
                    Uri uri = DriveURLs.getNDriveThumbnailUrl(this, propStat, "m1280_1280_2");
                    item.setThumbnailUrl(uri.toString());
                }

                manager.addItem(item);

                // Matching uses equals against the fetcher's clicked item, so the index is the
                // playlist slot that item was just added at.
                if (propStat.equals(fetcher.getItem(position))) {
                    manager.setPlayIndex(manager.getItemCount() - 1);
                }
            }
        }

        // Playback starts and the player screen opens only after the whole playlist is built.
        MusicPlayService.startMusic(this);
        MusicPlayerActivity.startActivity(this);

        hideProgress();
    }

    /**
     * Records the tapped position on the fetcher and passes the fetcher's type, path and owner
     * context as extras. The intent carries no item list; the viewer relies on the type and the
     * recorded position.
     */
    protected void startPhotoViewerActivity(final BaseItemFetcher<PropStat> fetcher, final int position) {
        if (fetcher != null) {
            fetcher.setPhotoPosition(position);

            Intent intent = new Intent(this, PhotoViewerActivity.class);
            intent.putExtra("item_type", fetcher.getType());
            intent.putExtra("path", fetcher.getPath());
            intent.putExtra("share_no", fetcher.getShareNo());
            intent.putExtra("owner_id", fetcher.getOwnerId());
            intent.putExtra("owner_idx", fetcher.getOwnerIdx());
            intent.putExtra("owner_idc", fetcher.getOwnerIdc());
            intent.putExtra("ownership", fetcher.getOwnership());
            startActivity(intent);
        }
    }

    /**
     * Cancels a pending doc-index re-search when the screen leaves the foreground. Nothing
     * reschedules it on resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (waitUseDocIndexSearchHandler != null)
            waitUseDocIndexSearchHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Detaches the callbacks from the shared fetchers, which outlive this activity and would
     * otherwise keep calling into its views.
     */
    @Override
    protected void onDestroy() {
        if (fileFetcher != null) {
            fileFetcher.setCallback(null);
        }
        if (contentFetcher != null) {
            contentFetcher.setCallback(null);
        }
        super.onDestroy();
    }

}
