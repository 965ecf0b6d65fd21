/*
 * Backs a contact picker for a group through LiveData. groupMembers is filled at once from the
 * group the manager holds. addMembers is filled from the IO thread once the add or invite call
 * returns. getGroupMembers runs on the calling thread and uses setValue, so it must be called on
 * the main thread.
 */
package com.cydalio.erp.concretecloud.erp.easeim.section.group.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cydalio.erp.concretecloud.erp.easeim.DemoHelper;
import com.cydalio.erp.concretecloud.erp.easeim.net.Resource;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.manager.EaseThreadManager;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks contacts for a group: the group's current members, and adding the picked ones.
 */
public class GroupPickContactsViewModel extends ViewModel {

    private final MutableLiveData<Resource<List<EaseUser>>> contacts = new MutableLiveData<>();
    private final MutableLiveData<Resource<List<String>>> groupMembers = new MutableLiveData<>();
    private final MutableLiveData<Resource<Boolean>> addMembers = new MutableLiveData<>();

    public LiveData<Resource<List<EaseUser>>> getContacts() {
        return contacts;
    }

    public LiveData<Resource<List<String>>> getGroupMembersObservable() {
        return groupMembers;
    }

    public LiveData<Resource<Boolean>> getAddMembersObservable() {
        return addMembers;
    }

    /**
     * The group's members, its owner among them.
     */
    public void getGroupMembers(String groupId) {
        EMGroup group = DemoHelper.getInstance().getGroupManager().getGroup(groupId);
        if (group == null) {
            // A group the manager does not hold is reported as an error instead of an empty list.
            groupMembers.setValue(Resource.error(600, "群组不存在"));
            return;
        }
        // The members are copied, so adding the owner leaves the group's own list unchanged.
        List<String> members = new ArrayList<>(group.getMembers());
        // The owner is added only when missing, so it appears once. Members [a, b] with owner c
        // give [a, b, c], while owner a leaves [a, b].
        if (!members.contains(group.getOwner())) {
            members.add(group.getOwner());
        }
        groupMembers.setValue(Resource.success(members));
    }

    /**
     * The owner adds the members at once; any other member invites them.
     */
    public void addGroupMembers(boolean isOwner, String groupId, String[] members) {
        EaseThreadManager.getInstance().runOnIOThread(() -> {
            try {
                // Both calls block and throw HyphenateException on failure, and either outcome is
                // posted from the IO thread.
                if (isOwner) {
                    DemoHelper.getInstance().getGroupManager().addUsersToGroup(groupId, members);
                } else {
                    DemoHelper.getInstance().getGroupManager().inviteUser(groupId, members, null);
                }
                // The same success is posted for add and for invite, so the observer cannot tell
                // which path ran.
                addMembers.postValue(Resource.success(true));
            } catch (HyphenateException e) {
                addMembers.postValue(Resource.error(e.getErrorCode(), e.getMessage()));
            }
        });
    }
}
