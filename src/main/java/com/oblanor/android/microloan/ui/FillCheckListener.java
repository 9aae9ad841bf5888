/*
 * Callback through which FieldValidator reports the combined result after each edit.
 */
package com.oblanor.android.microloan.ui;

public interface FillCheckListener {

    /**
     * 校验结果回调
     * 当前控件的填写状态符合规范性返回true， 否则返回false
     */
    void onCheckResult(boolean result);
}
