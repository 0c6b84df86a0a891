/*
 * A Robolectric test that starts MyPushListener with a message intent and checks that the JSON
 * payload is logged under the Pushe tag.
 */
package co.ronash.pushe;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import utility.MyPushListener;

@RunWith(RobolectricTestRunner.class)
public class PushListenerTest {
    @Test
    public void pushedMessageReachesListenerAndIsLogged() {
        Intent push = new Intent(PusheListenerService.ACTION_MESSAGE)
                .putExtra(PusheListenerService.EXTRA_MESSAGE, "{\"text\":\"hello\"}");
        // create and then startCommand deliver the intent the way a started service receives it.
        Robolectric.buildService(MyPushListener.class, push).create().startCommand(0, 1);
        // ShadowLog keeps every log line, so the exact message can be matched.
        assertTrue(ShadowLog.getLogsForTag("Pushe").stream()
                .anyMatch(l -> l.msg.equals("Custom json Message: {\"text\":\"hello\"}")));
    }
}
