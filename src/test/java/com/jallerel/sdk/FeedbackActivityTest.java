package com.jallerel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jallerel.common.R;
import com.jallerel.stub.LocalServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.lanvivik.tank.AndroidLauncher;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * ARGB colours of the toast backgrounds; submit() prints them with Integer.toHexString, so
     * GREEN compares as "ff43a047".
     */
    static final int GREEN = 0xFF43A047, YELLOW = 0xFFF5A623, RED = 0xFFE53935;
    LocalServer server;
    AndroidLauncher host;

    @Before
    public void setUp() throws Exception {
        // The same server is shared by every test in the sandbox, so Feedback records pile up;
        // tests compare counts with a value taken before they act.
        server = LocalStandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        // The game activity is the host that starts the feedback page.
        host = Robolectric.buildActivity(AndroidLauncher.class).setup().get(); // the game activity
        // a gallery app that answers ACTION_GET_CONTENT image/*
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    /** The page that the last start opened. */
    FeedbackActivity opened() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    FeedbackActivity open() {
        host.showPrivacy(-1); // what the title screen's feedback button calls
        // Runs what showPrivacy posted to the main looper, so the start is recorded before
        // opened() reads it.
        shadowOf(host.getMainLooper()).idle();
        return opened();
    }

    /** Picks a width x height PNG from the gallery through the page's add button. */
    static void addImage(FeedbackActivity page, int width, int height) throws Exception {
        ViewGroup images = page.findViewById(R.id.ll_images);
        // The last child of the image row is the add button, so clicking it sends the pick intent.
        images.getChildAt(images.getChildCount() - 1).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // The URI joins width and height so each size gets its own entry; 300 x 200 gives
        // ".../300200".
        Uri uri = Uri.parse("content://media/external/images/media/" + width + height);
        // The supplier builds a new stream on each call, so the page can open the same URI more
        // than once.
        shadowOf(page.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Hands the picked URI back to the page as the gallery's result.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static void fill(FeedbackActivity page, int chip, String desc, String contact) {
        // The chip index picks one of six category chips; -1 leaves the category unset.
        if (chip >= 0) page.findViewById(new int[]{R.id.chip0, R.id.chip1, R.id.chip2, R.id.chip3, R.id.chip4, R.id.chip5}[chip]).performClick();
        ((EditText) page.findViewById(R.id.et_desc)).setText(desc);
        ((EditText) page.findViewById(R.id.et_contact)).setText(contact);
    }

    /** Submits and waits for a toast; returns "color text". */
    static String submit(FeedbackActivity page) throws Exception {
        // Cleared so the wait below is satisfied only by the toast from this submit.
        ShadowToast.reset();
        page.findViewById(R.id.btn_submit).performClick();
        // LocalStandIn.await polls every 10 ms for up to 1500 rounds and runs the main looper
        // between polls.
        LocalStandIn.await(() -> ShadowToast.getLatestToast() != null);
        TextView tv = (TextView) ShadowToast.getLatestToast().getView();
        return Integer.toHexString(((ColorDrawable) tv.getBackground()).getColor()) + " " + tv.getText();
    }

    Map<String, JsonObject> feedbacks() {
        // Returns an empty map until the server has stored its first Feedback record.
        return server.classes.getOrDefault("Feedback", Map.of());
    }

    @Test
    public void submitWithImagesStoresTheRecord() throws Exception {
        int before = feedbacks().size();
        FeedbackActivity page = open();
        // The spaces around the description are checked later: the stored desc is trimmed.
        fill(page, 2, "  进入第三关就闪退  ", "qq 12345");
        addImage(page, 2600, 1200);
        addImage(page, 300, 200);
        addImage(page, 640, 480);
        ViewGroup images = page.findViewById(R.id.ll_images);
        // After the third image the add button is gone, leaving only thumbnails.
        assertEquals(3, images.getChildCount()); // 3 thumbnails, no add button any more

        assertEquals(Integer.toHexString(GREEN) + " 提交成功，感谢您的反馈！", submit(page));
        assertTrue(page.isFinishing());
        assertEquals(before + 1, feedbacks().size());
        // Found by its contact, since the shared server may hold records from other tests.
        JsonObject fb = feedbacks().values().stream().filter(o -> o.get("contact").getAsString().equals("qq 12345")).findFirst().get();
        // Chip 2's category is stored as the record's title.
        assertEquals("功能异常", fb.get("title").getAsString());
        assertEquals("进入第三关就闪退", fb.get("desc").getAsString());
        assertEquals("net.lanvivik.tank", fb.get("apkName").getAsString());
        assertEquals(3, fb.getAsJsonArray("images").size());
        List<Integer> widths = new ArrayList<>();
        for (JsonElement id : fb.getAsJsonArray("images")) {
            JsonObject file = server.classes.get("FileRecord").get(id.getAsString());
            assertEquals("image/jpeg", file.get("mime_type").getAsString());
            widths.add(ImageIO.read(Files.newInputStream(server.store.resolve(file.get("key").getAsString()))).getWidth());
        }
        Collections.sort(widths);
        // Uploads are re-encoded as JPEG; 2600 px is sampled down by 4 to 650 to fit within 1280,
        // while 300 and 640 stay as they are.
        assertEquals(List.of(300, 640, 650), widths); // 2600 wide sampled by 4 to fit 1280
    }

    @Test
    public void reportModeFixesTheCategory() throws Exception {
        CommonSdk.getInstance().showReport();
        // showReport starts the page from the host, so opened() finds it as the host's next
        // started activity.
        FeedbackActivity page = opened();
        assertEquals("投诉举报", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.card_type).getVisibility());
        // -1 because report mode hides the category card and fixes the title.
        fill(page, -1, "有人在排行榜作弊", "");
        assertEquals(Integer.toHexString(GREEN) + " 提交成功，感谢您的反馈！", submit(page));
        assertTrue(feedbacks().values().stream().anyMatch(o -> o.get("desc").getAsString().equals("有人在排行榜作弊")
                && o.get("title").getAsString().equals("投诉举报")));
    }

    @Test
    public void incompleteFormOrLimitReachedIsRefusedWithYellowToast() throws Exception {
        int before = feedbacks().size();
        FeedbackActivity page = open();
        fill(page, -1, "没有选类型的反馈", "");
        assertEquals(Integer.toHexString(YELLOW) + " 请选择问题类型", submit(page));
        fill(page, 5, " 四个字呀 ", "");
        // " 四个字呀 " has four characters after trimming, one short of the five required, so it is
        // refused.
        assertEquals(Integer.toHexString(YELLOW) + " 问题描述至少需要 5 个字", submit(page));
        assertFalse(page.isFinishing());
        // Neither refused submit stored anything.
        assertEquals(before, feedbacks().size());

        // Three accepted submits reach the daily limit; the two refused ones above did not count
        // towards it.
        for (int i = 0; i < 3; i++) {
            page = open();
            fill(page, 5, "第" + i + "条建议内容", "");
            assertEquals(Integer.toHexString(GREEN) + " 提交成功，感谢您的反馈！", submit(page));
        }
        page = open();
        fill(page, 5, "第四条建议内容", "");
        // The fourth submit of the day is refused, and only the three accepted ones are stored.
        assertEquals(Integer.toHexString(YELLOW) + " 今天已提交3次反馈，请明天再来", submit(page));
        assertEquals(before + 3, feedbacks().size());
    }

    @Test
    public void serverRefusingOrUnreachableShowsRedToastAndReenablesSubmit() throws Exception {
        FeedbackActivity page = open();
        fill(page, 1, "广告关不掉了", "");
        addImage(page, 100, 100);
        OkHttpClient client = ParseCloud.client;
        // A client whose interceptor replaces the API key header, so the server refuses the
        // credentials request.
        ParseCloud.client = client.newBuilder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("X-Parse-REST-API-Key", "wrong").build())).build();
        try {
            // With an image attached, the failure shows up at the image upload step, before the
            // record is sent.
            assertEquals(Integer.toHexString(RED) + " 图片上传失败：获取凭证失败: unauthorized", submit(page));
        } finally {
            // The original client is put back in finally so later tests talk to the server
            // normally.
            ParseCloud.client = client;
        }
        // After a failure the submit button is enabled again, so the user can retry.
        assertTrue(page.findViewById(R.id.btn_submit).isEnabled());

        page = open();
        fill(page, 1, "广告关不掉了", "");
        int port = server.port();
        // Stopping the server makes the next request fail at the network level.
        server.stop();
        try {
            assertTrue(submit(page).startsWith(Integer.toHexString(RED) + " 网络请求失败: "));
        } finally {
            LocalStandIn.server = LocalServer.start(port);
        }
        assertTrue(page.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(page.isFinishing());
    }
}
