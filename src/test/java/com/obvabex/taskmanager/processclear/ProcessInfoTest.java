/*
 * Robolectric tests for ProcessInfo, which lists running services by package and reads process
 * details from /proc. Services resolve to packages through their uid, or through a package that
 * declares the service's process. The whitelisted settings package is left out.
 */
package com.obvabex.taskmanager.processclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessInfoTest {
    private final Application     app       = RuntimeEnvironment.getApplication();
    private final PackageManager  pm        = app.getPackageManager();
    private final HashSet<String> whitelist = new HashSet<>(Collections.singleton("com.android.settings"));

    @Test
    public void runningServicesResolveToTheirPackages() {
        PackageInfo remote = new PackageInfo();
        remote.packageName = "com.example.remote";
        ServiceInfo worker = new ServiceInfo();
        worker.packageName = remote.packageName;
        worker.processName = "com.example.worker";
        remote.services = new ServiceInfo[]{worker};
        shadowOf(pm).installPackage(remote);
        shadowOf(pm).setPackagesForUid(10001, "com.example.app");
        shadowOf(pm).setPackagesForUid(10002, "com.example.remote");
        shadowOf(pm).setPackagesForUid(10003, "com.android.settings");
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(
                service("com.example.app:push", 10001), service("com.example.app", 10001), service("com.example.worker", 10002),
                service("com.example.other", 10002), service("com.android.settings", 10003), service("unknown", 10004)));

        // With no uid map, both uid 10001 services give com.example.app. com.example.worker
        // resolves to com.example.remote through that package's declared service.
        // com.example.other gives nothing, settings is whitelisted, and uid 10004 has no package.
        assertEquals(Arrays.asList("com.example.app", "com.example.app", "com.example.remote"), packages(null));
        HashMap<Integer, HashSet<String>> uids = new HashMap<>();
        uids.put(10001, new HashSet<>(Arrays.asList("com.example.app", "com.android.settings")));
        uids.put(10003, new HashSet<>(Collections.singleton("com.android.settings")));
        // With a uid map, a service whose uid is missing from the map is left out, so
        // com.example.remote drops, and 10003 is still excluded as whitelisted.
        assertEquals(Arrays.asList("com.example.app", "com.example.app"), packages(uids));
        // The caller's sets in the map are left as given.
        assertEquals(new HashSet<>(Arrays.asList("com.example.app", "com.android.settings")), uids.get(10001));
    }

    @Test
    public void processesAreReadFromProc() {
        assertTrue(ProcessInfo.getRunningProcesses(pm, whitelist, null).isEmpty());
        // The test JVM's own pid has a /proc cmdline naming java and a positive start time, while
        // pid 0 gives null and pid -1 gives 0.
        int pid = (int) ProcessHandle.current().pid();
        assertTrue(ProcessInfo.getCmdline(pid).contains("java"));
        assertNull(ProcessInfo.getCmdline(0));
        assertTrue(ProcessInfo.getProcessStartTime(pid) > 0);
        assertEquals(0, ProcessInfo.getProcessStartTime(-1));
    }

    private List<String> packages(HashMap<Integer, HashSet<String>> uids) {
        List<String> names = new ArrayList<>();
        for (ProcessInfo p : ProcessInfo.getRunningServices(app, pm, whitelist, uids)) {
            names.add(p.packageName);
        }
        return names;
    }

    private static ActivityManager.RunningServiceInfo service(String process, int uid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.process = process;
        info.uid = uid;
        return info;
    }
}
