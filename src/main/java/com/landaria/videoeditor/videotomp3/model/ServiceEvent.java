/*
 * Carries one result message: a finished flag and the audio, video and concat jobs it concerns.
 * The three lists start empty, and each setter replaces a list reference rather than adding to it.
 * The event crosses a Parcel as the flag followed by the three typed lists in a fixed order.
 */
package com.landaria.videoeditor.videotomp3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ServiceEvent implements Parcelable {

    private boolean finished;
    private ArrayList<AudioParameters> audioList = new ArrayList<>();
    private ArrayList<VideoParameters> videoList = new ArrayList<>();
    private ArrayList<ConcatEntity> concatList = new ArrayList<>();

    public ServiceEvent(boolean b) {
        this.finished = b;
    }

    public boolean isFinished() {
        return finished;
    }

    public ArrayList<AudioParameters> getAudioList() {
        return audioList;
    }

    /**
     * Keeps the given list itself; a null list is parcelled as null and read back as null.
     */
    public void setAudioList(ArrayList<AudioParameters> list) {
        this.audioList = list;
    }

    public ArrayList<VideoParameters> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<VideoParameters> list) {
        this.videoList = list;
    }

    public ArrayList<ConcatEntity> getConcatList() {
        return concatList;
    }

    public void setConcatList(ArrayList<ConcatEntity> list) {
        this.concatList = list;
    }

    public void setAudioParameters(ArrayList<AudioParameters> list) {
        setAudioList(list);
    }

    public void setVideoParameters(ArrayList<VideoParameters> list) {
        setVideoList(list);
    }

    public void setConcatEntities(ArrayList<ConcatEntity> list) {
        setConcatList(list);
    }

    /**
     * Android's Parcelable factory; both overrides only delegate to the helper methods below.
     */
    public static final Creator<ServiceEvent> CREATOR = new Creator<ServiceEvent>() {

        @Override
        public ServiceEvent createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        @Override
        public ServiceEvent[] newArray(int size) {
            return createArray(size);
        }

        public ServiceEvent parseParcel(Parcel source) {
            return new ServiceEvent(source);
        }

        public ServiceEvent[] createArray(int size) {
            return new ServiceEvent[size];
        }
    };

    /**
     * Reads in write order, with each list using its own CREATOR; writeTypedList stores no class
     * names, so the list a record sits in fixes its element type.
     */
    private ServiceEvent(Parcel source) {
        finished = source.readByte() != 0;
        audioList = source.createTypedArrayList(AudioParameters.CREATOR);
        videoList = source.createTypedArrayList(VideoParameters.CREATOR);
        concatList = source.createTypedArrayList(ConcatEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte)(finished ? 1 : 0));
        dest.writeTypedList(audioList);
        dest.writeTypedList(videoList);
        dest.writeTypedList(concatList);
    }
}
