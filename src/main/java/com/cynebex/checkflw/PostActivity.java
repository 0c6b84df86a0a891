/*
 * Shows the user's posts in a list ranked by likes or by comments, chosen by the integer mode
 * extra of the launching intent, with like mode as the default. onCreate reuses the shared users
 * layout, hides the controls it does not need and checks the database for any stored post. If
 * there is one, restoreFromDB reads the posts in ranked order and setupRV builds the list;
 * otherwise the empty message stays visible. Tapping the refresh icon runs BestPostAnalyzer with
 * the same mode, saves the update time in the setting preferences on success and rebuilds the list
 * from the returned posts.
 */
package com.cynebex.checkflw;

import adapter.PostAdapter;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import data.InstagramMedia;
import data.UserData;

import db.DataBaseAdapter;

import java.util.ArrayList;

import utility.BestPostAnalyzer;

public class PostActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for the ranking mode. Every read here falls back to
     * BestPostAnalyzer.MODE_LIKE, so a missing extra means like ranking and any value other than
     * MODE_LIKE takes the comment branch.
     */
    public static final String MODE_KEY = "mode";
    RecyclerView recyclerView;
    PostAdapter adapter;
    ImageView iv_clear , iv_unFollow , iv_info , iv_back , iv_refresh;
    SwitchCompat switchCompat ;
    TextView tv_no_new_user , tv_new_user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_layout);
        recyclerView = findViewById(R.id.rv);

        iv_info = findViewById(R.id.iv_info);
        iv_clear = findViewById(R.id.iv_clear_cash);
        iv_back = findViewById(R.id.iv_back);
        iv_refresh = findViewById(R.id.iv_backk);
        iv_unFollow = findViewById(R.id.iv_auto_un_follow);
        switchCompat = findViewById(R.id.switchCompat);
        tv_no_new_user = findViewById(R.id.tv_no_new_user);
        tv_new_user = findViewById(R.id.tv_new_users);

        tv_no_new_user.setText(R.string.no_post);       // set R.string.no_post text here


        // hide the parts of the shared users layout that are not used here
        switchCompat.setVisibility(View.GONE);
        iv_clear.setVisibility(View.GONE);
        iv_unFollow.setVisibility(View.GONE);
        tv_new_user.setVisibility(View.GONE);
        // The view with id iv_backk is the refresh control, handled in onClick below.
        iv_refresh.setVisibility(View.VISIBLE);
        iv_back.setVisibility(View.GONE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(PostActivity.this);
                // Chooses the info text with the same mode test as restoreFromDB, so the dialog
                // matches the ranking on screen.
                if(getIntent().getIntExtra(MODE_KEY , BestPostAnalyzer.MODE_LIKE) == BestPostAnalyzer.MODE_LIKE){
                    dialog.setMessage(R.string.most_liked_post_info);
                }else{
                    dialog.setMessage(R.string.most_commented_post_info);
                }
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        });

        iv_refresh.setOnClickListener(this);

        // The cursor is only probed for a first row, then closed with its adapter before
        // restoreFromDB opens its own connection. With no rows the empty message is shown and no
        // list adapter is set.
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
        dataBaseAdapter.open();
        Cursor cursor = dataBaseAdapter.getAllPosts();
        if(cursor.moveToFirst()) {
            cursor.close();
            dataBaseAdapter.close();
            restoreFromDB();
        }else{
            tv_no_new_user.setVisibility(View.VISIBLE);
            cursor.close();
            dataBaseAdapter.close();
        }


    }

    ////_____________recycler view section_______________////
    private void restoreFromDB() {
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
        dataBaseAdapter.open();
        int mode = getIntent().getIntExtra(MODE_KEY , BestPostAnalyzer.MODE_LIKE);
        ArrayList<InstagramMedia> posts = new ArrayList<>();
        Cursor cursor;
        // The mode picks the query, and the rows of both queries are read by the same column
        // positions below.
        if(mode == BestPostAnalyzer.MODE_LIKE) {
            cursor  = dataBaseAdapter.getPostsOrderByLikes();
        } else{
            cursor  = dataBaseAdapter.getPostsOrderByComments();
        }

        // A fresh cursor sits before its first row, so moveToNext visits each row once, in the
        // order the query returned them.
        while (cursor.moveToNext()){
            InstagramMedia post = new InstagramMedia();
            // Columns are read by position: 0 is the id, 1 the like count, 2 the comment count and
            // 3 the image url, which fills all three image fields of the post.
            post.setPhotoId(cursor.getString(0));
            post.setLikesCount(cursor.getInt(1));
            post.setCommentsCount(cursor.getInt(2));
            post.setStandard_resolution_imageUrl(cursor.getString(3));
            post.setImageUrl(cursor.getString(3));
            post.setLow_resolution_imageUrl(cursor.getString(3));
            posts.add(post);
        }

        cursor.close();
        dataBaseAdapter.close();
        setupRV(posts , mode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_backk:
                final int mode = getIntent().getIntExtra(MODE_KEY , BestPostAnalyzer.MODE_LIKE);
                BestPostAnalyzer analyzer = new BestPostAnalyzer();
                // The mode is captured as final so the callback rebuilds the list with the same
                // ranking it asked for.
                analyzer.AnalyzeBestPosts(this,
                        mode, new BestPostAnalyzer.AnalyzeResponseHandler() {
                    @Override
                    public void OnSuccess(ArrayList<InstagramMedia> posts) {
                        // The update time is saved only on success. A failure only shows a long
                        // connection error toast and leaves the current list as it is.
                        UserData.getInstance().setLastUpdatePost(System.currentTimeMillis() ,
                                getSharedPreferences("setting", MODE_PRIVATE));
                        setupRV(posts , mode);
                    }

                    @Override
                    public void OnFail() {
                        Toast.makeText(PostActivity.this, R.string.CONNECTION_ERROR, Toast.LENGTH_LONG).show();

                    }
                });
                break;
        }
    }

    /**
     * Called from restoreFromDB and after a successful refresh. Each call hides the empty message
     * and sets a new adapter and layout manager, so the newest posts fully replace the old list.
     */
    private void setupRV(ArrayList<InstagramMedia> posts , int mode) {
        tv_no_new_user.setVisibility(View.GONE);
        adapter = new PostAdapter(this , getApplicationContext() , posts , mode);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }
}
