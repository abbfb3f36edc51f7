package com.landaria.videoeditor.videotomp3.model;

/**
 * Holds three PromoApp values and one OutputSettings. Every field starts null, and the setters
 * accept null.
 */
public class MediaTracks {

    private PromoApp firstTrack;
    private PromoApp secondTrack;
    private PromoApp thirdTrack;
    private OutputSettings outputSettings;

    public OutputSettings getOutputSettings() {
        return outputSettings;
    }

    public void setOutputSettings(OutputSettings settings) {
        this.outputSettings = settings;
    }

    public PromoApp getFirstTrack() {
        return firstTrack;
    }

    public void setFirstTrack(PromoApp firstTrack) {
        this.firstTrack = firstTrack;
    }

    public PromoApp getSecondTrack() {
        return secondTrack;
    }

    public void setSecondTrack(PromoApp secondTrack) {
        this.secondTrack = secondTrack;
    }

    public PromoApp getThirdTrack() {
        return thirdTrack;
    }

    public void setThirdTrack(PromoApp thirdTrack) {
        this.thirdTrack = thirdTrack;
    }
}
