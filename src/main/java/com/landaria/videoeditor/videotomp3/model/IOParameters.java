/*
 * Base description of one media file and its task, shared by the audio and video job classes:
 * probed file data, an output path and name, a trim range and a prepared flag. configure fills the
 * probed fields in one call, and the trim methods derive the effective duration. Several alias
 * accessors store task data in probed fields, such as the output path in encoder. As a Parcelable
 * it writes its fields in a fixed order that the package-private Parcel constructor reads back, so
 * subclasses call super first and then append their own fields.
 */
package com.landaria.videoeditor.videotomp3.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IOParameters implements Parcelable {

    private String      filePath;
    private String      fileName;
    private String      mimeType;
    private String      bitrateInfo;
    private String      frequencyInfo;
    private long        duration;
    private long        fileSize;
    private boolean     hasAudio;
    private boolean     aacAudio;
    private long        lastModified;
    private int         channelCount;
    private String      encoder;
    private String      format;
    private boolean     selected;
    private String      codecName;


    /**
     * Sets nine probed fields at once and leaves last-modified, codec name, channel count,
     * encoder, format, selection, trim and prepared as they were.
     */
    public void configure(String filePath, String fileName, String mimeType, String bitrateInfo,
                          String frequencyInfo, long duration, long fileSize, boolean hasAudio,
                          boolean aacAudio) {
        this.bitrateInfo = bitrateInfo;
        this.frequencyInfo = frequencyInfo;
        this.filePath = filePath;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.duration = duration;
        this.fileSize = fileSize;
        this.hasAudio = hasAudio;
        this.aacAudio = aacAudio;
    }

    public void setFrequencyInfo(String frequency) {
        this.frequencyInfo = frequency;
    }

    public String getFrequencyInfo() {
        return frequencyInfo;
    }

    public void setBitrateInfo(String bitrate) {
        this.bitrateInfo = bitrate;
    }

    public String getBitrateInfo() {
        return bitrateInfo;
    }

    public void setChannelCount(int channel_count) {
        this.channelCount = channel_count;
    }

    public int getChannelCount() {
        // Anything outside 1..2 reads as stereo, so 0 and 6 both give 2.
        return channelCount >= 1 && channelCount <= 2 ? channelCount : 2;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setCodecName(String codec_name) {
        this.codecName = codec_name;
    }

    public String getCodecName() {
        return codecName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setAacAudio(boolean aacAudio) {
        this.aacAudio = aacAudio;
    }

    public boolean isAacAudio() {
        return aacAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setEncoder(String encoder) {
        this.encoder = encoder;
    }

    public String getEncoder() {
        return encoder;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The source file the task reads.
     */
    public String getInputPath() {
        return getFilePath();
    }

    /**
     * The output path of a task is kept in the encoder field, its file name in format.
     */
    public String getOutputPath() {
        return getEncoder();
    }

    /**
     * Shares the encoder field, so setEncoder and setOutputPath overwrite each other.
     */
    public void setOutputPath(String path) {
        setEncoder(path);
    }

    public long getSize() {
        return getFileSize();
    }

    /**
     * Stores into codecName, the same field that setCodecName writes.
     */
    public void setFormatInfo(String info) {
        setCodecName(info);
    }

    /**
     * The rule the database uses for a valid row: a duration, and an audio track or a finished
     * probe.
     */
    public boolean hasMediaInfo() {
        return getDuration() > 0 && (isHasAudio() || isPrepared());
    }

    // Trim
    private long        trimStart;
    private long        trimEnd;
    private boolean     prepared;

    public long getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(long trimStart) {
        this.trimStart = trimStart;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(long trimEnd) {
        this.trimEnd = trimEnd;
    }

    public void setPrepared(boolean b) {
        prepared = b;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isTrimValid() {
        // With trimStart at 0 the end must stay below the duration, so 0..10000 on a 10000
        // duration is rejected while 2000..10000 passes; a negative start, or an end at or before
        // the start, fails both clauses.
        return  trimStart == 0 && trimEnd > trimStart && trimEnd < duration ||
                trimStart > 0 && trimEnd > trimStart && trimEnd <= duration;
    }

    /**
     * Uses only the range. For example, 2000..7000 gives 5000, and an
     * invalid range gives the full duration.
     */
    public long getEffectiveDuration() {
        return isTrimValid() ? trimEnd - trimStart : duration;
    }




    /**
     * Android's Parcelable factory; both overrides only delegate to the helper methods below.
     */
    public static final Creator<IOParameters> CREATOR = new Creator<IOParameters>() {

        @Override
        public IOParameters createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        @Override
        public IOParameters[] newArray(int size) {
            return createArray(size);
        }

        public IOParameters parseParcel(Parcel source) {
            return new IOParameters(source);
        }

        public IOParameters[] createArray(int size) {
            return new IOParameters[size];
        }
    };

    public IOParameters() {}

    /**
     * Package-private so that subclass Parcel constructors can call it before reading their own
     * fields.
     */
    IOParameters(Parcel source) {
        // Java evaluates arguments left to right, so these nine reads follow configure's parameter
        // order, which matches the first nine writes in writeToParcel.
        configure(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readLong(),
                source.readLong(),
                source.readByte() != 0,
                source.readByte() != 0
        );
        setLastModified(source.readLong());
        setCodecName(source.readString());
        setChannelCount(source.readInt());
        setEncoder(source.readString());
        setFormat(source.readString());
        setSelected(source.readByte() != 0);
        setTrimStart(source.readLong());
        setTrimEnd(source.readLong());
        setPrepared(source.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, and subclasses append their fields
        // after these.
        dest.writeString(getFilePath());
        dest.writeString(getFileName());
        dest.writeString(getMimeType());
        dest.writeString(getBitrateInfo());
        dest.writeString(getFrequencyInfo());
        dest.writeLong(getDuration());
        dest.writeLong(getFileSize());
        dest.writeByte((byte)(isHasAudio() ? 1 : 0));
        dest.writeByte((byte)(isAacAudio() ? 1 : 0));
        dest.writeLong(getLastModified());
        dest.writeString(getCodecName());
        // Writes the clamped count, so a stored 0 comes back as 2 after a round trip.
        dest.writeInt(getChannelCount());
        dest.writeString(getEncoder());
        dest.writeString(getFormat());
        dest.writeByte((byte)(isSelected() ? 1 : 0));
        dest.writeLong(getTrimStart());
        dest.writeLong(getTrimEnd());
        dest.writeByte((byte)(isPrepared() ? 1 : 0));
    }
}
