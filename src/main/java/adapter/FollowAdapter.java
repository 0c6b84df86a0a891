/*
 * Binds a list of InstagramUser rows to RecyclerView items that show an avatar, a username, a
 * second text line and a follow/unfollow button. On each bind, the row is first refreshed from the
 * local database when its user id is stored there. The second line is then chosen by mode: a like
 * count in best- or worst-liker mode, otherwise the full name. The button label comes from
 * checkRelationStatus, which reuses a relation cached on the user or asks the friendship-status
 * API. A click asks the API again and then calls follow or unFollow, whose responses update the
 * user, the shared UserData and the button through the same handlers.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynebex.checkflw.R;
import com.squareup.picasso.Picasso;

import data.FriendStatus;
import data.InstagramUser;
import data.UserData;
import data.UserInDB;

import db.DataBaseAdapter;

import instaAPI.InstaApiException;
import instaAPI.InstagramApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import parser.FriendStatusParser;

import utility.CircleTransform;
import utility.MyLog;
import utility.Utility;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.FollowViewHolder> {

    /**
     * Holds the row's views. They are looked up once when the item view is created, so each later
     * bind reuses them instead of searching the layout again.
     */
    public static class FollowViewHolder extends RecyclerView.ViewHolder {
        LinearLayout holderLayout;
        TextView user_name,tv_new;
        TextView name;
        ImageView user_profile;
        Button btnFollow;
        ProgressBar progressBar;

        public FollowViewHolder(View itemView) {
            super(itemView);

            holderLayout = itemView.findViewById(R.id.holder_ll);
            user_name = itemView.findViewById(R.id.tvUsername);
            tv_new = itemView.findViewById(R.id.tv_new);
            name = itemView.findViewById(R.id.tvName);
            user_profile = itemView.findViewById(R.id.ivUserAvatar);
            btnFollow = itemView.findViewById(R.id.btn_follow);
            progressBar = itemView.findViewById(R.id.pb);
        }
    }

    /**
     * Codes passed to changeFollowBtnState. LOADING_STATE hides the button behind the progress
     * bar; any other value, DONE_STATE here, restores the button.
     */
    private final int DONE_STATE =1;
    private final int LOADING_STATE =2;
    Animation infinity_rotate;

    private ArrayList<InstagramUser> users;
    private ArrayList<UserInDB> usersInDB;
    private Activity activity;
    private Context  context;
    /**
     * Chooses the list that supplies the username, the avatar and the id for the button: usersInDB
     * when true, users otherwise. The row count and profile clicks always use users.
     */
    private boolean isUserInDB = false;
    private static int mode_like =0;
    private static int mode_follower =1;
    private static int  mode_following =2;
    private static final boolean LIMIT_ON_FOLLOW = true;
    private boolean IsFollowing= false;
    private boolean IsSame = false;
    private int avatarSize;
    /**
     * Shared singleton: it supplies the signed-in user for the self check and receives each
     * changed relation from setRelationStatus.
     */
    private UserData userData = UserData.getInstance();

    /**
     * Each constructor sets at most one of these. When either is true, the second text line shows
     * the user's like count instead of the full name.
     */
    private boolean isBestLikerMode = false;
    private boolean isWorstLikerMode = false;

    /**
     * Worst-liker constructor: rows with zero likes get the worst badge. avatarSize is read once
     * here and is the pixel size every avatar is resized to.
     */
    public FollowAdapter(Activity activity,
                         Context context, ArrayList<InstagramUser> users,boolean isWorstLikerMode) {
        this.activity = activity;
        this.context = context;
        this.users = users;
        this.isWorstLikerMode  = isWorstLikerMode;
        avatarSize   = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
    }
    /**
     * Best-liker constructor: a row whose like count equals max_like_count gets the best badge. A
     * max_like_count of 0 or less shows no badge at all.
     */
    public FollowAdapter(Activity activity,
                         Context context, ArrayList<InstagramUser> users,boolean isBestLikerMode,int max_like_count) {
        this.activity = activity;
        this.context = context;
        this.users = users;
        this.isBestLikerMode  = isBestLikerMode;
        this.max_like_count  = max_like_count;
        avatarSize   = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
    }


    /**
     * Plain constructor: neither liker mode is on, so every row shows the user's full name.
     */
    public FollowAdapter(Activity activity,
                         Context context, ArrayList<InstagramUser> users) {
        this.activity = activity;
        this.context = context;
        this.users = users;
        avatarSize   = context.getResources().getDimensionPixelSize(R.dimen.comment_avatar_size);
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        infinity_rotate = AnimationUtils.loadAnimation(context, R.anim.infinity_rotate_anim);
        View v = LayoutInflater.from(context).inflate(R.layout.item_follow, viewGroup, false);
        // The font is applied once per inflated view; recycled holders keep it without doing this
        // again on bind.
        Utility.overrideFont(context,v);

        return new FollowViewHolder(v);
    }
    private int max_like_count;
    private  String TAG = "Follow";
    @Override
    public void onBindViewHolder(final FollowViewHolder holder, final int position) {
        // refresh the user's data from the local database if it is stored there
        DataBaseAdapter dba = new DataBaseAdapter(context);

        dba.close();
        // The database is opened for each bind and closed again once any stored fields have been
        // copied onto the list item.
        dba.open();
        boolean isUserExists = dba.userExists(users.get(position).getUserId());
        MyLog.d(";fdb","isUserExists" +isUserExists);
        MyLog.d(";fdb","getUserFullName1 " +users.get(position).getUserFullName());


        if(isUserExists){

            // Every returned row is copied onto the list item, so if the cursor yields several
            // rows the last one wins. Columns 0 to 3 feed the id, username, full name and picture.
            Cursor c=  dba.getUser(users.get(position).getUserId());
            while(c.moveToNext()){
                String user_id = c.getString(0);
                String user_name = c.getString(1);
                String user_full_name = c.getString(2);
                String user_profile_picture = c.getString(3);
                users.get(position).setUserId(user_id);
                users.get(position).setUserName(user_name);
                users.get(position).setUserFullName(user_full_name);
                users.get(position).setProfilePicture(user_profile_picture);
            }
            c.close();

        }

        dba.close();
        MyLog.d(";fdb","getUserFullName2 " +users.get(position).getUserFullName());
        // Visibility is reset on every bind because holders are recycled. Without this, a holder
        // whose button was hidden by handleSelfPage would keep it hidden when it is reused for
        // another user.
        holder.btnFollow.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.user_name.setVisibility(View.VISIBLE);
        holder.user_profile.setVisibility(View.VISIBLE);

        // In best- or worst-liker mode, the checks below can override this badge's visibility and
        // text.
        if(users.get(position).isNew()){
            holder.tv_new.setVisibility(View.VISIBLE);
        }else {
            holder.tv_new.setVisibility(View.INVISIBLE);
        }


        MyLog.d(";best_like " ," isBestLikerMode " + isBestLikerMode);
        // Example: with max_like_count 12, a row with 12 likes shows the best badge and a row with
        // 7 hides it. Either way, the second line shows the count.
        if (isBestLikerMode ){
            int like_count = users.get(position).getLike_count();

            holder.name.setText(Utility.toPersianNumber(like_count + " لایک "));
            if(max_like_count > 0){
                MyLog.d(";best_like " ," max_like_count " + max_like_count);
                MyLog.d(";best_like " ," like_count " + like_count);
                if(like_count == max_like_count){
                    holder.tv_new.setVisibility(View.VISIBLE);
                    holder.tv_new.setText(R.string.best);
                }else {
                    holder.tv_new.setVisibility(View.INVISIBLE);

                }
            }else {
                holder.tv_new.setVisibility(View.INVISIBLE);
            }

        }else {
            holder.name.setText(users.get(position).getUserFullName());
        }

        // A row with 0 likes gets the worst badge. The else-if writes the full name only when
        // neither mode is on, so it never overwrites the best-liker count set above.
        if (isWorstLikerMode ){
            int like_count = users.get(position).getLike_count();

            holder.name.setText(Utility.toPersianNumber(like_count + " لایک "));
            if(like_count == 0){
                holder.tv_new.setVisibility(View.VISIBLE);
                holder.tv_new.setText(R.string.worst);
            }else {
                holder.tv_new.setVisibility(View.INVISIBLE);
            }
        }else if (!isBestLikerMode){
            holder.name.setText(users.get(position).getUserFullName());
        }


        holder.btnFollow.setVisibility(View.VISIBLE);
        MyLog.i(TAG,"height  " + holder.btnFollow.getLayoutParams().height );
        MyLog.i(TAG,"width  " + holder.btnFollow.getLayoutParams().width);

        MyLog.i(TAG, ";isUserInDB FA " + isUserInDB);
        // On this branch the username line shows the stored user id rather than a username.
        if(isUserInDB){
            holder.user_name.setText(usersInDB.get(position).getUserId());

            // The gray placeholder shows until the image loads. The image is cropped to a square
            // of avatarSize pixels and then made round by CircleTransform.
            Picasso.with(context)
                    .load(usersInDB.get(position).getProfilePic())
                    .placeholder(R.drawable.ic_profile_gray)
                    .centerCrop()
                    .resize(avatarSize, avatarSize)
                    .transform(new CircleTransform())
                    .into(holder.user_profile);
            MyLog.i(TAG, "users.get(position).getUserId() : " + usersInDB.get(position).getUserId());
            MyLog.i(TAG, "position" + position);
         }else {


            holder.user_name.setText(users.get(position).getUserName());

            Picasso.with(context)
                    .load(users.get(position).getProfilePicture())
                    .placeholder(R.drawable.ic_profile_gray)
                    .centerCrop()
                    .resize(avatarSize, avatarSize)
                    .transform(new CircleTransform())
                    .into(holder.user_profile);
            MyLog.i(TAG, "users.get(position).getUserId() : " + users.get(position).getUserId());
            MyLog.i(TAG, "position" + position);
         }
        // An exception thrown while sending the status request is only printed. The button then
        // keeps the text and background left by the holder's previous row.
        try {
            checkRelationStatus(holder, position);
        } catch (InstaApiException e) {
            e.printStackTrace();
        }


        // position is captured at bind time, so the click acts on the row shown then. The id is
        // taken from the same list that supplied the username.
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_id;
                if(isUserInDB){
                    user_id = usersInDB.get(position).getUserId();
                }else {
                    user_id = users.get(position).getUserId();
                }
                onFollowBtnClicked(user_id,  holder, position);
            }
        });
        // All three views open the same profile, looked up by username in users.
        holder.user_name.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {onProfileClick(v, position);} });
        holder.name.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {onProfileClick(v, position);}});
        holder.user_profile.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {onProfileClick(v, position); }});
    }




 /**
  * Sets the row's button. For a cached result, following or an outgoing request gives "unfollow",
  * and neither gives "follow". On this path only, the signed-in user's own row has its button
  * hidden. Otherwise it asks the API, stores the result on the user and marks it checked, so later
  * binds skip the request; its answer redraws the button only while the holder still shows that
  * row. On failure the button is left unchanged.
  */
 private void checkRelationStatus(final FollowViewHolder holder, final int position) throws InstaApiException {

            // Cached path: a relation stored by an earlier success, or by follow/unFollow through
            // setRelationStatus, is reused without a request.
            if(!isUserInDB) {
                boolean isCheckedRelationBefore = users.get(position).isCheckedRelationBefore();
                if (isCheckedRelationBefore) {
                    MyLog.i(TAG, "isCheckedRelationBefore :");
                    InstagramUser user = users.get(position);
                    boolean isFollowing = user.isFollowing();
                    boolean isOutgoing_request = user.isOutgoing_request();

                    if (isFollowing || isOutgoing_request) {
                        handleFollowPage(holder);
                        // A pending outgoing request is also recorded as following. Later cached
                        // binds therefore keep showing the unfollow label.
                        user.setIsFollowing(true);
                    } else {
                        if (user.getUserId().equals(userData.getSelf_user().getUserId())) {
                            handleSelfPage(holder);
                        } else {
                            handleUnFollowPage(holder);
                        }
                    }
                } else {


                    // On success the privacy, request and following flags are stored on the list
                    // item together with the checked mark, so the next bind of this row takes the
                    // cached path.
                    api.GetFriendshipStatus(users.get(position).getUserId(), new InstagramApi.ResponseHandler() {
                        @Override
                        public void OnSuccess(JSONObject response) {
                            try {
                                FriendStatus friendStatus = FriendStatusParser.parsFriendStatus(response);
                                users.get(position).setIsPrivate(friendStatus.is_private());
                                users.get(position).setIsRequested(friendStatus.isOutgoing_request());
                                users.get(position).setIsFollowing(friendStatus.isFollowing());
                                users.get(position).setIsCheckedRelationBefore(true);

                                if (friendStatus.isFollowing() || friendStatus.isOutgoing_request()) {

                                    if (holder.getAdapterPosition() == position) handleFollowPage(holder);
                                    users.get(position).setIsFollowing(true);

                                } else {
                                    if (holder.getAdapterPosition() == position) handleUnFollowPage(holder);
                                    // When the user is neither followed nor requested, both flags
                                    // are cleared, so the cached path later shows the follow
                                    // label.
                                    users.get(position).setIsRequested(false);
                                    users.get(position).setIsFollowing(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {

                        }
                    });

                }
            }else {

                // Nothing is stored on this path, so every bind of such a row sends a new request.
                api.GetFriendshipStatus(usersInDB.get(position).getUserId(), new InstagramApi.ResponseHandler() {
                    @Override
                    public void OnSuccess(JSONObject response) {
                        try {
                            FriendStatus friendStatus = FriendStatusParser.parsFriendStatus(response);



                            if(friendStatus.isFollowing() || friendStatus.isOutgoing_request()) {

                                if (holder.getAdapterPosition() == position) handleFollowPage(holder);

                            } else {
                                if (holder.getAdapterPosition() == position) handleUnFollowPage(holder);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    }
                });

            }

    }

    @Override
    public int getItemCount() {
        // The row count comes from users even when usersInDB supplies the shown data, so usersInDB
        // must have at least as many entries.
        return users.size();
    }



    public void onProfileClick(View view, int position){
        Utility.openProfileOnInsta(activity, users.get(position).getUserName());

    }

    /**
     * Singleton client shared by the status check, follow and unFollow.
     */
    private InstagramApi api = InstagramApi.getInstance();
    /**
     * Reads the live relation instead of trusting the current label, then does the opposite: a
     * followed or requested user is unfollowed, anyone else is followed. If the status request
     * fails, nothing happens and the button stays as it was.
     */
    public void onFollowBtnClicked(final String userId, final FollowViewHolder holder, final int pos) {
        MyLog.d(TAG, "onFollowBtnClicked  ");
        MyLog.d(TAG, "onFollowBtnClicked  userId " + userId);

        try {

            api.GetFriendshipStatus(userId, new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {

                    MyLog.d(TAG, "onFollowBtnClicked  response " + response);

                    try {
                        FriendStatus friendStatus = FriendStatusParser.parsFriendStatus(response);

                        if(friendStatus.isFollowing() || friendStatus.isOutgoing_request()) {
                            unFollow(holder,pos,userId);

                        } else {
                            follow(holder,pos,userId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {

                }
            });


        } catch (InstaApiException e) {
            e.printStackTrace();
        }

    }

    private void follow(final FollowViewHolder holder,final int pos,String userId){
        MyLog.i(TAG, ";follow");
        MyLog.i(TAG, ";follow userId "+ userId);
        // When Utility.isUserLimited reports a limit, the method returns without sending a request
        // or changing the row.
        boolean isLimited = Utility.isUserLimited(activity, UserData.getInstance());
        if (!isLimited) {
            // The loading state hides the button and makes it unclickable, so a second tap can't
            // send another request while this one runs.
            changeFollowBtnState(holder.btnFollow,holder.progressBar,LOADING_STATE );


            try {
                api.Follow(userId, new InstagramApi.ResponseHandler() {
                    @Override
                    public void OnSuccess(JSONObject response) {
                        MyLog.i(TAG, ";follow _ OnSuccess" + response);
                        // A successful follow calls setReduceRemain_trial with the "setting"
                        // preferences, the same step unFollow takes.
                        userData.setReduceRemain_trial(activity.getSharedPreferences("setting", 0));
                        boolean outgoing_request = users.get(pos).isOutgoing_request();
                        boolean incoming_request = users.get(pos).isIncoming_request();
                        boolean isFollowing = users.get(pos).isFollowing();



                        try {
                            // If friendship_status or any of its three booleans is missing, the
                            // JSONException skips both setRelationStatus and the redraw below.
                            JSONObject friendship_status = response.getJSONObject("friendship_status");

                            outgoing_request = friendship_status.getBoolean("outgoing_request");
                            incoming_request = friendship_status.getBoolean("incoming_request");
                            isFollowing = friendship_status.getBoolean("following");
                            setRelationStatus(pos, incoming_request,outgoing_request,isFollowing);

                            // If the user was already marked checked, this redraws from the flags
                            // just saved. Otherwise it asks the API again, which also marks the
                            // user checked.
                            checkRelationStatus(holder,pos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyLog.i(TAG, ";JSONException _ OnFailure");
                        } catch (InstaApiException e) {
                            e.printStackTrace();
                        }
                    }

                    // Still not followed: the button is given back with the follow label.
                    @Override
                    public void OnFailure(int statusCode, Throwable throwable, JSONObject
                            errorResponse) {
                        // Restoring the follow label also ends the loading state, because
                        // handleUnFollowPage calls changeFollowBtnState with DONE_STATE.
                        handleUnFollowPage(holder);
                    }
                });

            } catch (InstaApiException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * LOADING_STATE clears the label, blocks clicks, hides the button and shows the progress bar.
     * Any other value reverses all of that except the text, which handleFollowPage and
     * handleUnFollowPage set right after calling this.
     */
    private void changeFollowBtnState( Button btnFollow, ProgressBar progressBar,int loadingState) {
        if(loadingState == LOADING_STATE){
            btnFollow.setText("");
            btnFollow.setClickable(false);
            btnFollow.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);


        }else {
            btnFollow.clearAnimation();
            btnFollow.setClickable(true);
            btnFollow.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }


    }

    /**
     * Writes the three flags onto the list item and registers that same item in UserData under its
     * user id.
     */
    private void setRelationStatus(int pos,boolean incoming_request,boolean outgoing_request,boolean isFollowing ){
        users.get(pos).setIncoming_request(incoming_request);
        users.get(pos).setOutgoing_request(outgoing_request);
        users.get(pos).setIsFollowing(isFollowing);
        userData.setFriendship_status_users(users.get(pos).getUserId(),users.get(pos));



    }
    /**
     * Mirrors follow, with the same limit check and loading state. Unlike follow, a response
     * without friendship_status still reaches setRelationStatus, using the item's previous flags,
     * and still triggers the redraw.
     */
    private void unFollow(final FollowViewHolder holder, final int pos, String user_id) {
        final boolean isLimited = Utility.isUserLimited(activity, UserData.getInstance());
        if (!isLimited) {
            try {
                changeFollowBtnState(holder.btnFollow,holder.progressBar,LOADING_STATE );

                api.Unfollow(user_id, new InstagramApi.ResponseHandler() {
                    @Override
                    public void OnSuccess(JSONObject response) {
                        userData.setReduceRemain_trial(activity.getSharedPreferences("setting", 0));

                        MyLog.i(TAG, ";followUn _ OnSuccess" + response);

                        // The item's current flags are the defaults kept when the response can't
                        // be parsed.
                        boolean outgoing_request = users.get(pos).isOutgoing_request();
                        boolean incoming_request = users.get(pos).isIncoming_request();
                        boolean isFollowing = users.get(pos).isFollowing();


                        try {
                            JSONObject friendship_status = response.getJSONObject("friendship_status");

                             outgoing_request = friendship_status.getBoolean("outgoing_request");
                             incoming_request = friendship_status.getBoolean("incoming_request");
                             isFollowing = friendship_status.getBoolean("following");


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        setRelationStatus(pos, incoming_request,outgoing_request,isFollowing);
                        try {
                            checkRelationStatus(holder,pos);
                        } catch (InstaApiException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                        MyLog.i(TAG, ";followUn _ OnFailure" + errorResponse);
                        // On failure the user is still followed, so the button goes back to the
                        // unfollow label and leaves the loading state.
                        handleFollowPage(holder);

                    }
                });

            } catch (InstaApiException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Shown when the user is followed or requested: the button offers to unfollow.
     */
    public  void handleFollowPage(FollowViewHolder holder){
        MyLog.i(TAG, "get_relationship_url : isPrivate" + "handleFollowPage");
        changeFollowBtnState(holder.btnFollow, holder.progressBar, DONE_STATE);
            holder.btnFollow.setBackgroundResource(R.drawable.circle_badge_prple);
            holder.btnFollow.setText(R.string.un_follow);
            holder.btnFollow.setTextColor(Color.WHITE);
    }
    /**
     * Shown when the user is neither followed nor requested: the button offers to follow.
     */
    public  void handleUnFollowPage(FollowViewHolder holder){
        MyLog.i(TAG, "get_relationship_url : isPrivate " + "handleUnFollowPage");
        changeFollowBtnState(holder.btnFollow, holder.progressBar, DONE_STATE);
            holder.btnFollow.setBackgroundResource(R.drawable.circle_badge_red_small);
            holder.btnFollow.setText(R.string.follow);
            holder.btnFollow.setTextColor(Color.WHITE);
    }

    /**
     * Only hides the button. The next bind of this holder makes it visible again.
     */
    public  void handleSelfPage(FollowViewHolder holder){
        MyLog.i(TAG, "get_relationship_url : isPrivate " + "handleSelfPage");
        holder.btnFollow.setVisibility(View.GONE);

    }


}
