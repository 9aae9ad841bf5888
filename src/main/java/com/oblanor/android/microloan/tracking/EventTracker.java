/*
 * Collects form input events in memory and sends them in batches to "tracking/form". Callers
 * record events through track or trackClick; FieldTracker does this for each bound field. Each
 * Event is stamped with the current time when it is created. upload snapshots the queue, turns
 * each event into a JSON object, posts the array as the "data" parameter, and removes the snapshot
 * from the queue only after a success. getInstance hands out a shared instance, but the public
 * constructor can also create separate ones with their own queues.
 */
package com.oblanor.android.microloan.tracking;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.util.Log;

import com.oblanor.android.microloan.http.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>此类用来追踪输入框的输入行为，记录用户的输入过程并上传至后台</p>
 * <p>需要配合 {@link com.oblanor.android.microloan.tracking.FieldTracker}
 * 对每个需要追踪的输入控件进行绑定</p>
 */
public class EventTracker {

    // 记录上报的事件
    private final List<Event> events = new ArrayList<>();
    /**
     * Created on the first getInstance call and never cleared in the code shown, so it keeps the
     * context it was given then.
     */
    private static EventTracker instance;

    /**
     * Used only to obtain the http ApiClient when uploading.
     */
    private Context context;

    /**
     * 输入事件类型枚举
     */
    public enum EventType {
        focus,      // 控件获取焦点
        change,     // 输入的值发生了变化
        blur,       // 控件失去焦点
        click,      // 点击一个控件
        server,     // 服务器返回的响应
        validate    // 验证一个输入项
    }

    /**
     * 输入事件定义
     */
    public class Event {
        EventType type;         // 事件类型
        String trackingId;      // 控件名
        String value;           // 发生内容
        String error;           // 错误信息
        /**
         * Milliseconds since the epoch at creation; FieldTracker moves it forward when it merges
         * keystrokes into this event.
         */
        long timestamp;

        private Event(EventType type, String trackingId, String value, String error) {
            this.type = type;
            this.trackingId = trackingId;
            this.value = value;
            this.error = error;
            this.timestamp = System.currentTimeMillis();
        }
    }

    public EventTracker(Context context) {
        this.context = context;
    }

    /**
     * The context argument is ignored once the instance exists.
     */
    public static EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context);
        }

        return instance;
    }

    /**
     * 追踪一个事件并记录下来，等待之后上传
     * @param type      输入事件类型枚举
     * @param id        控件名
     * @param value     发生内容
     * @return 输入事件
     */
    public Event track(EventType type, String id, String value) {
        // The error is null here, and org.json's put with a null value removes the key, so these
        // events are uploaded without an "error" field.
        Event event = new Event(type, id, value, null);
        events.add(event);
        return event;
    }

    /**
     * 追踪一个事件并记录下来，等待之后上传
     * @param type      输入事件类型枚举
     * @param id        控件名
     * @param value     发生内容
     * @param error     错误信息
     * @return 输入事件
     */
    public Event track(EventType type, String id, String value, String error) {
        Event event = new Event(type, id, value, error);
        events.add(event);
        return event;
    }

    /**
     * 追踪一个点击事件并记录下来，等待之后上传
     * @param id 控件名
     * @return 输入事件
     */
    public Event trackClick(String id) {
        // The value is the empty string rather than null, so click events keep a "value" key in
        // the upload.
        return track(EventType.click, id, "");
    }

    /**
     * 将收集的事件上报给后台
     */
    public void upload() {
        // Uploads without callbacks; the queue is still trimmed on success.
        upload(null, null);
    }

    /**
     * 将收集的事件上报给后台
     * @param onSuccess 回调：上报成功
     * @param onFailure 回调：上报失败
     */
    public void upload(final Runnable onSuccess, final Runnable onFailure) {

        // With nothing queued, no request is made and neither callback runs.
        if (events.isEmpty()) return;

        // A copy is taken so that events added during the request are not part of this batch and
        // can be told apart when the batch is removed.
        final List<Event> batch = new ArrayList<>(events);
        JSONArray array = new JSONArray();
        for (Event event: batch) {
            JSONObject json = new JSONObject();
            try {
                // The enum is stored as an object and serialised through its toString, so the
                // field holds the constant's name, for example "focus" or "change".
                json.put("event", event.type);
                json.put("trackingId", event.trackingId);
                json.put("value", event.value);
                json.put("error", event.error);
                json.put("timestamp", event.timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(json);
        }

        RequestParams params = new RequestParams();
        // The whole array travels as one string form field, for example
        // data=[{"event":"click","trackingId":"submit","value":"","timestamp":1700000000000}].
        params.put("data", array.toString());
        ApiClient.getInstance(context).post("tracking/form", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Removal uses Event's identity equality, since Event does not override equals, so
                // only the exact objects in the batch are dropped.
                super.onSuccess(statusCode, headers, response);
                Log.i("Tracking", "Post tracking success.");
                // Only the events of this batch are removed, and only here, so events tracked
                // meanwhile, or all of them after a failure, stay queued for the next upload.
                events.removeAll(batch);
                if (onSuccess != null) onSuccess.run();
            }

            // The three failure overloads cover string, JSON-array and JSON-object error bodies,
            // so onFailure runs whatever form the error response takes.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (onFailure != null) onFailure.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (onFailure != null) onFailure.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (onFailure != null) onFailure.run();
            }
        });

    }

}
