/*
 * Creates a NIM team behind a progress dialog and turns the SDK's asynchronous answer into
 * feedback for the user. Each of the three outcomes first dismisses the dialog, then shows a
 * toast, then forwards to the caller's callback when there is one. Only success may go on to open
 * the team's chat through SessionHelper, which starts the chat screen with type 2 for a team.
 */
package com.cydalio.erp.concretecloud.im.team;

import android.content.Context;

import com.cydalio.erp.concretecloud.im.session.SessionHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import java.util.List;

/**
 * Creates NIM teams.
 */
public class TeamCreateHelper {

    /**
     * Creates a normal team of the accounts; the callback (may be null) hears the result. Unless
     * the caller needs to go back with it, the new team's chat opens.
     */
    public static void createNormalTeam(Context context, String name, List<String> accounts, boolean isNeedBack,
                                        RequestCallback<CreateTeamResult> callback) {
        // The dialog is not cancelable (false), so it stays until one of the three callbacks below
        // dismisses it.
        DialogMaker.showProgressDialog(context, null, "正在创建群组", false, null);
        NIMClient.getService(TeamService.class).createTeam(name, accounts).setCallback(new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult result) {
                DialogMaker.dismissProgressDialog();
                ToastHelper.showToast(context, "群组创建成功");
                if (callback != null) {
                    callback.onSuccess(result);
                }
                // The chat opens after the caller's callback has run. With isNeedBack true nothing
                // opens, and the user stays on the calling screen.
                if (!isNeedBack) {
                    SessionHelper.startTeamSession(context, result.getTeam().getId());
                }
            }

            @Override
            public void onFailed(int code) {
                DialogMaker.dismissProgressDialog();
                // The failure toast carries the SDK's numeric code, while an exception gets no
                // detail.
                ToastHelper.showToast(context, "创建群组失败：" + code);
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                DialogMaker.dismissProgressDialog();
                ToastHelper.showToast(context, "创建群组失败");
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }
}
