/*
 * Collects every post of the signed-in account and saves them locally, showing a progress dialog
 * on the given activity. AnalyzepostInfo resets the shared state and fetches the first feed page,
 * and fetchNextUserPhotos keeps requesting pages by cursor until none remain, pushing each media
 * onto the shared photos stack. When paging ends, the StoreInDB task sums likes and comments and
 * replaces the stored posts off the main thread. It then hides the dialog and hands the post, like
 * and comment totals to the caller. Any request failure hides the dialog, shows a retry dialog
 * that recreates the activity, and reports OnFail.
 */
package utility;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.cynebex.checkflw.PostsInfoActivity;
import com.cynebex.checkflw.R;

import data.InstagramMedia;
import data.InstagramUser;
import data.UserData;

import db.DataBaseAdapter;

import instaAPI.InstaApiException;
import instaAPI.InstagramApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

import parser.LikeParser;
import parser.MediasParser;

public class PostInfoAnalyzer {

    private PostsInfoActivity postsInfoActivity;
    /**
     * Filled page by page in push order, and StoreInDB iterates it in that order.
     * fetchPhotosLikers pops it empty, so running that before StoreInDB would leave no posts to
     * store.
     */
    Stack<InstagramMedia> photos;
    /**
     * Liker totals keyed by user id. Each stored InstagramUser's like count holds how many of the
     * popped posts that user liked.
     */
    HashMap<String, InstagramUser> usersInfo;
    InstagramApi api = InstagramApi.getInstance();
    /**
     * Paging state shared by both fetch callbacks. Paging stops once more_available is false or
     * next_max_id_photo is null.
     */
    boolean more_available = false;
    private String next_max_id_photo = null;
    ProgressDialog progressDialog;
    /**
     * Denominator for the progress percentage. It starts at 1 and is replaced by the account's
     * media count when an analysis starts.
     */
    int total_posts = 1;
    int current_posts = 0;

    public void AnalyzepostInfo(PostsInfoActivity postsInfoActivity, final AnalyzeResponseHandler handler) {
        this.postsInfoActivity = postsInfoActivity;
        usersInfo = new HashMap<>();
        photos = new Stack<>();

        // The media count arrives as a string. A non-numeric value throws here, before the dialog
        // is shown or any request is made.
        total_posts = Integer.valueOf(UserData.getInstance().getSelf_user().getMediaCount());

        diplayPD();
        MyLog.i(this.getClass().getName(), ";calculateBestLikers fetchUserPhotos start connection ");
        fetchUserPhotos(new FetchPhotosHandler() {
            @Override
            public void OnSuccess() {

                calculateValues(handler);

            }

            // The failed request has already shown the retry dialog.
            @Override
            public void OnFail() {
                hidePD();
                handler.OnFail();
            }
        });
    }


    private void calculateValues(AnalyzeResponseHandler handler) {
        StoreInDB storeInDB = new StoreInDB();
        storeInDB.execute(handler);
    }

    private void fetchUserPhotos(final FetchPhotosHandler handler) {
        try {
            // The first request carries no cursor. Its callback stores the page and the cursor the
            // same way later pages do, then hands over to fetchNextUserPhotos, which alone decides
            // when paging is finished.
            api.GetSelfFeed(new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    MediasParser parser = new MediasParser();
                    ArrayList<InstagramMedia> temp = parser.parseMedias(response);

                    // Covers a call that did not come through AnalyzepostInfo. Later pages push
                    // without this check and rely on the stack already existing.
                    if (photos == null) {
                        photos = new Stack<>();
                    }
                    for (InstagramMedia photo : temp) {
                        photos.push(photo);
                    }
                    more_available = false;
                    try {
                        // A missing or malformed flag is treated as no more pages, which ends
                        // paging instead of failing the analysis.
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
                            // Without next_max_id, the id of the top of the stack, the most
                            // recently pushed media, becomes the cursor.
                            next_max_id_photo = photos.get(photos.size() - 1).getPhotoId();
                        }
                    }
                    fetchNextUserPhotos(handler);
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    MyLog.d(";OnFailure;", "userCount" + errorResponse);
                    hidePD();
                    displayRetry();
                    handler.OnFail();
                }
            });
        } catch (InstaApiException e) {
            // A request that cannot even be issued takes the same failure path as a failed
            // response.
            e.printStackTrace();
            hidePD();
            displayRetry();
            handler.OnFail();
        }
    }

    private void fetchNextUserPhotos(final FetchPhotosHandler handler) {
        // Progress is updated on every page, including the last one, before the stop check.
        updateProgress();


        // This is the only route to handler.OnSuccess. An empty first page reports more_available
        // false, so the fetch still completes, with an empty stack.
        if (!more_available || next_max_id_photo == null) {
            handler.OnSuccess();
            return;
        }


        try {
            api.GetSelfFeed(next_max_id_photo, new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    MediasParser parser = new MediasParser();
                    ArrayList<InstagramMedia> temp = parser.parseMedias(response);

                    for (InstagramMedia photo : temp) {
                        photos.push(photo);
                    }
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
                    displayRetry();
                    handler.OnFail();
                }
            });
        } catch (InstaApiException e) {
            e.printStackTrace();
            hidePD();
            displayRetry();
            handler.OnFail();
        }


    }

    /**
     * Pops one post per request and tallies its likers, recursing from the success callback until
     * the stack is empty. The requests therefore run one after another and consume the photos
     * stack. Example: a user who likes three of the posts ends with like count 3, stored on the
     * last parsed copy of that user.
     */
    private void fetchPhotosLikers(final FetchLikersHandler handler) {
        MyLog.d(";fetchPhotosLikers;22", "photos.size()" + photos.size());
        MyLog.i(this.getClass().getName(), ";calculateBestLikers fetchPhotosLikers finish connection ");
        if (photos.size() == 0) {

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
                            // A user seen for the first time starts from 0, so their first like
                            // stores 1. Later likes read the stored count and add one.
                            Integer count = (usersInfo.get(user.getUserId()) == null) ? 0 : usersInfo.get(user.getUserId()).getLike_count();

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

                        displayRetry();
                        hidePD();
                        handler.OnFail();
                    }
                });
            } catch (InstaApiException e) {
                e.printStackTrace();
                displayRetry();
                hidePD();
                handler.OnFail();
            }

        }
    }

    public interface FetchLikersHandler {
        void OnSuccess();

        void OnFail();
    }

    public interface FetchPhotosHandler {
        void OnSuccess();

        void OnFail();
    }

    public interface AnalyzeResponseHandler {
        void OnSuccess(Integer post_count, Integer like_count, Integer comment_count);

        void OnFail();
    }

    /**
     * Builds a horizontal 0 to 100 progress dialog that the user cannot dismiss. With no activity
     * set, nothing is built and progressDialog keeps its previous value; the other dialog helpers
     * wrap their calls in try blocks.
     */
    public void diplayPD() {
        if (postsInfoActivity != null) {

            progressDialog = new ProgressDialog(postsInfoActivity);

            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(postsInfoActivity.getString(R.string.fetch_posts_insta));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // If showing fails, the dialog is dismissed at once and the analysis continues without
            // visible progress.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Not cancelable, so the only way out is the retry button, which recreates the activity.
     */
    private void displayRetry() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(postsInfoActivity);
        mBuilder.setMessage(R.string.no_connection_two);
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                postsInfoActivity.recreate();
            }
        });
        mBuilder.show();
    }

    private void updateProgress() {

        if (photos != null) {
            current_posts = photos.size();
        }

        try {
            // Percentage of posts fetched so far: 45 of 120 gives 4500 / 120 = 37. A media count
            // of 0 divides by zero, which the catch absorbs, leaving the bar where it was.
            progressDialog.setProgress((current_posts * 100) / total_posts);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void hidePD() {
        try {
            progressDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the summing and database write off the main thread. The caller's handler arrives in
     * params[0] and travels back through PostAndHandler, so onPostExecute can call it on the main
     * thread.
     */
    public class StoreInDB extends AsyncTask<AnalyzeResponseHandler, String, PostAndHandler> {

        @Override
        protected PostAndHandler doInBackground(AnalyzeResponseHandler... params) {

            ArrayList<InstagramMedia> posts = new ArrayList<>();
            // Sends a fixed status text to onProgressUpdate, which puts it into the dialog.
            publishProgress("در حال ذخیره سازی اطلاعات");
            int total_post_count = 0;
            int total_like_count = 0;
            int total_comment_count = 0;
            if (photos != null) {
                total_post_count = photos.size();
                for (InstagramMedia media : photos) {
                    posts.add(media);
                    total_like_count += media.getLikesCount();
                    total_comment_count += media.getCommentsCount();
                    hidePD();

                }
            }
            DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(postsInfoActivity.getApplicationContext());
            dataBaseAdapter.open();
            // The posts table is cleared first, so afterwards it holds exactly this run's posts.
            // An empty stack leaves it empty.
            dataBaseAdapter.clearPosts();
            MyLog.d(";infoInfo", "posts.size()  : " + posts.size());
            for (InstagramMedia media : posts) {
                dataBaseAdapter.addPost(media.getPhotoId(), media.getLikesCount(), media.getCommentsCount(),media.getStandard_resolution_imageUrl());
            }
            dataBaseAdapter.close();
            // The constructor order is comment, like, post, while AnalyzeResponseHandler.OnSuccess
            // takes post, like, comment. Keep both orders in mind when changing either.
            return new PostAndHandler(params[0], total_comment_count, total_like_count, total_post_count);
        }

        @Override
        protected void onPostExecute(PostAndHandler postAndHandler) {
            hidePD();
            postAndHandler.handler.OnSuccess(postAndHandler.post_count, postAndHandler.like_count, postAndHandler.comment_count);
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

    public interface SortHandler {
        void OnSuccess(ArrayList<InstagramMedia> medias);

        void OnFail();
    }

    /**
     * Carries the handler and the three totals from doInBackground to onPostExecute.
     */
    public class PostAndHandler {
        AnalyzeResponseHandler handler;
        Integer comment_count;
        Integer like_count;
        Integer post_count;

        public PostAndHandler(AnalyzeResponseHandler handler, Integer comment_count, Integer like_count, Integer post_count) {
            this.handler = handler;
            this.comment_count = comment_count;
            this.like_count = like_count;
            this.post_count = post_count;
        }
    }


}
