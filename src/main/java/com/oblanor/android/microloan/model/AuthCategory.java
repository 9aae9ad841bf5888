/*
 * Lists the seven categories an AuthItem is tagged with; the constant names are lowercase as
 * declared.
 */
package com.oblanor.android.microloan.model;

public enum AuthCategory {
        personal,
        isp,
        finance,
        contact,
        photo,
        card,
        scored_items
    }
