/*
 * Exercises calls and IM settings with accounts on the IM test server. The user erp_u1 first
 * places a voice call to 王芳 and hangs up. Then callFromWangFang sends a voice, a video and a
 * conference invitation as erp_u3 and logs erp_u1 back in, so each incoming call screen can be
 * checked. The chat with 王芳 must then hold all four invitations in the order they were made. The
 * second test flips switches on the notification and common settings screens, checks that they
 * reach the NIM and EaseMob client settings, and reopens the screens to see the switches kept.
 */
package com.cydalio.erp.concretecloud.erp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.activity.EmMsgActivity;
import com.cydalio.erp.concretecloud.erp.activity.MainActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.av.MultipleVideoActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.av.VideoCallActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.chat.activity.ChatActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.contact.activity.ContactDetailActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.me.activity.CommonSettingsActivity;
import com.cydalio.erp.concretecloud.erp.easeim.section.me.activity.MessageReceiveSetActivity;
import com.hyphenate.chat.EMClient;
import com.netease.nimlib.sdk.NIMClient;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallType;

import org.junit.Test;

public class CallsAndImSettingsTest extends ImAppTest {

    /** 王芳 (erp_u3) calls the user, who is logged in again afterwards (the invitation arrives then). */
    private static <T extends Activity> T callFromWangFang(Class<T> screen, EaseCallType type) {
        // The caller's session has to be active while the invitation is sent and the user's only
        // afterwards; a conference invites through the multiple-call entry, the other types
        // through the single-call one.
        imAs("erp_u3");
        if (type == EaseCallType.CONFERENCE_CALL) {
            EaseCallKit.getInstance().startInviteMultipleCall(new String[]{"erp_u1"});
        } else {
            EaseCallKit.getInstance().startSingleCall(type, "erp_u1");
        }
        forgetStarted();
        imAs("erp_u1");
        return waitForScreen(screen);
    }

    private static String text(Activity screen, int id) {
        return texts(screen.findViewById(id));
    }

    @Test
    public void callsShowTheOtherSideWithTheRightTextsAndLeaveInvitationsInTheChat() {
        MainActivity main = openMainAs("13800000001");
        RecyclerView contacts = tab(main, R.id.rb_tab_address_book).findViewById(R.id.rv_contacts);
        // The contacts list fills asynchronously, so the row is polled for before it is clicked.
        waitFor(() -> row(contacts, "王芳") != null);
        click(row(contacts, "王芳"));
        click(waitForScreen(ContactDetailActivity.class).findViewById(R.id.btn_contact_voice_call));
        VideoCallActivity calling = waitForScreen(VideoCallActivity.class);
        // An outgoing call shows the callee and a waiting text, and no answer button.
        assertEquals("王芳|正在等待对方接受邀请|", text(calling, R.id.ll_voice_called));
        assertEquals(View.GONE, calling.findViewById(R.id.btn_answer_call).getVisibility());
        click(calling.findViewById(R.id.btn_hangup_call));
        // Hanging up finishes the calling screen straight away, without waiting for the other
        // side.
        assertTrue(calling.isFinishing());

        VideoCallActivity voice = callFromWangFang(VideoCallActivity.class, EaseCallType.SINGLE_VOICE_CALL);
        assertEquals("王芳|邀请您进行语音通话|", text(voice, R.id.ll_voice_called));
        // For a voice call only the voice area shows; the video area stays gone.
        assertEquals(View.GONE, voice.findViewById(R.id.ll_video_called).getVisibility());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.btn_answer_call).getVisibility());

        VideoCallActivity video = callFromWangFang(VideoCallActivity.class, EaseCallType.SINGLE_VIDEO_CALL);
        assertEquals("王芳|邀请您进行视频通话|", text(video, R.id.ll_video_called));
        assertEquals(View.VISIBLE, video.findViewById(R.id.local_surface).getVisibility());
        // An incoming video call shows the local preview and has exactly one view placed in the
        // remote container.
        assertEquals(1, ((ViewGroup) video.findViewById(R.id.opposite_surface)).getChildCount());

        MultipleVideoActivity conference = callFromWangFang(MultipleVideoActivity.class, EaseCallType.CONFERENCE_CALL);
        assertEquals("王芳 邀请您参加多人视频通话|", text(conference, R.id.tv_multiple_video_inviter));

        RecyclerView conversations = tab(main, R.id.rb_tab_message).findViewById(R.id.rv_conversation_list);
        waitFor(() -> row(conversations, "王芳") != null);
        click(row(conversations, "王芳"));
        RecyclerView chat = waitForScreen(ChatActivity.class).findViewById(R.id.rv_chat_messages);
        // Four messages: the outgoing voice invitation from the first step, then the three
        // invitations 王芳 sent, in the order they were made.
        assertEquals(4, chat.getAdapter().getItemCount());
        assertTrue(texts(shown(chat, 0)).endsWith("|邀请对方进行语音通话|"));
        assertTrue(texts(shown(chat, 1)).endsWith("|王芳|邀请您进行语音通话|"));
        assertTrue(texts(shown(chat, 2)).endsWith("|王芳|邀请您进行视频通话|"));
        // (?s) lets .* cross the line break in the row's text; after the dash and a newline the
        // row shows a 36-character run of hex digits and dashes, matched by pattern so the exact
        // value need not be known.
        assertTrue(texts(shown(chat, 3)).matches("(?s).*\\|王芳\\|邀请您参加多人视频通话-\n[-0-9a-f]{36}\\|"));
    }

    @Test
    public void imSettingsOpenFromTheMineTabAndKeepTheirSwitches() throws Exception {
        MainActivity main = openMainAs("13800000001");
        click(tab(main, R.id.rb_tab_my).findViewById(R.id.sb_mine_setting));
        EmMsgActivity settings = waitForScreen(EmMsgActivity.class);
        click(settings.findViewById(R.id.item_notification));
        MessageReceiveSetActivity receive = waitForScreen(MessageReceiveSetActivity.class);
        CompoundButton notify = receive.findViewById(R.id.switch_msg_notify);
        CompoundButton ring = receive.findViewById(R.id.switch_msg_ring);
        // The ring switch has no fixed starting state, so it is recorded and the reopened screen
        // must show its opposite.
        boolean ringing = ring.isChecked();
        assertTrue(notify.isChecked());
        click(notify);
        // Turning the switch off changes the NIM SDK's notification flag at once, not only the
        // switch on screen.
        assertFalse(NIMClient.isNotificationOn());
        click(ring);
        receive.finish();
        click(settings.findViewById(R.id.item_common_set));
        CommonSettingsActivity common = waitForScreen(CommonSettingsActivity.class);
        CompoundButton readAck = common.findViewById(R.id.switch_read_ack);
        assertTrue(readAck.isChecked());
        click(readAck);
        // The read-ack switch writes straight into the EaseMob client options.
        assertFalse(EMClient.getInstance().getOptions().getRequireAck());
        common.finish();

        // A short pause before the screens are opened again; the second round reads new screen
        // instances, so it checks the kept values rather than the switches just drawn.
        Thread.sleep(300);
        click(settings.findViewById(R.id.item_notification));
        receive = waitForScreen(MessageReceiveSetActivity.class);
        assertFalse(((CompoundButton) receive.findViewById(R.id.switch_msg_notify)).isChecked());
        assertEquals(!ringing, ((CompoundButton) receive.findViewById(R.id.switch_msg_ring)).isChecked());
        click(settings.findViewById(R.id.item_common_set));
        common = waitForScreen(CommonSettingsActivity.class);
        assertFalse(((CompoundButton) common.findViewById(R.id.switch_read_ack)).isChecked());
    }
}
