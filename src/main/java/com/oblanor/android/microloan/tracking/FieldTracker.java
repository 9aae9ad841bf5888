/*
 * Turns one EditText's focus and text changes into EventTracker events. bind registers the
 * instance both as the text watcher and as the focus listener. Gaining or losing focus records the
 * latest text. Edits are merged into the previous change event while they arrive within 2000 ms of
 * each other and keep the same direction; otherwise a new change event is started. In masked mode
 * each character is replaced by '*' before it is recorded.
 */
package com.oblanor.android.microloan.tracking;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 此类用于聚合控件的输入事件，方便地记录控件的输入行为，并上报至后台
 */
public class FieldTracker implements TextWatcher, View.OnFocusChangeListener {

    private EventTracker tracker;

    // 记录上次输入长度
    private int length;
    // 标识输入方向（增长/缩短）是否已翻转
    private boolean toggled = false;
    // 记录输入框内容
    private String text;
    // 标识是否需要对内容进行掩码处理（用于登录密码等敏感信息）
    private boolean masked;
    // 控件名
    private String fieldName;
    // 上次生成的输入事件（用于聚合连续输入）
    private EventTracker.Event lastEvent;

    /**
     * @param fieldName 控件名
     * @param tracker   输入事件追踪对象
     */
    public FieldTracker(String fieldName, EventTracker tracker) {
        this(fieldName, tracker, false);
    }

    /**
     * @param fieldName 控件名
     * @param tracker   输入事件追踪对象
     * @param masked    是否需要对内容进行掩码处理（用于登录密码等敏感信息）
     */
    public FieldTracker(String fieldName, EventTracker tracker, boolean masked) {
        this.fieldName = fieldName;
        this.tracker = tracker;
        this.masked = masked;
    }

    /**
     * 将需要追踪的控件与追踪器绑定
     * @param editText 输入框
     */
    public void bind(EditText editText) {
        editText.addTextChangedListener(this);
        // setOnFocusChangeListener replaces any focus listener set earlier on this EditText, and a
        // listener set later would replace this tracker.
        editText.setOnFocusChangeListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        EventTracker.EventType type = hasFocus? EventTracker.EventType.focus: EventTracker.EventType.blur;
        // text stays null until the first text change, so focusing an untouched field records a
        // null value, which the upload then drops.
        tracker.track(type, fieldName, text);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 2000ms 内的连续输入合并到上次生成的输入事件中
        // 输入方向（增长/缩短）发生变化时，新开一个输入事件

        boolean updateTs = false;

        // 检测多次反复增删
        if (s.length() > length && toggled || s.length() < length && !toggled) {
            // 多次反复增删：之前是增长，现在缩短；或之前缩短，现在增长
            toggled = !toggled;
            // Example: typing "a", "ab", "abc" keeps toggled false and merges into one event.
            // Deleting to "ab" (2 < 3 with toggled false) flips toggled to true and forces a new
            // event. Typing again to "abc" (3 > 2 with toggled true) flips it back and starts
            // another event.
            updateTs = true;
        }

        length = s.length();
        // Masking keeps the length, so "abc" becomes "***". The regex '.' does not match line
        // terminators, so any newline in the text stays unmasked.
        text = masked? s.toString().replaceAll(".", "*"): s.toString();
        long now = System.currentTimeMillis();
        // A new event also starts when 2000 ms have passed since the last keystroke merged into
        // lastEvent; for example, a gap of 2500 ms between keystrokes gives two events.
        if (lastEvent == null || now - lastEvent.timestamp > 2000 || updateTs) {
            lastEvent = tracker.track(EventTracker.EventType.change, fieldName, text);
        } else {
            // 聚合输入事件：聚合间隔为 2000ms
            lastEvent.timestamp = now;
            lastEvent.value = text;
        }
    }
}
