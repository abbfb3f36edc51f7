/*
 * One entry in a progress list: a type code, a label, a detail line and a progress value, with the
 * progress formatted for display.
 */
package com.landaria.videoeditor.videotomp3.model;

import java.util.Locale;

public class ProgressItem {

    private String  label;
    private String detail;
    private float   progress;
    private int type;

    public ProgressItem(int type, String label, String detail) {
        this.type = type;
        this.label = label;
        this.detail = detail;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public int getType() {
        return type;
    }

    /**
     * Type 2 is a video task.
     */
    public boolean isVideo() {
        return type == 2;
    }

    public void setProgress(float f) {
        progress = f;
    }

    public String getProgressText() {
        // Zero or a negative value shows nothing; 12.5 shows "(12.50%)" with the default locale's
        // decimal separator, which is a comma in some locales.
        return progress <= 0 ? "" : "(" + String.format(Locale.getDefault(), "%.2f", progress) + "%)";
    }

    public float getProgress() {
        return progress;
    }
}
