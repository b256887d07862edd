/*
 * Replaces the static Wearable entry points so tests run without Play services. The node client
 * reports a single nearby node with id "watch". The message client does not send anything; it
 * stores each payload in a static map keyed by path. A test then calls received(path), which polls
 * that map, removes the payload and parses it as UTF-8 JSON. The map is shared by every client and
 * thread, so a second send on a path before it is read replaces the first.
 */
package com.solroren.prayers.service.wearable;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageOptions;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test helper: the Play-services side of the Wearable API, which is not on this machine. One watch
 * is connected, and the message client keeps what the app sends it, by path.
 */
@Implements(value = Wearable.class, isInAndroidSdk = false)
public class WatchShadow {
    /**
     * Static, so every client the app obtains writes to the same store; concurrent, because sends
     * may run on background threads while received polls from the test thread. Only the latest
     * payload per path is kept.
     */
    private static final Map<String, byte[]> sent = new ConcurrentHashMap<>();
    private static final Node WATCH = new Node() {
        public String getId() {
            return "watch";
        }

        public String getDisplayName() {
            return "Watch";
        }

        public boolean isNearby() {
            return true;
        }
    };

    @Implementation
    protected static NodeClient getNodeClient(Context context) {
        return new NodeClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
            public Task<List<Node>> getConnectedNodes() {
                return Tasks.forResult(List.of(WATCH));
            }

            // Any use of the local node or companion package throws, so code that depends on them
            // fails the test instead of getting a made-up answer.
            public Task<Node> getLocalNode() {
                throw new UnsupportedOperationException();
            }

            public Task<String> getCompanionPackageForNode(String nodeId) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return new MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
            // The node id is ignored. The returned value is the number of paths still waiting, not
            // a request id: two unread sends on different paths return 1, then 2.
            public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
                sent.put(path, data);
                return Tasks.forResult(sent.size());
            }

            // The options are dropped and the call goes to the three-argument overload, so sends
            // through either form are recorded alike.
            public Task<Integer> sendMessage(String nodeId, String path, byte[] data, MessageOptions options) {
                return sendMessage(nodeId, path, data);
            }

            // Receiving from the watch is not modelled; tests call the listener service's
            // onMessageReceived directly instead.
            public Task<Void> addListener(OnMessageReceivedListener listener) {
                throw new UnsupportedOperationException();
            }

            public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filterType) {
                throw new UnsupportedOperationException();
            }

            public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /** Waits for the message the app sends the watch on this path. */
    public static JSONObject received(String path) throws InterruptedException, JSONException {
        // Polls at most 500 times with 20 ms sleeps, about ten seconds, and stops as soon as the
        // path appears.
        for (int i = 0; i < 500 && !sent.containsKey(path); i++) {
            Thread.sleep(20);
        }
        // Removing the payload means a later call on the same path waits for a fresh send rather
        // than reading this one again.
        byte[] data = sent.remove(path);
        if (data == null) {
            // The paths still waiting are listed so a failure shows what was sent instead.
            throw new AssertionError("nothing sent on " + path + "; sent: " + sent.keySet());
        }
        return new JSONObject(new String(data, StandardCharsets.UTF_8));
    }
}
