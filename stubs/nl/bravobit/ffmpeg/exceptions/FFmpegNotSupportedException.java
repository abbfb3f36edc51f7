// Stand-in for the bravobit Android ffmpeg wrapper's nl.bravobit.ffmpeg.exceptions.FFmpegNotSupportedException.
package nl.bravobit.ffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
