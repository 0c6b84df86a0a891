/*
 * Opens UsersActivity with a list of users when a view is clicked. The two-argument constructor
 * supplies InstagramUser objects and the three-argument one supplies UserInDB objects, both under
 * the "USERS" extra, so the receiver gets either type.
 */
package utility;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cynebex.checkflw.UsersActivity;

import data.InstagramUser;
import data.UserInDB;

import java.util.ArrayList;

public class RelationClickListener implements View.OnClickListener {
    Context context;
    ArrayList<InstagramUser> users;
    ArrayList<UserInDB> userInDBs;
    boolean isUserInDB = false;

    public RelationClickListener(Context context, ArrayList<InstagramUser> users) {
        this.context = context;
        this.users = users;
    }

    public RelationClickListener(Context context, ArrayList<UserInDB> userInDBs, boolean isUserInDB) {
        this.context = context;
        this.userInDBs = userInDBs;
        this.isUserInDB = isUserInDB;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, UsersActivity.class);
        MyLog.d(";isUserInDB", ";isUserInDB" + isUserInDB);

        // Only the list set by the constructor is non-null, and the flag picks which one is sent.
        // A false flag with the three-argument constructor puts the null users field under
        // "USERS".
        if (isUserInDB) {
            intent.putParcelableArrayListExtra("USERS", userInDBs);
        } else {
            intent.putParcelableArrayListExtra("USERS", users);
        }

        context.startActivity(intent);
    }
}
