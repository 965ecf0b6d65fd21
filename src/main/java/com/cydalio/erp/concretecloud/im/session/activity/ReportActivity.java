/*
 * Collects a report text for an account: startActivity passes the account as the "account" extra,
 * initView reads it and wires the text field and button, and pressing the button with non-empty
 * text hides the keyboard, shows a success toast and closes the screen, while empty text only
 * shows a hint toast.
 */
package com.cydalio.erp.concretecloud.im.session.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.cydalio.erp.concretecloud.R;
import com.cydalio.erp.concretecloud.erp.easeim.section.base.BaseInitActivity;
import com.cydalio.erp.concretecloud.erp.widget.CusNumEditText;

public class ReportActivity extends BaseInitActivity {

    private String account;

    private CusNumEditText er_report;

    /**
     * Builds an explicit intent that carries the account under the "account" key, which initView
     * reads back.
     */
    public static void startActivity(Context context, String account) {
        Intent intent = new Intent();
        intent.setClass(context, ReportActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_report;
    }

    @Override
    public boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initView() {
        account = getIntent().getStringExtra("account");
        er_report = findViewById(R.id.et_report);
        er_report.setHint(getString(R.string.report_hint));
        er_report.setOnClickListener(view -> {
            showKeyboard();
        });
        findViewById(R.id.btn_report).setOnClickListener(view -> {
            // TextUtils.isEmpty treats both null and zero-length text as empty, so only typed text
            // passes.
            if (!TextUtils.isEmpty(er_report.getText())) {
                hideKeyboard(er_report.getETView());
                showLongToast(getString(R.string.report_success));
                finish();
            } else {
                showLongToast(getString(R.string.report_empty_hint));
            }
        });
    }

    /**
     * Focus is requested first because the input method manager shows the soft keyboard only for
     * the focused view.
     */
    private void showKeyboard() {
        er_report.getETView().requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(er_report.getETView(), 0);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }
}
