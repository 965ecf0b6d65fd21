package com.cydalio.erp.concretecloud.erp.easeim.section.base;

import com.cydalio.erp.concretecloud.erp.activity.BaseActivity;

/**
 * The base of the IM screens: the app's own BaseActivity, under the name those screens use.
 */
public abstract class BaseInitActivity extends BaseActivity {
}
