/*
 * Exercises root shell commands: a RootCommand subclass receives each output line through
 * onOutput, and an exception thrown there ends execute with that same exception. The other tests
 * queue GetCIdCommand and two GetPackageIdCommand classes on the RootTools root shell, wait for
 * them to complete, then check isSuccess and getResult against what the host really has. The
 * package-id test starts real processes from copies of /bin/sleep, so the expected pid is known in
 * advance.
 */
package com.torsara.utilities.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.stericson.RootTools.RootTools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class RootCommandTest {

    /**
     * Records each output line in arrival order and refuses any line starting with "bad", so one
     * subclass covers both the normal and the failing path of execute.
     */
    private static class Lines extends RootCommand {
        final List<String> lines = new ArrayList<>();

        Lines(String command) {
            super(1, command);
        }

        @Override
        public void onOutput(String line) throws CommandException {
            if (line.startsWith("bad")) {
                throw new CommandException("Unexpected line '%s'", line);
            }
            lines.add(line);
        }
    }

    @Test
    public void executeHandsEachLineToOnOutput() throws Exception {
        // The doubled backslash leaves \n for printf, so the shell prints two lines, "one" and
        // "two".
        Lines command = new Lines("printf 'one\\ntwo\\n'");
        command.execute();
        assertEquals(2, command.lines.size());
        assertEquals("two", command.lines.get(1));
    }

    @Test
    public void executeThrowsWhenTheOutputIsRefused() {
        Lines command = new Lines("echo ok; echo bad value; echo later");
        try {
            command.execute();
            fail("CommandException expected");
        } catch (CommandException e) {
            assertEquals("Unexpected line 'bad value'", e.getMessage());
        }
        // Only "ok" was recorded: the refused line is never added, and the test expects "later"
        // not to reach onOutput once the exception is thrown.
        assertEquals(1, command.lines.size());
    }

    @Test
    public void sdCardIdIsTheCidFileOrAnError() throws Exception {
        GetCIdCommand command = new GetCIdCommand();
        RootTools.getShell(true).add(command);
        // waitForCompletion must report true whichever outcome follows, and the outcome is then
        // judged against the host's own cid file.
        assertTrue(command.waitForCompletion());

        Path cid = Paths.get("/sys/block/mmcblk0/device/cid");
        // A readable cid file means success with its trimmed content as the result; otherwise the
        // command must fail and leave the result null.
        if (Files.isReadable(cid)) {
            assertTrue(command.isSuccess());
            assertEquals(new String(Files.readAllBytes(cid)).trim(), command.getResult());
        } else {
            assertFalse(command.isSuccess());
            assertNull(command.getResult());
        }
    }

    @Test
    public void bothPackageIdCommandsFindTheProcessId() throws Exception {
        // "t" plus 10 hex digits of a random UUID gives a process name that no other running
        // process shares.
        String name = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        File sleep = new File(System.getProperty("java.io.tmpdir"), name);
        File longer = new File(sleep.getPath() + "b"); // its name contains the package's
        Files.copy(Paths.get("/bin/sleep"), sleep.toPath());
        Files.copy(sleep.toPath(), longer.toPath());
        sleep.setExecutable(true);
        longer.setExecutable(true);
        Process process = new ProcessBuilder(sleep.getPath(), "20").start();
        // The rival's name is the package name plus "b", so a match on part of a name would find
        // two processes; the result must still be the pid of the exact match.
        Process rival = new ProcessBuilder(longer.getPath(), "20").start();
        try {
            GetPackageIdCommand command = new GetPackageIdCommand(name);
            RootTools.getShell(true).add(command);
            command.waitForCompletion();
            assertTrue(command.isSuccess());
            assertEquals(String.valueOf(process.pid()), command.getResult());

            // The class of the same name in com.torsara.utilities must find the same pid.
            com.torsara.utilities.GetPackageIdCommand other = new com.torsara.utilities.GetPackageIdCommand(name);
            RootTools.getShell(true).add(other);
            other.waitForCompletion();
            assertEquals(String.valueOf(process.pid()), other.getResult());

            // Appending "x" names no running process (the rival ends in "b"), so this command must
            // report failure.
            GetPackageIdCommand missing = new GetPackageIdCommand(name + "x");
            RootTools.getShell(true).add(missing);
            missing.waitForCompletion();
            assertFalse(missing.isSuccess());
        } finally {
            process.destroy();
            rival.destroy();
            sleep.delete();
            longer.delete();
        }
    }
}
