package com.oblanor.android.microloan.model;

/**
 * These carry no explicit codes, so reordering the constants changes their ordinal() values.
 */
public enum LoanState {
    // 待审核
    REVIEWING,
    // 授权银行卡
    AUTH_CARD,
    // 待放款
    PASSED,
    // 待收款
    LENT,
    // 逾期
    OVERDUE,
    // 已还款
    COMPLETED,
    // 已驳回
    REJECTED,
    // 待补充
    NEED_REVISE,
    // 已撤销
    CANCELED,
}
