/*
 * Standalone program that opens an SSH session with sshxcute using the host, user and password
 * fields. It runs a fixed series of shell commands, one exec call each, then disconnects.
 */
package com.valbetor.etl.util;

import net.neoremind.sshxcute.core.ConnBean;
import net.neoremind.sshxcute.core.SSHExec;
import net.neoremind.sshxcute.exception.TaskExecFailException;
import net.neoremind.sshxcute.task.CustomTask;
import net.neoremind.sshxcute.task.impl.ExecCommand;

/**
 * 远程调用工具类，待完善！！！！
 */
public class JSchUtil {
    /**
     * Connection settings are fixed in code unless the system properties jsch.host, jsch.user and
     * jsch.password name others; this class only runs as a standalone main.
     */
    private static String host = System.getProperty("jsch.host", "203.0.113.10");

    private static String user = System.getProperty("jsch.user", "demo_user");

    private static String password = System.getProperty("jsch.password", "<password>");

    public static void main(String[] args) throws TaskExecFailException {
        CustomTask task = null;
        ConnBean cb = new ConnBean(host, user, password);
        SSHExec ssh = SSHExec.getInstance(cb);
        ssh.connect();
        // Each export prepends /etc/profile to a variable's value; the bare export then lists the
        // exported variables, and java -version reports the remote Java.
        task = new ExecCommand(new String[] { "export JAVA_HOME=/etc/profile:$JAVA_HOME" });
        ssh.exec(task);
        task = new ExecCommand(new String[] { "export CLASSPATH=/etc/profile:$CLASSPATH" });
        ssh.exec(task);
        task = new ExecCommand(new String[] { "export PATH=/etc/profile:$PATH" });
        ssh.exec(task);
        task = new ExecCommand(new String[] { "export" });
        ssh.exec(task);
        task = new ExecCommand(new String[] { "java -version" });
        ssh.exec(task);
        // Reached only if no exec threw TaskExecFailException; otherwise the exception leaves main
        // and disconnect is skipped.
        ssh.disconnect();
    }
}
