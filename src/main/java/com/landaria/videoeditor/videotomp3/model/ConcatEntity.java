/*
 * Groups the media items of one folder for joining, together with the folder's path and name, a
 * selected flag that picks stream-copy joining, and a total duration. It is a Parcelable: the
 * items list is written with writeList and read back through the base media class loader.
 */
package com.landaria.videoeditor.videotomp3.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

public class ConcatEntity implements Parcelable {

    private String              path;
    private String              name;
    private ArrayList<IOParameters> items;
    private boolean             selected;
    private long                duration;

    public ConcatEntity() {}

    /**
     * Stores the given list itself, so later changes to that list show through getItems.
     */
    public ConcatEntity(File folder, ArrayList<IOParameters> items) {
        this.path = folder.getPath();
        this.name = folder.getName();
        this.items = items;
    }

    /**
     * Derives the name from the last path segment, so "/storage/music/mix" gives "mix".
     */
    public void setPath(String path) {
        this.path = path;
        this.name = new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for an entity made by the no-argument constructor, since no setter fills it.
     */
    public ArrayList<IOParameters> getItems() {
        return items;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selected means the files are joined by stream copy.
     */
    public boolean isCopyMode() {
        return isSelected();
    }

    public void setSkipReencode(boolean b) {
        setSelected(b);
    }

    public void setTotalDuration(long duration) {
        setDuration(duration);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }





    /**
     * Android's Parcelable factory; both overrides only delegate to the helper methods below.
     */
    public static final Creator<ConcatEntity> CREATOR = new Creator<ConcatEntity>() {

        @Override
        public ConcatEntity createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        @Override
        public ConcatEntity[] newArray(int size) {
            return createArray(size);
        }

        public ConcatEntity parseParcel(Parcel source) {
            return new ConcatEntity(source);
        }

        public ConcatEntity[] createArray(int size) {
            return new ConcatEntity[size];
        }
    };

    /**
     * The read order must match writeToParcel. Each item is written with its class name, so
     * AudioParameters items come back as AudioParameters.
     */
    private ConcatEntity(Parcel source) {
        path = source.readString();
        name = source.readString();
        items = source.readArrayList(IOParameters.class.getClassLoader());
        selected = source.readByte() != 0;
        duration = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the private Parcel constructor reads, so a change here needs the
        // same change there.
        dest.writeString(getPath());
        dest.writeString(getName());
        dest.writeList(getItems());
        dest.writeByte((byte)(isSelected() ? 1 : 0));
        dest.writeLong(getDuration());
    }
}
