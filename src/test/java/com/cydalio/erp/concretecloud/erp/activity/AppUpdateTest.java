/*
 * Drives the update flow against the ERP test server. The main screen or the older login screen
 * asks the server for the newest version and shows a dialog with its version and notes. The app
 * then downloads the APK into its download folder and hands it to the system installer through the
 * app's FileProvider. The install permission is toggled on the shadowed package manager to cover
 * both paths: without it the app opens the system settings page and shows a toast, and once it is
 * granted a later click installs. Progress saved through SPDownloadUtil lets a partial file be
 * resumed.
 */
package com.cydalio.erp.concretecloud.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.constants.ErpConstants;
import com.cydalio.erp.concretecloud.erp.util.update.SPDownloadUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app update: the server's version check, the resumed download and the installer. */
public class AppUpdateTest extends AppTest {

    /**
     * These are the update notes the server returns, and the dialogs must show them verbatim.
     */
    private static final String NOTES = "1. 新增组织切换\n2. 消息中心支持批量已读\n3. 修复已知问题";
    private File apk;

    @Before
    public void noDownloadYet() {
        // Each test starts without the APK unless it creates one itself, so a file an earlier test
        // downloaded cannot satisfy its asserts.
        apk = new File(ErpConstants.APP_ROOT_PATH + "/downlaod/erp-1.0.2.apk");
        apk.delete();
    }

    /** The dialog showing the view of the id, once the app has shown it. */
    private static Dialog waitForDialogWith(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static long downloads() {
        // Counts the server's logged requests for the APK, to tell whether the app fetched it
        // again.
        return server.log().stream().filter(line -> line.startsWith("GET /download/erp-1.0.2.apk")).count();
    }

    private void assertInstallerGets(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.cydalio.erp.concretecloud.fileProvider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/downlaod/erp-1.0.2.apk"));
        // The read grant lets the installer open the FileProvider content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aNewerVersionResumesItsDownloadAndGoesToTheInstaller() throws Exception {
        // Without permission to request installs, the update button leads to the system settings
        // page instead of the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // an earlier download stopped after 1000 of the 4096 bytes
        apk.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // The leftover already has its full length of 4096 bytes, while only the saved offset
            // says that 1000 of them were downloaded.
            file.setLength(4096);
        }
        // The offset is saved under the same download URL the version check names, so the download
        // goes on from byte 1000.
        SPDownloadUtil.getInstance().save(server.url() + "/download/erp-1.0.2.apk", 1000);
        long downloadsBefore = downloads();

        // The controller is kept so that the screen can later be paused and resumed, as on
        // returning from settings.
        ActivityController<MainActivity> main = MainActivityTest.openMainKeepingController("13800000001");
        Dialog dialog = waitForDialogWith(R.id.btn_update);
        assertEquals("V1.0.2", text(dialog, R.id.tv_update_version));
        assertEquals(NOTES, text(dialog, R.id.tv_update_log));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_update_close).getVisibility());

        // the app may not install yet: the system page for that permission opens
        dialog.findViewById(R.id.btn_update).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStartedActivity().getAction());
        assertEquals("请打开未知应用安装权限", ShadowToast.getTextOfLatestToast());
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertEquals(4096, bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Bytes before the saved offset are still zero, so they were not fetched again. From
            // 1000 on they hold the server's content, where byte i is (byte)(i * 31 + 7); byte
            // 1000 is (byte) 31007, which is 31.
            assertEquals(i < 1000 ? 0 : (byte) (i * 31 + 7), bytes[i]);
        }

        // back with the permission: the finished download goes to the installer
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // This is the return from settings: the screen comes back to the foreground, and the
        // update dialog shows again.
        main.pause().stop().restart().resume();
        Dialog again = waitForDialogWith(R.id.btn_update);
        again.findViewById(R.id.btn_update).performClick();
        // A condition that already holds still idles the main looper once, which lets the click's
        // work run.
        waitFor(() -> true);
        assertInstallerGets(nextStartedActivity());
        assertFalse(again.isShowing());
        // Only the first click downloaded; the second click fetched nothing before opening the
        // installer.
        assertEquals(downloadsBefore + 1, downloads());
    }

    @Test
    public void theSameVersionShowsNothing() throws Exception {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The installed version now equals the server's newest, 1.0.2, so the check must offer
        // nothing.
        info.versionName = "1.0.2";
        info.versionCode = 102;
        openMainAs("13800000001");
        // The check's path carries the installed version, and waiting for its logged 200 reply
        // makes sure the check ran.
        waitFor(() -> server.log().contains("GET /interfaceApi/tenant/mobile/get_android/1.0.2 -> 200"));
        // The pause and the idle give the reply time to reach the main thread before the test
        // asserts that no dialog appeared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // A dialog that is null, hidden or lacking the update button counts as no offer.
        assertTrue(latest == null || !latest.isShowing() || latest.findViewById(R.id.btn_update) == null);
    }

    @Test
    public void theOlderLoginScreenOffersTheUpdateToo() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // The older login screen runs the check on its own start and uses its own dialog layout
        // and ids.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog dialog = waitForDialogWith(R.id.update_btn);
        assertEquals("新功能上线啦", text(dialog, R.id.update_text_title));
        assertEquals(NOTES, text(dialog, R.id.update_text_update_message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_close).getVisibility());
        dialog.findViewById(R.id.update_btn).performClick();
        // the download ends; the app may not install yet: the system page for that permission opens, with the note
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it took, because nextStartedActivity removes
        // each intent it returns.
        waitFor(() -> (started[0] = nextStartedActivity()) != null);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started[0].getAction());
        waitFor(() -> "请打开未知应用安装权限".equals(ShadowToast.getTextOfLatestToast()));
        // The whole 4096-byte file was fetched before the permission check.
        assertEquals(4096, apk.length());
        waitFor(() -> !dialog.isShowing());

        // back with the permission: the downloaded file goes to the installer
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // A fresh login screen stands for coming back, and its dialog is clicked once more.
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitForDialogWith(R.id.update_btn).findViewById(R.id.update_btn).performClick();
        waitFor(() -> (started[0] = nextStartedActivity()) != null);
        assertInstallerGets(started[0]);
    }

    @Test
    public void anEmptyLeftoverIsDownloadedWholeOnTheOlderLoginScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // an earlier download failed at once and left an empty file
        apk.getParentFile().mkdirs();
        // A zero-length file with no saved offset: the app must fetch all 4096 bytes rather than
        // treat the file as finished.
        assertTrue(apk.createNewFile());
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitForDialogWith(R.id.update_btn).findViewById(R.id.update_btn).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStartedActivity()) != null);
        assertInstallerGets(started[0]);
        assertEquals(4096, apk.length());
    }
}
