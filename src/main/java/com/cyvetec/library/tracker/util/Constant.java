/*
 * Holds fixed strings for the event-tracking library: the event type, project names for app and
 * test data, the receive and configuration endpoints in HTTPS and HTTP forms, the library version
 * and OS label, and names of pages on which an event fires. Every field is public static final and
 * there are no methods, so callers read the values directly and nothing has to be set up first.
 */
package com.cyvetec.library.tracker.util;

/**
 * 埋点常量
 */
public class Constant {
    public static final String EVENT_TRACK_TYPE = "track";
    /** 用于App埋点的工程 */
    public static final String PROJECT_APP = "cyvetec_app";
    /** 用于测试环境的工程 */
    public static final String PROJECT_TEST = "cyvetec_test";
    /**
     * Each endpoint string ends with an empty project query parameter, so a project name such as
     * PROJECT_APP or PROJECT_TEST must be appended to form a complete address.
     */
    public static final String URL_HTTPS_DATA_RECEIVE = "https://data.tracker.example/sa?project=";
    /**
     * Plain HTTP counterpart of the receive endpoint; it names an explicit port, while the HTTPS
     * form relies on the scheme default.
     */
    public static final String URL_HTTP_DATA_RECEIVE = "http://data.tracker.example:8106/sa?project=";
    /**
     * The configuration endpoints follow the same pattern as the receive endpoints and differ only
     * in path.
     */
    public static final String URL_HTTPS_DISPATCH_CONFIG = "https://data.tracker.example/config/?project=";
    public static final String URL_HTTP_DISPATCH_CONFIG = "http://data.tracker.example:8106/config/?project=";
    /** 当前SDK库版本*/
    public static final String LIB_VERSION = "1.6.6";
    /** 系统OS */
    public static final String OS = "Android";
    // 触发事件页面
    public static final String TRIGGER_PAGE_FIRST = "HomePage";// 首页
    /**
     * Several values differ from their constant names: TRIGGER_PAGE_FIRST holds "HomePage" while
     * this one holds "MyHomePage", so match pages by value rather than by constant name.
     */
    public static final String TRIGGER_PAGE_PROFILE = "MyHomePage";// 个人主页
    public static final String TRIGGER_PAGE_FAV_COMIC = "MyFavComicPage";// 我的漫画收藏
    public static final String TRIGGER_PAGE_FAV_AUTHOR_LSIT = "FavAuthorListPage";// 我的作者收藏列表
    public static final String TRIGGER_PAGE_FAV_TOPIC = "MyFavTopicPage";// 我的话题收藏
    public static final String TRIGGER_PAGE_TOPIC_HISTORY = "TopicHistoryPage";// 历史话题
    public static final String TRIGGER_PAGE_MORE_SETTING = "MoreSettingsPage";// 更多设置
    public static final String TRIGGER_PAGE_FIND = "Find";// 发现
    public static final String TRIGGER_PAGE_SEARCH = "SearchPage";// 搜索页
    public static final String TRIGGER_PAGE_CATEGORY = "CategoryPage";// 分类页
    public static final String TRIGGER_PAGE_STARTUP_ADS = "StartupPage";// 开屏
    public static final String TRIGGER_PAGE_COMIC_DETAIL = "ComicPage";// 漫画详情
    public static final String TRIGGER_PAGE_COMMENT_LIST = "CommentListPage";// 评论列表
    public static final String TRIGGER_PAGE_ALL_COMMENTS = "AllCommentsPage";// 全部评论
    public static final String TRIGGER_PAGE_TOPIC = "TopicPage";// 话题
    public static final String TRIGGER_PAGE_AUTHOR_HOME = "AuthorHomePage";// 作者主页
    public static final String TRIGGER_PAGE_MESSAGE = "MyMessagePage";// 消息
    public static final String TRIGGER_PAGE_LOGIN = "LoginPage";// 登录
    public static final String TRIGGER_PAGE_SIGNUP_GET_VERIFY_CODE = "SignupVerificationPage";// 注册验证页
    public static final String TRIGGER_PAGE_SIGNUP_SUCESS = "SignupProfilePage";// 注册资料页
    public static final String TRIGGER_PAGE_FORGET_PWD_CHANGE = "ForgetPwdChangePage";// 修改找回密码页
    public static final String TRIGGER_PAGE_FORGET_PWD_VERI = "ForgetPwdVerificationPage";// 找回密码验证页
    public static final String TRIGGER_PAGE_FEED_DETAIL = "FeedPage";// 动态详情
    public static final String TRIGGER_PAGE_V_COMMUNITY = "VCommunityPage";// V圈
}
