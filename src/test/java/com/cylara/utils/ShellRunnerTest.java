/*
 * Runs real shell commands through ShellRunner and checks what it reports. The checks cover the
 * exit code, captured stdout, the normalised command text, environment passing, and the pid after
 * the run. Line callbacks see only lines matching the given patterns, and a callback returning
 * true ends the run with -999. A null pattern list means that stream reaches no callback but is
 * still read. A program that cannot start also gives -999.
 */
package com.cylara.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.Test;

public class ShellRunnerTest {

    @Test
    public void captureReturnsExitCodeOutputAndEnv() {
        ShellRunner runner = ShellRunner.create();
        // Runs of spaces collapse: the stored command is "echo a b", and echo joins its two
        // arguments with one space, giving "a b\n".
        assertEquals(0, runner.exec("echo  a   b"));
        assertEquals("a b\n", runner.getOutput());
        assertEquals("echo a b", runner.command);
        // After the process has ended the pid reads -1, and toString begins with the pid and ends
        // with the command.
        assertEquals(-1, runner.pid);
        assertTrue(runner.toString().startsWith("-1,") && runner.toString().endsWith(",echo a b"));

        // With an environment array the command is expected to run as "sh -c ...", so $GREETING
        // expands to "hi". The stderr line "two" stays out of getOutput, and exit 3 becomes the
        // result.
        assertEquals(3, runner.exec("echo $GREETING; echo two >&2; exit 3", new String[]{"GREETING=hi"}));
        assertEquals("hi\n", runner.getOutput());
        assertEquals("sh -c echo $GREETING; echo two >&2; exit 3", runner.command);

        // The shell sees printf 'x\ny' and prints "x", a newline and "y" with no trailing newline,
        // yet the captured output is "x\ny\n": every captured line ends in "\n".
        assertEquals(0, runner.execute("printf 'x\\ny'"));
        assertEquals("x\ny\n", runner.getOutput());
    }

    @Test
    public void patternsReachCallbacksAndStopReading() {
        // stderr's callback runs on a pool thread while stdout's runs here.
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        ShellRunner runner = new ShellRunner() {
            @Override
            public boolean onOutputMatch(Pattern pattern, String line) {
                seen.add("out:" + line);
                // "skip" never matches the pattern. "stop" returns true, so "m2" after it is never
                // seen and the run ends early.
                return line.equals("stop");
            }

            @Override
            public boolean onErrorMatch(Pattern pattern, String line) {
                seen.add("err:" + line);
                return true;
            }
        };
        List<Pattern> patterns = List.of(Pattern.compile("m.*|stop"));
        runner.setPatterns(patterns, patterns);
        long start = System.currentTimeMillis();
        // "sleep 20" would keep the child alive for 20 s, so the elapsed-time bound shows that a
        // stop from a callback does not wait for the process.
        int result = runner.execute("echo skip; echo m1; echo me >&2; echo stop; echo m2; sleep 20");
        assertEquals(-999, result);
        assertTrue(System.currentTimeMillis() - start < 10000);
        // The stderr line's place in the list depends on thread timing, so it is dropped before
        // comparing the order of the stdout lines.
        seen.remove("err:me");
        assertEquals(List.of("out:m1", "out:stop"), seen);
        assertEquals(-1, runner.pid);
    }

    /**
     * The timeout catches a run that hangs on an unread stream.
     */
    @Test(timeout = 20000)
    public void aNullPatternListWatchesNothingButItsStreamIsRead() {
        final List<String> seen = new ArrayList<>();
        ShellRunner runner = new ShellRunner() {
            @Override
            public boolean onOutputMatch(Pattern pattern, String line) {
                return seen.add("out:" + line);
            }

            @Override
            public boolean onErrorMatch(Pattern pattern, String line) {
                return seen.add("err:" + line);
            }
        };
        // Stdout has no patterns, so "out" never reaches onOutputMatch. "err" matches "e.*", and
        // add returns true, which stops the run.
        runner.setPatterns(null, List.of(Pattern.compile("e.*")));
        assertEquals(-999, runner.execute("echo out; sleep 0.2; echo err >&2"));
        runner.setPatterns(List.of(Pattern.compile("o.*")), null);
        // 100000 lines go to unwatched stderr. If that stream were left unread, the child could
        // block on a full pipe and never write "out".
        assertEquals(-999, runner.execute("seq 1 100000 >&2; echo out"));
        assertEquals(List.of("err:err", "out:out"), seen);
    }

    @Test
    public void programThatCannotStartGivesMinus999() {
        // The program path does not exist, so the expected results are -999, empty output and pid
        // -1.
        ShellRunner runner = ShellRunner.create(true);
        assertEquals(-999, runner.exec("/no/such/program arg"));
        assertEquals("", runner.getOutput());
        assertEquals(-1, runner.pid);
    }
}
