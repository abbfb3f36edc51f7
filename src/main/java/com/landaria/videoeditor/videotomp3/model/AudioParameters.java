/*
 * Describes one audio conversion job on top of the shared media description it extends: output
 * tags, sample rate, bitrate, channel count, volume and codec choice. The codec string drives
 * three derived flags in setCodec. The sample rate and bitrate getters fall back to the probed
 * text held by the base class and reduce it to a number. Instances travel in a Parcel, with the
 * base fields written first and this class's fields appended in a fixed order.
 */
package com.landaria.videoeditor.videotomp3.model;

import android.os.Parcel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioParameters extends IOParameters {

    private String      label;
    private String      sourcePath;
    private String      outputName;
    private String      startTime;
    private String      endTime;
    /**
     * Own sample rate text; while it is null, getSampleRate reads the base class frequency text
     * instead.
     */
    private String      sampleRate;
    private String      bitrate;
    private boolean     enabled = true;
    /**
     * Stays 1 or 2 when set through setChannels; starts at 2.
     */
    private int         channels = 2;
    private float       volume = 1f;
    private boolean     transcodable = true;
    /**
     * Starts as "mp3", but aacCodec and mp3Codec stay false until setCodec is called.
     */
    private String      codec = "mp3";
    private boolean     aacCodec;
    private boolean     mp3Codec;


    public String getLabel() {
        return label;
    }

    public void setLabel(String s) {
        label = s;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String start_time) {
        this.startTime = start_time;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String end_time) {
        this.endTime = end_time;
    }

    // The tags are kept in label, sourcePath, outputName and startTime, the cover path in endTime.
    public String getTitle() {
        return getLabel();
    }

    public void setTitle(String title) {
        setLabel(title);
    }

    public String getArtist() {
        return getSourcePath();
    }

    public void setArtist(String artist) {
        setSourcePath(artist);
    }

    public String getAlbum() {
        return getOutputName();
    }

    public void setAlbum(String album) {
        setOutputName(album);
    }

    public String getGenre() {
        return getStartTime();
    }

    public void setGenre(String genre) {
        setStartTime(genre);
    }

    public String getCoverPath() {
        return getEndTime();
    }

    /**
     * Tags and cover are written only while enabled.
     */
    public boolean hasCover() {
        return isEnabled();
    }

    /**
     * The "fast AAC" choice: keep the source stream.
     */
    public boolean isKeepOriginal() {
        return isAacCodec();
    }

    /**
     * The source audio is AAC.
     */
    public boolean isSameFormat() {
        return isAacAudio();
    }

    /**
     * False once a fast AAC codec has been chosen, because setCodec clears transcodable in that
     * case.
     */
    public boolean hasAudioSettings() {
        return isTranscodable();
    }

    /**
     * Writes the base class frequency text, which getSampleRate reads only while the own
     * sampleRate field is null.
     */
    public void setFrequency(String frequency) {
        setFrequencyInfo(frequency);
    }

    /**
     * Writes the base class bitrate text, which getBitrate reads only while the own bitrate field
     * is null.
     */
    public void setBitrateText(String bitrate) {
        setBitrateInfo(bitrate);
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSampleRate() {
        // Takes the first run of digits, so "44100 Hz" gives "44100"; text without digits, or no
        // text at all, gives null.
        String s = sampleRate != null ? sampleRate : getFrequencyInfo();
        if (s != null) {
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(s);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    public void setSampleRate(String sample_rate) {
        this.sampleRate = sample_rate;
    }

    public String getBitrate() {
        // Keeps the first digits followed directly by k, so "128kbps" gives "128k", but "192 kb/s"
        // has a space before the k and gives null.
        String s = bitrate != null ? bitrate : getBitrateInfo();
        if (s != null) {
            Pattern p = Pattern.compile("(\\d+k)");
            Matcher m = p.matcher(s);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        // Clamps to mono or stereo: 0 or a negative count gives 1, and 6 gives 2.
        this.channels = channels > 1 ? 2 : 1;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setTranscodable(boolean b) {
        this.transcodable = b;
    }

    public boolean isTranscodable() {
        return transcodable;
    }

    public boolean isAacCodec() {
        return aacCodec;
    }

    public boolean isMp3Codec() {
        return mp3Codec;
    }

    public void setCodec(String codec) {
        // A null codec leaves the codec and all three flags unchanged.
        if (codec == null) return;

        this.codec = codec;

        // Only names longer than four characters that start with aac count, so "AAC (fast)" sets
        // aacCodec while a plain "aac" does not.
        this.aacCodec = codec.toLowerCase().startsWith("aac") && codec.length() > 4;
        // Keeping the source stream means no re-encode, so after this call aacCodec and
        // transcodable are opposite.
        this.transcodable = !this.aacCodec;
        // Requires an exact match ignoring case, so "MP3" sets it and "mp3 (lame)" does not.
        this.mp3Codec = !this.aacCodec && codec.equalsIgnoreCase("mp3");
    }

    public String getCodec() {
        return codec != null ? codec : "mp3";
    }

    public String getExtension() {
        String format = "mp3";

        if (codec != null) {
            // Takes the first three or four characters that end at whitespace or at the end of the
            // text, so "aac (fast)" gives "aac" and "flac" gives "flac"; a codec shorter than
            // three characters keeps the mp3 default.
            Pattern p = Pattern.compile("(.{3,4})(\\s|\\z)");
            Matcher m = p.matcher(codec);
            if (m.find()) {
                format = m.group(1).toLowerCase();
            }
        }

        return format;
    }




    /**
     * Android's Parcelable factory; createFromParcel and newArray only delegate to the two helper
     * methods below.
     */
    public static final Creator<AudioParameters> CREATOR = new Creator<AudioParameters>() {

        @Override
        public AudioParameters createFromParcel(Parcel source) {
            return  parseParcel(source);
        }

        @Override
        public AudioParameters[] newArray(int size) {
            return createArray(size);
        }

        public AudioParameters parseParcel(Parcel source) {
            return new AudioParameters(source);
        }

        public AudioParameters[] createArray(int size) {
            return new AudioParameters[size];
        }
    };

    public AudioParameters() {
        super();
    }

    /**
     * Reads the base fields through super first, then this class's fields in exactly the order
     * writeToParcel writes them.
     */
    private AudioParameters(Parcel source) {
        super(source);
        setLabel(source.readString());
        setSourcePath(source.readString());
        setOutputName(source.readString());
        setStartTime(source.readString());
        setEndTime(source.readString());
        setEnabled(source.readByte() != 0);
        setSampleRate(source.readString());
        setBitrate(source.readString());
        setChannels(source.readInt());
        setVolume(source.readFloat());
        setTranscodable(source.readByte() != 0);
        // Runs after setTranscodable, so the transcodable byte just read is replaced by the value
        // derived from the codec whenever the codec string is not null.
        setCodec(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getLabel());
        dest.writeString(getSourcePath());
        dest.writeString(getOutputName());
        dest.writeString(getStartTime());
        dest.writeString(getEndTime());
        dest.writeByte((byte)(isEnabled() ? 1 : 0));
        // Writes the parsed digits rather than the raw field, so after a round trip sampleRate
        // holds only the number, such as "44100", even when it came from the base frequency text.
        dest.writeString(getSampleRate());
        // Likewise writes only the parsed value, such as "128k", or null when nothing matches.
        dest.writeString(getBitrate());
        dest.writeInt(getChannels());
        dest.writeFloat(getVolume());
        dest.writeByte((byte)(isTranscodable() ? 1 : 0));
        dest.writeString(getCodec());
    }
}
