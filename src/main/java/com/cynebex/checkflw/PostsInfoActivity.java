/*
 * Shows summary totals for the user's posts: the post count, likes plus comments, likes, comments,
 * and the average likes and comments per post. On creation it checks the database for stored
 * posts; if any exist restoreFromDB sums their stored like and comment columns, otherwise the no
 * post message is shown. Tapping the refresh icon calls fetchInfo, which asks PostInfoAnalyzer for
 * fresh totals. On success it saves the update time in the setting preferences and rebuilds the
 * same six rows from those totals. Both paths add the rows in the same order and pass each number
 * through Utility.toPersianNumber.
 */
package com.cynebex.checkflw;

import adapter.PostInfoAdapter;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import data.Option;
import data.UserData;

import db.DataBaseAdapter;

import java.util.ArrayList;

import utility.MyLog;
import utility.PostInfoAnalyzer;
import utility.Utility;

public class PostsInfoActivity  extends AppCompatActivity implements View.OnClickListener{

    RecyclerView recyclerView;
    PostInfoAdapter adapter;
    ImageView iv_refresh;
    TextView tv_no_post;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_info);
        recyclerView = findViewById(R.id.rv);
        iv_refresh = findViewById(R.id.iv_backk);
        tv_no_post = findViewById(R.id.tv_no_post);

        // Hidden first, so it becomes visible only when the database holds no stored post.
        tv_no_post.setVisibility(View.GONE);
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
        dataBaseAdapter.open();
        Cursor cursor = dataBaseAdapter.getAllPosts();
        MyLog.d(";infoInfo" , "count  : "+ cursor.getCount());
        if(cursor.moveToFirst()) {
            cursor.close();
            dataBaseAdapter.close();
            restoreFromDB();
        }else{
            tv_no_post.setVisibility(View.VISIBLE);
            cursor.close();
            dataBaseAdapter.close();
        }

        iv_refresh.setOnClickListener(this);

        ImageView iv_info = findViewById(R.id.iv_info);
        // The info icon may be missing from this layout, so its dialog is wired only when the view
        // is found.
        if (iv_info != null) {
            iv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(PostsInfoActivity.this);
                    dialog.setMessage(R.string.most_post_info_info);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    ////_____________recycler view section_______________////
    private void restoreFromDB() {
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(this);
        dataBaseAdapter.open();
        int like_count  = 0;
        int comment_count  = 0;
        int post_count = 0;
        Cursor cursor;
        cursor   = dataBaseAdapter.getAllPosts();

        // Each row adds one to the post count and its column 1 and column 2 values to the like and
        // comment sums. Rows with 10 likes and 2 comments, then 5 and 1, give 2 posts, 15 likes
        // and 3 comments.
        while (cursor.moveToNext()){
            post_count++;
            like_count+=cursor.getInt(1);
            comment_count+=cursor.getInt(2);

        }

        cursor.close();
        dataBaseAdapter.close();

        Option total_post_option = new Option(getString(R.string.total_post), Utility.toPersianNumber(String.valueOf(post_count)), true);
        Option total_like_info = new Option(getString(R.string.total_like), Utility.toPersianNumber(String.valueOf(like_count)), true);
        Option total_comment_info = new Option(getString(R.string.total_commnet), Utility.toPersianNumber(String.valueOf(comment_count)), true);

        // Averages use float division shown with one decimal and a trailing space, so 15 likes
        // over 2 posts give "7.5 ". This method runs only after onCreate found a stored post,
        // which keeps post_count above zero while the table is unchanged between the two queries.
        Option comment_per_post = new Option(getString(R.string.comment_per_post), Utility.toPersianNumber(String.format("%.1f ", ((float)comment_count)/post_count)), true);
        Option like_per_post = new Option(getString(R.string.like_per_post), Utility.toPersianNumber(String.format("%.1f ", ((float)like_count)/post_count)), true);
        Option total_comment_plus_like_info = new Option(getString(R.string.total_commnet_plus_like), Utility.toPersianNumber(String.valueOf(comment_count + like_count)), true);



        ArrayList<Option> options = new ArrayList<>();
        // The adapter is built with the list before the rows are added; fetchInfo adds its rows in
        // the same order.
        adapter = new PostInfoAdapter(this , options);
        options.add(total_post_option);
        options.add(total_comment_plus_like_info);
        options.add(total_like_info);
        options.add(total_comment_info);
        options.add(like_per_post);
        options.add(comment_per_post);


        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_backk:
                // The refresh icon with id iv_backk is the only view handled here.
                fetchInfo();
                break;
        }
    }

    /**
     * Uses only the totals passed to the callback; the database rows read by restoreFromDB are not
     * touched here.
     */
    private void fetchInfo() {
        PostInfoAnalyzer postInfoAnalyzer = new PostInfoAnalyzer();
        postInfoAnalyzer.AnalyzepostInfo(this, new PostInfoAnalyzer.AnalyzeResponseHandler() {
            @Override
            public void OnSuccess(Integer total_post_count, Integer total_like_count, Integer total_comment_count) {

                // A successful refresh shows the rows even when onCreate found no stored post, so
                // the empty message is hidden first.
                tv_no_post.setVisibility(View.GONE);


                // The update time is saved only on success; OnFail below leaves both the screen
                // and the saved time unchanged.
                UserData.getInstance().setLastUpdatePost(System.currentTimeMillis() ,
                        getSharedPreferences("setting", MODE_PRIVATE));

                Option total_post_option = new Option(getString(R.string.total_post), Utility.toPersianNumber(String.valueOf(total_post_count)), true);
                Option total_like_info = new Option(getString(R.string.total_like), Utility.toPersianNumber(String.valueOf(total_like_count)), true);
                Option total_comment_info = new Option(getString(R.string.total_commnet), Utility.toPersianNumber(String.valueOf(total_comment_count)), true);

                // Two decimals here against one for stored data, so 7 over 3 shows "2.33 ". With no
                // posts the averages show 0.
                Option comment_per_post = new Option(getString(R.string.comment_per_post), Utility.toPersianNumber(String.format("%.2f ", ((float)total_comment_count)/Math.max(total_post_count, 1))), true);
                Option like_per_post = new Option(getString(R.string.like_per_post), Utility.toPersianNumber(String.format("%.2f ", ((float)total_like_count)/Math.max(total_post_count, 1))), true);
                // The total is the plain int sum of the two counts, so 40 likes and 6 comments
                // give 46.
                Option total_comment_plus_like_info = new Option(getString(R.string.total_commnet_plus_like), Utility.toPersianNumber(String.valueOf(total_comment_count + total_like_count)), true);



                ArrayList<Option> options = new ArrayList<>();
                // The adapter and layout manager are replaced on each success, so repeated
                // refreshes show only the latest totals.
                adapter = new PostInfoAdapter(PostsInfoActivity.this , options);
                options.add(total_post_option);
                options.add(total_comment_plus_like_info);
                options.add(total_like_info);
                options.add(total_comment_info);
                options.add(like_per_post);
                options.add(comment_per_post);


                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(PostsInfoActivity.this));

            }

            @Override
            public void OnFail() {

            }
        });
    }
}
