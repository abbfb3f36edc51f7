// Stand-in for the bravobit Android ffmpeg wrapper's nl.bravobit.ffmpeg.exceptions.FFmpegCommandAlreadyRunningException.
package nl.bravobit.ffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
