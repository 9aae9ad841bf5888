/*
 * Pairs an AuthCategory with a label, both fixed by the constructor, and an authUrl that can be
 * set later.
 */
package com.oblanor.android.microloan.model;

public class AuthItem {
    private AuthCategory category;
    private String label;
    /**
     * Stays null until setAuthUrl runs.
     */
    private String authUrl;

    public AuthItem(AuthCategory categ, String label) {
        this.category = categ;
        this.label = label;
    }

    public AuthCategory getCategory() {
        return category;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }
}
