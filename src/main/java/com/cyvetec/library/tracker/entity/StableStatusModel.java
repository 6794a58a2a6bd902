/*
 * Keeps session-wide tracking state: the platform preset device and network properties, the A/B
 * test group, and the page and tabs currently in view. KKTrackAgent fetches one shared instance
 * through getModel(EventType.StableStatus) and never removes it. It writes network state into this
 * instance when the network changes and copies its preset fields into events built for the server.
 */
package com.cyvetec.library.tracker.entity;

/**
 * <p>
 * 神策打点通用状态
 */
public class StableStatusModel extends BaseModel {
    /**
     * Page and tab names; the home page and the hot and recommend tabs serve as field defaults
     * below.
     */
    public static final String PAGE_FIRST = "HomePage";
    public static final String PAGE_PROFILE = "MyHomePage";
    public static final String PAGE_SEARCH = "SearchPage";
    public static final String PAGE_V_COMMUNITY = "VCommunityPage";
    public static final String PAGE_FIND = "FindPage";

    public static final String TAB_CATEGORY = "分类";
    public static final String TAB_FAV = "关注";
    public static final String TAB_NEW = "最新";
    public static final String TAB_HOT = "热门";
    public static final String TAB_RECOMMEND = "推荐";


    public String $manufacturer;
    /**********************************************神策预置属性***********************************************************/
    public String $lib;
    public String $lib_version;
    public String $app_version;//app版本号
    public String $city;
    public String $province;
    public String $country;
    public boolean $wifi;// 是不是wifi
    public int $screen_height;//高
    public int $screen_width;//宽
    public String $os_version;
    public String $model;//详细型号
    public String $os;// 获取Android版本
    public String $browser;
    public String $browser_version;
    public String $carrier;// 运营商
    public String $network_type;//网络类型
    /**
     * createPrePropertyJson sends this unless it equals -1, so the default 0 goes out too.
     */
    public int abtest_group = 0;// 神策AB 测试的group,未在首页圈选注册不会动态赋值
    public String visiblePage = PAGE_FIRST; //当前可见页,默认当首页

    public String lastVisiblePage = PAGE_FIRST;// 上一可见页，默认首页

    public String tabVCommunity = TAB_HOT;//当前V街tab,默认热门

    public String tabFirstPage = TAB_HOT;//当前FirstPage tab,默认热门

    public String tabFind = TAB_RECOMMEND;//当前FindPage tab,默认推荐

    public int dayFirstPage = 0;// 首页顺序号，day  ,默认当天

    public String tabFindCategoryName = "全部";// 发现页分类名,默认全部

    /**
     * Example: starting on HomePage, setVisiblePage("SearchPage") leaves lastVisiblePage at
     * HomePage and visiblePage at SearchPage; repeating the same page makes both equal.
     */
    public void setVisiblePage(String pageName) {
        lastVisiblePage = visiblePage;
        visiblePage = pageName;
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    public StableStatusModel(EventType eventType) {
        super(eventType);
    }

}
