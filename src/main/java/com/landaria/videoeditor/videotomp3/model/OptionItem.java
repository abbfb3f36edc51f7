package com.landaria.videoeditor.videotomp3.model;

/**
 * One row of an option list: a label and an optional hint shown under it.
 */
public class OptionItem {
    private final String label;
    private final String hint;

    public OptionItem(String label) {
        this(label, null);
    }

    public OptionItem(String label, String hint) {
        this.label = label;
        this.hint = hint;
    }

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }
}
