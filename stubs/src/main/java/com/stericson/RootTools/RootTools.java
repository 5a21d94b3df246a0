/*
 * Stand-in for RootTools (com.stericson.RootTools), which is not on Maven Central.
 * Only the members the utilities call: getShell(boolean) gives a shell that runs
 * each command for real through "sh -c" on this machine (no root is asked for).
 */
package com.stericson.RootTools;

import com.stericson.RootTools.execution.Shell;

public class RootTools {

    private static final Shell SHELL = new Shell();

    public static Shell getShell(boolean root) {
        return SHELL;
    }
}
