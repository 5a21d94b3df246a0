package com.torsara.utilities.shellcommand;

import java.util.List;

public class ShellCommand {

    /**
     * Answers the arguments of one shell input line with the lines of the response.
     */
    public interface ShellCallback {
        List<String> onShellInput(List<Comparable<?>> args);
    }
}
