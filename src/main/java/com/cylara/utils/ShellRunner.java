/*
 * Runs external commands through Runtime.exec and either captures their standard output or watches
 * output lines for regex matches. Every exec overload ends in exec(String[], String[]), which uses
 * pattern mode when either pattern list is set and capture mode otherwise. Both modes read stderr
 * on a TaskExecutor thread while the calling thread reads stdout, then wait on a latch for the
 * stderr reader, so neither pipe is left unread. The fields command, startTime, pid and output
 * describe the latest run, so concurrent runs on one instance overwrite each other's values.
 */
package com.cylara.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

/**
 *  命令执行类
 */
public class ShellRunner
{
    /**
     * Space-joined argument list of the latest run, also used as the log tag of its readers.
     */
    public String command;
    public boolean verbose;
    public long startTime;
    public String output;
    /**
     * Holds the child's pid while it runs and -1 after each run.
     */
    public int pid;
    /**
     * If either list is non-null, exec uses pattern mode instead of capture mode.
     */
    public List<Pattern> outPatterns;
    public List<Pattern> errPatterns;

    public ShellRunner(boolean verbose)
    {
        // Starting from an empty string means getOutput never returns null, even before the first
        // run.
        this.output = "";
        this.verbose = verbose;
    }

    public ShellRunner()
    {
        this(false);
    }

    private int execWithPatterns(String[] runCmd, String[] envParams)
    {
        this.output = "";

        Process process = null;
        InputStream procOutput = null;
        InputStream procError = null;

        try {

            // run shell command
            this.command = join(runCmd);
            this.startTime = System.currentTimeMillis();
            // A null envParams makes the child inherit this process's environment.
            process = Runtime.getRuntime().exec(runCmd, envParams);
            this.pid = ProcessUtils.getPid(process);
            procOutput = process.getInputStream();
            procError = process.getErrorStream();

            // detect patterns
            drainWithPatterns(procOutput, procError);

        } catch (Exception e) {
            Log.error("Shell", e.toString());
            e.printStackTrace();
        } finally {
            // cleanup
            if (process != null) process.destroy();
            StreamUtils.closeQuietly(procOutput);
            StreamUtils.closeQuietly(procError);
        }

        this.pid = -1;
        return -999;
    }

    private int execCapture(String[] runCmd, String[] envParams)
    {
        this.output = "";

        final StringBuilder out = new StringBuilder();
        final StringBuilder err = new StringBuilder();
        Process process = null;
        InputStream procOutput = null;
        InputStream procError = null;
        int exitCode = -999;

        try {

            // run shell command
            this.command = join(runCmd);
            this.startTime = System.currentTimeMillis();
            process = Runtime.getRuntime().exec(runCmd, envParams);
            this.pid = ProcessUtils.getPid(process);
            procOutput = process.getInputStream();
            procError = process.getErrorStream();

            // drain all output
            drain(procOutput, out, procError, err);
            // waitFor comes only after both pipes are drained, so the child cannot stall writing
            // to a full pipe.
            exitCode = process.waitFor();

            if (verbose) {
                Log.info("Shell", "[" + command + "] exitCode=" + exitCode);
            }

        } catch (Exception e) {
            // When exec or waitFor throws, exitCode keeps -999 and output holds whatever stdout
            // was read.
            Log.error("Shell", e.toString());
            err.append(e.toString());
            e.printStackTrace();
        } finally {
            // cleanup
            if (process != null) process.destroy();
            StreamUtils.closeQuietly(procOutput);
            StreamUtils.closeQuietly(procError);
        }

        this.pid = -1;
        this.output = out.toString();
        return exitCode;
    }

    public int exec(String line) {
        // Splits on whitespace with no quoting: "ls '/a b'" gives "ls", "'/a", "b'". An empty line
        // gives an empty array, which Runtime.exec rejects, so the call is logged and -999
        // returned.
        StringTokenizer st = new StringTokenizer(line);
        String[] runCmd = new String[st.countTokens()];
        for (int i = 0; i < runCmd.length; ++i) {
            runCmd[i] = st.nextToken();
        }
        return exec(runCmd, null);
    }

    @Override
    public String toString()
    {
        return pid + "," + startTime + "," + command;
    }

    public static ShellRunner create(boolean verbose) {
        return new ShellRunner(verbose);
    }

    public int exec(String shellCmd, String[] envParams) {
        // Passing the string to sh -c lets the shell handle quoting, pipes and redirects.
        return exec(new String[] { "sh", "-c", shellCmd }, envParams);
    }

    public ShellRunner setPatterns(List<Pattern> out, List<Pattern> err) {
        this.outPatterns = out;
        this.errPatterns = err;
        return this;
    }

    public boolean onOutputMatch(Pattern pattern, String line) {
        // The default true makes the first matching line stop reading that stream; override it to
        // return false to keep watching.
        return true;
    }

    public boolean onErrorMatch(Pattern pattern, String line) {
        return true;
    }

    public static ShellRunner create() {
        return create(false);
    }

    public int exec(String[] runCmd, String[] envParams) {
        return outPatterns != null || errPatterns != null
                ? execWithPatterns(runCmd, envParams)
                : execCapture(runCmd, envParams);
    }

    /**
     * Elements are joined with single spaces, so {"sh","-c","ls -l"} becomes "sh -c ls -l" and
     * argument boundaries are lost.
     */
    public static String join(String[] array) {
        final StringBuilder sb = new StringBuilder();
        for (String elem : array) {
            sb.append(elem).append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * Base for a stream reader that may run on another thread; run counts the latch down even when
     * readLines throws, so awaitDone cannot hang on a failed reader.
     */
    public abstract static class LineReader implements Runnable
    {
        public final BufferedReader reader;
        public final String tag;
        public final boolean verbose;
        public final CountDownLatch latch;
        public LineReader(BufferedReader reader, String tag, boolean verbose, CountDownLatch latch) {
            this.reader = reader;
            this.tag = tag;
            this.verbose = verbose;
            this.latch = latch;
        }
        public abstract void readLines();
        public void awaitDone() {
            try {
                if (latch != null) latch.await();
            } catch (InterruptedException e) {
                // Rethrows the InterruptedException unchecked instead of wrapping it.
                throw sneakyThrow(e);
            }
        }
        @Override
        public void run() {
            try {
                readLines();
            } catch (Exception e) {
                Log.error("Shell", e.toString());
                e.printStackTrace();
            }
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    public static class PatternReader extends LineReader {
        public final List<Pattern> patterns;
        public PatternReader(BufferedReader reader, String tag, boolean verbose, CountDownLatch latch, List<Pattern> patterns) {
            super(reader, tag, verbose, latch);
            // A null list watches nothing: its stream is still read to the end.
            this.patterns = patterns != null ? patterns : Collections.<Pattern>emptyList();
        }
        @Override
        public void readLines() {
            try {
                String next = "";
                if (verbose) {
                    while (next != null) {
                        next = reader.readLine();
                        if (next != null) {
                            for (Pattern pattern : patterns) {
                                // matches() needs the whole line to match, so a pattern "error"
                                // does not match the line "fatal error".
                                if (pattern.matcher(next).matches()) {
                                    Log.info("Shell", "[" + tag + "] " + next);
                                    // A true result ends reading of this stream, and any later
                                    // lines stay unread.
                                    if (onMatch(pattern, next)) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    while (next != null) {
                        next = reader.readLine();
                        if (next != null) {
                            for (Pattern pattern : patterns) {
                                if (pattern.matcher(next).matches()) {
                                    if (onMatch(pattern, next)) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }
        /**
         * The base hook throws; both readers in drainWithPatterns override it to call the
         * instance's match hooks.
         */
        public boolean onMatch(Pattern pattern, String line) {
            throw new NullPointerException();
        }
    }

    private void drainWithPatterns(InputStream procOutput, InputStream procError) {
        final BufferedReader readOutput = new BufferedReader(new InputStreamReader(procOutput));
        final BufferedReader readError = new BufferedReader(new InputStreamReader(procError));
        // The stdout reader runs on the calling thread and so needs no latch; the stderr reader
        // gets a latch of count one.
        PatternReader outReader = new PatternReader(readOutput, command, verbose, null, outPatterns) {
            public boolean onMatch(Pattern pattern, String line) {
                return onOutputMatch(pattern, line);
            }
        };
        PatternReader errReader = new PatternReader(readError, command, verbose, new CountDownLatch(1), errPatterns) {
            public boolean onMatch(Pattern pattern, String line) {
                return onErrorMatch(pattern, line);
            }
        };
        // stderr is read on a worker thread while stdout is read here, so both pipes empty at the
        // same time.
        TaskExecutor.getInstance().execute(errReader);
        outReader.readLines();
        errReader.awaitDone();
    }

    public static class BuilderReader extends LineReader {
        public final StringBuilder builder;
        public BuilderReader(BufferedReader reader, String tag, boolean verbose, CountDownLatch latch, StringBuilder builder) {
            super(reader, tag, verbose, latch);
            this.builder = builder;
        }
        @Override
        public void readLines() {
            try {
                String next = "";
                if (verbose) {
                    while (next != null) {
                        next = reader.readLine();
                        if (next != null) {
                            // readLine strips \n or \r\n, and one \n is appended per line, so
                            // "a\r\nb" is stored as "a\nb\n".
                            builder.append(next).append("\n");
                            Log.info("Shell", "[" + tag + "] " + next);
                        }
                    }
                } else {
                    while (next != null) {
                        next = reader.readLine();
                        if (next != null) {
                            builder.append(next).append("\n");
                        }
                    }
                }
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Fills output and error together in the same thread split as drainWithPatterns and returns
     * only after both streams hit end of stream.
     */
    private void drain(InputStream procOutput, StringBuilder output, InputStream procError, StringBuilder error)
    {
        final BufferedReader readOutput = new BufferedReader(new InputStreamReader(procOutput));
        final BufferedReader readError = new BufferedReader(new InputStreamReader(procError));
        BuilderReader outReader = new BuilderReader(readOutput, command, verbose, null, output);
        BuilderReader errReader = new BuilderReader(readError, command, verbose, new CountDownLatch(1), error);
        TaskExecutor.getInstance().execute(errReader);
        outReader.readLines();
        errReader.awaitDone();
    }

    public String getOutput() {
        return this.output;
    }

    /**
     * Same as exec(cmd, null): runs through sh -c with the inherited environment.
     */
    public int execute(String cmd) {
        return exec(cmd, null);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
