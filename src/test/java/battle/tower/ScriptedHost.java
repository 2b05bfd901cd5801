package battle.tower;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_3222;
import net.minecraft.server.Main;

/** The stand-in host started as the README starts it, fed script lines. */
public class ScriptedHost {

    private final List<String> output = new ArrayList<>();
    private final Main host;

    public ScriptedHost() throws Exception {
        // Every line the host prints goes into output.
        host = new Main(output::add);
    }

    /** Runs the lines and returns what they printed. */
    public List<String> run(String... lines) {
        // Cleared first, so each call returns only its own lines.
        output.clear();
        for (String line : lines) {
            host.run(line);
        }
        // A copy, so later runs don't change a list already returned.
        return List.copyOf(output);
    }

    public class_3222 player(String name) {
        return host.getServer().method_3760().method_14566(name);
    }
}
