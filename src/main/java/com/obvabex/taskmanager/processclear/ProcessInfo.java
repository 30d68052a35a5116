/*
 * Collects running app processes, either by scanning /proc or from ActivityManager's running
 * services, and maps each to a package name that is not whitelisted. Both paths go through
 * resolvePackageName, which uses a supplied uid-to-packages map or, when none is given, asks
 * PackageManager. The /proc scan counts a process as an app when its parent is the parent of the
 * calling process, taken as zygote, or a 64-bit zygote found during the scan. It reads uid and
 * parent pid through hidden Process methods, which are looked up by reflection and cached in
 * static fields, and reads cmdline and oom_adj files.
 */
package com.obvabex.taskmanager.processclear;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class ProcessInfo {
    public              String processName = null;
    public              String packageName = null;
    public              int    uid         = 0;
    public              int    pid         = 0;
    /**
     * Only set by getRunningServices; the /proc scan leaves it 0.
     */
    public              long   activeSince = 0;
    /**
     * Only set by the /proc scan; entries from getRunningServices keep -10000.
     */
    public              int    oomScore    = -10000;
    /**
     * 遍历/proc，收集由zygote派生且能解析出非白名单包名的应用进程
     */
    public final static List<ProcessInfo> getRunningProcesses(PackageManager pm, HashSet<String> whitelist, HashMap<Integer, HashSet<String>> uids) {

        // The caller's own parent is taken as zygote. If that lookup fails (-1), the result is an
        // immutable empty list.
        int zygotePid = getParentPid(Process.myPid());
        if (zygotePid <= 0) {
            return Collections.emptyList();
        }

        // Stays -1 until the 64-bit zygote is reached in the listing, so its children are only
        // accepted from entries listed after it.
        int zygotePid64 = -1;
        List<ProcessInfo> list = new ArrayList<ProcessInfo>(50);
        int uid = 0;
        // If /proc cannot be listed the result is an empty but mutable list.
        String[] pids = new File("/proc").list();
        if (pids == null) {
            return list;
        }

        String cpuAbi = SystemProperties.get("ro.product.cpu.abi", "armeabi");
        // An ABI such as "arm64-v8a" enables the zygote64 search; any other ABI leaves zygotePid64
        // at -1.
        boolean is64bit = !TextUtils.isEmpty(cpuAbi) && cpuAbi.toLowerCase().startsWith("arm64");

        for (String pidstr : pids) {

            // Only all-digit entries are pids; entries such as "self" or "meminfo" are skipped.
            if (!TextUtils.isEmpty(pidstr) && TextUtils.isDigitsOnly(pidstr)) {

                try {

                    // get pid, uid, ppid.
                    int pid = Integer.parseInt(pidstr);
                    uid = getUidForPid(pid);
                    int parentPid = getParentPid(pid);

                    // handle 64-bit zygote, it's uid is always 0 and it's ppid is always 1
                    // check if current process is a zygote64
                    if (is64bit && zygotePid64 <= 0 && uid == 0 && parentPid == 1 && pid != zygotePid) {
                        // The cmdline is read only for candidates with uid 0 and parent 1 that are
                        // not the main zygote, and the first one whose name starts with "zygote"
                        // is kept.
                        String cmdStr = getCmdline(pid);
                        if (!TextUtils.isEmpty(cmdStr) && cmdStr.toLowerCase().startsWith("zygote")) {
                            zygotePid64 = pid;
                        }
                    }

                    // && binds tighter than ||, so a parent of zygotePid64 only counts once
                    // zygotePid64 has been found.
                    if (parentPid == zygotePid || zygotePid64 > 0 && parentPid == zygotePid64) {
                        // is child process
                    } else {
                        continue;
                    }

                    // skip root and invalid uids
                    if (uid < 0 || uid == 0) {
                        // Skips root processes, and uid -1 from a failed reflective lookup.
                        continue;
                    }

                    // get process name
                    String processName = getCmdline(pid);
                    if (TextUtils.isEmpty(processName)) {
                        continue;
                    }

                    // resolve package name
                    // When uids is null, resolution queries PackageManager for each uid.
                    String packageName = resolvePackageName(pm, uid, processName, uids, whitelist);
                    // Null means the uid has no packages, all its packages are whitelisted, or the
                    // process name matched no package.
                    if (TextUtils.isEmpty(packageName)) {
                        continue;
                    }

                    ProcessInfo p = new ProcessInfo();
                    p.uid = uid;
                    p.pid = pid;
                    p.packageName = packageName;
                    p.processName = processName;
                    // Any exception in this entry, such as a process exiting mid-scan, silently
                    // skips that pid.
                    p.oomScore = getOomScore(pid);
                    list.add(p);

                } catch (Exception ex) {
                }
            }
        }
        return list;
    }


    /**
     * Lists up to 256 running services, one entry per service, so a process hosting several
     * services appears several times. If the call throws, the result is an empty list.
     */
    public final static List<ProcessInfo> getRunningServices(Context context, PackageManager pm, HashSet<String> whitelist, HashMap<Integer, HashSet<String>> uids) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ProcessInfo> list = new ArrayList<ProcessInfo>(50);
        if (am != null) {
            List<ActivityManager.RunningServiceInfo> services = null;
            try {
                services = am.getRunningServices(256);
            } catch (Exception ex) {
            }
            if (services != null) {
                for (ActivityManager.RunningServiceInfo i : services) {
                    ProcessInfo p = new ProcessInfo();
                    p.processName = i.process;
                    p.activeSince = i.activeSince;
                    p.uid = i.uid;
                    p.pid = i.pid;
                    p.packageName = resolvePackageName(pm, p.uid, p.processName, uids, whitelist);
                    if (!TextUtils.isEmpty(p.packageName)) {
                        list.add(p);
                    }
                }
            }
        }
        return list;
    }


    /**
     * Returns a non-whitelisted package of the uid that owns processName, or null. names holds all
     * the uid's packages, including whitelisted ones, and pkgs holds the non-whitelisted
     * candidates. For example, with uid packages {a.b, c.d} and whitelist {c.d}: process
     * "c.d:remote" gives null because its prefix is whitelisted, "a.b:push" gives "a.b", and "a.b"
     * matches exactly.
     */
    private final static String resolvePackageName(PackageManager pm, int uid, String processName, HashMap<Integer, HashSet<String>> uids, HashSet<String> whitelist) {
        String[] pkgs = null;
        HashSet<String> names = new HashSet<String>();
        if (uids == null) {
            // 主动去找
            pkgs = pm.getPackagesForUid(uid);
            // If PackageManager returns null or nothing, pkgs stays unset and the check below
            // returns null.
            if (pkgs != null && pkgs.length > 0) {
                HashSet<String> uidnames = new HashSet<String>();
                for (int i = 0; i < pkgs.length; i++) {
                    uidnames.add(pkgs[i]);
                }
                names.addAll(uidnames);
                // Removal is done on a local set, so pkgs ends up as the non-whitelisted packages
                // only.
                uidnames.removeAll(whitelist);
                if (uidnames.isEmpty()) {
                    return null;
                } else {
                    pkgs = new String[uidnames.size()];
                    uidnames.toArray(pkgs);
                }
            }
        } else {
            // 只在uids对应的关联应用中找
            HashSet<String> uidnames = uids.get(uid);
            if (uidnames == null) {
                return null;
            } else {
                names.addAll(uidnames);
                // Work on a copy so that the caller's shared set keeps its whitelisted names.
                uidnames = new HashSet<String>(uidnames);
                uidnames.removeAll(whitelist);
                if (uidnames.isEmpty()) {
                    return null;
                } else {
                    pkgs = new String[uidnames.size()];
                    uidnames.toArray(pkgs);
                }
            }
        }

        if (pkgs == null || pkgs.length == 0) {
            return null;
        } else if (names.contains(processName) && whitelist.contains(processName)) {
            return null;
        }

        // idx > 0 means a name starting with ':' gives no prefix and falls through to the loop.
        int idx = processName.indexOf(":");
        if (idx > 0) {
            String prefix = processName.substring(0, idx);
            if (names.contains(prefix)) {
                if (whitelist.contains(prefix)) {
                    return null;
                } else {
                    return prefix;
                }
            }
        }
        String pkgName;
        for (int i = 0; i < pkgs.length; i++) {
            pkgName = pkgs[i];
            if (pkgName != null) {
                if (pkgName.equals(processName)) {
                    return pkgName;
                }
                // 尝试获取application/component的进程名
                try {
                    // Matches components declared with their own process name; a package that
                    // cannot be looked up is skipped.
                    PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
                    ActivityInfo[] activities = info.activities;
                    if (activities != null) {
                        for (int j = 0; j < activities.length; j++) {
                            if (processName.equals(activities[j].processName)) {
                                return pkgName;
                            }
                        }
                    }
                    ServiceInfo[] services = info.services;
                    if (services != null) {
                        for (int j = 0; j < services.length; j++) {
                            if (processName.equals(services[j].processName)) {
                                return pkgName;
                            }
                        }
                    }
                } catch (Exception ex) {
                    continue;
                }
            }
        }
        return null;
    }

    /**
     * Hidden Process methods are looked up once and reused on every call.
     */
    private static Method getUidForPidMethod      = null;
    private static Method getParentPidMethod      = null;

    private static int getUidForPid(int pid) {

        int uid = -1;
        try {
            if (getUidForPidMethod == null) {
                // If the method is missing or the call fails, -1 is returned, which the scan
                // treats as invalid.
                getUidForPidMethod = Process.class.getDeclaredMethod("getUidForPid", int.class);
                getUidForPidMethod.setAccessible(true);
            }
            uid = (Integer) getUidForPidMethod.invoke(null, pid);
        } catch (Exception ex) {
        }
        return uid;
    }

    private static int getOomScore(int pid) {

        int score;
        // A non-positive pid is scored like a missing value: oomAdjToScore(-10000) gives 500.
        if (pid <= 0) {
            score = oomAdjToScore(-10000);
        } else {
            File f = new File("/proc/" + pid + "/oom_adj");
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(f));
                // Only the first line is parsed; a missing file or bad number also scores 500.
                score = oomAdjToScore(Integer.parseInt(br.readLine().trim()));
            } catch (Exception ex) {
                score = oomAdjToScore(-10000);
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return score;
    }

    /**
     * Maps oom_adj to a score: -32, -10000 or 9 and above give 500, 5 to 8 give 300, 3 to 4 give
     * 130, and all other values give 200. For example, 0 gives 200 and 6 gives 300.
     */
    private static int oomAdjToScore(int oomAdj) {

        if (oomAdj == -32 || oomAdj == -10000 || oomAdj >= 9) {
            return 500;
        } else if (oomAdj >= 5) {
            return 300;
        } else if (oomAdj >= 3) {
            return 130;
        } else {
            return 200;
        }
    }

    public static String getCmdline(int pid) {

        String processName = null;
        if (pid > 0) {
            File f = new File("/proc/" + pid + "/cmdline");
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(f));
                // trim() also strips the NUL bytes that end cmdline entries, so "com.x\0" becomes
                // "com.x". An empty file makes readLine return null, which is caught, and the
                // method returns null.
                processName = reader.readLine().trim();
            } catch (Exception e) {
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return processName;
    }

    private static int getParentPid(int pid) {
        int ppid = -1;
        try {
            if (getParentPidMethod == null) {
                getParentPidMethod = Process.class.getDeclaredMethod("getParentPid", int.class);
                getParentPidMethod.setAccessible(true);
            }
            // Returns -1 when the hidden method is missing or the call fails.
            ppid = (Integer) getParentPidMethod.invoke(null, pid);
        } catch (Exception ex) {
            ppid = -1;
        }

        return ppid;
    }

    /**
     *
     * @param pid
     * @return /proc/[pid]/stat的第22个字段(进程启动时间)
     */
    public static final long getProcessStartTime(int pid) {
        // Returns 0 when the stat file cannot be opened or parsed.
        final String statPath = "/proc/" + pid + "/stat";
        long result = 0;
        // Open the process file for reading
        FileInputStream processStream = null;
        try {
            processStream = new FileInputStream(statPath);
        } catch (FileNotFoundException e) {
        }
        // Read the process stats
        if (processStream != null) {
            BufferedReader r = null;
            InputStreamReader isr = null;
            try {
                isr = new InputStreamReader(processStream, "UTF-8");
                r = new BufferedReader(isr);
                String line;
                while ((line = r.readLine()) != null) {
                    // Fields are split on single spaces, and index 21 is the 22nd field,
                    // starttime, which counts clock ticks after boot.
                    String[] tokens = line.trim().split(" ");
                    if (tokens.length >= 22) {
                        result = Long.valueOf(tokens[21]);
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (r != null) {
                        r.close();
                    }
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
                try {
                    if (isr != null) {
                        isr.close();
                    }
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
        return result;
    }
}
