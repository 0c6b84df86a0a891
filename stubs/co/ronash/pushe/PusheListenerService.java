// Stand-in for the Pushe push SDK's listener service (co.ronash.pushe.PusheListenerService), which is
// not served here: only what this project calls. A pushed message reaches it as an Intent with
// action ACTION_MESSAGE and the message's JSON as a string extra; it is handed to onMessageReceived.
package co.ronash.pushe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PusheListenerService extends Service {
    public static final String ACTION_MESSAGE = "co.ronash.pushe.MESSAGE";
    /** The message's custom JSON (required). */
    public static final String EXTRA_MESSAGE = "message";
    /** The message's notification JSON (optional; an empty object when absent). */
    public static final String EXTRA_NOTIFICATION = "notification";

    public abstract void onMessageReceived(JSONObject messageContent, JSONObject notifContent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction())
                && intent.getStringExtra(EXTRA_MESSAGE) != null) {
            try {
                String notif = intent.getStringExtra(EXTRA_NOTIFICATION);
                onMessageReceived(new JSONObject(intent.getStringExtra(EXTRA_MESSAGE)),
                        notif == null ? new JSONObject() : new JSONObject(notif));
            } catch (JSONException e) {
                Log.w("PusheListenerService", "Dropped a message that is not JSON", e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
