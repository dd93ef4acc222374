/*
 * Robolectric unit tests for Utils, covering logging captured by ShadowLog, the encrypt/decrypt
 * round trip, decimal parsing, recursive delete, directory listing and the stop-service string.
 * The process tests start a real `cat` child under a fixed name and poll until Utils finds it.
 * They stop the child in a finally block, so the asserts that follow check that lookups no longer
 * find it. The uid test writes a cgroup directory under /sys for the uid lookups to read, so it
 * needs write access there.
 */
package com.evratec.sharedlibrary;

import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Name the child process runs under, set through `exec -a` in startChild.
     */
    private static final String CHILD_NAME = "evratec_probe";
    /**
     * PID that the lookups are expected to find no process for.
     */
    private static final int UNKNOWN_PID = 4194305;

    /**
     * Each test gets a fresh temporary folder, removed after the test.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    @Test
    public void logWritesWarningsAndErrorsTaggedEvratec() {
        // One throwable is reused so the logged stack traces can be compared with
        // Log.getStackTraceString of the same object.
        Throwable throwable = new IllegalStateException("boom");
        Utils.log("plain");
        Utils.log(throwable);
        Utils.logEvratec((Object) 42);
        Utils.logEvratec("text");
        Utils.logEvratec("message", throwable);
        Utils.logEvratec(throwable);

        // The single-argument log calls are expected at WARN level under this tag, and the
        // message-plus-throwable and throwable-only logEvratec calls at ERROR under the E tag.
        List<ShadowLog.LogItem> warnings = ShadowLog.getLogsForTag("I/Evratec");
        assertEquals(4, warnings.size());
        assertEquals("plain", warnings.get(0).msg);
        assertEquals(Log.getStackTraceString(throwable), warnings.get(1).msg);
        assertEquals("42", warnings.get(2).msg);
        assertEquals("text", warnings.get(3).msg);
        for (ShadowLog.LogItem item : warnings) {
            assertEquals(Log.WARN, item.type);
        }
        List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("E/Evratec");
        assertEquals(2, errors.size());
        // Message and stack trace are expected to be joined by a bare comma.
        assertEquals("message," + Log.getStackTraceString(throwable), errors.get(0).msg);
        assertEquals(Log.getStackTraceString(throwable), errors.get(1).msg);
        assertEquals(Log.ERROR, errors.get(0).type);
        assertEquals(Log.ERROR, errors.get(1).type);
    }

    @Test
    public void decryptReversesEncrypt() {
        String plain = "com.evratec.app:Secret 42";
        String encrypted = Utils.encrypt(plain);
        // Each input character is expected to become three output characters, so the 25-character
        // input gives 75.
        assertEquals(plain.length() * 3, encrypted.length());
        assertFalse(encrypted.contains(plain));
        assertEquals(plain, Utils.decrypt(encrypted));
    }

    @Test
    public void processLookUpsFindChildByName() throws Exception {
        Process child = startChild();
        try {
            int pid = (int) child.pid();
            assertEquals(pid, waitForPid());
            assertEquals(CHILD_NAME, Utils.getNameByPid(pid));
            assertEquals(CHILD_NAME, Utils.getAllPid().get(pid));
        } finally {
            stop(child);
        }
        // Once the child has exited, a name lookup is expected to return 0 for not found.
        assertEquals(0, Utils.getPidByName(CHILD_NAME));
        assertEquals("", Utils.getNameByPid(UNKNOWN_PID));
    }

    @Test
    public void parseDecimalIntAcceptsOnlySignedDigits() {
        assertEquals(Integer.valueOf(1234), Utils.parseDecimalInt("1234"));
        assertEquals(Integer.valueOf(-56), Utils.parseDecimalInt("-56"));
        assertEquals(Integer.valueOf(7), Utils.parseDecimalInt("+7"));
        // Non-numeric text such as "self" and trailing letters such as "12a" must give null
        // instead of throwing.
        assertNull(Utils.parseDecimalInt("self"));
        assertNull(Utils.parseDecimalInt("12a"));
    }

    @Test
    public void uidLookUpsReadAndroidCgroup() throws Exception {
        int uid = 10123;
        Process child = startChild();
        int pid = (int) child.pid();
        File uidGroup = new File("/sys/fs/cgroup/pids/uid_" + uid);
        File pidGroup = new File(uidGroup, "pid_" + pid);
        try {
            assertEquals(pid, waitForPid());
            // Builds the uid_<uid>/pid_<pid> layout whose cgroup.procs lists the child, from which
            // the uid lookups are expected to derive 10123.
            assertTrue(pidGroup.mkdirs());
            try (FileWriter writer = new FileWriter(new File(pidGroup, "cgroup.procs"))) {
                writer.write(String.valueOf(pid));
            }
            assertEquals(uid, Utils.getUidByPid(pid));
            assertEquals(uid, Utils.getUidByPN(CHILD_NAME));
            assertArrayEquals(new Integer[]{pid}, Utils.getAllPidByUID(uid));
        } finally {
            stop(child);
            pidGroup.delete();
            uidGroup.delete();
        }
        assertEquals(0, Utils.getUidByPid(UNKNOWN_PID));
        assertEquals(0, Utils.getUidByPN(CHILD_NAME));
    }

    @Test
    public void rDeleteRemovesWholeTree() throws IOException {
        File root = temporaryFolder.newFolder("root");
        new File(root, "a/b").mkdirs();
        new File(root, "a/b/leaf.txt").createNewFile();
        new File(root, "top.txt").createNewFile();
        assertTrue(Utils.rDelete(root));
        assertFalse(root.exists());
        // A second delete of the now-missing root is expected to report false.
        assertFalse(Utils.rDelete(root));
    }

    @Test
    public void listFilesListsEntriesThroughSu() throws IOException {
        File parent = temporaryFolder.newFolder("parent");
        new File(parent, "one.txt").createNewFile();
        // A name containing a single quote checks that the listing returns it unchanged; sets are
        // compared, so order does not matter.
        new File(parent, "it's").createNewFile();
        new File(parent, "sub").mkdir();
        assertEquals(new HashSet<File>(Arrays.asList(new File(parent, "one.txt"), new File(parent, "it's"),
                new File(parent, "sub"))), new HashSet<File>(Arrays.asList(Utils.listFiles(parent.getPath()))));
    }

    @Test
    public void stopServiceStringJoinsPackageAndService() {
        // The prefix runs straight into the package name, with a comma only before the service.
        assertEquals("stopServicecom.evratec.app,com.evratec.app.Service",
                Utils.getStopServiceString("com.evratec.app", "com.evratec.app.Service"));
    }

    private static Process startChild() throws IOException {
        // `exec -a` replaces bash with cat under CHILD_NAME, and cat blocks reading its open stdin
        // pipe until destroyed.
        return new ProcessBuilder("bash", "-c", "exec -a " + CHILD_NAME + " cat").start();
    }

    /**
     * Polls up to 100 times at 50 ms intervals, about five seconds, and returns 0 on timeout, so
     * the caller's PID assert then fails.
     */
    private static int waitForPid() throws InterruptedException {
        for (int i = 0; i < 100; ++i) {
            int pid = Utils.getPidByName(CHILD_NAME);
            if (pid != 0) {
                return pid;
            }
            Thread.sleep(50);
        }
        return 0;
    }

    private static void stop(Process child) throws InterruptedException {
        child.destroy();
        // Waiting for exit makes sure the process is gone before the post-stop lookups run.
        child.waitFor();
    }
}
