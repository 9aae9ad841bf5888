package com.oblanor.android.microloan.model;

public class Task {
    private TaskSource source;
    private String title;
    private int progress;
    private int total;
    private VerifyStatus state;
    private boolean finished;

    /**
     * Values are stored as given. Progress is not checked against total, and finished is
     * independent of state.
     */
    public Task(TaskSource source, String title, int progress, int total, VerifyStatus state, boolean finished) {
        this.source = source;
        this.title = title;
        this.progress = progress;
        this.total = total;
        this.state = state;
        this.finished = finished;
    }

    public TaskSource getSource() {
        return source;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotal() {
        return total;
    }

    public VerifyStatus getState() {
        return state;
    }

    public boolean getFinished() {
        return finished;
    }

    public enum TaskSource {
        weibo, credit_cards, baidu, invite_code, taobao;

        /**
         * Every current constant has a case. A constant added without one falls through to the
         * fallback return.
         */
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
            return "";
        }
    }
}
