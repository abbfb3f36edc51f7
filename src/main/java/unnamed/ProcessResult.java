/*
 * Pairs a process's exit status with its captured text: stdout when the exit code is 0, stderr
 * otherwise.
 */
package unnamed;

class ProcessResult {
    final boolean success;
    final String output;

    ProcessResult(boolean success, String output) {
        this.success = success;
        this.output = output;
    }

    /**
     * A failed result with empty output text.
     */
    static ProcessResult failure() {
        return new ProcessResult(false, "");
    }

    static ProcessResult fromProcess(Process process) {
        // E.g. exit code 1 gives success false, with the output taken from the error stream.
        final String output = isSuccessExitCode(process.exitValue()) ? StreamUtils.readToString(process.getInputStream()) : StreamUtils.readToString(process.getErrorStream());
        return new ProcessResult(isSuccessExitCode(process.exitValue()), output);
    }

    private static boolean isSuccessExitCode(Integer exitcode) {
        return exitcode != null && exitcode == 0;
    }
}
