// Stand-in for Minecraft's dedicated server: its players, its task queue and its output, where
// every line a client would see is printed.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import net.minecraft.class_3324;

public class MinecraftServer {
    private final class_3324 playerManager = new class_3324();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Consumer<String> output;

    public MinecraftServer(Consumer<String> output) {
        this.output = output;
    }

    /** getPlayerManager */
    public class_3324 method_3760() { return playerManager; }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) {
        // This stub always queues; Minecraft runs the task at once when called on its own thread.
        tasks.add(task);
    }

    /** Runs the queued tasks, as the server thread does each tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public void print(String line) {
        output.accept(line);
    }
}
