/*
 * Robolectric tests of the driver role's web page bridge. call() looks up the "JYTeamsNative"
 * JavaScript interface on the top fragment's WebView and invokes one of its methods by reflection
 * with string arguments, and js() reads the last script the app ran back into the page. The GPS is
 * simulated through the shadow LocationManager, the Geocoding shadow gives every point the same
 * street, and the counts of coordinate uploads come from AppTest's server log. @Before grants the
 * permissions, turns GPS on and records the first fix and a baseline upload count. @After closes
 * the main screen and resets the MapUtil interval and the camera frames so that no state carries
 * into the next test.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.BdGuideActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.activity.ScanActivity;
import com.cydalio.erp.concretecloud.erp.util.SPUtils;
import com.cydalio.erp.concretecloud.erp.util.location.MapUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.king.zxing.camera.CameraManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A driver's jobs through the web bridge: navigation, scanning, vehicle events and location reporting. */
@Config(shadows = DriverBridgeTest.Geocoding.class)
public class DriverBridgeTest extends AppTest {

    /**
     * The driver's login phone, and the street the geocoder gives for any point, which the bridge
     * payloads are expected to carry.
     */
    static final String DRIVER = "13800000002";
    static final String STREET = "广州市天河区体育西路1号";

    /** The phone's geocoder (which gives the location stand-in its addresses) knows every point's street. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Makes Geocoder.isPresent() report true.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, STREET);
            listener.onGeocode(Collections.singletonList(address));
        }
    }

    static WebView page(MainActivity main) {
        // The fragment's view holds the SDK's WebView wrapper, and its getView() is the platform
        // WebView that Robolectric shadows. A top fragment without this view fails here.
        return (WebView) ((com.tencent.smtt.sdk.WebView) main.getTopFragment().getView().findViewById(R.id.webview)).getView();
    }

    /** Calls the bridge method as the page does, and lets the app answer. */
    static void call(MainActivity main, String method, String... json) throws Exception {
        Object bridge = shadowOf(page(main)).getJavascriptInterface("JYTeamsNative");
        // getMethod matches only a public method that has exactly json.length String parameters,
        // so the bridge method's arity must match the strings passed. Exceptions the method throws
        // come back wrapped in InvocationTargetException.
        Class<?>[] types = new Class<?>[json.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) json);
        waitFor(() -> true);
    }

    /** The last script the fragment ran in the page. */
    static String js(MainActivity main) {
        // String.valueOf turns a missing script into "null", so contains() checks can be made
        // before any script has run.
        return String.valueOf(shadowOf(page(main)).getLastEvaluatedJavascript());
    }

    static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The phone's GPS reports the point. */
    static void carAt(double longitude, double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        // The fix carries the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(fix);
    }

    private long uploadsBefore;

    /** The uploads of this test's car coordinates (the server's log holds the class's). */
    long uploads() {
        // Only log lines of the form "car <driver> at lon,lat" are counted.
        return server.log().stream().filter(l -> l.startsWith("car " + DRIVER + " at")).count() - uploadsBefore;
    }

    /** The latest of the app's message dialogs. */
    static Dialog messageDialog() {
        // Keeps the last dialog that has the app's message view. It is null when there is none,
        // and dialogMessage then throws a NullPointerException.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_common_dialog_message) != null) found = d;
        }
        return found;
    }

    static String dialogMessage() {
        return ((TextView) messageDialog().findViewById(R.id.tv_common_dialog_message)).getText().toString();
    }

    /**
     * Moves the main looper's clock forward by the given seconds so that timers due in that span
     * fire, such as the upload interval.
     */
    static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        waitFor(() -> true);
    }

    @Before
    public void phoneWithGps() {
        // Location permissions for the fixes, and the camera permission for the scanner screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        carAt(113.3, 23.1);
        // Taken after the first fix, so each test counts only the uploads made after it.
        uploadsBefore = uploads();
    }

    private ActivityController<MainActivity> mainScreen;

    /** Starts the app and logs the driver in, as openMainAs does, keeping the main screen's controller. */
    MainActivity openMain() {
        // agreeToPrivacyNote, logIn and PASSWORD come from AppTest. The controller is kept so that
        // @After can drive the screen's lifecycle.
        logIn(agreeToPrivacyNote(), DRIVER, PASSWORD);
        mainScreen = waitForScreenController(MainActivity.class);
        return mainScreen.get();
    }

    /**
     * The process ends: the main screen is closed, which stops the location clients and drops the
     * replies still on their way; the next start reads the interval from its (new) preferences.
     */
    @After
    public void closeMain() {
        // Null when the test never opened the main screen.
        if (mainScreen != null) {
            mainScreen.pause().stop().destroy();
        }
        // Puts back an interval of 600000 ms, the value a BackType 1 event stores.
        MapUtil.getInstance().setInterval(600000L);
        CameraManager.clearFrames();
    }

    /**
     * Route parameters: the car's plate, the end's name, and the end's longitude and latitude as
     * strings.
     */
    static final String ROUTE = "{\"parameters\":{\"carNumber\":\"粤A12345\",\"endName\":\"一号搅拌站\",\"endLongitude\":\"113.4\",\"endLatitude\":\"23.2\"}}";

    @Test
    public void navigationPlansTheRouteFromTheFixAndOpensTheGuide() throws Exception {
        MainActivity main = openMain();
        call(main, "jyDriveStartNavigationClick", ROUTE);
        waitFor(() -> "算路成功准备进入导航".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("算路开始") && ShadowToast.showedToast("算路成功"));
        Activity guide = waitForScreen(BdGuideActivity.class);
        TextView route = (TextView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // The guide shows its start point from the GPS fix and its end point from ROUTE.
        assertEquals("起点：113.3, 23.1\n终点：113.4, 23.2", route.getText().toString());
    }

    @Test
    public void navigationChecksThePagesInputAndTheGps() throws Exception {
        MainActivity main = openMain();
        // Each case spoils one input: an empty string, no parameters, an empty plate, and a
        // latitude that is not a number. Each is expected to end in its own toast.
        String[][] cases = {
                {"", "无法开启导航，因为导航信息为空"},
                {"{}", "无法开启导航,因为获取不到终点信息"},
                {ROUTE.replace("粤A12345", ""), "无法开启导航,因为获取不到您的车牌号码"},
                {ROUTE.replace("\"23.2\"", "\"北纬23度\""), "无法开启导航,因为终点坐标有误"}};
        for (String[] c : cases) {
            call(main, "jyDriveStartNavigationClick", c[0]);
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        // One toast per case and no screen started: a bad input never reaches route planning.
        assertEquals(cases.length, ShadowToast.shownToastCount());
        assertNull(nextStartedActivity());

        // With GPS off, the same route gives the GPS dialog instead. Its right button starts the
        // location settings for a result.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        call(main, "jyDriveStartNavigationClick", ROUTE);
        assertEquals("需要开启【GPS】，以确定您的位置，否则您将无法使用导航功能。", dialogMessage());
        messageDialog().findViewById(R.id.btn_right).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // the user turns GPS on and comes back: the navigation goes on
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The settings screen reports RESULT_CANCELED, as after Back, yet the navigation goes on
        // because GPS is now on.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitForScreen(BdGuideActivity.class);
    }

    /** A QR code of the text, as the camera sees it. */
    static Bitmap qr(String text) throws Exception {
        // QR code tests: the QR frame is 240 by 240 pixels.
        int size = 240;
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (text.isEmpty()) {
            // a code that holds nothing (the writer refuses to make one)
            ByteMatrix code = Encoder.encode("", ErrorCorrectionLevel.L).getMatrix();
            // The scale leaves a four-module white border on each side. Example: a 21-module code
            // gives 240 / (21 + 8) = 8, so the code covers 168 px and starts at 32 px.
            int scale = size / (code.getWidth() + 8);
            frame.eraseColor(0xffffffff);
            for (int y = 0; y < code.getHeight() * scale; y++) {
                for (int x = 0; x < code.getWidth() * scale; x++) {
                    if (code.get(x / scale, y / scale) == 1) frame.setPixel(x + 4 * scale, y + 4 * scale, 0xff000000);
                }
            }
            return frame;
        }
        // QRCodeWriter scales the code to the given size and adds the quiet zone itself, so every
        // pixel is copied one to one.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) frame.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        return frame;
    }

    /** The page opens the scanner, which sees the code; its result goes back to the main screen. */
    static void scan(MainActivity main, String text) throws Exception {
        call(main, "jyDriveScanClick");
        ActivityController<ScanActivity> scanner = waitForScreenController(ScanActivity.class);
        // The scanner's request is kept so that its result can later be delivered to the main
        // screen as the answer to it.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The frame is queued for the scanner's camera. 200 ms of looper time lets it be decoded
        // before the screen finishes.
        CameraManager.offerFrame(qr(text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> scanner.get().isFinishing());
        // Robolectric does not route a finished activity's result back to its caller, so the
        // scanner's result code and intent are handed over here.
        shadowOf(main).receiveResult(request, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        waitFor(() -> true);
    }

    @Test
    public void scannedCodesComeBackToThePageAndAClockInCodeWithTheLocation() throws Exception {
        MainActivity main = openMain();
        // A type-21 code comes back with the fix's coordinates and the geocoded street added to
        // its own fields.
        scan(main, "{\"type\":\"21\",\"stationId\":\"S1\"}");
        waitFor(() -> js(main).contains("jyCallback_DriveScanFinished"));
        String clockIn = js(main);
        for (String part : new String[]{"\"type\":\"21\"", "\"stationId\":\"S1\"", "\"address\":\"" + STREET + "\"", "\"longitude\":\"113.3\"", "\"latitude\":\"23.1\""}) {
            assertTrue(clockIn, clockIn.contains(part));
        }

        scan(main, "{\"type\":\"22\",\"orderId\":\"O7\"}");
        // A type-22 code, or plain text, is passed back unchanged as a quoted script argument.
        assertEquals("javascript:jyCallback_DriveScanFinished('{\"type\":\"22\",\"orderId\":\"O7\"}')", js(main));
        scan(main, "CAR-0001");
        assertEquals("javascript:jyCallback_DriveScanFinished('CAR-0001')", js(main));
        // An empty code only shows a toast, and the last script stays the one from the previous
        // scan.
        scan(main, "");
        assertEquals("未扫描到有用信息", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:jyCallback_DriveScanFinished('CAR-0001')", js(main));
    }

    @Test
    public void vehicleEventsSendTheLocationAndStopOrRestartTheUploads() throws Exception {
        MainActivity main = openMain();
        // The test waits for two uploads after login before sending events.
        waitFor(() -> uploads() == 2);
        call(main, "jyDriverUntieVehicleEvent");
        waitFor(() -> js(main).contains("jyCallback_DriverUntieVehicle"));
        String unbind = js(main);
        assertTrue(unbind, unbind.contains("\"latitude\":\"23.1\"") && unbind.contains("\"longitude\":\"113.3\""));
        // The JSON is cut from the first '{' to the last '}' of the script.
        assertEquals(STREET, JSON.parseObject(unbind.substring(unbind.indexOf('{'), unbind.lastIndexOf('}') + 1)).get("address"));

        // BackType 1 with Interval 0 stores 600000 ms and stops the uploads: two minutes of clock
        // time bring none.
        call(main, "jyVehicleChangeEvent", "{\"parameters\":{\"BackType\":1,\"Interval\":0}}");
        assertEquals(600000L, SPUtils.getInstance().getLong("sp_key_erp_location_interval", 0));
        idle(120);
        assertEquals(2, uploads());

        // BackType 0 with Interval 30 restarts the uploads, and one more is expected.
        call(main, "jyVehicleChangeEvent", "{\"parameters\":{\"BackType\":0,\"Interval\":30}}");
        waitFor(() -> uploads() == 3);
    }

    @Test
    public void aReplyThatComesAfterThePageStoppedTheUploadsLetsThemStartAgain() throws Exception {
        MainActivity main = openMain();
        waitFor(() -> uploads() == 2);
        // the next fix goes to the server, and the page stops the uploads before the reply is in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        for (int i = 0; i < 3000 && uploads() < 3; i++) {
            Thread.sleep(10);
        }
        call(main, "jyVehicleChangeEvent", "{\"parameters\":{\"BackType\":1,\"Interval\":0}}");
        // unbinding the vehicle starts the uploads again
        call(main, "jyDriverUntieVehicleEvent");
        waitFor(() -> js(main).contains("jyCallback_DriverUntieVehicle"));
        // The uploads that unbinding restarted give a fourth upload within the next 61 s.
        idle(61);
        waitFor(() -> uploads() >= 4);
    }

    @Test
    public void aDriversFixesGoToTheServerOnceGpsIsOnAndItsReplySetsTheInterval() throws Exception {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = openMain();
        // With GPS off at login, the app asks for GPS and nothing is uploaded until it comes back
        // on.
        assertEquals("需要开启【GPS】，以确定您的位置，否则您将无法使用应用的重要功能。", dialogMessage());
        messageDialog().findViewById(R.id.btn_right).performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(0, uploads());
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);

        // the first fix goes at once; the server's reply (back_type 0, interval 60 s) restarts the
        // reporting at that interval, which is kept for the next start
        waitFor(() -> uploads() == 2);
        // The interval from the server's reply is stored in the preferences that the next start
        // reads.
        assertEquals(60000L, SPUtils.getInstance().getLong("sp_key_erp_location_interval", 0));
        // 58 s is below the 60-second interval, so no upload yet. A new fix and three more seconds
        // pass it and bring a third upload, with the new coordinates.
        idle(58);
        assertEquals(2, uploads());
        carAt(113.35, 23.12);
        idle(3);
        waitFor(() -> uploads() == 3);
        assertTrue(server.log().contains("car " + DRIVER + " at 113.35,23.12"));
    }

    @Test
    public void theMinePageAndTheMessagesOpenFromThePageWithAWayBack() throws Exception {
        MainActivity main = openMain();
        // The page's icon opens the mine page over the application page, and its back arrow
        // returns to it.
        call(main, "jyNavigationIconClick");
        assertTrue(main.getTopFragment() instanceof MineFragment);
        View back = main.getTopFragment().getView().findViewById(R.id.iv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        tap(back);
        waitFor(() -> main.getTopFragment() instanceof ApplicationFragment);

        // The message entry opens the messages page with its top bar, and the list is expected to
        // hold three items.
        call(main, "jyNavigationChatMessageClick");
        assertTrue(main.getTopFragment() instanceof ERPMessagesFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_top_bar_container_erp_msg).getVisibility());
        RecyclerView list = main.getTopFragment().getView().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }
}
