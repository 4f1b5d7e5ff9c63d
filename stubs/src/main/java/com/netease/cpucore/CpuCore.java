package com.netease.cpucore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Stands in for the native CPU-core library: reads each CPU's capacity from /sys where the machine
 * has it, and binds threads to CPUs with the system's taskset.
 * Bind codes: 1 bound, -1 no such thread or CPU, -2 the system refused.
 */
public class CpuCore {
    private static final CpuCore instance = new CpuCore();
    private static final String CPU_DIR = "/sys/devices/system/cpu";

    public static CpuCore getInstance() {
        return instance;
    }

    /** {"<cpu index>": capacity, ...} for each CPU whose cpu_capacity can be read. */
    public String getAllCpuCoreCapacity() {
        JSONObject capacities = new JSONObject();
        for (int cpu = 0; new File(CPU_DIR, "cpu" + cpu).isDirectory(); cpu++) {
            try {
                String text = read(new File(CPU_DIR, "cpu" + cpu + "/cpu_capacity"));
                capacities.put(String.valueOf(cpu), Integer.parseInt(text));
            } catch (Exception e) {
                // this CPU does not tell its capacity
            }
        }
        return capacities.toString();
    }

    public int bindThreadToBigCoresViaThreadName(String threadName, int[] cpus) {
        // the kernel keeps 15 characters of a thread's name
        String comm = threadName.length() > 15 ? threadName.substring(0, 15) : threadName;
        List<Integer> tids = new ArrayList<>();
        File[] tasks = new File("/proc/self/task").listFiles();
        for (File task : tasks == null ? new File[0] : tasks) {
            try {
                if (comm.equals(read(new File(task, "comm")))) {
                    tids.add(Integer.parseInt(task.getName()));
                }
            } catch (Exception e) {
                // the thread ended meanwhile
            }
        }
        if (tids.isEmpty()) {
            return -1;
        }
        for (int tid : tids) {
            int result = bindThreadToBigCoresViaTid(tid, cpus);
            if (result != 1) {
                return result;
            }
        }
        return 1;
    }

    public int bindThreadToBigCoresViaTid(int tid, int[] cpus) {
        if (!new File("/proc/self/task/" + tid).isDirectory()) {
            return -1;
        }
        StringBuilder list = new StringBuilder();
        for (int cpu : cpus) {
            if (cpu < 0 || !new File(CPU_DIR, "cpu" + cpu).isDirectory()) {
                return -1;
            }
            list.append(list.length() == 0 ? "" : ",").append(cpu);
        }
        try {
            Process process = new ProcessBuilder("taskset", "-p", "-c", list.toString(), String.valueOf(tid))
                    .redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroy();
                return -2;
            }
            return process.exitValue() == 0 ? 1 : -2;
        } catch (Exception e) {
            return -2;
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }
}
