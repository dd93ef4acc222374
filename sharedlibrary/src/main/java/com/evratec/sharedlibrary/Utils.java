/*
 * Collects static helpers for an Android app: tagged logging, a reversible per-character masking
 * of strings, process lookups that read /proc (names from cmdline, UIDs from cgroup or status),
 * recursive deletion, and directory listing through a root shell. The process helpers build on
 * each other. getAllPid uses parseDecimalInt to pick numeric /proc entries and getNameByPid to
 * name them, and getUidByPN chains getPidByName into getUidByPid. No state is kept beyond the uid_
 * prefix constant shared by the cgroup readers. Most failures become 0, an empty string or a
 * skipped entry rather than an exception; listFiles returns null instead.
 */
package com.evratec.sharedlibrary;

import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public final class Utils {
    /**
     * Prefix of the per-app segment in cgroup paths; getUidByPid relies on it being four
     * characters long.
     */
    private static final String UID_IDENTIFIER = "uid_";

    /**
     * Both log overloads end in logEvratec(String), which writes at warn level under the tag
     * "I/Evratec"; the Throwable variants use error level and the tag "E/Evratec".
     */
    public static void log(String str) {
        Utils.logEvratec(str);
    }

    public static void log(Throwable throwable) {
        Utils.log(Log.getStackTraceString(throwable));
    }

    public static void logEvratec(Object obj) {
        Utils.logEvratec(String.valueOf(obj));
    }

    public static void logEvratec(String str) {
        Log.w("I/Evratec", str);
    }

    /**
     * Message and stack trace go into one log entry, joined by a comma.
     */
    public static void logEvratec(String str, Throwable throwable) {
        Log.e("E/Evratec", str + "," + Log.getStackTraceString(throwable));
    }

    public static void logEvratec(Throwable throwable) {
        Log.e("E/Evratec", Log.getStackTraceString(throwable));
    }

    /**
     * Every input char becomes three chars: the masked char followed by the two mix values,
     * one of which (chosen by the index parity) is needed to unmask it again.
     */
    public static String encrypt(String string) {
        // Example for "ab": length 2, mid 1, middle 'b' (98); at i=0, c 97 and mirrored 98 give
        // 97&98=96, so andMix is |96-98|=2, lifted to mix1=16, and xorMix is 3+98=101, kept as
        // mix2; the even index picks 101.
        int length = string.length();
        StringBuilder stringBuilder = new StringBuilder(length);
        int mid = length / 2;
        for (int i = 0; i < length; ++i) {
            char c = string.charAt(i);
            int mirrored = string.charAt(length - i - 1);
            int middle = string.charAt(mid);
            int andMix = Math.abs((c & mirrored) - middle);
            int xorMix = Math.abs((c ^ mirrored) + middle);
            // Values below 14 are raised by 14, so every stored mix is at least 14.
            int mix1 = andMix < 14 ? 14 + andMix : andMix;
            int mix2 = xorMix < 14 ? 14 + xorMix : xorMix;
            int mix = i % 2 == 1 ? mix1 : mix2;
            // The char cast keeps the low 16 bits, so the masked char is 0xFFFF minus c minus mix
            // modulo 65536, and applying the same formula again with the same mix restores c.
            stringBuilder.append((char) (0x10FFFF - c - mix));
            stringBuilder.append((char) mix1);
            stringBuilder.append((char) mix2);
        }
        return stringBuilder.toString();
    }

    public static String decrypt(String string) {
        int length = string.length();
        StringBuilder stringBuilder = new StringBuilder(length / 3);
        // Expects a length that is a multiple of three and walks it triple by triple; the triple
        // index i/3 takes the place of encrypt's char index, so odd triples use mix1 at i+1 and
        // even ones mix2 at i+2. Example: masked 65450 with mix 20 gives 65535-65450-20 = 65, 'A'.
        for (int i = 0; i < length; i += 3) {
            char c = string.charAt(i);
            char mix = (i / 3 & 1) == 1 ? string.charAt(i + 1) : string.charAt(i + 2);
            c = (char) (0x10FFFF - c - mix);
            stringBuilder.append(c);
        }
        return stringBuilder.toString();
    }

    /**
     * Scans the /proc entries that have a cmdline file and returns the pid of the first whose
     * first line, trimmed, equals processName; returns 0 when none matches.
     */
    public static int getPidByName(String processName) {
        int pid = 0;
        for (File file : new File("/proc").listFiles()) {
            File cmdlineFile;
            if (!file.isDirectory() || !(cmdlineFile = new File(file, "cmdline")).exists()) {
                continue;
            }
            BufferedReader bufferedReader = null;
            boolean found = false;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdlineFile)));
                // cmdline separates arguments with NUL bytes, and trim drops NULs at the ends
                // because they sort below space, so a match needs cmdline to hold just the name.
                if (bufferedReader.readLine().trim().equals(processName)) {
                    String pidName = file.getName();
                    // The "self" entry resolves to the calling process, since its name is not a
                    // number.
                    pid = pidName.equals("self") ? android.os.Process.myPid() : Integer.parseInt(pidName);
                    found = true;
                }
            } catch (Exception exception) {
                // Any failure, including an empty cmdline making readLine return null, skips this
                // entry after closing the reader.
                if (bufferedReader == null) continue;
                try {
                    bufferedReader.close();
                } catch (IOException exception2) {
                }
                continue;
            } catch (Throwable throwable) {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException exception) {
                    }
                }
                // Throwables that are not Exceptions are rethrown once the reader is closed.
                throw throwable;
            }
            try {
                bufferedReader.close();
            } catch (IOException exception) {
            }
            if (found) {
                return pid;
            }
        }
        return pid;
    }

    /**
     * Deletes children depth-first so a directory is empty before its own delete; only that final
     * delete decides the result, and failures on children are not reported.
     */
    public static boolean rDelete(File file) {
        if (file.isFile()) {
            return file.delete();
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                Utils.rDelete(child);
            }
        }
        return file.delete();
    }

    /**
     * Returns the trimmed first line of /proc/<pid>/cmdline, or "" when it is empty or unreadable,
     * so callers test isEmpty rather than null.
     */
    public static String getNameByPid(int pid) {
        File cmdlineFile = new File("/proc/" + pid + "/cmdline");
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdlineFile)));
            String result = bufferedReader.readLine();
            result = result == null ? "" : result.trim();
            try {
                bufferedReader.close();
            } catch (Exception exception) {
            }
            return result;
        } catch (Exception exception) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception exception2) {
                }
            }
            return "";
        } catch (Throwable throwable) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception exception) {
                }
            }
            throw throwable;
        }
    }

    public static SparseArray<String> getAllPid() {
        SparseArray<String> sparseArray = new SparseArray<String>();
        File[] processes = new File("/proc").listFiles();
        for (File file : processes) {
            String name = file.getName();
            Integer pid;
            // parseDecimalInt rejects names such as self, so only numeric process directories are
            // read.
            if (!file.isDirectory() || (pid = Utils.parseDecimalInt(name)) == null) continue;
            String processName = Utils.getNameByPid(pid);
            // Processes whose cmdline reads empty or fails are left out of the map.
            if (processName.isEmpty()) continue;
            sparseArray.append(pid, processName);
        }
        return sparseArray;
    }

    /**
     * Lists the children of a directory through a root shell.
     */
    public static File[] listFiles(String parent) {
        try {
            // Sends one ls command over su's stdin and closes it so the shell can finish, then
            // reads stdout to end of stream before splitting it into names.
            Process process = Runtime.getRuntime().exec("su");
            OutputStream outputStream = process.getOutputStream();
            outputStream.write("ls ".getBytes());
            // Quoting keeps spaces and shell characters in the path from splitting the argument or
            // running as commands.
            outputStream.write(Utils.shellQuote(parent).getBytes());
            outputStream.write('\n');
            outputStream.close();
            InputStream inputStream = process.getInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream lsResult = new ByteArrayOutputStream();
            int read;
            while ((read = inputStream.read(buffer)) > 0) {
                lsResult.write(buffer, 0, read);
            }
            inputStream.close();
            process.destroy();
            String result = lsResult.toString();
            System.out.println(result);
            String[] lines = result.split("\n");
            ArrayList<File> files = new ArrayList<File>();
            for (String line : lines) {
                if (line.startsWith("ls:")) {
                    // error lines carry the entry name between "//" and the last ':'
                    int start = line.indexOf("//");
                    files.add(new File(parent, line.substring(start + 2, line.lastIndexOf(':'))));
                } else {
                    // Each token separated by a single whitespace character becomes its own entry
                    // under parent.
                    String[] elements = line.split("\\s");
                    for (String element : elements) {
                        files.add(new File(parent, element));
                    }
                }
            }
            return files.toArray(new File[files.size()]);
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Each embedded quote becomes '\'', which closes the quote, adds an escaped one and reopens
     * it; a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String argument) {
        return "'" + argument.replace("'", "'\\''") + "'";
    }

    /**
     * Returns null unless the whole string is an optional sign followed by decimal digits.
     */
    public static Integer parseDecimalInt(String integer) {
        int index = 0;
        // The first char decides between a sign and a digit; anything else returns null at once.
        char c = integer.charAt(0);
        if (c == '-' || c == '+') {
            index = 1;
        } else if (c < '0' || c > '9') {
            return null;
        }
        boolean isNegative = c == '-';
        int value = 0;
        while (index < integer.length()) {
            c = integer.charAt(index);
            if (c < '0' || c > '9') return null;
            // Example "+42": the sign sets index to 1, then value goes 4, then 42, returned
            // positive.
            value = value * 10 + c - '0';
            ++index;
        }
        return isNegative ? -value : value;
    }

    public static Integer[] getAllPidByUID(int uid) {
        // Matching the identifier followed by "/" keeps uid 10 from also matching uid_100.
        String identifier = UID_IDENTIFIER + uid;
        ArrayList<Integer> pidList = new ArrayList<Integer>(4);
        File[] processes = new File("/proc").listFiles();
        byte[] bytes = new byte[128];
        InputStream in = null;
        for (File file : processes) {
            if (!file.isDirectory()) continue;
            File cGroupFile = new File(file, "cgroup");
            if (cGroupFile.exists()) {
                try {
                    in = new FileInputStream(cGroupFile);
                    // Only up to 128 bytes of each file are examined.
                    int read = in.read(bytes);
                    String content = new String(bytes, 0, read);
                    // the cgroup path looks like ".../uid_<uid>/pid_<pid>"
                    if (content.contains(identifier + "/")) {
                        pidList.add(Integer.parseInt(file.getName()));
                    }
                } catch (Exception exception) {
                    // unreadable entries are skipped
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException exception) {
                        }
                    }
                }
                // A process that has a cgroup file never falls through to the status check, even
                // when its cgroup holds no match.
                continue;
            }
            File statusFile = new File(file, "/status");
            try {
                in = new FileInputStream(statusFile);
                int read = in.read(bytes);
                in.close();
                String content = new String(bytes, 0, read);
                // Tabs on both sides pin the match to the first value after "Uid:", the real UID.
                if (content.contains("Uid:\t" + uid + "\t")) {
                    pidList.add(Integer.parseInt(file.getName()));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return pidList.toArray(new Integer[pidList.size()]);
    }

    public static int getUidByPid(int pid) {
        File cGroupFile = new File("/proc/" + pid + "/cgroup");
        if (cGroupFile.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(cGroupFile);
                byte[] bytes = new byte[128];
                int read = in.read(bytes);
                String content = new String(bytes, 0, read);
                // indexOf gives -1 when the prefix is absent, making index 3, so index > 3 means
                // it was found and index points just past "uid_"; ".../uid_10057/pid_1234" yields
                // 10057.
                int index = content.indexOf(UID_IDENTIFIER) + 4;
                if (index > 3) {
                    int endIndex = content.indexOf('/', index);
                    return Integer.parseInt(content.substring(index, endIndex));
                }
                // Returns 0 when the cgroup holds no uid segment, without trying the status file.
                return 0;
            } catch (Exception exception) {
                Utils.logEvratec(exception);
                return 0;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException exception) {
                    }
                }
            }
        }
        File statusFile = new File("/proc/" + pid + "/status");
        try {
            InputStream in = new FileInputStream(statusFile);
            byte[] bytes = new byte[128];
            int read = in.read(bytes);
            String content = new String(bytes, 0, read);
            in.close();
            // Example "Uid:\t10057\t10057..." trims to "10057\t10057...", and the text before the
            // first tab, 10057, is parsed.
            content = content.substring(content.indexOf("Uid:") + 4).trim();
            return Integer.parseInt(content.substring(0, content.indexOf('\t')).trim());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    public static int getUidByPN(String processName) {
        // When no process matches, the pid 0 from getPidByName is passed on unchanged.
        return Utils.getUidByPid(Utils.getPidByName(processName));
    }

    public static String getStopServiceString(String packageName, String serviceClassName) {
        // Joins "stopService" and the package name with no separator, then a comma and the class
        // name; package "a.b" and class "C" give "stopServicea.b,C".
        return "stopService" + packageName + "," + serviceClassName;
    }
}
