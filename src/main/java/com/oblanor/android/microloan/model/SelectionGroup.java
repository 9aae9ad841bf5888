package com.oblanor.android.microloan.model;

import java.util.List;

/**
 * No check here keeps minSelect <= maxSelect, or the option count within them.
 */
public class SelectionGroup {
    private String title;

    private String description;

    private List<Option> options;

    private int minSelect;

    private int maxSelect;

    /**
     * Option is an inner, non-static class, so each Option needs an enclosing SelectionGroup
     * instance to be created.
     */
    public class Option {
        private String label;

        private String value;

        private int rank;

        private boolean selected;

        public String getLabel() {
            return label;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Returns the stored list itself, which is null until setOptions is called.
     */
    public List<Option> getOptions() {
        return options;
    }

    public void setMinSelect(int minSelect) {
        this.minSelect = minSelect;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
