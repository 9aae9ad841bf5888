/*
 * Checked exception for a permission that was not granted. It stores the permission name and
 * builds its message from it.
 */
package com.oblanor.android.microloan.permission;

/**
 * Exception representing a missing permission.
 */
public class PermissionDeniedException extends Exception {
    private String permission;

    public PermissionDeniedException(String permission) {
        super(permission + " permission denied");
        this.permission = permission;
    }

}
