// Stand-in for Minecraft's Util: only the members this project calls or its mixins name.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;

public class Util {
    public static long getNanos() { return System.nanoTime(); }

    public static ExecutorService backgroundExecutor() { return ForkJoinPool.commonPool(); }
}
