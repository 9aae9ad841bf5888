package com.oblanor.android.microloan.eventbus;

import android.content.Intent;

/**
 * An object registered on the EventBus. Its host activity hands it the picker results.
 */
public interface EventTarget {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
