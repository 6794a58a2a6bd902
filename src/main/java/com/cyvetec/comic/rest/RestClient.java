/*
 * Builds a Retrofit RestAdapter against the host from NetConstants.getApiHost and exposes its
 * ApiService proxy through forwarding methods, several of which are extra names for the same
 * request. A request interceptor adds the cookie, identity and User-Agent headers to each call, a
 * profiler reports each call's elapsed time, and EnvelopeConverter unwraps the code/data envelope
 * into the callback's model type. Each constructor call also replaces the static service, so
 * getApiService returns the service of the newest client. Cookie, identity and host are fixed per
 * client, so changing any of them means building a new client.
 */
package com.cyvetec.comic.rest;

import android.text.TextUtils;

import com.cyvetec.comic.data.DataParser;
import com.cyvetec.comic.manager.Client;
import com.cyvetec.comic.manager.NetAcceleratorManager;
import com.cyvetec.comic.network.NetConstants;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.rest.model.TopicDetail;
import com.cyvetec.comic.rest.model.User;
import com.cyvetec.comic.rest.model.API.AddFeedResponse;
import com.cyvetec.comic.rest.model.API.AdvertisementResponse;
import com.cyvetec.comic.rest.model.API.AllRepliesResponse;
import com.cyvetec.comic.rest.model.API.AuthorListResponse;
import com.cyvetec.comic.rest.model.API.ComicDetailResponse;
import com.cyvetec.comic.rest.model.API.ComicResponse;
import com.cyvetec.comic.rest.model.API.ComicTitleUpdateResponse;
import com.cyvetec.comic.rest.model.API.CommentResponse;
import com.cyvetec.comic.rest.model.API.ConfigResponse;
import com.cyvetec.comic.rest.model.API.EditProfileResponse;
import com.cyvetec.comic.rest.model.API.EmptyDataResponse;
import com.cyvetec.comic.rest.model.API.FavAuthorResponse;
import com.cyvetec.comic.rest.model.API.FavComicResponse;
import com.cyvetec.comic.rest.model.API.FavTimelineResponse;
import com.cyvetec.comic.rest.model.API.FeedDetailResponse;
import com.cyvetec.comic.rest.model.API.FeedListResponse;
import com.cyvetec.comic.rest.model.API.MixFindInfoResponse;
import com.cyvetec.comic.rest.model.API.PopWindownResponse;
import com.cyvetec.comic.rest.model.API.PostCommentResponse;
import com.cyvetec.comic.rest.model.API.PushInfoResponse;
import com.cyvetec.comic.rest.model.API.QiniuKeyResponse;
import com.cyvetec.comic.rest.model.API.SearchCategoryResponse;
import com.cyvetec.comic.rest.model.API.TimelinePollingResponse;
import com.cyvetec.comic.rest.model.API.TopicListResponse;
import com.cyvetec.comic.rest.model.API.VersionResponse;
import com.cyvetec.comic.util.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.Callback;
import retrofit.Profiler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * The comic API client. Every request carries the session cookie, the device identity and the
 * User-Agent; the optional track string goes in the X-Track header. Each request's time is
 * reported to NetAcceleratorManager.
 */
public class RestClient {

    /**
     * Null until the first RestClient is built; after that, it holds the service of the newest
     * client.
     */
    private static ApiService sApiService;

    /**
     * The service this client forwards to; unlike sApiService, it is not replaced when another
     * client is built.
     */
    private final ApiService apiService;

    /**
     * The interceptor below captures cookie and identity, so every request from this client sends
     * the values passed here.
     */
    public RestClient(final String cookie, final String identity) {
        // The endpoint is read once, here, so a later change to the host property or to Client's
        // https setting only reaches clients built afterwards.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(NetConstants.getApiHost())
                .setConverter(new EnvelopeConverter())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // A null or empty cookie, as when signed out, sends no Cookie header.
                        if (!TextUtils.isEmpty(cookie)) {
                            request.addHeader("Cookie", cookie);
                        }
                        // Only null skips X-Identity; an empty identity is still sent, as an empty
                        // header.
                        if (identity != null) {
                            request.addHeader("X-Identity", identity);
                        }
                        // Client.userAgent is read on every request rather than at construction,
                        // so a change to it reaches existing clients too.
                        if (Client.userAgent != null) {
                            request.addHeader("User-Agent", Client.userAgent);
                        }
                    }
                })
                .setProfiler(new Profiler() {
                    @Override
                    public Object beforeCall() {
                        // Nothing is measured before the call, and afterCall below ignores
                        // beforeCallData.
                        return null;
                    }

                    // The elapsed time is reported whatever the status code, so error responses
                    // are timed and reported too.
                    @Override
                    public void afterCall(RequestInformation requestInfo, long elapsedTime, int statusCode, Object beforeCallData) {
                        // Request times drive the network accelerator's decision.
                        NetAcceleratorManager.getInstance().reportRequestTime(elapsedTime);
                    }
                })
                .build();
        // create returns a proxy that turns each annotated ApiService call into an asynchronous
        // HTTP request answered through its Callback.
        apiService = restAdapter.create(ApiService.class);
        // The static service follows the newest client, so it carries the current cookie.
        sApiService = apiService;
    }

    /**
     * May return null before any RestClient exists; it returns the newest client's service, which
     * need not be this instance's.
     */
    public static ApiService getApiService() {
        return sApiService;
    }

    // Comics

    public void getDayComics(long day, long since, String track, Callback<ComicResponse> cb) {
        // Sends day and since as query parameters and track as the X-Track header.
        apiService.getDayComics(day, since, track, cb);
    }

    public void loadRecommendComics(long day, long since, String track, Callback<ComicResponse> cb) {
        // Sends exactly the same request as getDayComics; only the name differs.
        apiService.getDayComics(day, since, track, cb);
    }

    public void getFavTimeline(int since, String track, Callback<FavTimelineResponse> cb) {
        // Sends since as an int query value, while the comic day list takes a long.
        apiService.getFavTimeline(since, track, cb);
    }

    public void loadFavTimeline(int since, String track, Callback<FavTimelineResponse> cb) {
        // Sends the same request as getFavTimeline.
        apiService.getFavTimeline(since, track, cb);
    }

    public void getFavComics(int offset, int limit, String track, Callback<FavComicResponse> cb) {
        // offset and limit go straight into the query; no defaults are applied here.
        apiService.getFavComics(offset, limit, track, cb);
    }

    public void fetchComicDetail(long comicId, String track, Callback<ComicDetailResponse> cb) {
        apiService.getComicDetail(comicId, track, cb);
    }

    /**
     * loadComicDetail and getComicDetail below send the same request as fetchComicDetail.
     */
    public void loadComicDetail(long comicId, String track, Callback<ComicDetailResponse> cb) {
        apiService.getComicDetail(comicId, track, cb);
    }

    public void getComicDetail(long comicId, String track, Callback<ComicDetailResponse> cb) {
        apiService.getComicDetail(comicId, track, cb);
    }

    public void likeComic(long comicId, String track, Callback<EmptyDataResponse> cb) {
        // POST adds the like; unlikeComic sends DELETE to the same path.
        apiService.likeComic(comicId, track, cb);
    }

    public void unlikeComic(long comicId, String track, Callback<EmptyDataResponse> cb) {
        apiService.unlikeComic(comicId, track, cb);
    }

    public void favouriteComic(long comicId, String track, Callback<EmptyDataResponse> cb) {
        // favouriteComic and unfavouriteComic differ only in using POST or DELETE on the favourite
        // path.
        apiService.favouriteComic(comicId, track, cb);
    }

    public void unfavouriteComic(long comicId, String track, Callback<EmptyDataResponse> cb) {
        apiService.unfavouriteComic(comicId, track, cb);
    }

    public void removeFavComic(long comicId, String track, Callback<EmptyDataResponse> cb) {
        // Removing a favourite is the same DELETE request as unfavouriteComic.
        apiService.unfavouriteComic(comicId, track, cb);
    }

    public void shareComic(long comicId, int platform, String track, Callback<EmptyDataResponse> cb) {
        // platform is sent as a form field, which is why the ApiService method is form-encoded.
        apiService.shareComic(comicId, platform, track, cb);
    }

    // Comments

    /** The first page of a comic's comments, newest first. */
    public void fetchComments(long comicId, Callback<CommentResponse> cb) {
        // Sends since 0 and empty strings, not nulls, for order and track, so both still go on the
        // request with empty values.
        apiService.getComicComments(comicId, "", 0, "", cb);
    }

    public void getComicComments(String order, long comicId, int since, String track, Callback<CommentResponse> cb) {
        // The wrapper takes order before comicId while ApiService takes comicId first, so the
        // arguments are reordered here.
        apiService.getComicComments(comicId, order, since, track, cb);
    }

    public void getFeedComments(long feedId, String order, int since, int limit, String track, Callback<CommentResponse> cb) {
        // Unlike comic comments, feed comments also take an explicit limit query value.
        apiService.getFeedComments(feedId, order, since, limit, track, cb);
    }

    public void postComment(long comicId, String content, String track, Callback<PostCommentResponse> cb) {
        // Posts to the comic's own comment list; replies to a comment go through
        // ApiService.postComment instead.
        apiService.postComicComment(comicId, content, track, cb);
    }

    public void postFeedComment(long feedId, String content, String track, Callback<PostCommentResponse> cb) {
        apiService.postFeedComment(feedId, content, track, cb);
    }

    public void likeComment(long commentId, String track, Callback<EmptyDataResponse> cb) {
        apiService.likeComment(commentId, track, cb);
    }

    public void unlikeComment(long commentId, String track, Callback<EmptyDataResponse> cb) {
        apiService.unlikeComment(commentId, track, cb);
    }

    /**
     * The comic-comment and feed-comment like methods below use the same comments like route as
     * likeComment and unlikeComment; the comment id alone selects the comment.
     */
    public void likeComicComment(long commentId, String track, Callback<EmptyDataResponse> cb) {
        apiService.likeComment(commentId, track, cb);
    }

    public void cancelLikeComicComment(long commentId, String track, Callback<EmptyDataResponse> cb) {
        apiService.unlikeComment(commentId, track, cb);
    }

    public void likeFeedComment(long commentId, String track, Callback<EmptyDataResponse> cb) {
        apiService.likeComment(commentId, track, cb);
    }

    public void cancelLikeFeedComment(long commentId, String track, Callback<EmptyDataResponse> cb) {
        apiService.unlikeComment(commentId, track, cb);
    }

    public void deleteComment(long commentId, int type, String track, Callback<EmptyDataResponse> cb) {
        // type is sent as a query parameter on the DELETE request.
        apiService.deleteComment(commentId, type, track, cb);
    }

    public void getAllReplies(int since, String track, Callback<AllRepliesResponse> cb) {
        // since is an int here, while the feed lists take a long.
        apiService.getAllReplies(since, track, cb);
    }

    // Feeds

    public void getFeedDetail(long feedId, Callback<FeedDetailResponse> cb) {
        // Takes no track parameter, so this request carries no X-Track header.
        apiService.getFeedDetail(feedId, cb);
    }

    public void getFolloweeFeeds(long since, String track, Callback<FeedListResponse> cb) {
        apiService.getFolloweeFeeds(since, track, cb);
    }

    public void getHotFeeds(long since, String track, Callback<FeedListResponse> cb) {
        // Hot and new lists share one route and differ only in the order query value: hot here,
        // new below.
        apiService.getFeeds("hot", since, track, cb);
    }

    public void getNewFeeds(long since, String track, Callback<FeedListResponse> cb) {
        apiService.getFeeds("new", since, track, cb);
    }

    public void getAuthorFeeds(String authorId, long since, int page, int type, String track, Callback<FeedListResponse> cb) {
        // authorId is a String path segment here, while getAuthorInfo takes a long id.
        apiService.getAuthorFeeds(authorId, since, page, type, track, cb);
    }

    public void deleteAuthorFeed(String authorId, long feedId, Callback<EmptyDataResponse> cb) {
        // Fills two path segments, the author and the feed, and sends no X-Track header.
        apiService.deleteAuthorFeed(authorId, feedId, cb);
    }

    public void likeFeed(long feedId, String track, Callback<EmptyDataResponse> cb) {
        // POST adds the like; unlikeFeed sends DELETE to the same path.
        apiService.likeFeed(feedId, track, cb);
    }

    public void unlikeFeed(long feedId, String track, Callback<EmptyDataResponse> cb) {
        apiService.unlikeFeed(feedId, track, cb);
    }

    public void addFeed(String content, int type, String images, String extra, Callback<AddFeedResponse> cb) {
        // images and extra are form fields taken as the given strings; no X-Track header is sent.
        apiService.addFeed(content, type, images, extra, cb);
    }

    public void getQiniuKey(String token, Callback<QiniuKeyResponse> cb) {
        // token travels as a query parameter of a GET request.
        apiService.getQiniuKey(token, cb);
    }

    // Users

    public void getAuthorInfo(long authorId, String track, Callback<User> cb) {
        apiService.getAuthorInfo(authorId, track, cb);
    }

    public void getFavAuthors(long since, long userId, String track, Callback<FavAuthorResponse> cb) {
        // The wrapper takes since before userId; ApiService puts userId into the path and since
        // into the query.
        apiService.getFavAuthors(userId, since, track, cb);
    }

    /** action 1 follows authorId, 0 unfollows. */
    public void followUser(int action, String userId, String authorId, String track, Callback<EmptyDataResponse> cb) {
        // Argument order changes here: authorId becomes the path segment, and action and userId
        // become form fields. Example: followUser(1, "5", "9", ...) posts action=1 and user_id=5
        // to /v1/users/9/follow.
        apiService.followUser(authorId, action, userId, track, cb);
    }

    public void subscribeAuthor(int action, String userId, String authorId, String track, Callback<EmptyDataResponse> cb) {
        // Sends the same request as followUser.
        apiService.followUser(authorId, action, userId, track, cb);
    }

    public void searchUsers(String keyword, int page, int limit, Callback<AuthorListResponse> cb) {
        // Sends no X-Track header; page and limit are sent as given.
        apiService.searchUsers(keyword, page, limit, cb);
    }

    public void getSignUserInfo(Callback<SignUserInfo> cb) {
        // Takes no parameters; the account is picked by the Cookie header that the interceptor
        // adds.
        apiService.getSignUserInfo(cb);
    }

    public void editProfile(String nickname, String avatarUrl, String pushSwitch, String replyRemind, String pushSound,
                            String track, Callback<EditProfileResponse> cb) {
        // pushSwitch is sent as update_remind_flag and replyRemind as reply_remind_flag; all flags
        // travel as strings.
        apiService.editProfile(nickname, avatarUrl, pushSwitch, replyRemind, pushSound, track, cb);
    }

    // Discovery, topics, categories

    public void getMixFindInfo(String track, Callback<MixFindInfoResponse> cb) {
        apiService.getMixFindInfo(track, cb);
    }

    public void getSearchCategories(int tagId, int since, int limit, String track, Callback<SearchCategoryResponse> cb) {
        apiService.getSearchCategories(tagId, since, limit, track, cb);
    }

    public void getSearchCategories(Callback<SearchCategoryResponse> cb) {
        // Uses fixed defaults: tag_id 0, since 0, limit 20 and an empty track.
        apiService.getSearchCategories(0, 0, 20, "", cb);
    }

    public void getCategoryTopics(int tagId, int since, int limit, String track, Callback<SearchCategoryResponse> cb) {
        // tagId becomes a path segment here, unlike getSearchCategories, where it is the tag_id
        // query value.
        apiService.getCategoryTopics(tagId, since, limit, track, cb);
    }

    public void searchCategory(int tagId, int since, int limit, String track, Callback<SearchCategoryResponse> cb) {
        // Calls the category topics route, the same as getCategoryTopics.
        apiService.getCategoryTopics(tagId, since, limit, track, cb);
    }

    public void searchTopics(String keyword, int offset, int limit, Callback<TopicListResponse> cb) {
        // Pages by offset, unlike searchUsers, which pages by page number.
        apiService.searchTopics(keyword, offset, limit, cb);
    }

    public void favouriteTopic(long topicId, String track, Callback<EmptyDataResponse> cb) {
        // Posts to the topic's favourite route with no request body.
        apiService.favouriteTopic(topicId, track, cb);
    }

    public void getTopicDetail(long topicId, int sort, String track, Callback<TopicDetail> cb) {
        // sort is passed through unchanged as an int query value.
        apiService.getTopicDetail(topicId, sort, track, cb);
    }

    public void getTopicTitleUpdates(long[] topicIds, Callback<ComicTitleUpdateResponse> cb) {
        // Joins the ids with commas and no spaces, so {3, 7, 12} becomes "3,7,12". An empty array
        // sends an empty ids value, and a null array throws NullPointerException in the loop.
        StringBuilder ids = new StringBuilder();
        for (long id : topicIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        apiService.getTopicTitleUpdates(ids.toString(), cb);
    }

    // App, device, push, ads

    public void activate(String deviceId, String os, int newUser, String platform, String osVersion, String model,
                         String version, Callback<EmptyDataResponse> cb) {
        // All seven device values are form fields; apart from the interceptor's headers, nothing
        // else is added.
        apiService.activate(deviceId, os, newUser, platform, osVersion, model, version, cb);
    }

    public void getConfig(Callback<ConfigResponse> cb) {
        apiService.getConfig(cb);
    }

    public void checkVersion(Callback<VersionResponse> cb) {
        apiService.checkVersion(cb);
    }

    public void getTimelinePolling(Callback<TimelinePollingResponse> cb) {
        // The reply is parsed by EnvelopeConverter's polling branch, not by the data envelope
        // path.
        apiService.getTimelinePolling(cb);
    }

    public void requestTimelinePolling(Callback<TimelinePollingResponse> cb) {
        // Sends the same request as getTimelinePolling.
        apiService.getTimelinePolling(cb);
    }

    public void updatePushInfo(String userId, String deviceToken, String pushType, String registerId, String loginStatus,
                               String deviceId, Callback<PushInfoResponse> cb) {
        apiService.updatePushInfo(userId, deviceToken, pushType, registerId, loginStatus, deviceId, cb);
    }

    public void reportEvent(int action, String os, String deviceId, int appId, String packageName, Callback<EmptyDataResponse> cb) {
        // Both reportEvent overloads post to the same events route; Java picks this one when the
        // fourth argument is an int appId, and it sends app_id and package_name.
        apiService.reportEvent(action, os, deviceId, appId, packageName, cb);
    }

    public void reportEvent(int action, String os, String deviceId, String url, String event, Callback<EmptyDataResponse> cb) {
        // Java chooses this overload for a String url, and it sends url and event instead.
        apiService.reportEvent(action, os, deviceId, url, event, cb);
    }

    public void getOpeningAdvertisement(int launchCount, String track, Callback<AdvertisementResponse> cb) {
        // launch_count goes as a query value, with the track in the X-Track header.
        apiService.getOpeningAdvertisement(launchCount, track, cb);
    }

    public void uploadOpeningAdvsInfo(String clickAdvs, String showAdvs, Callback<EmptyDataResponse> cb) {
        // click and show are sent as the given strings; the caller builds their format.
        apiService.uploadOpeningAdvsInfo(clickAdvs, showAdvs, cb);
    }

    public void getPopWindow(Callback<PopWindownResponse> cb) {
        apiService.getPopWindow(cb);
    }

    /**
     * Reads the envelope {"code":..,"data":{..}}: "data" is mapped onto the callback's type and
     * "code" (-1 when missing) becomes the model's internalCode. The polling body goes through
     * DataParser.
     */
    static class EnvelopeConverter implements Converter {
        /**
         * Used only for toBody, so request bodies are written with the same Gson that reads
         * responses.
         */
        private final GsonConverter gsonConverter = new GsonConverter(GsonUtil.getGson());

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                // The whole body is read into a String first, because it is parsed as a tree
                // rather than streamed.
                String json = readString(body.in());
                // An exact class match: the polling body skips envelope handling and is handed to
                // DataParser twice. The favourite result is returned, with only the unread count
                // of the following result copied onto it.
                if (type == TimelinePollingResponse.class) {
                    JSONObject object = new JSONObject(json);
                    TimelinePollingResponse polling = DataParser.getFavouritePollingResponse(object);
                    polling.followingUnread = DataParser.getFollowingPollingResponse(object).unread;
                    return polling;
                }
                // A body that is not a JSON object makes getAsJsonObject throw, which ends in the
                // ConversionException below and so in the callback's failure path.
                JsonObject envelope = new JsonParser().parse(json).getAsJsonObject();
                JsonElement data = envelope.get("data");
                // A missing or JSON-null data member is replaced by an empty object, so the
                // callback gets a model with default field values instead of null.
                if (data == null || data.isJsonNull()) {
                    data = new JsonObject();
                }
                // data is mapped onto the callback's declared type with the shared Gson.
                Object model = GsonUtil.getGson().fromJson(data, type);
                // Only BaseModel results carry the code. Example: {"code":200,"data":{}} gives
                // internalCode 200, a body without code gives -1, and a code that is not a number
                // throws and fails the conversion.
                if (model instanceof BaseModel) {
                    ((BaseModel) model).internalCode = envelope.has("code") ? envelope.get("code").getAsInt() : -1;
                }
                return model;
            } catch (Exception e) {
                // Read, parse and mapping errors all surface as one ConversionException.
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            return gsonConverter.toBody(object);
        }

        private static String readString(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the body in 4096-byte chunks until read returns -1.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The stream is closed only after the whole body has been read.
            in.close();
            // Decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }

    /**
     * Routes (base = NetConstants.getApiHost()). Every body is {"code":200,"message":"..","data":{..}};
     * "data" is mapped onto the callback's type and "code" becomes getInternalCode().
     * Headers: Cookie (session), X-Identity (Client.identity), X-Track (track data, may be empty).
     * <pre>
     * GET    /v1/comics/day          day, since              ComicResponse {comics, since, timestamp}
     * GET    /v1/comics/timeline     since                   FavTimelineResponse {comics, since}
     * GET    /v1/comics/{id}                                 ComicDetailResponse
     * POST   /v1/comics/{id}/like                            EmptyDataResponse
     * DELETE /v1/comics/{id}/like                            EmptyDataResponse
     * POST   /v1/comics/{id}/favourite                       EmptyDataResponse
     * DELETE /v1/comics/{id}/favourite                       EmptyDataResponse
     * POST   /v1/comics/{id}/share   platform                EmptyDataResponse
     * GET    /v1/comics/{id}/comments order, since           CommentResponse {comments, since}
     * POST   /v1/comics/{id}/comments content                PostCommentResponse {comment}
     * GET    /v1/favourites/comics   offset, limit           FavComicResponse {comics}
     * GET    /v1/feeds/{id}/comments order, since, limit     CommentResponse
     * POST   /v1/feeds/{id}/comments content                 PostCommentResponse
     * POST   /v1/comments/{id}/replies user_id, content, token, trigger_page  PostCommentResponse
     * POST   /v1/comments/{id}/like                          EmptyDataResponse
     * DELETE /v1/comments/{id}/like                          EmptyDataResponse
     * DELETE /v1/comments/{id}       type                    EmptyDataResponse
     * GET    /v1/replies             since                   AllRepliesResponse {comments, since}
     * GET    /v1/feeds/{id}                                  FeedDetailResponse (a Feed)
     * GET    /v1/feeds/following     since                   FeedListResponse {feeds, since}
     * GET    /v1/feeds               order (hot/new), since  FeedListResponse
     * POST   /v1/feeds               content, type, images, extra  AddFeedResponse
     * POST   /v1/feeds/{id}/like                             EmptyDataResponse
     * DELETE /v1/feeds/{id}/like                             EmptyDataResponse
     * GET    /v1/qiniu/token         token                   QiniuKeyResponse {token, image_base}
     * GET    /v1/users/{id}                                  User
     * GET    /v1/users/{id}/feeds    since, page, type       FeedListResponse
     * DELETE /v1/users/{id}/feeds/{feedId}                   EmptyDataResponse
     * GET    /v1/users/{id}/following since                  FavAuthorResponse {author_list, since}
     * POST   /v1/users/{id}/follow   action (1/0), user_id   EmptyDataResponse
     * GET    /v1/search/users        keyword, page, limit    AuthorListResponse {users}
     * GET    /v1/search/topics       keyword, offset, limit  TopicListResponse {topics}
     * GET    /v1/account                                     SignUserInfo (+ Set-Cookie)
     * POST   /v1/account/profile     nickname, avatar_url, update_remind_flag, reply_remind_flag, push_sound  EditProfileResponse
     * GET    /v1/discovery                                   MixFindInfoResponse {infos}
     * GET    /v1/categories          tag_id, since, limit    SearchCategoryResponse {categories, topics, since}
     * GET    /v1/categories/{tag}/topics since, limit        SearchCategoryResponse {topics, since}
     * GET    /v1/topics/{id}         sort                    TopicDetail
     * POST   /v1/topics/{id}/favourite                       EmptyDataResponse
     * GET    /v1/topics/updates      ids (comma list)        ComicTitleUpdateResponse {info}
     * POST   /v1/device/activate     device_id, os, new_user, platform, os_version, model, version  EmptyDataResponse
     * GET    /v1/config                                      ConfigResponse {timeline_polling_interval}
     * GET    /v1/version                                     VersionResponse {version}
     * GET    /v1/timeline/polling                            TimelinePollingResponse {favourite_unread, following_unread, reply{message, unread}}
     * POST   /v1/push/info           user_id, device_token, push_type, register_id, login_status, device_id  PushInfoResponse {alias_id}
     * POST   /v1/events              action, os, device_id, app_id, package_name | url, event  EmptyDataResponse
     * GET    /v1/ads/opening         launch_count            AdvertisementResponse {can_show, advers, req_id}
     * POST   /v1/ads/opening/stats   click, show             EmptyDataResponse
     * GET    /v1/ads/pop                                     PopWindownResponse {banner_info, pop_times}
     * </pre>
     */
    public interface ApiService {
        @GET("/v1/comics/day")
        void getDayComics(@Query("day") long day, @Query("since") long since, @Header("X-Track") String track, Callback<ComicResponse> cb);

        @GET("/v1/comics/timeline")
        void getFavTimeline(@Query("since") int since, @Header("X-Track") String track, Callback<FavTimelineResponse> cb);

        @GET("/v1/comics/{id}")
        void getComicDetail(@Path("id") long comicId, @Header("X-Track") String track, Callback<ComicDetailResponse> cb);

        @POST("/v1/comics/{id}/like")
        void likeComic(@Path("id") long comicId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @DELETE("/v1/comics/{id}/like")
        void unlikeComic(@Path("id") long comicId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @POST("/v1/comics/{id}/favourite")
        void favouriteComic(@Path("id") long comicId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @DELETE("/v1/comics/{id}/favourite")
        void unfavouriteComic(@Path("id") long comicId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @FormUrlEncoded
        @POST("/v1/comics/{id}/share")
        void shareComic(@Path("id") long comicId, @Field("platform") int platform, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @GET("/v1/comics/{id}/comments")
        void getComicComments(@Path("id") long comicId, @Query("order") String order, @Query("since") int since, @Header("X-Track") String track, Callback<CommentResponse> cb);

        @FormUrlEncoded
        @POST("/v1/comics/{id}/comments")
        void postComicComment(@Path("id") long comicId, @Field("content") String content, @Header("X-Track") String track, Callback<PostCommentResponse> cb);

        @GET("/v1/favourites/comics")
        void getFavComics(@Query("offset") int offset, @Query("limit") int limit, @Header("X-Track") String track, Callback<FavComicResponse> cb);

        @GET("/v1/feeds/{id}/comments")
        void getFeedComments(@Path("id") long feedId, @Query("order") String order, @Query("since") int since, @Query("limit") int limit, @Header("X-Track") String track, Callback<CommentResponse> cb);

        @FormUrlEncoded
        @POST("/v1/feeds/{id}/comments")
        void postFeedComment(@Path("id") long feedId, @Field("content") String content, @Header("X-Track") String track, Callback<PostCommentResponse> cb);

        /** Replies to a comment (ReplyActivity). */
        @FormUrlEncoded
        @POST("/v1/comments/{id}/replies")
        void postComment(@Path("id") long commentId, @Field("user_id") String userId, @Field("content") String content, @Field("token") String token, @Field("trigger_page") int triggerPage, @Header("X-Track") String track, Callback<PostCommentResponse> cb);

        /**
         * Like and unlike share one path and differ only in POST versus DELETE.
         */
        @POST("/v1/comments/{id}/like")
        void likeComment(@Path("id") long commentId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @DELETE("/v1/comments/{id}/like")
        void unlikeComment(@Path("id") long commentId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        /**
         * The delete type goes in the query string, because the request has no body.
         */
        @DELETE("/v1/comments/{id}")
        void deleteComment(@Path("id") long commentId, @Query("type") int type, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @GET("/v1/replies")
        void getAllReplies(@Query("since") int since, @Header("X-Track") String track, Callback<AllRepliesResponse> cb);

        /**
         * Has no X-Track parameter on this route.
         */
        @GET("/v1/feeds/{id}")
        void getFeedDetail(@Path("id") long feedId, Callback<FeedDetailResponse> cb);

        @GET("/v1/feeds/following")
        void getFolloweeFeeds(@Query("since") long since, @Header("X-Track") String track, Callback<FeedListResponse> cb);

        /**
         * order carries hot or new from the wrappers.
         */
        @GET("/v1/feeds")
        void getFeeds(@Query("order") String order, @Query("since") long since, @Header("X-Track") String track, Callback<FeedListResponse> cb);

        @FormUrlEncoded
        @POST("/v1/feeds")
        void addFeed(@Field("content") String content, @Field("type") int type, @Field("images") String images, @Field("extra") String extra, Callback<AddFeedResponse> cb);

        @POST("/v1/feeds/{id}/like")
        void likeFeed(@Path("id") long feedId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @DELETE("/v1/feeds/{id}/like")
        void unlikeFeed(@Path("id") long feedId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @GET("/v1/qiniu/token")
        void getQiniuKey(@Query("token") String token, Callback<QiniuKeyResponse> cb);

        @GET("/v1/users/{id}")
        void getAuthorInfo(@Path("id") long authorId, @Header("X-Track") String track, Callback<User> cb);

        /**
         * id is a String segment here; page and type are ints.
         */
        @GET("/v1/users/{id}/feeds")
        void getAuthorFeeds(@Path("id") String authorId, @Query("since") long since, @Query("page") int page, @Query("type") int type, @Header("X-Track") String track, Callback<FeedListResponse> cb);

        /**
         * Two path segments, filled from authorId and feedId.
         */
        @DELETE("/v1/users/{id}/feeds/{feedId}")
        void deleteAuthorFeed(@Path("id") String authorId, @Path("feedId") long feedId, Callback<EmptyDataResponse> cb);

        @GET("/v1/users/{id}/following")
        void getFavAuthors(@Path("id") long userId, @Query("since") long since, @Header("X-Track") String track, Callback<FavAuthorResponse> cb);

        @FormUrlEncoded
        @POST("/v1/users/{id}/follow")
        void followUser(@Path("id") String authorId, @Field("action") int action, @Field("user_id") String userId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        @GET("/v1/search/users")
        void searchUsers(@Query("keyword") String keyword, @Query("page") int page, @Query("limit") int limit, Callback<AuthorListResponse> cb);

        @GET("/v1/search/topics")
        void searchTopics(@Query("keyword") String keyword, @Query("offset") int offset, @Query("limit") int limit, Callback<TopicListResponse> cb);

        /**
         * Takes no arguments; the session cookie added by the interceptor selects the account.
         */
        @GET("/v1/account")
        void getSignUserInfo(Callback<SignUserInfo> cb);

        @FormUrlEncoded
        @POST("/v1/account/profile")
        void editProfile(@Field("nickname") String nickname, @Field("avatar_url") String avatarUrl, @Field("update_remind_flag") String pushSwitch, @Field("reply_remind_flag") String replyRemind, @Field("push_sound") String pushSound, @Header("X-Track") String track, Callback<EditProfileResponse> cb);

        @GET("/v1/discovery")
        void getMixFindInfo(@Header("X-Track") String track, Callback<MixFindInfoResponse> cb);

        @GET("/v1/categories")
        void getSearchCategories(@Query("tag_id") int tagId, @Query("since") int since, @Query("limit") int limit, @Header("X-Track") String track, Callback<SearchCategoryResponse> cb);

        /**
         * The tag segment is filled from the int tagId.
         */
        @GET("/v1/categories/{tag}/topics")
        void getCategoryTopics(@Path("tag") int tagId, @Query("since") int since, @Query("limit") int limit, @Header("X-Track") String track, Callback<SearchCategoryResponse> cb);

        @GET("/v1/topics/{id}")
        void getTopicDetail(@Path("id") long topicId, @Query("sort") int sort, @Header("X-Track") String track, Callback<TopicDetail> cb);

        @POST("/v1/topics/{id}/favourite")
        void favouriteTopic(@Path("id") long topicId, @Header("X-Track") String track, Callback<EmptyDataResponse> cb);

        /**
         * ids is one comma-joined string built by getTopicTitleUpdates.
         */
        @GET("/v1/topics/updates")
        void getTopicTitleUpdates(@Query("ids") String topicIds, Callback<ComicTitleUpdateResponse> cb);

        @FormUrlEncoded
        @POST("/v1/device/activate")
        void activate(@Field("device_id") String deviceId, @Field("os") String os, @Field("new_user") int newUser, @Field("platform") String platform, @Field("os_version") String osVersion, @Field("model") String model, @Field("version") String version, Callback<EmptyDataResponse> cb);

        @GET("/v1/config")
        void getConfig(Callback<ConfigResponse> cb);

        @GET("/v1/version")
        void checkVersion(Callback<VersionResponse> cb);

        /**
         * This reply is read by EnvelopeConverter's polling branch.
         */
        @GET("/v1/timeline/polling")
        void getTimelinePolling(Callback<TimelinePollingResponse> cb);

        @FormUrlEncoded
        @POST("/v1/push/info")
        void updatePushInfo(@Field("user_id") String userId, @Field("device_token") String deviceToken, @Field("push_type") String pushType, @Field("register_id") String registerId, @Field("login_status") String loginStatus, @Field("device_id") String deviceId, Callback<PushInfoResponse> cb);

        /**
         * This method and the next share a route; Retrofit allows it because their Java signatures
         * differ in the types of the fourth and fifth parameters.
         */
        @FormUrlEncoded
        @POST("/v1/events")
        void reportEvent(@Field("action") int action, @Field("os") String os, @Field("device_id") String deviceId, @Field("app_id") int appId, @Field("package_name") String packageName, Callback<EmptyDataResponse> cb);

        @FormUrlEncoded
        @POST("/v1/events")
        void reportEvent(@Field("action") int action, @Field("os") String os, @Field("device_id") String deviceId, @Field("url") String url, @Field("event") String event, Callback<EmptyDataResponse> cb);

        @GET("/v1/ads/opening")
        void getOpeningAdvertisement(@Query("launch_count") int launchCount, @Header("X-Track") String track, Callback<AdvertisementResponse> cb);

        @FormUrlEncoded
        @POST("/v1/ads/opening/stats")
        void uploadOpeningAdvsInfo(@Field("click") String clickAdvs, @Field("show") String showAdvs, Callback<EmptyDataResponse> cb);

        /**
         * Takes no parameters and sends no X-Track header.
         */
        @GET("/v1/ads/pop")
        void getPopWindow(Callback<PopWindownResponse> cb);
    }
}
