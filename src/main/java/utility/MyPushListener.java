/*
 * Receives custom Pushe messages and only logs the message JSON under the Pushe tag; the
 * notification content is ignored.
 */
package utility;

import android.util.Log;

import co.ronash.pushe.PusheListenerService;

import org.json.JSONObject;

public class MyPushListener extends PusheListenerService {
    @Override
    public void onMessageReceived(JSONObject messageContent, JSONObject notifContent) {
        //pushe message
        Log.i("Pushe", "Custom json Message: " + messageContent.toString());
    }
}
