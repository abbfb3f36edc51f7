/*
 * Describes one video job on top of the shared media description: output size and a list of size
 * options, frame rate, encoder settings (crf, preset, tune), audio and video codec names,
 * container extension and several flags. Many accessors are aliases, so one field can serve two
 * names, such as the audio codec held in containerFormat, the CPU count in videoEncoder, and the
 * copy flags in fastStart and hardwareAccel. The Parcel form appends these fields after the base
 * fields.
 */
package com.landaria.videoeditor.videotomp3.model;

import android.os.Parcel;

import java.util.List;

public class VideoParameters extends IOParameters {

    /**
     * Also read and written as the list of video size options.
     */
    private List<String>        extraParams;
    private int                 width;
    private int                 height;
    private int                 frameRate;
    /**
     * Also holds the selected resolution, through getResolution and setVideoSize.
     */
    private String              profile;
    private String              crf = "32";
    private String              preset = "Fast";
    private String              tune = "Fastdecode";
    /**
     * getCpuUsed, getCpuCount and setCpuCount all share this one field.
     */
    private String              videoEncoder;
    /**
     * Holds the audio codec name as set; getAudioCodec returns it lowercased.
     */
    private String              containerFormat;
    private String              videoCodec;
    private String              container = "mp4";
    private boolean             noAudio;
    private int                 rotation;
    /**
     * Defaults to true and also answers isCopyVideo.
     */
    private boolean             fastStart = true;
    /**
     * Defaults to true and also answers isCopyAudio.
     */
    private boolean             hardwareAccel = true;

    public void setExtraParams(List<String> extra_params) {
        this.extraParams = extra_params;
    }

    public List<String> getExtraParams() {
        return extraParams;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setFrameRate(int frame_rate) {
        this.frameRate = frame_rate;
    }

    public int getFrameRate() {
        // A frame rate of 0 or less reads as 24, and writeToParcel writes this getter, so an unset
        // rate comes back as 24.
        return frameRate > 0 ? frameRate : 24;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getProfile() {
        return profile;
    }

    public String getCrf() {
        return crf;
    }

    public void setCrf(String crf) {
        this.crf = crf;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public String getTune() {
        return tune;
    }

    public void setTune(String tune) {
        this.tune = tune;
    }

    public void setVideoEncoder(String encoder) {
        this.videoEncoder = encoder;
    }

    public String getVideoEncoder() {
        return videoEncoder;
    }

    public void setContainerFormat(String format) {
        this.containerFormat = format;
    }

    public String getContainerFormat() {
        return getContainerFormat(false);
    }

    public String getContainerFormat(boolean org) {
        // With org true the text is returned as set, otherwise lowercased, so "AAC" becomes "aac";
        // null stays null.
        return containerFormat != null ? org ? containerFormat : containerFormat.toLowerCase() : null;
    }

    public void setVideoCodec(String codec) {
        this.videoCodec = codec;
    }

    public String getVideoCodec() {
        return getVideoCodec(false);
    }

    public String getVideoCodec(boolean org) {
        return videoCodec != null ? org ? videoCodec : videoCodec.toLowerCase() : null;
    }

    public void setNoAudio(boolean b) {
        this.noAudio = b;
    }

    public boolean isNoAudio() {
        return noAudio;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getContainer() {
        // Falls back to mp4 when the container was set to null.
        return container != null ? container : "mp4";
    }

    // 1 compresses, 2 converts. Kept in the rotation field, which is parcelled.
    public int getConvertType() {
        return getRotation();
    }

    public void setProcessType(int type) {
        setRotation(type);
    }

    public void setOperationType(int type) {
        setRotation(type);
    }

    public String getResolution() {
        return getProfile();
    }

    public void setVideoSize(String size) {
        setProfile(size);
    }

    public List<String> getVideoSizes() {
        return getExtraParams();
    }

    public void setResolutionOptions(List<String> sizes) {
        setExtraParams(sizes);
    }

    public void setDimensions(List<String> sizes) {
        setExtraParams(sizes);
    }

    public String getVideoSizeKey() {
        return getDimensions();
    }

    public boolean hasResolution() {
        return hasDimensions();
    }

    public String getExtension() {
        return getContainer();
    }

    public void setOutputFormat(String extension) {
        setContainer(extension);
    }

    public boolean isCopyVideo() {
        return isFastStart();
    }

    public boolean isCopyAudio() {
        return isHardwareAccel();
    }

    /**
     * Reads the base class selected flag, not a field of this class.
     */
    public boolean isMuted() {
        return isSelected();
    }

    /**
     * Returns false; no field backs it.
     */
    public boolean isHdr() {
        return false;
    }

    public String getCpuUsed() {
        return getVideoEncoder();
    }

    public String getCpuCount() {
        return getVideoEncoder();
    }

    public void setCpuCount(String cpu) {
        setVideoEncoder(cpu);
    }

    public String getTunes() {
        return getTune();
    }

    public void setTunes(String tune) {
        setTune(tune);
    }

    public String getAudioCodec() {
        return getContainerFormat();
    }

    public void setAudioCodec(String codec) {
        setContainerFormat(codec);
    }

    public String getAudioCodecLabel(boolean org) {
        return getContainerFormat(org);
    }

    public String getVideoCodecLabel(boolean org) {
        return getVideoCodec(org);
    }

    public void setInputFormat(String format) {
        setCodecName(format);
    }

    public boolean hasDimensions() {
        return width > 0 && height > 0;
    }

    public String getDimensions() {
        // Gives text such as "1280x720", and "0x0" when no size is set, so check hasDimensions
        // first.
        return width + "x" + height;
    }

    public void setRotation(int rot) {
        rotation = rot;
    }

    public int getRotation() {
        return rotation;
    }

    public void setFastStart(boolean b) {
        fastStart = b;
    }

    public boolean isFastStart() {
        return fastStart;
    }

    public void setHardwareAccel(boolean b) {
        hardwareAccel = b;
    }

    public boolean isHardwareAccel() {
        return hardwareAccel;
    }




    /**
     * Android's Parcelable factory; both overrides only delegate to the helper methods below.
     */
    public static final Creator<VideoParameters> CREATOR = new Creator<VideoParameters>() {

        @Override
        public VideoParameters createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        @Override
        public VideoParameters[] newArray(int size) {
            return createArray(size);
        }

        public VideoParameters parseParcel(Parcel source) {
            return new VideoParameters(source);
        }

        public VideoParameters[] createArray(int size) {
            return new VideoParameters[size];
        }
    };

    public VideoParameters() {
        super();
    }

    /**
     * Reads the base fields through super first, then this class's fields in the order
     * writeToParcel writes them.
     */
    private VideoParameters(Parcel source) {
        super(source);
        setExtraParams(source.createStringArrayList());
        setWidth(source.readInt());
        setHeight(source.readInt());
        setFrameRate(source.readInt());
        setProfile(source.readString());
        setCrf(source.readString());
        setPreset(source.readString());
        setTune(source.readString());
        setVideoEncoder(source.readString());
        setContainerFormat(source.readString());
        setVideoCodec(source.readString());
        setContainer(source.readString());
        setNoAudio(source.readByte() != 0);
        setRotation(source.readInt());
        setFastStart(source.readByte() != 0);
        setHardwareAccel(source.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(getExtraParams());
        dest.writeInt(getWidth());
        dest.writeInt(getHeight());
        dest.writeInt(getFrameRate());
        dest.writeString(getProfile());
        dest.writeString(getCrf());
        dest.writeString(getPreset());
        dest.writeString(getTune());
        dest.writeString(getVideoEncoder());
        // Writes the lowercased codec names, so after a round trip getAudioCodecLabel(true) and
        // getVideoCodecLabel(true) return lowercase as well.
        dest.writeString(getContainerFormat());
        dest.writeString(getVideoCodec());
        // Writes the mp4 fallback when the container is null, so a null container does not survive
        // the trip.
        dest.writeString(getContainer());
        dest.writeByte((byte)(isNoAudio() ? 1 : 0));
        dest.writeInt(getRotation());
        dest.writeByte((byte)(isFastStart() ? 1 : 0));
        dest.writeByte((byte)(isHardwareAccel() ? 1 : 0));
    }
}
