package com.cydalio.erp.concretecloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cydalio.erp.concretecloud.erp.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not one of the tests): the ERP server stand-in, then the app from its
 * launcher screen under Robolectric, through the Application its manifest names, as a phone would
 * start it. It prints which screen shows and saves a picture of it as target/app-start.png. With
 * -Dphone=… it agrees to the privacy note, logs in as that user (-Dpassword=…, by default the
 * stand-in's password) and shows the main screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // Without -Dphone only the launcher starts, and its first dialog, the privacy note, is
        // waited for.
        String phone = System.getProperty("phone", "");
        Activity shown;
        if (phone.isEmpty()) {
            shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } else {
            logIn(agreeToPrivacyNote(), phone, System.getProperty("password", PASSWORD));
            shown = waitForScreen(com.cydalio.erp.concretecloud.erp.activity.MainActivity.class);
        }
        // A showing dialog has its own window, which the screen's decor view does not draw, so the
        // dialog is pictured instead.
        View screen = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : shown.getWindow().getDecorView();
        // At least 1×1: a view not laid out yet has size 0, and createBitmap refuses a zero width
        // or height.
        Bitmap picture = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality 100 has no effect on it.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // " with its dialog" appears exactly when the picture came from the dialog's window.
        System.out.println("Screen shown: " + shown.getClass().getSimpleName()
                + (screen != shown.getWindow().getDecorView() ? " with its dialog" : "")
                + "; picture: " + file.getAbsolutePath() + "; ERP server stand-in: " + server.url());
    }
}
