/*
 * Customizes the easecallkit video call screen and adds helpers for the window and for user
 * profiles. initView sets light status bar content, runs the base setup, fills in the peer's
 * nickname and avatar, then sets the call state text according to call direction and type. For an
 * incoming video call it creates an Agora RtcEngine and starts a local camera preview before the
 * call is answered. warpEMUserInfo copies an EMUserInfo into a local entity, saves it through
 * DemoHelper and broadcasts a contact update. setStatusBarTextColor and setFitSystem adjust the
 * status bar and how the layout sits under it.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.av;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.gyf.immersionbar.ImmersionBar;
import com.hyphenate.chat.EMUserInfo;
import com.hyphenate.easecallkit.EaseCallKit;
import com.hyphenate.easecallkit.base.EaseCallKitConfig;
import com.hyphenate.easecallkit.base.EaseCallKitListener;
import com.hyphenate.easecallkit.base.EaseCallType;
import com.hyphenate.easecallkit.base.EaseUserAccount;
import com.hyphenate.easecallkit.ui.EaseVideoCallActivity;
import com.hyphenate.easecallkit.widget.EaseImageView;
import com.hyphenate.easeui.EaseIM;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseEvent;
import com.hyphenate.easeui.provider.EaseUserProfileProvider;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.StatusBarCompat;
import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.db.entity.EmUserEntity;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.cydalio.erp.concretecloud.erp.glide.GlideApp;
import com.cydalio.erp.concretecloud.erp.util.ResourceUtils;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class VideoCallActivity extends EaseVideoCallActivity {

    private EaseImageView avatarView;
    private EaseImageView avatarViewVoice;
    private TextView nickTextView;
    private TextView nickVoiceTextView;
    private TextView call_stateView;
    private TextView tv_call_state_voice;


    // 声网Rtc engine 对象
    private RtcEngine mRtcEngine;
    // 声网申请的appid
    private String agoraAppId = null;

    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

    };

    EaseCallKitListener listener = EaseCallKit.getInstance().getCallListener();

    private Map<Integer, EaseUserAccount> uIdMap = new HashMap<>();


    @Override
    public void initView() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();

        // The fields read below (isInComingCall, callType, username and the surface layouts) are
        // inherited from EaseVideoCallActivity, so the base setup runs before them.
        super.initView();
        // get user info
        setUserInfo();
        call_stateView = findViewById(R.id.tv_call_state);
        tv_call_state_voice = findViewById(R.id.tv_call_state_voice);
        ImageButton answerBtn = findViewById(R.id.btn_answer_call);
        // Three cases: an incoming voice call, any other incoming call (treated as video), and an
        // outgoing call that waits for the peer to accept.
        if (isInComingCall) {
            if (callType == EaseCallType.SINGLE_VOICE_CALL) {
                // Both state labels get the same text, so it shows whichever of the video or voice
                // layouts is visible.
                call_stateView.setText("邀请您进行语音通话");
                tv_call_state_voice.setText("邀请您进行语音通话");
                // The answer button's drawable follows the call type, with a voice icon or a video
                // icon.
                answerBtn.setBackgroundResource(R.drawable.call_answer);
            } else {
                call_stateView.setText("邀请您进行视频通话");
                tv_call_state_voice.setText("邀请您进行视频通话");
                answerBtn.setBackgroundResource(R.drawable.call_answer_video);
                // 显示本地和对端视频窗口
                localSurface_layout.setVisibility(View.VISIBLE);
                oppositeSurface_layout.setVisibility(View.VISIBLE);

                // Any failure while creating or configuring the engine is rethrown as a
                // RuntimeException that carries the stack trace, so the activity stops rather than
                // going on without an engine.
                try {
                // 获取声网key
                    EaseCallKitConfig callKitConfig = EaseCallKit.getInstance().getCallKitConfig();
                    if (callKitConfig != null) {
                        agoraAppId = callKitConfig.getAgoraAppId();
                    }
                    // If the call kit config is null, agoraAppId keeps its initial null and that
                    // null is passed to RtcEngine.create.
                    mRtcEngine = RtcEngine.create(getApplicationContext(), agoraAppId, mRtcEventHandler);
                    // 设置频道模式。模式包括：（1）通信模式：CHANNEL_PROFILE_COMMUNICATION；（2）直播模式：CHANNEL_PROFILE_LIVE_BROADCASTING。
                    mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                    // The broadcaster role lets this client publish its own video under the live
                    // broadcasting profile.
                    mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
                } catch (Exception e) {
                    throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
                }

                //设置视频属性，可选属性列表详见VideoEncoderConfiguration.VideoDimensions
                mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_1280x720,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                        0,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                ));

                // 创建渲染视图。
                SurfaceView localSurfaceView = RtcEngine.CreateRendererView(getBaseContext());

                // 将本地视频渲染视图添加到视图层次结构。
                oppositeSurface_layout.addView(localSurfaceView);

                // 设置本地视频视图。本地视频流的渲染模式为 RENDER_MODE_HIDDEN：（1）优先保证视窗被填满。因视频尺寸与显示视窗尺寸可能不一致，在保持长宽比的前提下，将视频进行缩放后填满视窗。（2）视频帧内容的某一边与视窗对齐，另一边超出视窗部分不显示。
                VideoCanvas localVideoCanvas = new VideoCanvas(localSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0);

                // 设置本地视频显示视图。需要在 RtcEngine 初始化成功后调用。
                mRtcEngine.setupLocalVideo(localVideoCanvas);

                // enableVideo 可以启动视频模块；disableVideo 可以关闭视频模块。它们适用于通话中和预览画面。
                mRtcEngine.enableVideo();
                // The encoder is set to 1280x720 at 15 fps with fixed portrait orientation. The
                // renderer view is added to oppositeSurface_layout and bound as the local canvas
                // with uid 0 and RENDER_MODE_HIDDEN. Video is enabled before startPreview, so the
                // callee sees their own camera while the call still rings.
                mRtcEngine.startPreview();
            }
        } else {
            // An outgoing call of either type shows only the waiting text and creates no engine
            // here.
            call_stateView.setText(getApplicationContext().getString(R.string.waiting_for_accept));
            tv_call_state_voice.setText(getApplicationContext().getString(R.string.waiting_for_accept));
        }

    }


    /**
     * Views keep their layout defaults when username is empty or when no profile is found for it.
     */
    private void setUserInfo() {
        nickTextView = findViewById(R.id.tv_nick);
        nickVoiceTextView = findViewById(R.id.tv_nick_voice);
        avatarView = findViewById(R.id.iv_avatar);
        avatarViewVoice = findViewById(R.id.iv_avatar_voice);
        if (!TextUtils.isEmpty(username)) {
            // 优先从内存取数据，如果内存为空不再获取 EMClient sdk 数据
            EaseUser emUserInfo = getUserInfo(username);
            if (emUserInfo != null) {
                initUserData(emUserInfo);
            }
        }
    }

    /**
     * Returns null when no user provider is registered with EaseIM, or when the provider has no
     * user for the name.
     */
    public static EaseUser getUserInfo(String username) {
        EaseUserProfileProvider userProvider = EaseIM.getInstance().getUserProvider();
        return userProvider == null ? null : userProvider.getUser(username);
    }

    private void initUserData(EaseUser emUserInfo) {
        // With an avatar URL, Glide center-crops the image and then rounds it with a dp_10 corner
        // radius. The same image goes into the avatar of both the video and the voice layouts.
        if (!TextUtils.isEmpty(emUserInfo.getAvatar())) {
            GlideApp.with(getApplicationContext())
                    .load(emUserInfo.getAvatar())
                    .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners((int) getApplicationContext().getResources().getDimension(R.dimen.dp_10))))
                    .into(avatarView);
            GlideApp.with(getApplicationContext())
                    .load(emUserInfo.getAvatar())
                    .transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners((int) getApplicationContext().getResources().getDimension(R.dimen.dp_10))))
                    .into(avatarViewVoice);
        } else {
            // With no avatar URL, a default icon is built from the nickname and a flag that is
            // true only when the gender equals 1.
            avatarView.setImageDrawable(ResourceUtils.getDefaultIcon(emUserInfo.getNickname(), emUserInfo.getGender() == 1,
                    this));
            avatarViewVoice.setImageDrawable(ResourceUtils.getDefaultIcon(emUserInfo.getNickname(), emUserInfo.getGender() == 1,
                    this));
        }
        // An empty nickname falls back to the raw username, for example a user "u123" with no
        // nickname shows "u123".
        nickTextView.setText(TextUtils.isEmpty(emUserInfo.getNickname()) ? username : emUserInfo.getNickname());
        nickVoiceTextView.setText(TextUtils.isEmpty(emUserInfo.getNickname()) ? username : emUserInfo.getNickname());
    }

    private void warpEMUserInfo(EMUserInfo aUserInfo) {

        // A null user info does nothing, so nothing is saved or posted.
        if (aUserInfo != null) {

            EmUserEntity emUserEntity = new EmUserEntity();
            emUserEntity.setUsername(aUserInfo.getUserId());
            emUserEntity.setNickname(aUserInfo.getNickname());
            emUserEntity.setEmail(aUserInfo.getEmail());
            emUserEntity.setAvatar(aUserInfo.getAvatarUrl());
            emUserEntity.setBirth(aUserInfo.getBirth());
            emUserEntity.setGender(aUserInfo.getGender());
            emUserEntity.setExt(aUserInfo.getExt());
            emUserEntity.setSign(aUserInfo.getSignature());

            // The initial letter is derived from the filled entity, so it must run after the names
            // are set and before the entity is saved.
            EaseCommonUtils.setUserInitialLetter(emUserEntity);

            // Update database
            DemoHelper.getInstance().update(emUserEntity);
            // The contact list is refreshed only after the entity has been written, so the refresh
            // picks up the new profile.
            DemoHelper.getInstance().updateContactList();

            EaseEvent event = EaseEvent.create("contact_update", EaseEvent.TYPE.CONTACT);
            // The event carries the updated user's id in its message field, so observers can tell
            // which contact changed.
            event.message = aUserInfo.getUserId();

            // Observers registered on the "contact_update" key of LiveDataBus receive this event.
            LiveDataBus.get().with("contact_update").postValue(event);

        }
    }


    public void setStatusBarTextColor(boolean isLight) {
        // 如果是light(true)，字体为黑色，则flag设置为false
        StatusBarCompat.setLightStatusBar(this, !isLight);
    }

    /**
     * Each step below is gated on the platform version, and the fitSystemForTheme step applies
     * only when that argument is true.
     */
    public void setFitSystem(boolean fitSystemForTheme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Only API 19 and 20 get the translucent status flag. On API 21 and up the flag is
            // cleared further down, and the system UI flags are used instead.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (fitSystemForTheme) {
            ViewGroup contentFrameLayout = this.findViewById(android.R.id.content);
            // getChildAt(0) returns null if the content view has no child yet, such as before
            // setContentView, and then nothing is changed.
            View parentView = contentFrameLayout.getChildAt(0);
            if (parentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // fitsSystemWindows makes the root view pad itself clear of the status bar even
                // though the window draws beneath it.
                parentView.setFitsSystemWindows(true);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 让布局延伸到状态栏下方，并由窗口绘制系统栏背景
            Window win = getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content extend under the status
            // bar while keeping insets steady when the bars change.
            win.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

}
