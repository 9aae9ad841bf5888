package com.oblanor.android.microloan.model;

/**
 * The Taobao crawler's reply to termite/submit. username can be set but has no getter, so this
 * class never hands it back.
 */
public class ContactInfo {
    private String status;
    private String username;
    private String taskId;
    private String checkCode;

    public ContactInfo(String status, String username, String taskId, String checkCode) {
        this.status = status;
        this.username = username;
        this.taskId = taskId;
        this.checkCode = checkCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }
}
