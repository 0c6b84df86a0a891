/*
 * Decides at launch whether a sign-in is needed. With a live session it forwards to MainActivity
 * at once; otherwise it shows the form and sends the credentials to InstagramApi. On success it
 * stores the parsed profile in UserData before opening the main screen. The progress dialog opened
 * for the request is closed on every path: success, the failure callback, or an exception thrown
 * by the call itself.
 */
package com.cynebex.checkflw;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import data.UserData;
import instaAPI.InstaApiException;
import instaAPI.InstagramApi;
import parser.UserParser;

/**
 * Launcher: a signed-in session goes straight on to MainActivity, otherwise the user signs in
 * with a user name and password.
 */
public class FirstActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_username, et_password;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a signed-in user never sees the form.
        if (InstagramApi.getInstance().IsLoggedIn()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_first);
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String username = et_username.getText().toString().trim();
        // The user name is trimmed but the password is sent as typed; if either is empty, a
        // message is shown and no request is made.
        String password = et_password.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.enter_username_password, Toast.LENGTH_LONG).show();
            return;
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.PLEASE_WAIT));
        // Not cancelable, so the user cannot dismiss it while the request runs.
        dialog.setCancelable(false);
        dialog.show();
        try {
            InstagramApi.getInstance().Login(username, password, new InstagramApi.ResponseHandler() {
                @Override
                public void OnSuccess(JSONObject response) {
                    dialog.dismiss();
                    // The self user is stored before MainActivity opens, because its onCreate
                    // draws that stored user straight away.
                    UserData.getInstance().setSelf_user(new UserParser().parsUser(response, true));
                    openMain();
                }

                @Override
                public void OnFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    dialog.dismiss();
                    Toast.makeText(FirstActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                }
            });
        } catch (InstaApiException e) {
            // A failure thrown by the call itself gets no callback, so the dialog is closed here
            // instead.
            dialog.dismiss();
            e.printStackTrace();
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes this screen off the back stack, so Back from MainActivity does not return
        // to it.
        finish();
    }
}
