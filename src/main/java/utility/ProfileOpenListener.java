/*
 * Opens an Instagram profile when a dialog button is pressed, using the user name and context
 * given at construction. The click first aims a view intent at the Instagram app and, if that app
 * cannot be found, falls back to the plain web profile URL for any handler.
 */
package utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ProfileOpenListener implements DialogInterface.OnClickListener {
    final String usename;
    final Context context;

    ProfileOpenListener(String usename, Context context) {
        this.usename = usename;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("http://instagram.com/_u/" + usename);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Needed because the stored context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.instagram.android");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + usename)));
        }
    }
}
