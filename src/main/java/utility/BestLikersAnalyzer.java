/*
 * Ranks the people who liked the current account's own feed posts by how many of those posts they
 * liked. AnalyzeBestLikers chains three steps through callbacks: fetching the feed page by page
 * into the photos stack, popping each photo to request its likers and counting them in usersInfo,
 * and sorting the counted users by that count, highest first. The steps share the instance fields,
 * and AnalyzeBestLikers resets photos and usersInfo, so two analyses running at once on one
 * instance would mix their data. Any failed or unstartable request ends the whole analysis with
 * OnFail.
 */
package utility;

import data.InstagramMedia;
import data.InstagramUser;

import instaAPI.InstaApiException;
import instaAPI.InstagramApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import parser.LikeParser;
import parser.MediasParser;

public class BestLikersAnalyzer {
    InstagramApi api = InstagramApi.getInstance();
    /**
     * Paging state written by each feed reply and read by fetchNextUserPhotos to decide whether
     * another page is requested.
     */
    boolean more_available=false;
    private String next_max_id_photo = null;
    Stack<InstagramMedia> photos;

    /**
     * Maps a user id to the last parsed user object for that id, whose like count holds the
     * running total.
     */
    HashMap<String, InstagramUser> usersInfo;

    public void AnalyzeBestLikers(final AnalyzeResponseHandler handler) {
        usersInfo= new HashMap<>();
        photos=new Stack<>();
        MyLog.i(getClass().getName(),";calculateBestLikers fetchUserPhotos start connection ");
        fetchUserPhotos(new FetchPhotosHandler() {
            @Override
            public void OnSuccess() {
                MyLog.d(";OnSuccess;","photos.size()"+photos.size());
                fetchPhotosLikers(new FetchLikersHandler() {
                    @Override
                    public void OnSuccess() {
                        MyLog.d(";OnSuccess;","usersInfo.size()"+usersInfo.size());
                        sortByLikeCount(new SortHandler() {
                            @Override
                            public void OnSuccess(ArrayList<InstagramUser> userAndLikeCounts) {
                                MyLog.d(";OnSuccess;","userAndLikeCounts.size()"+userAndLikeCounts.size());
                                handler.OnSuccess(userAndLikeCounts);
                            }

                            @Override
                            public void OnFail() {
                                handler.OnFail();
                            }
                        });
                    }

                    @Override
                    public void OnFail() {
                        handler.OnFail();
                    }
                });
            }

            @Override
            public void OnFail() {
                handler.OnFail();
            }
        });

    }

    public interface AnalyzeResponseHandler {
        void OnSuccess(ArrayList<InstagramUser> userAndLikeCounts);

        void OnFail();
    }

    /**
     * Never calls OnFail; an empty usersInfo gives an empty list.
     */
    private void sortByLikeCount(final SortHandler handler) {
        MyLog.i(getClass().getName(),";calculateBestLikers sortByLikeCount start ");
        final ArrayList<InstagramUser> userAndLikeCounts=new ArrayList< >();
        for(String userId : usersInfo.keySet())
            userAndLikeCounts.add(usersInfo.get(userId));


        // Sorts ascending by like count and then reverses, giving highest first. Collections.sort
        // is stable, so users with equal counts keep their HashMap iteration order before the
        // reverse flips it.
        Collections.sort(userAndLikeCounts,new Comparator<InstagramUser>() {
            @Override
            public int compare(InstagramUser lhs, InstagramUser rhs) {
                return lhs.getLike_count().compareTo(rhs.getLike_count());
            }
        });
        Collections.reverse(userAndLikeCounts);

        // The first loop logs in map order and the second in sorted order, so the two can be
        // compared in the log.
        for(String userId : usersInfo.keySet()) {
            MyLog.d(";sort;","userId "+usersInfo.get(userId).getUserId());
            MyLog.d(";sort;","userCount"+usersInfo.get(userId).getLike_count());

        }
        for(InstagramUser userInfo :userAndLikeCounts) {
            MyLog.d(";sort;22","userId "+userInfo.getUserId());
            MyLog.d(";sort;22","userCount"+userInfo.getLike_count());

        }
        MyLog.i(getClass().getName(),";calculateBestLikers sortByLikeCount ff ");
        handler.OnSuccess(userAndLikeCounts);
    }

    public interface SortHandler {
        void OnSuccess(ArrayList<InstagramUser> userAndLikeCounts);

        void OnFail();
    }

    /**
     * Requests the first feed page, then hands off to fetchNextUserPhotos, which stops at once if
     * this page reported nothing more.
     */
    private void fetchUserPhotos(final FetchPhotosHandler handler) {
        try {
            api.GetSelfFeed(new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    MediasParser mediasParser= new MediasParser();
                    ArrayList<InstagramMedia> temp= mediasParser.parseMedias(response);
                    if(photos==null)
                        photos=new Stack<InstagramMedia>();
                    for( InstagramMedia photo:temp)
                        photos.push(photo);

                    more_available=false;
                    try {
                        more_available= response.getBoolean("more_available");
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                        more_available =false;
                    }
                    // When more_available is true but next_max_id is missing, the id of the last
                    // photo pushed is used as the cursor instead, e.g. a page ending with photo
                    // "X" leads to a request for the page after "X".
                    next_max_id_photo =null;
                    if(more_available){
                        try {
                            next_max_id_photo= response.getString("next_max_id");
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                            next_max_id_photo= photos.get(photos.size()-1).getPhotoId();
                        }
                    }


                    fetchNextUserPhotos(handler);
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    MyLog.d(";OnFailure;","userCount"+errorResponse);
                    handler.OnFail();
                }
            });
        } catch (InstaApiException e) {
            // If the request cannot start, the analysis fails.
            e.printStackTrace();
            handler.OnFail();
        }
    }



    public interface FetchPhotosHandler {
        void OnSuccess();

        void OnFail();
    }

    /**
     * Requests the page at the current cursor and calls itself from the reply, so pages load one
     * after another until more_available is false or no cursor was found.
     */
    private void fetchNextUserPhotos(final FetchPhotosHandler handler) {
        if(!more_available || next_max_id_photo ==null){
            handler.OnSuccess();
            return;
        }
        try {
            api.GetSelfFeed(next_max_id_photo, new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    MediasParser mediasParser= new MediasParser();
                    ArrayList<InstagramMedia> temp= mediasParser.parseMedias(response);

                    for( InstagramMedia photo:temp)
                        photos.push(photo);

                    more_available=false;
                    try {
                        more_available= response.getBoolean("more_available");
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                        more_available =false;
                    }
                    next_max_id_photo =null;
                    if(more_available){
                        try {
                            next_max_id_photo= response.getString("next_max_id");
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                            next_max_id_photo= photos.get(photos.size()-1).getPhotoId();
                        }
                    }

                    fetchNextUserPhotos(handler);

                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    MyLog.d(";OnFailure2;","userCount"+errorResponse);
                    handler.OnFail();
                }
            });
        } catch (InstaApiException e) {
            e.printStackTrace();
            handler.OnFail();
        }

    }

    /**
     * Handles one photo per request, popping from the top, so the last photo fetched has its
     * likers requested first. An empty stack, including a feed with no photos, ends in OnSuccess.
     */
    private void fetchPhotosLikers(final FetchLikersHandler handler) {
        MyLog.d(";fetchPhotosLikers;22","photos.size()"+photos.size());
        MyLog.i(getClass().getName(),";calculateBestLikers fetchPhotosLikers finish connection ");
        if(photos.size()==0){
            handler.OnSuccess();
            return;
        }
        try {
            api.GetMediaLikers(photos.pop().getPhotoId(), new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    final LikeParser responseParser = new LikeParser();
                    ArrayList<InstagramUser> users = responseParser.parsLike(response);
                    MyLog.d(";fetchPhotosLikers;22","users.size()"+users.size());
                    for (InstagramUser user : users) {
                        Integer count;
                        // Only the assignment to the stored count belongs to the else. The
                        // increment, setLike_count and put run for every liker, so a user seen on
                        // three photos is stored with counts 1, 2, then 3.
                        if (usersInfo.get(user.getUserId())==null)
                            count=0;
                        else
                            count=usersInfo.get(user.getUserId()).getLike_count() ;
                            count+=1;
                            MyLog.d(";fetchPhotosLikers;22","count"+count);
                            user.setLike_count(count);
                            usersInfo.put(user.getUserId(), user);
                    }
                    fetchPhotosLikers(handler);
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    MyLog.d(";OnFailure3;","userCount"+errorResponse);
                    handler.OnFail();
                }
            });
        } catch (InstaApiException e) {
            // If the request cannot start, the chain stops and handler hears of the failure.
            e.printStackTrace();
            handler.OnFail();
        }
    }

    public interface FetchLikersHandler {
        void OnSuccess();

        void OnFail();
    }

}
