/*
 * Describes one task with its TaskSource, title, maximum and actual reduction, VerifyStatus and
 * enabled flag. All are set once by the constructor and read through getters, except title, which
 * has none. The nested TaskSource enum turns each source into a display label.
 */
package com.oblanor.android.microloan.model;

public class Task {
    private TaskSource source;
    private String title;
    private int maxReduction;
    private int actualReduction;
    private VerifyStatus state;
    private boolean enabled;

    /**
     * Values are stored as given. maxReduction is not checked against actualReduction, and enabled is
     * independent of state.
     */
    public Task(TaskSource source, String title, int maxReduction, int actualReduction, VerifyStatus state, boolean enabled) {
        this.source = source;
        this.title = title;
        this.maxReduction = maxReduction;
        this.actualReduction = actualReduction;
        this.state = state;
        this.enabled = enabled;
    }

    public TaskSource getSource() {
        return source;
    }

    public int getMaxReduction() {
        return maxReduction;
    }

    public int getActualReduction() {
        return actualReduction;
    }

    public VerifyStatus getState() {
        return state;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * The constants are lowercase, so name() and valueOf use those exact spellings.
     */
    public enum TaskSource {
        weibo, credit_cards, baidu, invite_code, taobao;

        public String label() {
            switch (this) {
                case weibo:
                    return "新浪微博";
                case credit_cards:
                    return "信用卡绑定";
                case baidu:
                    return "百度账号";
                case invite_code:
                    return "邀请码";
                case taobao:
                    return "淘宝";
            }
            // Reached only if a constant lacks a case. Each of the five current constants has one,
            // so this return exists to satisfy the compiler.
            return "";
        }
    }
}
