package com.oblanor.android.microloan.model;

/**
 * Plain counter holder. The three counts are independent, and nothing keeps them non-negative or
 * checks them against each other.
 */
public class Tally {
    private int successes;
    private int failures;
    private int pending;
    private String label;

    public int getSuccesses() {
        return successes;
    }

    public void setSuccesses(int successes) {
        this.successes = successes;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getFailures() {
        return failures;
    }

    public void setFailures(int failures) {
        this.failures = failures;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public String getLabel() {
        return label;
    }
}
