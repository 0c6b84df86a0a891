/*
 * Builds a ranked list of the signed-in user's own posts. It pages through the user's feed with
 * InstagramApi, pushing every parsed media onto the shared photos stack. It then sorts a copy by
 * like or comment count on a background AsyncTask, rewrites the posts table through
 * DataBaseAdapter and hands the descending list to the caller. AnalyzeBestPosts must be the entry
 * point, because it creates the stack and map, sets mode and total_posts, and builds the progress
 * dialog that later steps update, swap and dismiss. Each network step starts from the previous
 * step's callback, so pages are fetched strictly one after another.
 */
package utility;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.cynebex.checkflw.PostActivity;
import com.cynebex.checkflw.R;

import data.InstagramMedia;
import data.InstagramUser;
import data.UserData;

import db.DataBaseAdapter;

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

public class BestPostAnalyzer {
    /**
     * Selects sorting by getLikesCount in StoreInDB; MODE_COMMENT selects getCommentsCount, and
     * any other value leaves the list unsorted before it is reversed.
     */
    public static final int MODE_LIKE = 1;
    public static final int MODE_COMMENT = 2;
    InstagramApi api = InstagramApi.getInstance();
    /**
     * Filled page by page in push order; StoreInDB iterates it from bottom to top, which is fetch
     * order, not pop order.
     */
    Stack<InstagramMedia> photos;
    HashMap<String, InstagramUser> usersInfo;
    /**
     * Paging state shared by fetchUserPhotos and fetchNextUserPhotos; both values are reset after
     * each response, and paging stops as soon as either says there is nothing more.
     */
    boolean more_available = false;
    private String next_max_id_photo = null;
    private int mode = MODE_LIKE;
    private PostActivity postActivity;
    /**
     * Denominator for the percentage in updateProgress; it starts at 1 but is overwritten from the
     * user's media count in AnalyzeBestPosts.
     */
    int total_posts = 1;
    int current_posts = 0;
    /**
     * Points first to the horizontal bar from diplayPD and later to the spinner created in
     * sortByLikeCount; it stays null if postActivity was null, and every use of it sits in a try
     * block.
     */
    ProgressDialog progressDialog;

    public void AnalyzeBestPosts(PostActivity postActivity, int mode, final AnalyzeResponseHandler handler) {
        this.postActivity = postActivity;
        this.mode = mode;
        usersInfo = new HashMap<>();
        photos = new Stack<>();
        // Integer.valueOf parses the media count string; a non-numeric value throws
        // NumberFormatException here, before any dialog is shown or request is sent.
        total_posts = Integer.valueOf(UserData.getInstance().getSelf_user().getMediaCount());
        diplayPD();
        MyLog.i(getClass().getName(), ";calculateBestLikers fetchUserPhotos start connection ");
        // On fetch success the collected stack goes straight to sorting and storage;
        // StoreInDB.onPostExecute hides the dialog before the posts reach the caller's handler.
        fetchUserPhotos(new FetchPhotosHandler() {
            @Override
            public void OnSuccess() {
                // once we fetched all photos
                sortByLikeCount(new SortHandler() {
                    @Override
                    public void OnSuccess(ArrayList<InstagramMedia> posts) {

                        MyLog.d(";OnSuccess;", "userAndLikeCounts.size()" + posts.size());

                        handler.OnSuccess(posts);
                    }

                    @Override
                    public void OnFail() {
                        handler.OnFail();
                        hidePD();
                    }
                });


            }

            @Override
            public void OnFail() {
                hidePD();
                handler.OnFail();
            }
        });


    }

    private void sortByLikeCount(final SortHandler handler) {

        MyLog.i(getClass().getName(), ";calculateBestLikers sortByLikeCount start ");

        //==== show pd
        try {
            // Pushes the bar to 100 percent and cancels it, then replaces it with an indeterminate
            // spinner, so the sort and database write show a busy state instead of a stale
            // percentage. If no dialog exists, the catch skips the whole swap.
            progressDialog.setProgress(100);
            progressDialog.cancel();


            progressDialog = new ProgressDialog(postActivity);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("در حال بررسی و ذخیره سازی اطلاعات...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sort and the database write run off the UI thread; the handler travels as the task's
        // single parameter and comes back inside PostAndHandler.
        StoreInDB storeInDB = new StoreInDB();
        storeInDB.execute(handler);

    }


    /**
     * Requests the first page of the user's own feed with no cursor; later pages go through
     * fetchNextUserPhotos.
     */
    private void fetchUserPhotos(final FetchPhotosHandler handler) {
        try {
            api.GetSelfFeed(new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    MediasParser parser = new MediasParser();
                    ArrayList<InstagramMedia> temp = parser.parseMedias(response);
                    if (photos == null)
                        photos = new Stack<>();
                    for (InstagramMedia photo : temp)
                        photos.push(photo);


                    //more photos?
                    more_available = false;
                    try {
                        // A missing more_available key is read as no further pages, which ends
                        // paging after this one.
                        more_available = response.getBoolean("more_available");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        more_available = false;
                    }


                    next_max_id_photo = null;
                    if (more_available) {
                        try {
                            next_max_id_photo = response.getString("next_max_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If the cursor is missing while more pages are reported, the id of
                            // the most recently pushed photo (the top of the stack) becomes the
                            // cursor.
                            next_max_id_photo = photos.get(photos.size() - 1).getPhotoId();
                        }

                    }
                    // Always continues through fetchNextUserPhotos, which either requests the next
                    // page or, when there is none, reports OnSuccess.
                    fetchNextUserPhotos(handler);
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    MyLog.d(";OnFailure;", "userCount" + errorResponse);
                    hidePD();
                    handler.OnFail();
                }
            });


        } catch (InstaApiException e) {
            e.printStackTrace();
            hidePD();
            handler.OnFail();
        }
    }

    /**
     * Each call first refreshes the bar, then requests one more page if the last response set both
     * more_available and a cursor. The success callback repeats the cursor bookkeeping and calls
     * this method again, so N pages produce a chain of N calls that ends in handler.OnSuccess.
     */
    private void fetchNextUserPhotos(final FetchPhotosHandler handler) {
        updateProgress();
        if (more_available && next_max_id_photo != null) {
            try {
                api.GetSelfFeed(next_max_id_photo, new InstagramApi.ResponseHandler() {
                    @Override
                    public void OnSuccess(JSONObject response) {

                        MediasParser parser = new MediasParser();
                        ArrayList<InstagramMedia> temp = parser.parseMedias(response);
                        for (InstagramMedia photo : temp)
                            photos.push(photo);

                        //more photos?
                        more_available = false;
                        try {
                            more_available = response.getBoolean("more_available");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            more_available = false;
                        }

                        next_max_id_photo = null;
                        if (more_available) {
                            try {
                                next_max_id_photo = response.getString("next_max_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                next_max_id_photo = photos.get(photos.size() - 1).getPhotoId();
                            }
                        }

                        fetchNextUserPhotos(handler);
                    }

                    @Override
                    public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                        MyLog.d(";OnFailure2;", "userCount" + errorResponse);
                        hidePD();
                        handler.OnFail();
                    }
                });
            } catch (InstaApiException e) {
                e.printStackTrace();
                hidePD();
                handler.OnFail();
            }
        } else {
            //no more photos
            handler.OnSuccess();
        }

    }

    private void fetchPhotosLikers(final FetchLikersHandler handler) {
        MyLog.d(";fetchPhotosLikers;22", "photos.size()" + photos.size());
        MyLog.i(getClass().getName(), ";calculateBestLikers fetchPhotosLikers finish connection ");
        if (photos.size() == 0) {
            //no more photos
            hidePD();
            handler.OnSuccess();
        } else {
            try {


                api.GetMediaLikers(photos.pop().getPhotoId(), new InstagramApi.ResponseHandler() {
                    @Override
                    public void OnSuccess(JSONObject response) {
                        LikeParser parser = new LikeParser();
                        ArrayList<InstagramUser> users = parser.parsLike(response);
                        MyLog.d(";fetchPhotosLikers;22", "users.size()" + users.size());
                        for (InstagramUser user : users) {
                            Integer count;
                            if (usersInfo.get(user.getUserId()) == null)
                                count = 0;
                            else
                                count = usersInfo.get(user.getUserId()).getLike_count();
                            count++;
                            MyLog.d(";fetchPhotosLikers;22", "count" + count);
                            user.setLike_count(count);
                            usersInfo.put(user.getUserId(), user);
                        }
                        fetchPhotosLikers(handler);
                    }

                    @Override
                    public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                        MyLog.d(";OnFailure3;", "userCount" + errorResponse);
                        hidePD();
                        handler.OnFail();
                    }
                });


            } catch (InstaApiException e) {
                e.printStackTrace();
                hidePD();
                handler.OnFail();
            }
        }
    }

    public interface AnalyzeResponseHandler {
        void OnSuccess(ArrayList<InstagramMedia> posts);

        void OnFail();
    }

    public interface FetchPhotosHandler {
        void OnSuccess();

        void OnFail();
    }

    public interface FetchLikersHandler {
        void OnSuccess();

        void OnFail();
    }

    public interface SortHandler {
        void OnSuccess(ArrayList<InstagramMedia> posts);

        void OnFail();
    }

    /**
     * Creates the horizontal 0 to 100 bar that updateProgress advances; when postActivity is null
     * nothing is created and progressDialog keeps its previous value.
     */
    public void diplayPD() {
        if (postActivity != null) {

            progressDialog = new ProgressDialog(postActivity);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(postActivity.getString(R.string.fetch_posts_insta));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            try {
                // If show throws, the exception is logged and the dialog dismissed; fetching still
                // goes ahead.
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }

        }

    }

    /**
     * Progress is the number of photos collected over the reported media count, as a whole
     * percentage: 30 of 120 posts gives 30 * 100 / 120 = 25. A zero total throws
     * ArithmeticException, which the catch swallows, leaving the bar unchanged.
     */
    private void updateProgress() {
        //update progress
        if (photos != null)
            current_posts = photos.size();
        try {
            progressDialog.setProgress(current_posts * 100 / total_posts);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Dismisses and cancels whichever dialog is current; several paths call this, and a null
     * dialog only logs the exception.
     */
    private void hidePD() {
        try {
            progressDialog.dismiss();
            progressDialog.cancel();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread and reads the photos stack and mode fields of the enclosing
     * analyzer; publishProgress and onPostExecute bring the message and the result back to the UI
     * thread.
     */
    public class StoreInDB extends AsyncTask<SortHandler, String, PostAndHandler> {
        @Override
        protected PostAndHandler doInBackground(SortHandler... params) {


            ArrayList<InstagramMedia> posts = new ArrayList<>();
            publishProgress("در حال ذخیره سازی اطلاعات");
            // Stack extends Vector, so this loop iterates in insertion order and copies without
            // popping; the stack itself stays intact.
            for (InstagramMedia post : photos)
                posts.add(post);


            // Both comparators sort ascending and Collections.sort is stable, so reversing gives
            // descending order with tied posts in reverse fetch order. Example: fetched A with 5
            // likes, B with 12, C with 5; ascending gives A, C, B and the reverse gives B, C, A.
            if (mode == MODE_LIKE)
                Collections.sort(posts, new Comparator<InstagramMedia>() {
                    @Override
                    public int compare(InstagramMedia lhs, InstagramMedia rhs) {
                        return lhs.getLikesCount().compareTo(rhs.getLikesCount());
                    }
                });
            else if (mode == MODE_COMMENT)
                Collections.sort(posts, new Comparator<InstagramMedia>() {
                    @Override
                    public int compare(InstagramMedia lhs, InstagramMedia rhs) {
                        return lhs.getCommentsCount().compareTo(rhs.getCommentsCount());
                    }
                });
            Collections.reverse(posts);

            // ===== save into db
            DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(postActivity.getApplicationContext());
            // The posts table is cleared before inserting, so after a run it holds only this
            // analysis: one row per post, with id, like count, comment count and
            // standard-resolution image URL, written in ranked order.
            dataBaseAdapter.open();
            dataBaseAdapter.clearPosts();
            for (InstagramMedia media : posts) {
                dataBaseAdapter.addPost(media.getPhotoId(), media.getLikesCount(), media.getCommentsCount(), media.getStandard_resolution_imageUrl());
            }
            dataBaseAdapter.close();
            // params[0] is the SortHandler passed to execute in sortByLikeCount.
            return new PostAndHandler(posts, params[0]);
        }

        @Override
        protected void onPostExecute(PostAndHandler param) {
            hidePD();
            param.handler.OnSuccess(param.medias);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                progressDialog.setMessage(values[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries the ranked list and the handler from doInBackground to onPostExecute, because
     * AsyncTask delivers a single result value.
     */
    public class PostAndHandler {
        ArrayList<InstagramMedia> medias;
        SortHandler handler;

        public PostAndHandler(ArrayList<InstagramMedia> medias, SortHandler handler) {
            this.medias = medias;
            this.handler = handler;
        }
    }
}
