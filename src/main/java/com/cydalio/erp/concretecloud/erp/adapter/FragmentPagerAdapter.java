package com.cydalio.erp.concretecloud.erp.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器(用宿主 Fragment 的 child FragmentManager)。
 * 懒加载模式(默认)下只有当前页会进入 resumed 状态。
 */
public final class FragmentPagerAdapter<F extends Fragment> extends androidx.fragment.app.FragmentPagerAdapter {

    private final FragmentManager mManager;
    private final List<F> mFragmentSet = new ArrayList<>();
    private final List<CharSequence> mTitleSet = new ArrayList<>();
    private boolean mLazyMode = true;

    /**
     * The same child manager is passed to the parent and kept here, so finishUpdate acts on the
     * fragments the parent added.
     */
    public FragmentPagerAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mManager = fragment.getChildFragmentManager();
    }

    /**
     * The title is kept at the same index as its fragment; both lists only grow.
     */
    public void addFragment(F fragment, CharSequence title) {
        mFragmentSet.add(fragment);
        mTitleSet.add(title);
        notifyDataSetChanged();
    }

    /**
     * Read only in finishUpdate, so a change takes effect from the next page update.
     */
    public void setLazyMode(boolean lazy) {
        mLazyMode = lazy;
    }

    @NonNull
    @Override
    public F getItem(int position) {
        return mFragmentSet.get(position);
    }

    /**
     * Unique per fragment, so a new adapter with new fragments on the same ViewPager does not pick
     * up the fragments of the previous one.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragmentSet.get(position));
    }

    @Override
    public int getCount() {
        return mFragmentSet.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitleSet.get(position);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        // Lazy mode keeps the parent's rule that only the current page resumes.
        if (mLazyMode) return;
        // Not lazy: every page that is present may resume, not only the current one.
        FragmentTransaction transaction = mManager.beginTransaction();
        for (F fragment : mFragmentSet) {
            // setMaxLifecycle accepts only fragments already added to this manager, so pages not
            // created yet are skipped.
            if (fragment.isAdded()) transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
        }
        // Committed at once so the change lands within this update, and it does not fail after the
        // state was saved.
        transaction.commitNowAllowingStateLoss();
    }
}
