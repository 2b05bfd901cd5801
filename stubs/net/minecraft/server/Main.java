// Stand-in for the host program: a Fabric dedicated server with Cobblemon. It loads the entrypoint
// that fabric.mod.json names, fires command registration, ticks, and reads script lines (see the
// README) from standard input, printing everything a client would be shown. For boss encounters it
// also plays the tower's battle flow, which is not part of this code: it creates the encounter and
// its battles, reports Showdown's damage, and ends battles.
package net.minecraft.server;

import battle.tower.battle.BossInstance;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

/**
 * Only the main entrypoints listed in fabric.mod.json run here, whereas Fabric on a dedicated
 * server also runs the server entrypoints after them.
 */
public class Main {
    private final MinecraftServer server;
    private final class_1937 world;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    // Each player's latest boss battle.
    private final Map<String, PokemonBattle> battles = new HashMap<>();
    private final Map<String, PokemonEntity> bosses = new HashMap<>();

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
        // Registration gets null for the registry access, unlike the real server, which supplies
        // one; it fires once, before any script line runs.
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
                    // Time passes only here and in one tick per script line: "wait 1.5" runs 30
                    // ticks with 50 ms sleeps, whereas a real server ticks continuously.
                    for (long ticks = Math.round(Double.parseDouble(words[1]) * 20); ticks > 0; ticks--) {
                        tick();
                        Thread.sleep(50);
                    }
                }
                case "boss" -> boss(words);
                case "damage" -> {
                    PokemonBattle battle = battles.get(words[1]);
                    BossInstance instance = BossInstance.getForBattle(battle.getBattleId());
                    if (instance == null) {
                        throw new IllegalStateException("no boss battle running for " + words[1]);
                    }
                    instance.syncHealth(battle, instance.computeAndTrackDamage(battle.getBattleId(),
                            Float.parseFloat(words[2]), Float.parseFloat(words[3])));
                }
                case "faint" -> {
                    PokemonBattle battle = battles.get(words[1]);
                    CobblemonEvents.BATTLE_FAINTED.post(new BattleFaintedEvent(battle,
                            battle.getSide2().getActivePokemon().getFirst().getBattlePokemon()));
                }
                case "lose" -> {
                    PokemonBattle battle = battles.get(words[1]);
                    battle.end();
                    CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(battle, battle.getSide2().getActors()));
                }
                case "drop" -> drop(online(words[1]));
                case "tab" -> {
                    String name = words[1].replace(":", "");
                    String typed = line.substring(line.indexOf(": /") + 3);
                    server.print("[suggestions to " + name + "] " + dispatcher.getCompletionSuggestions(typed, source(name)).getList());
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
        // Only queued tasks and the end-of-tick event run here; a real server tick also advances
        // worlds and entities before that event fires.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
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
        // The player goes straight into the list, so no INIT or JOIN connection event fires,
        // unlike Fabric on a real server.
        server.method_3760().method_14571().add(new class_3222(world, uuid, name, op ? 4 : 0));
        server.print("[host] " + name + " joined" + (op ? " as operator" : ""));
    }

    private void leave(class_3222 player) {
        // Nothing saves the player's data or closes a connection here, unlike the real server on
        // disconnect.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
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

    /** boss FLOOR BASE_HP POOL_HP NAME...: one battle per named player against a shared boss. */
    private void boss(String[] words) {
        int floor = Integer.parseInt(words[1]);
        Pokemon bossPokemon = new Pokemon(new Species("Boss"), 100);
        PokemonEntity bossEntity = new PokemonEntity(world, bossPokemon);
        List<class_3222> players = new ArrayList<>();
        for (int i = 4; i < words.length; i++) {
            players.add(server.method_3760().method_14566(words[i]));
        }
        BossInstance instance = new BossInstance(floor, "Floor " + floor + " Boss", Float.parseFloat(words[3]),
                Float.parseFloat(words[2]), players, bossEntity);
        for (class_3222 player : players) {
            List<BattlePokemon> team = new ArrayList<>();
            PlayerPartyStore party = player == null ? null : Cobblemon.INSTANCE.getStorage().getParty(player);
            for (int slot = 0; party != null && slot < party.size(); slot++) {
                Pokemon pokemon = party.get(slot);
                if (pokemon != null && !pokemon.isFainted()) {
                    team.add(new BattlePokemon(pokemon));
                }
            }
            if (team.isEmpty()) {
                server.print("[host] a named player is offline or has no Pokémon able to battle: encounter aborted");
                instance.abortStartup();
                return;
            }
            String name = player.method_5477().getString();
            new PokemonEntity(world, team.getFirst().getEffectedPokemon());
            BattleActor playerActor = new BattleActor(player.method_5667(), team, packet -> server.print("[packet to " + name + "] " + packet));
            BattleActor bossActor = new BattleActor(UUID.randomUUID(), List.of(new BattlePokemon(bossPokemon)),
                    packet -> server.print("[packet to the boss in " + name + "'s battle] " + packet));
            PokemonBattle battle = new PokemonBattle(new BattleSide(playerActor), new BattleSide(bossActor));
            battles.put(name, battle);
            bosses.put(name, bossEntity);
            instance.addBattle(battle.getBattleId(), battle);
        }
    }

    /** drop NAME: the boss of NAME's latest encounter, then NAME's party, try to drop their loot. */
    private void drop(class_3222 player) {
        List<PokemonEntity> entities = new ArrayList<>();
        if (bosses.containsKey(player.method_5477().getString())) {
            entities.add(bosses.get(player.method_5477().getString()));
        }
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        for (int slot = 0; slot < party.size(); slot++) {
            Pokemon pokemon = party.get(slot);
            if (pokemon != null) {
                entities.add(pokemon.getEntity() != null ? pokemon.getEntity() : new PokemonEntity(world, pokemon));
            }
        }
        for (PokemonEntity entity : entities) {
            LootDroppedEvent event = new LootDroppedEvent(entity);
            CobblemonEvents.LOOT_DROPPED.post(event);
            server.print("[host] loot of " + entity.getPokemon().getSpecies().getName() + (event.isCanceled() ? ": cancelled" : ": dropped"));
        }
    }
}
