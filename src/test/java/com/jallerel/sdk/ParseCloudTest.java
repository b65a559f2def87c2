package com.jallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.jallerel.stub.LocalServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ConnectionPool;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseCloudTest {
    LocalServer server;
    /**
     * Successful results are prefixed "ok "; errors are added as they come.
     */
    final List<String> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalStandIn.server();
    }

    void call(String action, String body) throws InterruptedException {
        // The size is taken before the call, so the wait ends on exactly one new callback.
        int n = got.size();
        ParseCloud.requestFuc(action, body, data -> got.add("ok " + data), err -> got.add(err));
        LocalStandIn.await(() -> got.size() > n);
    }

    void upload(File f) throws InterruptedException {
        int n = got.size();
        ParseCloud.uploadFile(f, "sub", new ParseCloud.UploadCallback() {
            public void onSuccess(String fileId, String url) { got.add(onMain("ok " + url)); }
            public void onFailure(String errorMessage) { got.add(onMain(errorMessage)); }
        });
        LocalStandIn.await(() -> got.size() > n);
    }

    static String onMain(String s) {
        // Adds a marker when a callback runs off the main thread, so the equality checks fail.
        return Looper.myLooper() == Looper.getMainLooper() ? s : s + " (off the main thread)";
    }

    @Test
    public void smartUpdateChangesTheStoredObject() throws Exception {
        call("submitFeedback", "{\"title\":\"其他\",\"desc\":\"hello world\",\"images\":[]}");
        // substring(3) strips the "ok " prefix to leave the function's JSON reply.
        String id = new JSONObject(got.get(0).substring(3)).getString("objectId");
        Map<String, Object> fields = new HashMap<>();
        fields.put("state", "done");
        fields.put("owner", ParseCloud.getPointer("_User", "u1"));
        ParseCloud.smartUpdate("Feedback", id, fields, data -> got.add("ok " + data), got::add);
        LocalStandIn.await(() -> got.size() > 1);

        JsonObject stored = server.classes.get("Feedback").get(id);
        assertEquals("done", stored.get("state").getAsString());
        assertEquals("u1", stored.getAsJsonObject("owner").get("objectId").getAsString());
        // The field not named in the update keeps its value, so smartUpdate changes only the given
        // fields.
        assertEquals("hello world", stored.get("desc").getAsString());
        assertTrue(got.get(1).startsWith("ok "));
    }

    @Test
    public void serverErrorsReachOnError() throws Exception {
        call("noSuchFunction", "{}");
        call("submitFeedback", "{not json");
        // No success callback is given because only the error is expected for an unknown object
        // id.
        ParseCloud.smartUpdate("Feedback", "missing", new HashMap<>(), null, got::add);
        LocalStandIn.await(() -> got.size() > 2);
        assertEquals("Invalid function: \"noSuchFunction\"", got.get(0));
        assertEquals("Invalid JSON", got.get(1));
        assertEquals("Object not found.", got.get(2));
    }

    @Test
    public void uploadRefusedByStorageReachesOnFailure() throws Exception {
        File big = File.createTempFile("big", ".jpg");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // 11 MB, set as the file's length without writing any data.
            raf.setLength(11 * 1024 * 1024); // over the policy's content-length-range
        }
        upload(big);
        big.delete();
        assertEquals("OSS 拒绝上传, code: 403", got.get(0));
        ConnectionPool pool = ParseCloud.client.connectionPool();
        // Every pooled connection being idle means the refused upload's response was closed rather
        // than left holding its connection.
        assertEquals("the refused upload's response is closed", pool.connectionCount(), pool.idleConnectionCount());
    }
}
