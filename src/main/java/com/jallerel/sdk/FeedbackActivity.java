/*
 * Collects a feedback report (a category, a description of at least 5 characters, optional contact
 * text and up to three images) and sends it through ParseCloud. onCreate wires the views and the
 * theme. Picked images flow through onActivityResult into compressImage, which writes JPEGs to the
 * cache directory and adds them to imageFiles. refreshImages rebuilds the thumbnail row from that
 * list after every add or delete. submit checks the input and the CommonSdk limit, uploads all
 * images concurrently, and calls doSubmit with the collected ids only after every upload succeeds.
 */
package com.jallerel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallerel.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 反馈页面。
 */
public class FeedbackActivity extends Activity {

    /**
     * Cap on attached images: onActivityResult ignores further picks and refreshImages hides the
     * add tile once the list reaches it.
     */
    private static final int MAX_IMAGES = 3;
    /**
     * Limit on the compressed JPEG, 5 * 1024 * 1024 = 5,242,880 bytes; a larger result is deleted
     * and rejected.
     */
    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024; // 5MB
    /**
     * Longest side allowed after the power-of-two subsampling in compressImage.
     */
    private static final int MAX_DIMENSION = 1280;
    private static final int REQ_PICK = 1001;

    /**
     * Labels indexed by selectedType, and the chosen label is sent as the feedback title. Its
     * length sizes chips, so it must match the six chip ids wired in onCreate.
     */
    private static final String[] CATEGORIES = {
            "投诉举报", "广告问题", "功能异常", "体验问题", "新功能建议", "其他"
    };

    private final TextView[] chips = new TextView[CATEGORIES.length];
    /**
     * -1 means no category is chosen; submit refuses to proceed while it is negative.
     */
    private int selectedType = -1;
    private EditText etDesc;
    private TextView tvCount;
    private EditText etContact;
    private LinearLayout llImages;
    private TextView btnSubmit;
    /**
     * Created fresh on each submit that passes validation; dismissLoading tolerates it being null.
     */
    private LoadingDialog loading;
    /**
     * Cache JPEGs shown in this order; each is deleted when its tile removes it or in onDestroy.
     */
    private final List<File> imageFiles = new ArrayList<>();
    /**
     * Set once in onCreate; while false the add tile is never shown.
     */
    private boolean pickAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Window window = getWindow();
        // Lays out under the status bar, made transparent on Lollipop and later, so the status_bar
        // view coloured in applyTheme shows through.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // Chip i maps to CATEGORIES[i]; the listener captures a final copy of the index because a
        // lambda needs an effectively final value.
        int[] chipIds = {R.id.chip0, R.id.chip1, R.id.chip2, R.id.chip3, R.id.chip4, R.id.chip5};
        for (int i = 0; i < chipIds.length; i++) {
            chips[i] = findViewById(chipIds[i]);
            final int idx = i;
            chips[i].setOnClickListener(v -> selectType(idx));
        }

        etDesc = findViewById(R.id.et_desc);
        tvCount = findViewById(R.id.tv_count);
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length out of 200, e.g. 37/200.
                tvCount.setText(s.length() + "/200");
            }
        });

        etContact = findViewById(R.id.et_contact);
        findViewById(R.id.tv_contact_link).setOnClickListener(v -> openContactPage());

        // Report mode retitles the screen, hides the category card and preselects category 0, so
        // submit's category check passes without user input.
        if (getIntent().getBooleanExtra("report", false)) {
            ((TextView) findViewById(R.id.tv_title)).setText("投诉举报");
            findViewById(R.id.card_type).setVisibility(View.GONE);
            selectType(0); // 举报页固定为「投诉举报」
        }

        llImages = findViewById(R.id.ll_images);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(v -> submit());

        // 0 means no theme colour was passed, so the blue_light resource is used instead.
        int baseColor = getIntent().getIntExtra("themeColor", 0);
        if (baseColor == 0) {
            baseColor = getResources().getColor(R.color.blue_light);
        }
        applyTheme(baseColor);

        // 没有任何相册/文件 app 时，隐藏相机入口避免点击无反应
        Intent probe = buildPickIntent();
        // Checked once, so the add tile depends on the apps that can handle the pick intent when
        // the screen opens.
        pickAvailable = probe.resolveActivity(getPackageManager()) != null;

        // With no images yet, the row holds only the add tile, and only if pickAvailable.
        refreshImages();
    }

    /**
     * Colours the bars, the submit button and every chip from one base colour; the chips get state
     * lists, so setSelected in selectType switches their background and text colour.
     */
    private void applyTheme(int color) {
        findViewById(R.id.status_bar).setBackgroundColor(color);
        findViewById(R.id.title_bar).setBackgroundColor(color);

        btnSubmit.setBackgroundTintList(ColorStateList.valueOf(color));

        // Keeps the RGB and replaces the alpha with 0x1A, e.g. 0xFF3A7BD5 becomes 0x1A3A7BD5, a
        // faint tint of the theme.
        int selectedFill = (color & 0x00FFFFFF) | 0x1A000000;
        float radius = dp(6);
        // A 1.5dp stroke of at least 1px: density 1 gives 1.5, truncated to 1; density 3 gives 4.
        int stroke = Math.max(1, (int) (1.5f * getResources().getDisplayMetrics().density));

        for (TextView chip : chips) {
            GradientDrawable selBg = new GradientDrawable();
            selBg.setColor(selectedFill);
            selBg.setStroke(stroke, color);
            selBg.setCornerRadius(radius);

            GradientDrawable norBg = new GradientDrawable();
            norBg.setColor(0xFFF2F3F5);
            norBg.setCornerRadius(radius);

            StateListDrawable sd = new StateListDrawable();
            // The selected state must come before the empty catch-all state, because
            // StateListDrawable uses the first entry that matches.
            sd.addState(new int[]{android.R.attr.state_selected}, selBg);
            sd.addState(new int[]{}, norBg);
            chip.setBackground(sd);

            // Same first-match order: selected text takes the theme colour, and every other state
            // is grey.
            int[][] states = {{android.R.attr.state_selected}, {}};
            chip.setTextColor(new ColorStateList(states, new int[]{color, 0xFF545454}));
        }
    }

    /**
     * Stores the index and marks only that chip selected, clearing the others.
     */
    private void selectType(int idx) {
        selectedType = idx;
        for (int i = 0; i < chips.length; i++) {
            chips[i].setSelected(i == idx);
        }
    }

    /**
     * Shared by the probe in onCreate and by pickImage, so the probe checks the same intent that
     * is launched.
     */
    private Intent buildPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    private void pickImage() {
        try {
            // The result comes back in onActivityResult under REQ_PICK; if the launch throws, a
            // toast is shown instead.
            startActivityForResult(buildPickIntent(), REQ_PICK);
        } catch (Exception e) {
            CommonSdk.getInstance().showRedToast("无法打开相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, cancelled picks and results that carry no content URI.
        if (requestCode != REQ_PICK || resultCode != RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        // Checks the cap again in case a result arrives after the list is already full.
        if (imageFiles.size() >= MAX_IMAGES) {
            return;
        }
        File compressed = compressImage(data.getData());
        if (compressed == null) {
            CommonSdk.getInstance().showRedToast("图片读取失败");
            return;
        }
        // Size is checked after compression, so only the JPEG written to cache counts toward the
        // limit.
        if (compressed.length() > MAX_FILE_SIZE) {
            compressed.delete();
            CommonSdk.getInstance().showRedToast("图片过大，请选择较小的图片");
            return;
        }
        imageFiles.add(compressed);
        refreshImages();
    }

    /** 把 URI 图片压缩到长边 MAX_DIMENSION 以内写到 cache，返回 jpg 文件。 */
    private File compressImage(Uri uri) {
        try {
            // This first pass reads only the dimensions and allocates no pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(is, null, bounds);
            }

            // Doubles the sample until both sides fit: a 4000x3000 image goes from 1 to 2
            // (2000x1500, still too wide) to 4, and decodes at about 1000x750.
            int sample = 1;
            while (bounds.outWidth / sample > MAX_DIMENSION
                    || bounds.outHeight / sample > MAX_DIMENSION) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bmp;
            // The stream is opened a second time because the bounds pass used up the first one.
            try (InputStream is = getContentResolver().openInputStream(uri)) {
                bmp = BitmapFactory.decodeStream(is, null, opts);
            }
            // A null decode (content that is not an image) makes the caller show the read-failure
            // toast.
            if (bmp == null) return null;

            // Timestamped name in the cache directory; the output is JPEG at quality 80 whatever
            // the source format.
            File out = new File(getCacheDir(), "fb_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            }
            // Frees the bitmap memory once the JPEG is written; from here on the file carries the
            // image.
            bmp.recycle();
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 重建缩略图列表（增删都调） */
    private void refreshImages() {
        // Every tile is removed and re-added, so the index each delete listener captures matches
        // the current list position.
        llImages.removeAllViews();
        // 72dp tiles with an 8dp right margin between them.
        int size = dp(72);
        int gap = dp(8);

        for (int i = 0; i < imageFiles.size(); i++) {
            FrameLayout frame = new FrameLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = gap;
            frame.setLayoutParams(lp);

            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Decoded at up to twice the tile size; if decoding fails, the tile stays empty.
            iv.setImageBitmap(decodeThumb(imageFiles.get(i), size));
            frame.addView(iv);

            TextView del = new TextView(this);
            del.setText("\u00D7"); // ×
            del.setTextColor(0xFFFFFFFF);
            del.setTextSize(12);
            del.setGravity(Gravity.CENTER);
            del.setBackgroundColor(0x99000000);
            int dsz = dp(18);
            FrameLayout.LayoutParams dlp = new FrameLayout.LayoutParams(dsz, dsz, Gravity.END | Gravity.TOP);
            del.setLayoutParams(dlp);
            final int idx = i;
            del.setOnClickListener(v -> {
                // The bounds check ignores a stale click; the removed cache file is deleted and
                // the row rebuilt.
                if (idx < imageFiles.size()) {
                    File removed = imageFiles.remove(idx);
                    if (removed != null) removed.delete();
                    refreshImages();
                }
            });
            frame.addView(del);

            llImages.addView(frame);
        }

        // With three images only the thumbnails remain, and the add tile also stays hidden when no
        // app can pick images.
        if (imageFiles.size() < MAX_IMAGES && pickAvailable) {
            ImageView add = new ImageView(this);
            add.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            add.setBackgroundResource(R.drawable.feedback_add_bg);
            add.setScaleType(ImageView.ScaleType.FIT_CENTER);
            add.setImageResource(R.drawable.ic_camera);
            add.setColorFilter(0xFFCCCCCC);
            int pad = dp(22);
            add.setPadding(pad, pad, pad, pad);
            add.setOnClickListener(v -> pickImage());
            llImages.addView(add);
        }
    }

    /** 解码压缩后的图做缩略图显示，控制内存。 */
    private Bitmap decodeThumb(File f, int targetPx) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
            // Subsamples until both sides are at most twice targetPx: with targetPx 216 (72dp at
            // density 3), a 1000x750 file gets sample 4 and decodes to 250x187.
            int sample = 1;
            while (bounds.outWidth / sample > targetPx * 2
                    || bounds.outHeight / sample > targetPx * 2) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
        } catch (Exception e) {
            return null;
        }
    }

    // ===== 提交主流程 =====

    private void submit() {
        // Checks run in order: category, trimmed description length, then the SDK limit; each
        // failure shows a toast and returns before the button is disabled.
        if (selectedType < 0) {
            CommonSdk.getInstance().showYellowToast("请选择问题类型");
            return;
        }
        final String desc = etDesc.getText().toString().trim();
        // Length is counted after trimming, so "  abc  " counts as 3 characters and is rejected.
        if (desc.length() < 5) {
            CommonSdk.getInstance().showYellowToast("问题描述至少需要 5 个字");
            return;
        }
        final String contact = etContact.getText().toString().trim();

        // 客户端预判提交限制，未通过直接 toast
        String limitMsg = CommonSdk.getInstance().checkFeedbackLimit();
        // A non-null result from checkFeedbackLimit is the message to show, and it blocks the
        // submit.
        if (limitMsg != null) {
            CommonSdk.getInstance().showYellowToast(limitMsg);
            return;
        }

        // The button stays disabled while uploads or the request are in flight, and each failure
        // path enables it again.
        btnSubmit.setEnabled(false);
        loading = new LoadingDialog(this);
        loading.show();

        // Without images the request goes out at once with an empty images array.
        if (imageFiles.isEmpty()) {
            doSubmit(desc, contact, new JSONArray());
            return;
        }

        // 并发上传图片，全部成功后再提交
        final JSONArray ids = new JSONArray();
        // done and failed are one-element arrays so the callbacks can change them; each change
        // runs on the UI thread through runOnUiThread.
        final int total = imageFiles.size();
        final int[] done = {0};
        final boolean[] failed = {false};

        for (File f : imageFiles) {
            ParseCloud.uploadFile(f, new ParseCloud.UploadCallback() {
                @Override
                public void onSuccess(String id, String url) {
                    runOnUiThread(() -> {
                        // After the first failure, later successes are dropped, so doSubmit is not
                        // called.
                        if (failed[0]) return;
                        synchronized (ids) {
                            ids.put(id);
                        }
                        done[0]++;
                        // Only the last success triggers doSubmit; ids holds the ids in the order
                        // the callbacks reach the UI thread, not in the order of imageFiles.
                        if (done[0] == total) {
                            doSubmit(desc, contact, ids);
                        }
                    });
                }

                @Override
                public void onFailure(String err) {
                    runOnUiThread(() -> {
                        // Only the first failure resets the UI; later failures return early, so
                        // one toast is shown.
                        if (failed[0]) return;
                        failed[0] = true;
                        dismissLoading();
                        btnSubmit.setEnabled(true);
                        CommonSdk.getInstance().showRedToast("图片上传失败：" + err);
                    });
                }
            });
        }
    }

    /**
     * Builds the JSON payload from the category label, the text fields, app and device details and
     * the image ids, then calls the submitFeedback cloud function. On success it notifies
     * CommonSdk and closes the screen; on error it enables the button again.
     */
    private void doSubmit(String desc, String contact, JSONArray imageIds) {
        try {
            JSONObject fb = new JSONObject();
            fb.put("title", CATEGORIES[selectedType]);
            fb.put("desc", desc);
            fb.put("contact", contact);
            fb.put("apkName", CommonSdk.getInstance().getPackageName());
            // getVersionName gives an empty string when the package lookup fails.
            fb.put("apkVersion", getVersionName());
            fb.put("osVersion", Build.VERSION.RELEASE);
            fb.put("device", Build.MODEL);
            fb.put("images", imageIds);
            ParseCloud.requestFuc("submitFeedback", fb.toString(), resp -> {
                dismissLoading();
                CommonSdk.getInstance().onFeedbackSubmitted();
                CommonSdk.getInstance().showGreenToast("提交成功，感谢您的反馈！");
                // finish leads to onDestroy, which deletes the cached image files once the
                // feedback is sent.
                finish();
            }, err -> {
                dismissLoading();
                btnSubmit.setEnabled(true);
                CommonSdk.getInstance().showRedToast(err);
            });
        } catch (Exception e) {
            dismissLoading();
            btnSubmit.setEnabled(true);
            CommonSdk.getInstance().showRedToast("提交失败");
        }
    }

    private void openContactPage() {
        try {
            // The contact page gets the SDK's package name and channel as query parameters.
            String url = "https://feedback-site.example/privacy/contact.html?pkg="
                    + CommonSdk.getInstance().getPackageName()
                    + "&channel=" + CommonSdk.getInstance().getChannel();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (Exception e) {
            CommonSdk.getInstance().showRedToast("无法打开浏览器");
        }
    }

    private void dismissLoading() {
        // Does nothing when no dialog was created or it is already hidden.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    private int dp(int v) {
        // Rounds to the nearest pixel: 6dp at density 2.75 is 16.5 + 0.5, which truncates to 17px.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the page-switch events to CommonSdk.
        CommonSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonSdk.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every cache file still listed, whether or not the feedback was sent.
        for (File f : imageFiles) f.delete();
    }
}
