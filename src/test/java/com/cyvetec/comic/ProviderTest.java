package com.cyvetec.comic;

import static org.junit.Assert.assertEquals;

import com.cyvetec.comic.data.OnResultCallback;
import com.cyvetec.comic.db.model.SearchHistoryModel;
import com.cyvetec.comic.db.model.TopicHistoryModel;
import com.cyvetec.comic.rest.TopicHistory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Search keywords and reading history kept through the app's provider (kkmh.db). */
public class ProviderTest extends AppTestBase {

    @Test
    public void searchKeywordsAndReadingHistoryComeBackInTheCodesOrder() {
        // Keywords come back in the order they were saved; an empty one is never stored.
        SearchHistoryModel.clear();
        for (String keyword : new String[] {"剑与少年", "", "山海画坊"}) {
            SearchHistoryModel model = new SearchHistoryModel();
            model.setSearchContent(keyword);
            SearchHistoryModel.save(model);
        }
        runUntil(() -> SearchHistoryModel.loadAll().size() >= 2);
        List<String> keywords = new ArrayList<>();
        for (SearchHistoryModel model : SearchHistoryModel.loadAll()) {
            keywords.add(model.getSearchContent());
        }
        assertEquals(java.util.Arrays.asList("剑与少年", "山海画坊"), keywords);

        // Reading history: the topic read last comes first, and reading a topic again updates
        // its row instead of adding one.
        save(1, "第1话");
        save(2, "第1话");
        save(1, "第2话");
        // (Topics 1 and 2 are not the server's: rows other screens saved are left out.)
        List<Long> order = new ArrayList<>();
        for (TopicHistory history : TopicHistoryModel.queryPage(1, 20)) {
            if (history.topicId <= 2) {
                order.add(history.topicId);
            }
        }
        assertEquals(java.util.Arrays.asList(1L, 2L), order);
        assertEquals("第2话", TopicHistoryModel.queryById(1).description);
    }

    private static void save(long topicId, String comicTitle) {
        TopicHistoryModel model = new TopicHistoryModel();
        model.topicId = topicId;
        model.title = "话题" + topicId;
        model.description = comicTitle;
        final AtomicBoolean saved = new AtomicBoolean();
        TopicHistoryModel.save(model, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                saved.set(result);
            }
        });
        runUntil(saved::get);
        run(20);
    }
}
