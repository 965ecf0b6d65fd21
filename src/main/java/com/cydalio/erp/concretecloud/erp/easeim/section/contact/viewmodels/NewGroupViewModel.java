/*
 * Creates a group from a name, description, member list, reason and options. groupObservable
 * reports loading, then either success with the new group or the SDK error.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.contact.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.net.Resource;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.easeui.manager.EaseThreadManager;
import com.hyphenate.exceptions.HyphenateException;

/**
 * Creates an IM group.
 */
public class NewGroupViewModel extends ViewModel {

    private final MutableLiveData<Resource<EMGroup>> groupObservable = new MutableLiveData<>();

    public LiveData<Resource<EMGroup>> groupObservable() {
        return groupObservable;
    }

    public void createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option) {
        // setValue publishes the loading state at once, so createGroup must be called on the main
        // thread. This happens before the IO work can post its result.
        groupObservable.setValue(Resource.loading(null));
        EaseThreadManager.getInstance().runOnIOThread(() -> {
            try {
                // createGroup blocks until the server answers, which is why it runs on the IO
                // thread.
                EMGroup group = DemoHelper.getInstance().getGroupManager().createGroup(groupName, desc, allMembers, reason, option);
                groupObservable.postValue(Resource.success(group));
            } catch (HyphenateException e) {
                groupObservable.postValue(Resource.error(e.getErrorCode(), e.getMessage()));
            }
        });
    }
}
