// Stand-in for the host program: a Fabric dedicated server with Cobblemon. It loads the entrypoint
// that fabric.mod.json names, fires command registration, ticks, and reads script lines (see the
// README) from standard input, printing everything a client would be shown.
package net.minecraft.server;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

public class Main {
    private final MinecraftServer server;
    private final class_1937 world;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public Main(Consumer<String> output) throws Exception {
        server = new MinecraftServer(output);
        world = new class_1937(server);
        JsonObject mod;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_2170.class_5364.field_25419);
    }

    public static void main(String[] args) throws Exception {
        Main host = new Main(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            host.run(line);
        }
    }

    public MinecraftServer getServer() { return server; }

    /** Runs one script line, then one server tick. */
    public void run(String line) {
        // Only leading blanks go: a trailing space matters to tab completion.
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        server.print("> " + line);
        String[] words = line.trim().split(" ");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "leave" -> leave(online(words[1]));
                case "give" -> give(online(words[1]), words[2], Integer.parseInt(words[3]));
                case "wait" -> {
                    for (long ticks = Math.round(Double.parseDouble(words[1]) * 20); ticks > 0; ticks--) {
                        tick();
                        Thread.sleep(50);
                    }
                }
                case "tab" -> {
                    String typed = line.substring(line.indexOf(": /") + 3);
                    server.print("[suggestions to " + words[1].replace(":", "") + "] "
                            + dispatcher.getCompletionSuggestions(typed, source(words[1].replace(":", ""))).getList());
                }
                default -> command(line.substring(0, line.indexOf(": /")), line.substring(line.indexOf(": /") + 3).stripTrailing());
            }
        } catch (Exception e) {
            server.print("[host] " + e);
        }
        tick();
    }

    private void tick() {
        server.runTasks();
    }

    private void command(String name, String typed) {
        class_2168 source = source(name);
        try {
            dispatcher.execute(typed, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(net.minecraft.class_2561.method_43470(e.getMessage()));
        }
    }

    private class_2168 source(String name) {
        return new class_2168(server, name.equals("console") ? null : online(name));
    }

    private class_3222 online(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void join(String name, boolean op) {
        // Offline-mode UUID: the same name keeps its data across restarts.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        server.method_3760().method_14571().add(new class_3222(world, uuid, name, op ? 4 : 0));
        server.print("[host] " + name + " joined" + (op ? " as operator" : ""));
    }

    private void leave(class_3222 player) {
        server.method_3760().method_14571().remove(player);
        player.method_31472();
        server.print("[host] " + player.method_5477().getString() + " left");
    }

    private void give(class_3222 player, String species, int level) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        if (!party.add(new Pokemon(new Species(species), level))) {
            throw new IllegalStateException("party full");
        }
        server.print("[host] " + player.method_5477().getString() + " got " + species + " (level " + level + ")");
    }
}
