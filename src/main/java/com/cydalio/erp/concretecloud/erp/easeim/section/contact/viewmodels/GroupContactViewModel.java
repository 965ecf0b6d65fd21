/*
 * Fetches the joined groups one page at a time on the IM SDK's IO thread and publishes each
 * outcome through groupObservable. getMessageObservable hands out the app-wide event bus.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.contact.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.livedatas.LiveDataBus;
import com.cydalio.erp.concretecloud.erp.easeim.net.Resource;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.manager.EaseThreadManager;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/**
 * The IM groups the user is in, a page at a time.
 */
public class GroupContactViewModel extends ViewModel {

    private final MutableLiveData<Resource<List<EMGroup>>> groupObservable = new MutableLiveData<>();

    public LiveData<Resource<List<EMGroup>>> getGroupObservable() {
        return groupObservable;
    }

    public LiveDataBus getMessageObservable() {
        return LiveDataBus.get();
    }

    public void loadGroupListFromServer(int pageIndex, int pageSize) {
        // The server call blocks, so it runs off the main thread, and results are published with
        // postValue rather than setValue.
        EaseThreadManager.getInstance().runOnIOThread(() -> {
            try {
                // Each call publishes only the requested page, replacing the previous value.
                groupObservable.postValue(Resource.success(DemoHelper.getInstance().getGroupManager().getJoinedGroupsFromServer(pageIndex, pageSize)));
            } catch (HyphenateException e) {
                // A failure carries the SDK's error code and message in place of data.
                groupObservable.postValue(Resource.error(e.getErrorCode(), e.getMessage()));
            }
        });
    }
}
