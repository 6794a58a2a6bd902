/*
 * Base type for tracked event records: each instance carries an EventType in the public
 * PropertyEvent field, and subclasses add public fields describing that event. toJSON hands the
 * whole object, subclass fields included, to GsonUtil.toNormalJson. equals and hashCode look only
 * at the event type, so two models of the same type count as equal whatever their other fields
 * hold. newInstance turns an EventType into the matching subclass, passing the type to its
 * constructor, and returns null for any type it has no case for.
 */
package com.cyvetec.library.tracker.entity;

import com.cyvetec.library.tracker.util.GsonUtil;

public class BaseModel {

    /**
     * Starts as NA, so a model built with the no-argument constructor reports NA until the field
     * is set. It must not be null, because equals and hashCode call methods on it through getType.
     */
    public EventType PropertyEvent = EventType.NA;

    /**
     * Leaves PropertyEvent at NA.
     */
    public BaseModel() {

    }

    /**
     * Every subclass constructor and every case in newInstance passes its type through here, so
     * the event type is set before any subclass field.
     */
    public BaseModel(EventType eventType) {
        this.PropertyEvent = eventType;
    }

    /**
     * The result depends on GsonUtil.toNormalJson; this class adds no formatting of its own.
     */
    public String toJSON() {
        return GsonUtil.toNormalJson(this);
    }


    /**
     * equals and hashCode read the type through this method rather than the field, so a subclass
     * that overrides it also changes how its instances compare and hash.
     */
    protected EventType getType() {
        return this.PropertyEvent;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares event types only, so a LoginModel with one set of fields equals a LoginModel
        // with entirely different fields. In a hash set, that keeps at most one model per event
        // type. Any object that is not a BaseModel, null included, gives false.
        if (obj instanceof BaseModel) {
            return this.getType().equals(((BaseModel) obj).getType());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same value that equals compares, so equal models always get equal hash codes.
        return this.getType().hashCode();
    }

    /**
     * Public read of the same field that getType returns.
     */
    public EventType getEventKey() {
        return PropertyEvent;
    }

    /**
     * Default check; every subclass shown here defers to it, so all of them report valid.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Factory that maps each listed EventType to its own subclass, for example Login to LoginModel
     * and SaveMode to SaveModeModel. A null type throws NullPointerException at the switch,
     * because Java switches on an enum by calling a method on the value.
     */
    public static BaseModel newInstance(EventType type) {
        BaseModel model;
        switch (type) {
            case AliveDuration:
                model = new AliveDurationModel(type);
                break;
            case OpenDuration:
                model = new OpenDurationModel(type);
                break;
            case StableStatus:
                model = new StableStatusModel(type);
                break;
            case ProfileSet:
                model = new ProfileSetModel(type);
                break;
            case StartApp:
                model = new StartAppModel(type);
                break;
            case StartSignup:
                model = new StartSignupModel(type);
                break;
            case SignupGetVerifyCode:
                model = new SignupGetVerifyCodeModel(type);
                break;
            case NextStep:
                model = new NextStepModel(type);
                break;
            case SignupSuccess:
                model = new SignupSuccessModel(type);
                break;
            case SignUp:
                model = new SignUpModel(type);
                break;
            case Login:
                model = new LoginModel(type);
                break;
            case ForgetPwd:
                model = new ForgetPwdModel(type);
                break;
            case ForgetPwdGetVerifyCode:
                model = new ForgetPwdGetVerifyCodeModel(type);
                break;
            case ForgetPwdNewPwd:
                model = new ForgetPwdNewPwdModel(type);
                break;
            case ForgetPwdNextStep:
                model = new ForgetPwdNextStepModel(type);
                break;
            case Search:
                model = new SearchModel(type);
                break;
            case ReadHomePage:
                model = new ReadHomePageModel(type);
                break;
            case ReadTopic:
                model = new ReadTopicModel(type);
                break;
            case ReadAuthorHomePage:
                model = new ReadAuthorHomePageModel(type);
                break;
            case ReadComic:
                model = new ReadComicModel(type);
                break;
            case LikeComic:
                model = new LikeComicModel(type);
                break;
            case RemoveLikeComic:
                model = new RemoveLikeComicModel(type);
                break;
            case ReadAllComicComments:
                model = new ReadAllComicCommentsModel(type);
                break;
            case ReadFindPage:
                model = new ReadFindPageModel(type);
                break;
            case ReadList:
                model = new ReadListModel(type);
                break;
            case ReadOneCategory:
                model = new ReadOneCategoryModel(type);
                break;
            case FavComic:
                model = new FavComicModel(type);
                break;
            case RemoveFavComic:
                model = new RemoveFavComicModel(type);
                break;
            case CommentComic:
                model = new CommentComicModel(type);
                break;
            case ShareComic:
                model = new ShareComicModel(type);
                break;
            case LastComic:
                model = new LastComicModel(type);
                break;
            case NextComic:
                model = new NextComicModel(type);
                break;
            case ReadAds:
                model = new ReadAdsModel(type);
                break;
            case LikeComicComment:
                model = new LikeComicCommentModel(type);
                break;
            case RemoveComicCommentLike:
                model = new RemoveComicCommentLikeModel(type);
                break;
            case ComicCommentReply:
                model = new ComicCommentReplyModel(type);
                break;
            case FavTopic:
                model = new FavTopicModel(type);
                break;
            case RemoveFavTopic:
                model = new RemoveFavTopicModel(type);
                break;
            case RevertComics:
                model = new RevertComicsModel(type);
                break;
            case ReadVCommunity:
                model = new ReadVCommunityModel(type);
                break;
            case FavAuthor:
                model = new FavAuthorModel(type);
                break;
            case RemoveFavAuthor:
                model = new RemoveFavAuthorModel(type);
                break;
            case ReadFeed:
                model = new ReadFeedModel(type);
                break;
            case LikeFeed:
                model = new LikeFeedModel(type);
                break;
            case RemoveLikeFeed:
                model = new RemoveLikeFeedModel(type);
                break;
            case ReadAllFeedComments:
                model = new ReadAllFeedCommentsModel(type);
                break;
            case CommentFeed:
                model = new CommentFeedModel(type);
                break;
            case LikeFeedComment:
                model = new LikeFeedCommentModel(type);
                break;
            case RemoveLikeFeedComment:
                model = new RemoveLikeFeedCommentModel(type);
                break;
            case FeedCommentReply:
                model = new FeedCommentReplyModel(type);
                break;
            case ReadMyHomePage:
                model = new ReadMyHomePageModel(type);
                break;
            case ReadMyMessage:
                model = new ReadMyMessageModel(type);
                break;
            case ReadMyFavTopic:
                model = new ReadMyFavTopicModel(type);
                break;
            case UpdatePush:
                model = new UpdatePushModel(type);
                break;
            case ReadMyFavComic:
                model = new ReadMyFavComicModel(type);
                break;
            case IntelegentDownload:
                model = new IntelegentDownloadModel(type);
                break;
            case BeginAddFeed:
                model = new BeginAddFeedModel(type);
                break;
            case EditFeed:
                model = new EditFeedModel(type);
                break;
            case AddFeedSuccess:
                model = new AddFeedSuccessModel(type);
                break;
            case ClickPushMessage:
                model = new ClickPushMessageModel(type);
                break;
            case FavGuidePopup:
                model = new FavGuidePopupModel(type);
                break;
            case RemoveComment:
                model = new RemoveCommentModel(type);
                break;
            case ReadAdsOnStart:
                model = new ReadAdsOnStartModel(type);
                break;
            case ClickAdsOnStart:
                model = new ClickAdsOnStartModel(type);
                break;
            case ReadAdsLink:
                model = new ReadAdsLinkModel(type);
                break;
            case DownloadAdsContent:
                model = new DownloadAdsContentModel(type);
                break;
            case DownloadSuccessAds:
                model = new DownloadSuccessAdsModel(type);
                break;
            case SaveMode:
                model = new SaveModeModel(type);
                break;
            // Any type without a case, NA included, gives null, so callers must check the result
            // before using it.
            default:
                model = null;
        }
        return model;
    }
}
