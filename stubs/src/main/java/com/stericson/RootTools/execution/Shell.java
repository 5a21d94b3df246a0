/*
 * Stand-in for RootTools' Shell: runs the commands added to it one after another
 * on its own thread, each through "sh -c", hands every line of standard output
 * to commandOutput, then calls commandCompleted with the exit code, or
 * commandTerminated when the command cannot run or passes its timeout.
 */
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Shell {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RootTools shell");
        thread.setDaemon(true);
        return thread;
    });

    public Command add(final Command command) {
        executor.execute(() -> run(command));
        return command;
    }

    private void run(Command command) {
        try {
            // Unlike RootTools, which feeds every command to one long-lived shell, each command
            // here runs in a new sh without root, so no state carries over.
            Process process = new ProcessBuilder("sh", "-c", String.join("\n", command.command))
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            process.getOutputStream().close();
            Thread reader = new Thread(() -> readOutput(command, process));
            reader.start();
            if (command.timeout > 0 && !process.waitFor(command.timeout, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                reader.join();
                command.commandTerminated(command.id, "Timeout Exception");
                return;
            }
            int exitCode = process.waitFor();
            reader.join();
            command.commandCompleted(command.id, exitCode);
        } catch (Exception e) {
            command.commandTerminated(command.id, e.toString());
        }
    }

    private static void readOutput(Command command, Process process) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                command.commandOutput(command.id, line);
            }
        } catch (IOException e) {
            // the process was ended: its output stops here
        }
    }
}
