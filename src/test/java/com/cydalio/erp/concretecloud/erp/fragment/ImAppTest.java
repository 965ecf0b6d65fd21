package com.cydalio.erp.concretecloud.erp.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.AppTest;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.LoginPwdActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the messaging tests. The IM stand-in's session outlives a test: each starts logged out. */
abstract class ImAppTest extends AppTest {

    @Before
    public void logOutOfIm() {
        // Ends any client session and passes no callback, so each test starts with the app's
        // account logged out.
        EMClient.getInstance().logout(true, null);
    }

    static void click(View view) {
        // checkedPerformClick fails the test for a view a user could not tap, such as one not
        // shown or disabled. Idling then runs what the click posted.
        shadowOf(view).checkedPerformClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void forgetStarted() {
        // Drains the started screens so a later check sees only screens started after this call.
        while (nextStartedActivity() != null) {
            Thread.yield();
        }
    }

    /** The texts of the visible TextViews in the view, each followed by "|". */
    static String texts(View view) {
        // Both INVISIBLE and GONE views contribute nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // The loop condition also covers views that are neither TextView nor ViewGroup; these give
        // "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The shown row holding the text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // This is a substring match among attached children only. A text contained in another
            // row's text matches the first such row, and rows scrolled out of view are never
            // found.
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row at the position, scrolled into view. */
    static View shown(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idles so the scroll is laid out. Without this, findViewHolderForAdapterPosition returns
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens a tab of the main screen; the tab fragment's view. */
    static View tab(MainActivity main, int tabId) {
        ((RadioButton) main.findViewById(tabId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getTopFragment().getView();
    }

    /** Logs out on the Mine tab and logs in as another user. */
    static MainActivity switchUser(MainActivity main, String phone) {
        click(tab(main, R.id.rb_tab_my).findViewById(R.id.btn_mine_exit));
        // Confirms the logout dialog that the exit button opens.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right));
        logIn(waitForScreen(LoginPwdActivity.class), phone, PASSWORD);
        return waitForScreen(MainActivity.class);
    }

    /** Another client of the IM service logs its account in, in place of the app's. */
    static void imAs(String account) {
        // The app's session is ended first. A login error fails the test from whatever thread the
        // client calls back on.
        EMClient.getInstance().logout(true, null);
        EMClient.getInstance().login(account, "token", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                throw new AssertionError(error);
            }
        });
    }

    /** Another client sends the message as its account while the app's account stays logged in. */
    static void sendAs(String from, String to, EMMessage message) {
        // Sender and receiver are set by hand, so the message reads as coming from `from` without
        // switching the logged-in account.
        message.setFrom(from);
        message.setTo(to);
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
