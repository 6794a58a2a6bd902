/*
 * These tests check search from the main screen's search entry. The keyword yields topic results
 * and, on the author tab, author results whose follow button reaches the server. Keywords are kept
 * in the SearchHistoryModel table, where one can be deleted or all cleared, and a blank keyword
 * sends no search request. openSearch and search are shared helpers, and FindTest's main activity
 * is ended after each test.
 */
package com.cyvetec.comic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.ui.SearchActivity;
import com.cyvetec.comic.ui.TopicDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

/** Searching topics and authors, the keyword history, following an author. */
public class SearchTest extends AppTestBase {

    @After
    public void closeMain() {
        // Ends the main activity that FindTest.startMain opened, so the next test starts without
        // it.
        FindTest.endMain();
    }

    static Activity openSearch(Activity main) {
        // Clicks the entry labelled with this text, then takes the activity that the click
        // started.
        FindTest.click(main, "搜索");
        Activity search = follow(main);
        assertTrue(search instanceof SearchActivity);
        run(500);
        return search;
    }

    static void search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
        search.findViewById(R.id.search_button).performClick();
    }

    @Test
    public void searchListsTopicsAndAuthorsKeepsHistoryAndFollows() {
        signInAs(2003);
        Activity main = FindTest.startMain();
        final Activity search = openSearch(main);
        search(search, "猫");
        runUntil(() -> texts(search).contains("猫咪的日常"));
        FindTest.click(search, "猫咪的日常");
        assertTrue(follow(search) instanceof TopicDetailActivity);

        // The tab switch is expected to send an author search with page 0 and limit 20 for the
        // current keyword, and the test waits for exactly that request.
        FindTest.click(search, "作者");
        runUntil(() -> server.store().requests().contains("GET /v1/search/users?keyword=%E7%8C%AB&page=0&limit=20"));
        run(300);
        search(search, "青木");
        runUntil(() -> texts(search).contains("每周一、周四更新"));
        // The follow button is searched for among the views on screen.
        shown(search.getWindow().getDecorView(), R.id.btn_fav).performClick();
        runUntil(() -> server.store().followsOf(2003).contains(1001L));

        // A second keyword is saved straight to the database, so the new search screen lists two
        // entries.
        SearchHistoryModel earlier = new SearchHistoryModel();
        earlier.setSearchContent("深夜");
        SearchHistoryModel.save(earlier);
        final Activity again = openSearch(main);
        assertTrue(texts(again).containsAll(List.of("猫", "深夜")));
        // a quick double tap on one keyword's delete removes that keyword only
        View delete = ((View) text(again.getWindow().getDecorView(), "深夜").getParent()).findViewById(R.id.search_history_item_del);
        delete.performClick();
        // A second click on the same button before the screen settles must not delete the other
        // keyword as well.
        delete.performClick();
        run(300);
        assertTrue(texts(again).contains("猫"));
        assertFalse(texts(again).contains("深夜"));
        FindTest.click(again, "清除搜索历史");
        run(300);
        assertFalse(texts(again).contains("猫"));
        // After clearing, the table may read as null or as empty, and either is accepted.
        assertTrue(SearchHistoryModel.loadAll() == null || SearchHistoryModel.loadAll().isEmpty());
    }

    @Test
    public void blankKeywordIsNotSearched() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class);
        final Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Only requests sent after this point are checked.
        int before = server.store().requests().size();
        search(search, "   ");
        run(800);
        for (String r : server.store().requests().subList(before, server.store().requests().size())) {
            assertFalse(r, r.startsWith("GET /v1/search/"));
        }
    }
}
