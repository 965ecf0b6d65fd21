/*
 * Default helpers for unit conversion and for choosing a file-type icon, to be mixed into UI
 * classes.
 */
package com.cydalio.erp.concretecloud.erp.action;

import android.content.Context;
import android.util.TypedValue;

import com.cydalio.erp.concretecloud.R;

/**
 * [功能] 一些常用的方法抽取
 */
public interface MethodAction {


    /**
     * dp转px
     */
    default int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
        // example, 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp转px
     */
    default int sp2px(Context context, float spValue) {
        // applyDimension scales by the user's font scale as well as screen density. The result is
        // then rounded half-up like dp2px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 获取文件图标
     *
     * @param attachPath 文件的路径或文件的名称
     */
    default int getFileIcon(String attachPath) {
        // Matching is a case-sensitive suffix test, so "A.PPTX" falls through to the unknown icon.
        // A null path throws a NullPointerException.
        int fileUploadIcon;
        if (attachPath.endsWith(".pptx") || attachPath.endsWith(".ppt")) {
            fileUploadIcon = R.drawable.file_ppt_ic;

        } else if (attachPath.endsWith(".xlsx") || attachPath.endsWith(".xls") || attachPath.endsWith(".docx") || attachPath.endsWith(".doc")) {
            fileUploadIcon = R.drawable.file_excel_ic;
        } else if (attachPath.endsWith(".7z") || attachPath.endsWith(".zip") || attachPath.endsWith(".rar") || attachPath.endsWith("arj")) {
            fileUploadIcon = R.drawable.file_zip_ic;
        } else {
            fileUploadIcon = R.drawable.file_unknown_ic;
        }
        return fileUploadIcon;
    }
}
