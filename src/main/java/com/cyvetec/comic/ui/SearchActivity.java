package com.cyvetec.comic.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvetec.comic.R;
import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.ui.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Search for topics (tab 0) or authors (tab 1, extra key_search_tab). The fragments read the
 * keyword and the history list from here; an empty box shows the history.
 */
public class SearchActivity extends BaseActivity {
    private EditText mSearchEdit;
    private SearchFragment mSearchFragment;
    private List<String> mSearchHistory = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        loadSearchHistory();

        mSearchFragment = SearchFragment.newInstance();
        // Must be set before the fragment builds its view.
        mSearchFragment.setSelectedTab(getIntent().getIntExtra("key_search_tab", 0));
        mSearchFragment.setSearchHistory(mSearchHistory);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, mSearchFragment).commit();

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        search();
                    }
                    return true;
                }
                return false;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box brings the history back.
                if (s.length() == 0 && mSearchFragment.getView() != null) {
                    loadSearchHistory();
                    mSearchFragment.setSearchHistory(mSearchHistory);
                    mSearchFragment.refreshHistory(true);
                }
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        findViewById(R.id.nav_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The keyword is saved to the history by the tab fragments when a result is opened.
     */
    final void search() {
        String keyword = getSearchKeyword();
        if (!TextUtils.isEmpty(keyword)) {
            mSearchFragment.search(keyword);
        }
    }

    /**
     * Fills the box with a keyword and searches it (a history row was picked).
     */
    public void search(String keyword) {
        mSearchEdit.setText(keyword);
        mSearchEdit.setSelection(mSearchEdit.getText().length());
        search();
    }

    public String getSearchKeyword() {
        return mSearchEdit == null ? "" : mSearchEdit.getText().toString().trim();
    }

    public List<String> getSearchHistory() {
        return mSearchHistory;
    }

    private void loadSearchHistory() {
        mSearchHistory.clear();
        List<SearchHistoryModel> models = SearchHistoryModel.loadAll();
        if (models != null) {
            for (SearchHistoryModel model : models) {
                if (!TextUtils.isEmpty(model.getSearchContent()) && !mSearchHistory.contains(model.getSearchContent())) {
                    mSearchHistory.add(model.getSearchContent());
                }
            }
        }
    }

    @Override
    protected boolean allowSwipeBack(MotionEvent ev) {
        // Horizontal swipes on the author tab switch tabs instead.
        return mSearchFragment == null || mSearchFragment.isFirstTabSelected();
    }
}
