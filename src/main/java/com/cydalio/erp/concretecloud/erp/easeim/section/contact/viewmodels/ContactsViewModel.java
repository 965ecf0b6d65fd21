/*
 * Turns the server's contact list into IM user profiles. loadContactList(false) only asks
 * DemoHelper to refresh its contact list from what it already holds. loadContactList(true)
 * requests the contacts with the saved access token, then writes one EmUserEntity per contact that
 * has an IM account, and triggers the same refresh. The request's subscription is held in a
 * CompositeDisposable that is cleared with the ViewModel.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.contact.viewmodels;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.cydalio.cucc.httprequestlib.entity.ContactsBean;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.db.entity.EmUserEntity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.netease.nim.uikit.common.util.log.LogUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the organization's contacts from the server and keeps their IM profiles (name, avatar,
 * gender) in DemoHelper, so the chat screens show names instead of IM account ids.
 */
public class ContactsViewModel extends ViewModel {

    private static final String TAG = "ContactsViewModel";

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void loadContactList(boolean fetchServer) {
        if (!fetchServer) {
            DemoHelper.getInstance().updateContactList();
            return;
        }
        // The response passes ResponseTransformer's result handling and SchedulerProvider's
        // schedulers before subscribe. A failure is only logged, so the stored profiles stay as
        // they were.
        disposables.add(NetWorkRequestManager.getInstance().getJsonRequest()
                .getContacts(ErpUserInfoTemp.getInstance().getAccessToken(), "", "")
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(contacts -> {
                    for (ContactsBean contact : contacts) {
                        // Contacts without an IM account id are skipped, because that id becomes
                        // the username the profile is stored under.
                        if (TextUtils.isEmpty(contact.getContacts_AccId())) {
                            continue;
                        }
                        EmUserEntity user = new EmUserEntity();
                        user.setUsername(contact.getContacts_AccId());
                        user.setNickname(contact.getUser_Name());
                        user.setAvatar(contact.getAvatarUrl());
                        user.setGender(contact.getUser_Gender());
                        user.setEmail(contact.getEmail());
                        // Called after the names are set, so the initial letter is computed from
                        // the filled-in entity.
                        EaseCommonUtils.setUserInitialLetter(user);
                        DemoHelper.getInstance().update(user);
                    }
                    // The list is refreshed once after the loop, not once per contact.
                    DemoHelper.getInstance().updateContactList();
                }, e -> LogUtil.e(TAG, "loadContactList: ", e)));
    }

    @Override
    protected void onCleared() {
        // Clearing disposes a pending request, so a response that arrives after the screen is gone
        // updates nothing.
        disposables.clear();
    }
}
