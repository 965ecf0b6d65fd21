/*
 * Decides synchronously whether the IM session can be reused. It succeeds only when both
 * DemoHelper's auto-login flag and the SDK's record of an earlier login hold.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.login.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.net.Resource;
import com.hyphenate.chat.EMClient;

/**
 * Checks at start that the saved session's IM login still holds.
 */
public class SplashViewModel extends ViewModel {

    public LiveData<Resource<Boolean>> getLoginData() {
        // A new LiveData is made for each call and set before it is returned, so an observer gets
        // the answer at once and never a later change.
        MutableLiveData<Resource<Boolean>> loginData = new MutableLiveData<>();
        if (DemoHelper.getInstance().isAutoLogin() && EMClient.getInstance().isLoggedInBefore()) {
            loginData.setValue(Resource.success(true));
        } else {
            loginData.setValue(Resource.error(401, "IM未登录，请重新登录"));
        }
        return loginData;
    }
}
