/*
 * Holds the application progress: a next-step string, a description, a list of Option items each
 * with label, type, status and filled flag, and progress and total counts. The fields are set one
 * by one, and options is the only one read back besides the Option getters.
 */
package com.oblanor.android.microloan.model;

import java.util.List;

/**
 * The application progress. No check here keeps progress <= total, or the option count within
 * them.
 */
public class SelectionGroup {
    private String next;

    private String description;

    /**
     * setOptions keeps the caller's list itself, so later changes to that list show through
     * getOptions, which returns null until it is set.
     */
    private List<Option> options;

    private int progress;

    private int total;

    /**
     * Option is a non-static inner class, so each instance is tied to an enclosing SelectionGroup
     * and must be created as group.new Option().
     */
    public class Option {
        private String label;

        private String type;

        private int status;

        /**
         * Starts false until setFilled runs; isFilled is the only state of an Option besides its
         * label that can be read back.
         */
        private boolean filled;

        public String getLabel() {
            return label;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setFilled(boolean filled) {
            this.filled = filled;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isFilled() {
            return filled;
        }
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
