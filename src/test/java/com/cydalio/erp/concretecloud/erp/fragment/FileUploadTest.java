/*
 * Robolectric tests of the page's "chooseFileHttpUpload" bridge call, built on MediaBridgeTest's
 * helpers for calling the bridge, answering the picker and reading callbacks. Each call carries an
 * "oss" JSON with a key prefix and temporary credentials that name a bucket. AppTest's server
 * stores uploaded objects per bucket and lists their keys at "/<bucket>/", so the tests read back
 * what was stored and compare bytes with the local files. The cases are the storage-permission
 * prompt, a mixed photo and video pick, watermarked videos alone, a missing setting, an unknown
 * bucket, and a pick in which one file no longer exists.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static com.cydalio.erp.concretecloud.erp.fragment.MediaBridgeTest.call;
import static com.cydalio.erp.concretecloud.erp.fragment.MediaBridgeTest.callback;
import static com.cydalio.erp.concretecloud.erp.fragment.MediaBridgeTest.media;
import static com.cydalio.erp.concretecloud.erp.fragment.MediaBridgeTest.opened;
import static com.cydalio.erp.concretecloud.erp.fragment.MediaBridgeTest.params;
import static com.cydalio.erp.concretecloud.erp.fragment.MediaBridgeTest.photo;
import static com.cydalio.erp.concretecloud.erp.fragment.MediaBridgeTest.pick;
import static com.cydalio.erp.concretecloud.erp.fragment.MediaBridgeTest.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The page's choice of files uploaded to the object store (the OSS stand-in) with the page's credentials and key. */
public class FileUploadTest extends AppTest {

    /** The page's "oss" setting: the folder key and the temporary credentials. */
    static String oss(String bucket) {
        // JSONObject(true) keeps insertion order, so the setting is serialized in a fixed field
        // order.
        JSONObject sts = new JSONObject(true).fluentPut("AccessKeyId", "STS.key").fluentPut("AccessKeySecret", "secret").fluentPut("SecurityToken", "token")
                .fluentPut("Bucket", bucket).fluentPut("Region", "oss-cn-beijing").fluentPut("Expiration", "2099-01-01T00:00:00Z");
        return new JSONObject(true).fluentPut("key", "erp/T1/").fluentPut("stsToken", sts).toJSONString();
    }

    static String upload(int fileType, int addWatermarkType, String oss) {
        // Up to nine files, album and camera both allowed, and fileType, addWatermarkType and the
        // oss setting chosen by the caller.
        return params("maxNum", 9, "fileType", fileType, "albumSelection", true, "showCameraBtn", true, "videoMaxSecond", 0,
                "addWatermarkType", addWatermarkType, "oss", oss);
    }

    static byte[] get(String path) throws Exception {
        // Raw bytes from the test server; try-with-resources closes the stream.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The keys of the bucket's objects. */
    static HashSet<String> listed() throws Exception {
        // The listing has one key per line. For an empty bucket, split yields one empty string, so
        // the set holds "" instead of being empty.
        return new HashSet<>(Arrays.asList(new String(get("/jy-files/")).trim().split("\n")));
    }

    /** Each uploaded file as the page gets it: the object is in the bucket under the page's key plus a fresh name. */
    static void assertUploaded(JSONObject sent, File file, String ext, String mime) throws Exception {
        // The name after the key is 36 hex digits and dashes plus the extension. fileName must be
        // that name alone, size is the file's length as a string, and the stored bytes must equal
        // the local file.
        assertTrue(sent.getString("objectKey").matches("erp/T1/[0-9a-f-]{36}\\." + ext));
        assertEquals(sent.getString("objectKey"), "erp/T1/" + sent.getString("fileName"));
        assertEquals(String.valueOf(file.length()), sent.getString("size"));
        assertEquals(mime, sent.getString("mimeType"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), get("/jy-files/" + sent.getString("objectKey")));
    }

    @Test
    public void chosenFilesAreUploadedUnderThePagesKeyAndListedToThePage() throws Exception {
        // Location is granted but storage is not, so the app's own storage prompt shows before the
        // picker opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = openMainAs("13800000001");
        File a = photo("a.jpg");
        File v = video("v.mp4");
        call(main, "chooseFileHttpUpload", upload(0, 0, oss("jy-files")));
        assertEquals("获取文件需要存储权限", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        opened(PictureSelectorWeChatStyleActivity.class);
        // the picker asks for the storage permission itself; the user grants it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaBridgeTest.gpsFix();
        pick(media(a, "image/jpeg"), media(v, "video/mp4"));
        JSONArray sent = JSONArray.parseArray(callback(main, "HttpFileUpload"));
        assertEquals(2, sent.size());
        // The callback's entry order is not fixed, so the photo and the video are told apart by
        // the extension of the key.
        JSONObject photo = sent.getJSONObject(0).getString("objectKey").endsWith(".jpg") ? sent.getJSONObject(0) : sent.getJSONObject(1);
        JSONObject film = sent.getJSONObject(0) == photo ? sent.getJSONObject(1) : sent.getJSONObject(0);
        assertUploaded(photo, a, "jpg", "image/jpeg");
        assertUploaded(film, v, "mp4", "video/mp4");
        // The bucket holds exactly the two new objects.
        assertEquals(new HashSet<>(Arrays.asList(photo.getString("objectKey"), film.getString("objectKey"))), listed());

        // videos alone are scaled and, with a watermark, laid over with its text one by one
        call(main, "chooseFileHttpUpload", upload(2, 2, oss("jy-files")));
        opened(PictureSelectorWeChatStyleActivity.class);
        pick(media(v, "video/mp4"), media(video("w.mp4"), "video/mp4"));
        sent = JSONArray.parseArray(callback(main, "HttpFileUpload"));
        assertEquals(2, sent.size());
        assertEquals("video/mp4", sent.getJSONObject(1).getString("mimeType"));
        assertEquals(4, listed().size());
    }

    @Test
    public void aMissingOssSettingOrAFailedUploadIsToldToTheUser() throws Exception {
        // Storage is granted up front, so no prompt shows and the picker opens at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = openMainAs("13800000001");
        File a = photo("a.jpg");
        // An empty oss setting only gives a toast once the files are picked.
        call(main, "chooseFileHttpUpload", upload(1, 0, ""));
        opened(PictureSelectorWeChatStyleActivity.class);
        pick(media(a, "image/jpeg"));
        assertEquals("oss文件服务器配置有误", ShadowToast.getTextOfLatestToast());

        // A bucket the server does not have makes the upload fail, and a toast starting with the
        // failure text is shown.
        call(main, "chooseFileHttpUpload", upload(1, 0, oss("No_Such_Bucket")));
        opened(PictureSelectorWeChatStyleActivity.class);
        pick(media(a, "image/jpeg"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败"));

        // one of two pictures is gone from the phone: the other is uploaded and the failure told;
        // the next upload lists its own picture alone
        ShadowToast.reset();
        call(main, "chooseFileHttpUpload", upload(1, 0, oss("jy-retry")));
        opened(PictureSelectorWeChatStyleActivity.class);
        // The second file is named in the pick but does not exist on disk.
        pick(media(a, "image/jpeg"), media(new File(a.getParentFile(), "gone.jpg"), "image/jpeg"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传失败"));
        // Waits up to about 30 s of real time until the retry bucket lists the one stored picture.
        for (int i = 0; i < 3000 && new String(get("/jy-retry/")).trim().isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300); // the app hears of the stored picture just after
        waitFor(() -> true);
        call(main, "chooseFileHttpUpload", upload(1, 0, oss("jy-retry")));
        opened(PictureSelectorWeChatStyleActivity.class);
        pick(media(a, "image/jpeg"));
        // The next upload's callback lists only its own picture and not the one stored before.
        JSONArray sent = JSONArray.parseArray(callback(main, "HttpFileUpload"));
        assertEquals(1, sent.size());
        assertArrayEquals(Files.readAllBytes(a.toPath()), get("/jy-retry/" + sent.getJSONObject(0).getString("objectKey")));
    }
}
