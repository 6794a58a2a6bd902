/*
 * Names every event kind the tracker models accept; each model constructor in this package takes
 * one of these constants and hands it to BaseModel.
 */
package com.cyvetec.library.tracker.entity;

/**
 * Java numbers constants by declaration order, so inserting or reordering them shifts every later
 * ordinal(); name() returns each constant exactly as spelled here.
 */
public enum EventType {
    Event, NA, StableStatus, ProfileSet, AliveDuration, OpenDuration,

    StartApp,
    StartSignup, SignupGetVerifyCode, NextStep, SignupSuccess, SignUp,
    Login, ForgetPwd, ForgetPwdGetVerifyCode, ForgetPwdNewPwd, ForgetPwdNextStep,

    Search,
    ReadHomePage, ReadTopic, ReadAuthorHomePage, ReadComic, LikeComic, RemoveLikeComic, ReadAllComicComments,
    ReadFindPage, ReadList, ReadOneCategory,
    FavComic, RemoveFavComic, CommentComic, ShareComic, LastComic, NextComic, ReadAds,
    LikeComicComment, RemoveComicCommentLike, ComicCommentReply,
    FavTopic, RemoveFavTopic, RevertComics,
    ReadVCommunity, FavAuthor, RemoveFavAuthor, ReadFeed, LikeFeed, RemoveLikeFeed, ReadAllFeedComments,
    CommentFeed, LikeFeedComment, RemoveLikeFeedComment, FeedCommentReply,
    ReadMyHomePage, ReadMyMessage, ReadMyFavTopic, UpdatePush, ReadMyFavComic, IntelegentDownload, BeginAddFeed, EditFeed, AddFeedSuccess,
    ClickPushMessage, FavGuidePopup, RemoveComment,

    ReadAdsOnStart, ClickAdsOnStart, ReadAdsLink,
    DownloadAdsContent, DownloadSuccessAds,
    /**
     * SaveMode is last, so appending after it leaves the earlier ordinals unchanged.
     */
    SaveMode;
}
