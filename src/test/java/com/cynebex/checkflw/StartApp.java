/*
 * Signs in once through the launcher's form with the sample account and prints what the main
 * screen shows. The intent that FirstActivity starts is used to build MainActivity. Once the
 * username appears, the profile fields, any open dialog's message, and each option's name and
 * value are written to standard output.
 */
package com.cynebex.checkflw;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's program (not a test: surefire runs it only when named, see README.md):
 * signs in on the launcher with the sample account against the Instagram stand-in and prints
 * what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void signInAndPrintMainScreen() throws Exception {
        FirstActivity first = start(FirstActivity.class, new Intent());
        ((EditText) first.findViewById(R.id.et_username)).setText(SAMPLE_USER);
        ((EditText) first.findViewById(R.id.et_password)).setText(SAMPLE_PASSWORD);
        first.findViewById(R.id.btn_login).performClick();
        Intent[] next = {null};
        // The started intent is captured inside the wait, because Robolectric's
        // getNextStartedActivity hands each intent out only once.
        waitFor(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null);

        // MainActivity is built from that intent, so it gets whatever extras sign-in passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        View screen = main.getWindow().getDecorView();
        // The username appearing marks the profile as loaded.
        waitFor(() -> SAMPLE_USER.equals(text(screen, R.id.tv_username)));

        StringBuilder out = new StringBuilder("\n=== main screen (Instagram stand-in at " + server.getBaseUrl() + ") ===\n");
        int[] ids = {R.id.tv_username, R.id.tv_full_name, R.id.tv_followers, R.id.tv_followings,
                R.id.tv_posts, R.id.tv_last_update};
        for (int id : ids)
            out.append(main.getResources().getResourceEntryName(id)).append(": ").append(text(screen, id)).append('\n');
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is open at that point is reported too; if it has no standard message view,
        // an empty message is printed.
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            out.append("dialog: ").append(message == null ? "" : message.getText()).append('\n');
        }
        RecyclerView options = (RecyclerView) main.findViewById(R.id.rv_options);
        out.append("options:\n");
        // Every option row is printed with its name and value columns, separated by a bar.
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            View row = row(options, i);
            out.append("  ").append(text(row, R.id.tv_name)).append(" | ").append(text(row, R.id.tv_value)).append('\n');
        }
        System.out.println(out);
    }
}
