/*
 * Describes a search event, from the tab and keyword to whether results existed and were used. Its
 * defaults assume a result that was found but not used: ResultExist starts true, UseResult and
 * UseRecommendation false, and SearchOrderNumber 0.
 */
package com.cyvetec.library.tracker.entity;

public class SearchModel extends BaseModel {
    /**
     * “热门”，“V街”，“搜索”，“关注”
     */
    public String FindTabName;
    /**
     * 是否使用了相关推荐
     */
    public boolean UseRecommendation = false;
    /**
     * 搜索页面：热门，V街，搜索，关注
     */
    public String TriggerPage;
    /**
     * 结果排序,加载好结果后赋值,从0开始
     */
    public int SearchOrderNumber = 0;
    /**
     * 首页Tab：关注，发现，V街，热门
     */
    public String HomepageTabName;

    public int HomepageUpdateDate; // 今日用0表示，其余1-5，关注列表用6表示
    /**
     * Has no default and no description; it stays null until a caller sets it.
     */
    public String VCommunityTabName;

    /**
     * 标签：热门，最新
     */
    public String SearchTabName;
    /**
     * 搜索关键词
     */
    public String SearchKeyword;
    /**
     * 	是否有相关结果
     */
    public boolean ResultExist = true;
    /**
     * 是否点击了搜索结果
     */
    public boolean UseResult = false;

    public SearchModel(EventType eventType) {
        super(eventType);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
