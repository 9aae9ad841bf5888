/*
 * Keeps a process-wide list of registered objects. On post, it wraps one key and value in an
 * EventData and hands it, on the main thread, to each annotated method whose code matches. post
 * chooses between delivering at once and queuing on the main looper. deliver does the matching by
 * reflection over each target's class hierarchy.
 */
package com.oblanor.android.microloan.eventbus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers posted events, on the main thread, to the @Subscribe methods of the registered
 * targets whose code matches. A target that is a View gets only the events posted with its own
 * Context, so views of other screens are left alone.
 */
public class EventBus {
    /**
     * Built eagerly, so getInstance needs no locking, and the Handler below is tied to the main
     * looper from the start.
     */
    private static final EventBus instance = new EventBus();

    /**
     * Copy-on-write: deliver iterates a snapshot, so a subscriber may register or unregister
     * during delivery without a ConcurrentModificationException.
     */
    private final List<Object> targets = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return instance;
    }

    public void register(Object target) {
        // A target already present by equals is not added again, so registering twice still gives
        // one delivery per event.
        if (!targets.contains(target)) targets.add(target);
    }

    public void unregister(Object target) {
        targets.remove(target);
    }

    public void post(final Context context, final int code, String key, Object value) {
        final EventData data = new EventData();
        data.put(key, value);
        // On the main thread, delivery is synchronous and has finished when post returns. From any
        // other thread it runs later on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(context, code, data);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(context, code, data);
                }
            });
        }
    }

    private void deliver(Context context, int code, EventData data) {
        for (Object target : targets) {
            // Contexts are compared by identity, so a view created with another activity's context
            // is skipped. Targets that are not Views get every event.
            if (target instanceof View && ((View) target).getContext() != context) continue;
            // Walks up to, but not into, the first android. or java. class, so annotated methods
            // of app superclasses are found too.
            for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.")
                    && !c.getName().startsWith("java."); c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.code() != code) continue;
                    try {
                        // Needed for private subscribers. The method must accept a single
                        // EventData, else invoke throws an IllegalArgumentException that is not
                        // caught here.
                        method.setAccessible(true);
                        method.invoke(target, data);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // The subscriber's own exception is rethrown unchecked, which also stops
                        // delivery to any targets after it.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
