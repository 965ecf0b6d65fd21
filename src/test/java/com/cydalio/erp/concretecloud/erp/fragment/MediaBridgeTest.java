/*
 * Exercises the JavaScript bridge that the main screen's web page calls. call finds a bridge
 * method by name and argument count and runs it on a separate thread. Results are sent back to the
 * page either through receiveResult or through the picker's static listener via pick, and callback
 * reads the argument of the last callback_<name>('…') the app evaluated. Test photos and videos
 * are written to the app's external DCIM directory, with video metadata registered in
 * ShadowMediaMetadataRetriever, and the expected payloads are built with dataUrl. The
 * WatermarkLines shadow records the text of each StaticLayout so watermark lines can be checked.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.util.location.MapUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStaticLayout;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The web bridge's media jobs on the application page: pictures and videos back to the page as data: URLs, the clipboard and the version. */
@Config(shadows = MediaBridgeTest.WatermarkLines.class)
public class MediaBridgeTest extends AppTest {

    /** Robolectric draws no text: this notes each text laid out with StaticLayout's public constructor, as a photo's watermark lines are (top line first). */
    @Implements(StaticLayout.class)
    public static class WatermarkLines extends ShadowStaticLayout {
        /**
         * A static list shared by every call and test, so callers clear it before a pick;
         * CopyOnWriteArrayList lets it be read while another thread adds to it.
         */
        static final List<String> lines = new CopyOnWriteArrayList<>();
        @RealObject
        StaticLayout layout;

        @Implementation
        protected void __constructor__(CharSequence text, TextPaint paint, int width, Layout.Alignment align, float mult, float add, boolean pad) {
            // Inserting at index 0 puts the most recently laid-out text first.
            lines.add(0, text.toString());
            // The real constructor still runs, so the layout stays usable for the code that draws
            // with it.
            Shadow.invokeConstructor(StaticLayout.class, layout, from(CharSequence.class, text), from(TextPaint.class, paint), from(int.class, width),
                    from(Layout.Alignment.class, align), from(float.class, mult), from(float.class, add), from(boolean.class, pad));
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system web view inside the page's X5 web view (X5 falls back to it here). */
    static WebView page(MainActivity main) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) main.getTopFragment().getView().findViewById(R.id.webview)).getView();
    }

    /**
     * Calls the bridge as a page does, from the page's own thread (what the app evaluated in the page
     * before is wiped first); a picker it opens needs 800 ms since the last one.
     */
    static void call(MainActivity main, String method, Object... args) throws Exception {
        // Evaluating an empty script replaces the last evaluated JavaScript, so callback cannot
        // match a callback_ left by an earlier call.
        page(main).evaluateJavascript("", null);
        Object bridge = shadowOf(page(main)).getJavascriptInterface("JYTeamsNative");
        // The first public method with that name and argument count wins; get() throws if there is
        // none.
        Method m = Arrays.stream(bridge.getClass().getMethods()).filter(x -> x.getName().equals(method) && x.getParameterCount() == args.length).findFirst().get();
        m.setAccessible(true);
        // 810 ms exceeds the 800 ms the bridge requires between picker openings.
        Thread.sleep(810);
        Thread js = new Thread(() -> {
            try {
                m.invoke(bridge, args);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        js.start();
        js.join();
        waitFor(() -> true);
    }

    /** The page's call: {"parameters":{k:v,…}}. */
    static String params(Object... keyValues) {
        // JSONObject(true) keeps insertion order; for example params("maxNum", 3) gives
        // {"parameters":{"maxNum":3}}. Keys must be Strings, and an odd number of arguments runs
        // past the array.
        JSONObject p = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) p.put((String) keyValues[i], keyValues[i + 1]);
        return new JSONObject().fluentPut("parameters", p).toJSONString();
    }

    /** Waits for the page to be called with callback_<name>('…') and gives its argument. */
    static String callback(MainActivity main, String name) {
        WebView page = page(main);
        String start = "javascript:callback_" + name + "('";
        // String.valueOf turns a null script (nothing evaluated yet) into "null", so the check
        // never fails on null.
        waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith(start));
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // Drops the prefix and the trailing "')": "javascript:callback_X('abc')" gives "abc".
        return js.substring(start.length(), js.length() - 2);
    }

    /** Waits for the app to start the screen (the picker opens for the page's listener). */
    static void opened(Class<? extends Activity> screen) {
        waitFor(() -> {
            // Each poll takes one started intent off the queue, so intents for other screens are
            // discarded until the wanted one appears.
            Intent i = nextStartedActivity();
            return i != null && screen.getName().equals(i.getComponent().getClassName());
        });
    }

    /** The user picks these files in the picker, which hands them to the page's listener. */
    static void pick(LocalMedia... media) {
        // The listener is the one the app registered when it opened the picker, so calling it
        // directly stands for the user's choice.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(media)));
        waitFor(() -> true);
    }

    static LocalMedia media(File file, String mime) {
        LocalMedia m = new LocalMedia();
        m.setPath(file.getPath());
        m.setRealPath(file.getPath());
        m.setMimeType(mime);
        m.setFileName(file.getName());
        // 640x360 matches the video size registered in video().
        m.setWidth(640);
        m.setHeight(360);
        return m;
    }

    static File photo(String name) throws Exception {
        File f = new File(app().getExternalFilesDir(Environment.DIRECTORY_DCIM), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A real, blank 64x48 JPEG, so code that decodes the picture gets a valid image.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A video file (its bytes are not decoded: the video engines are stand-ins) with the size and bitrate the media framework reports. */
    static File video(String name) throws Exception {
        File f = new File(app().getExternalFilesDir(Environment.DIRECTORY_DCIM), name);
        Files.write(f.toPath(), ("video " + name).getBytes());
        // Metadata is keyed by path, so only this file reports these values.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");
        return f;
    }

    static String dataUrl(File f, String mime) throws Exception {
        // NO_WRAP keeps the base64 on one line, matching what the bridge sends to the page.
        return "data:" + mime + ";base64," + Base64.encodeToString(Files.readAllBytes(f.toPath()), Base64.NO_WRAP);
    }

    /** The GPS finds the device at 116.4 E, 39.9 N. */
    static void gpsFix() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        here.setTime(System.currentTimeMillis());
        // The simulated fix goes to the listeners registered with the location manager.
        shadowOf(lm).simulateLocation(here);
    }

    @Test
    public void photoUploadAsksForStorageThenReturnsTheAlbumOrCameraPicturesAsDataUrls() throws Exception {
        MainActivity main = openMainAs("13800000001");
        File a = photo("a.jpg");
        File b = photo("b.jpg");
        // Here "parameters" is a JSON string holding an object, whereas params() nests the object
        // itself; the test uses both forms.
        call(main, "PhotoUpload", "{\"parameters\":\"{\\\"albumSelection\\\":true}\"}");
        // Without storage permission, the bridge first shows a note; confirming it goes on to the
        // album.
        TextView note = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_title);
        assertEquals("获取相册需要存储权限", note.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PictureSelectorWeChatStyleActivity.class.getName(), album.intent.getComponent().getClassName());
        // This path gets its picks back as an activity result, not through the picker listener.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media(a, "image/jpeg"), media(b, "image/jpeg")))));
        // Several files come back as their data: URLs joined by "&".
        assertEquals(dataUrl(a, "image/jpeg") + "&" + dataUrl(b, "image/jpeg"), callback(main, "PhotoUpload"));

        // with the storage permission there is no note; the camera opens and its picture comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The reset makes the null check prove that no new dialog was shown.
        ShadowDialog.reset();
        call(main, "PhotoUpload", params("albumSelection", false));
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PictureSelectorCameraEmptyActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media(b, "image/jpeg")))));
        assertEquals(dataUrl(b, "image/jpeg"), callback(main, "PhotoUpload"));
    }

    @Test
    public void chooseMediaFileSendsPicturesVideosOrBothToTheirCallbacks() throws Exception {
        MainActivity main = openMainAs("13800000001");
        File a = photo("a.jpg");
        File v = video("v.mp4");
        // fileType 1 sends pictures to PhotoUpload, 2 sends videos to VideoUpload, and 0 sends
        // both to MediaFileUpload.
        call(main, "chooseMediaFile", params("maxNum", 3, "fileType", 1, "albumSelection", true, "showCameraBtn", true, "videoMaxSecond", 0, "addWatermarkType", 0));
        opened(PictureSelectorWeChatStyleActivity.class);
        assertEquals(3, PictureSelectionConfig.getInstance().maxSelectNum);
        pick(media(a, "image/jpeg"));
        assertEquals(dataUrl(a, "image/jpeg"), callback(main, "PhotoUpload"));

        // videos are scaled (the copy sits beside the original) and come back to the video callback
        call(main, "chooseMediaFile", params("maxNum", 2, "fileType", 2, "albumSelection", true, "showCameraBtn", false, "videoMaxSecond", 10, "addWatermarkType", 0));
        opened(PictureSelectorWeChatStyleActivity.class);
        // The 10-second limit from the page appears in the config as 11000, while the recording
        // limit stays 10.
        assertEquals(11000, PictureSelectionConfig.getInstance().videoMaxSecond);
        assertEquals(10, PictureSelectionConfig.getInstance().recordVideoSecond);
        pick(media(v, "video/mp4"));
        assertEquals(dataUrl(v, "video/mp4"), callback(main, "VideoUpload"));
        // The scaled copy is named with a "scale_" prefix in the same directory as the original.
        assertTrue(new File(v.getParentFile(), "scale_v.mp4").isFile());
        // one the media framework cannot read is sent as it is
        File u = video("u.mp4");
        // The metadata retriever throws for this file's source, so the video cannot be scaled.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(u.getPath()), new IllegalArgumentException());
        call(main, "chooseMediaFile", params("maxNum", 2, "fileType", 2, "albumSelection", true, "showCameraBtn", false, "videoMaxSecond", 10, "addWatermarkType", 0));
        opened(PictureSelectorWeChatStyleActivity.class);
        pick(media(u, "video/mp4"));
        assertEquals(dataUrl(u, "video/mp4"), callback(main, "VideoUpload"));

        call(main, "chooseMediaFile", params("maxNum", 9, "fileType", 0, "albumSelection", true, "showCameraBtn", true, "videoMaxSecond", 0, "addWatermarkType", 0));
        opened(PictureSelectorWeChatStyleActivity.class);
        pick(media(a, "image/jpeg"), media(v, "video/mp4"));
        assertEquals(dataUrl(a, "image/jpeg") + "&" + dataUrl(v, "video/mp4"), callback(main, "MediaFileUpload"));

        // the nine-argument form a page may call directly: the camera, one picture
        call(main, "chooseMediaFile", false, "", 1, 1, false, false, 0, 0, "");
        opened(PictureSelectorCameraEmptyActivity.class);
        pick(media(a, "image/jpeg"));
        assertEquals(dataUrl(a, "image/jpeg"), callback(main, "PhotoUpload"));
    }

    @Test
    public void watermarksCarryThePagesTextTheTimeAndThePlace() throws Exception {
        // The permissions and the enabled GPS provider are set before the main screen opens, so a
        // fix can reach the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = openMainAs("13800000001");
        File a = photo("a.jpg");
        // The ordered JSON carries the page's own text, a date pattern for the time line and a
        // flag to include coordinates.
        String info = new JSONObject(true).fluentPut("otherInfo", "一号搅拌站").fluentPut("time", "yyyy-MM-dd").fluentPut("coordinate", true).toJSONString();
        call(main, "chooseMediaFile", params("maxNum", 1, "fileType", 1, "albumSelection", true, "showCameraBtn", true, "videoMaxSecond", 0, "addWatermarkType", 2, "watermarkInfo", info));
        opened(PictureSelectorWeChatStyleActivity.class);
        gpsFix();
        // The pick waits for MapUtil to hold the fix, otherwise the coordinate line would have no
        // values.
        waitFor(() -> MapUtil.getInstance().getLocation() != null);
        // Layouts made while the screens opened are dropped, so only the watermark's lines remain.
        WatermarkLines.lines.clear();
        pick(media(a, "image/jpeg"));
        String sent = callback(main, "PhotoUpload");
        assertTrue(sent.startsWith("data:image/jpeg;base64,"));
        // Order: the page's text, the time in the page's pattern, then longitude and latitude.
        assertEquals(Arrays.asList("一号搅拌站", "时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "经度：116.4 ，  纬度：39.9"), WatermarkLines.lines);

        // without the page's text: time, coordinates and place (no address can be had here: Robolectric's Geocoder finds none)
        call(main, "chooseMediaFile", false, "", 1, 1, false, false, 0, 1, "");
        opened(PictureSelectorCameraEmptyActivity.class);
        WatermarkLines.lines.clear();
        pick(media(a, "image/jpeg"));
        callback(main, "PhotoUpload");
        assertEquals(3, WatermarkLines.lines.size());
        // Without a page pattern, the time line uses year/month/day with seconds, checked by regex
        // since the clock moves.
        assertTrue(WatermarkLines.lines.get(0).matches("时间：\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("经度：116.4 ，  纬度：39.9", WatermarkLines.lines.get(1));
        // Only the label is checked, because the place line has no address after it.
        assertTrue(WatermarkLines.lines.get(2).startsWith("位置："));

        // a video's lines are drawn as one text picture, a line each, and laid over the video
        File v = video("w.mp4");
        call(main, "chooseMediaFile", params("maxNum", 1, "fileType", 2, "albumSelection", true, "showCameraBtn", false, "videoMaxSecond", 0, "addWatermarkType", 2));
        opened(PictureSelectorWeChatStyleActivity.class);
        pick(media(v, "video/mp4"));
        assertEquals(dataUrl(v, "video/mp4"), callback(main, "VideoUpload"));
        // The video's text picture is saved under the external Pictures directory with a "txt_"
        // prefix; texts[0] assumes at least one such file exists.
        File[] texts = app().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.startsWith("txt_"));
        File expected = new File(app().getCacheDir(), "expected.png");
        // Because lines are prepended, indexes 0 to 2 hold the three lines laid out most recently,
        // the video's. Rendering them again, each followed by a newline, gives the size the saved
        // picture must have.
        BaseWebViewFragment.textToPicture(expected.getPath(), WatermarkLines.lines.get(0) + "\n" + WatermarkLines.lines.get(1) + "\n"
                + WatermarkLines.lines.get(2) + "\n", app(), "#D9D1C0");
        assertEquals(size(expected), size(texts[0]));

        // a time pattern the page got wrong
        call(main, "chooseMediaFile", params("maxNum", 1, "fileType", 1, "albumSelection", true, "showCameraBtn", true, "videoMaxSecond", 0, "addWatermarkType", 2,
                "watermarkInfo", "{\"time\":\"bad\"}"));
        opened(PictureSelectorWeChatStyleActivity.class);
        pick(media(a, "image/jpeg"));
        callback(main, "PhotoUpload");
        // A time pattern that cannot be used still produces a PhotoUpload callback, but also a
        // warning toast.
        assertEquals("水印信息异常", ShadowToast.getTextOfLatestToast());
    }

    static String size(File png) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the PNG's dimensions are read; the result is a string
        // such as "64x48".
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(png.getPath(), o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void theClipboardAndTheVersionGoToTheirCallbacks() throws Exception {
        MainActivity main = openMainAs("13800000001");
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("运单", "运单 A'7"));
        call(main, "GetPasteboardContent", "");
        // Runs a second of the main looper's posted work so the clipboard read finishes before the
        // callback is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The apostrophe comes back escaped with a backslash, so it cannot end the '…' string
        // literal of the page call.
        assertEquals("运单 A\\'7", callback(main, "GetPasteboardContent"));
        call(main, "jyGetAppVersion");
        // Comparing parsed JSON objects makes the check independent of key order.
        assertEquals(new JSONObject().fluentPut("appType", "1").fluentPut("version", "1.0.1").fluentPut("description", ""), JSONObject.parseObject(callback(main, "SendAppVersion")));
    }
}
