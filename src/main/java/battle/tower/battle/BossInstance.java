/*
 * Runs one boss encounter that players fight through several parallel Cobblemon battles, all
 * sharing one health pool. Static registries map battle ids and entity ids back to their
 * encounter. Each battle registered with addBattle reports Showdown HP changes.
 * computeAndTrackDamage or computeFaintedDamage turns a change into a share of baseEntityHp, and
 * the caller passes that to syncHealth, which lowers the pool and resends health to every battle.
 * endBoss, abortStartup or forceCleanupNoParticipants ends the encounter, guarded directly or by
 * their callers through the finished flag. The static tickWatchdog and cleanupOrphanedInstances
 * sweeps end instances that have no online participant, have lived too long or have no battles
 * left.
 */
package battle.tower.battle;

import battle.tower.BattleTower;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.dispatch.DispatchResultKt;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class BossInstance {

    /**
     * scheduleNoDropCleanup waits this long (10 seconds) after endBoss before it releases no-drop
     * marks, the boss entity and the boss battle ids.
     */
    private static final long NO_DROP_CLEAR_DELAY_MS = 10_000L;
    /**
     * tickWatchdog may be called often, but it only sweeps once at least 2 seconds have passed
     * since the last sweep.
     */
    private static final long WATCHDOG_SWEEP_INTERVAL_MS = 2_000L;
    /**
     * An instance with no registered battles is ended once 15 seconds pass without a touchActivity
     * call.
     */
    private static final long WATCHDOG_BATTLELESS_TIMEOUT_MS = 15_000L;
    /**
     * 30 minutes after creation, runWatchdogCheck ends a still-running instance as a defeat,
     * however active it is.
     */
    private static final long WATCHDOG_STALE_INSTANCE_TIMEOUT_MS = 30L * 60L * 1000L;
    /**
     * Static, so one timestamp throttles the sweep for every instance.
     */
    private static volatile long lastWatchdogSweepAt = 0L;

    // Registry of all active boss instances
    private static final Map<UUID, BossInstance> ACTIVE_INSTANCES = new ConcurrentHashMap<>();
    // Lookup from battleId → BossInstance
    private static final Map<UUID, BossInstance> BATTLE_TO_INSTANCE = new ConcurrentHashMap<>();
    // Entity UUIDs of currently-active boss entities.
    private static final Set<UUID> ACTIVE_BOSS_ENTITY_IDS = ConcurrentHashMap.newKeySet();
    // Battle IDs tied to any active boss instance.
    private static final Set<UUID> BOSS_BATTLE_IDS = ConcurrentHashMap.newKeySet();

    /**
     * Key of this instance in ACTIVE_INSTANCES.
     */
    private final UUID instanceId;
    private final int floor;
    private final String bossName;
    /**
     * Only compared against WATCHDOG_STALE_INSTANCE_TIMEOUT_MS.
     */
    private final long createdAtMs;

    /** Total shared HP pool. */
    private float maxHealth;
    /** Current remaining shared HP. */
    private float currentHealth;
    /**
     * Refreshed by touchActivity on battle registration, health sync, battle end, forfeit and
     * endBoss, and compared against WATCHDOG_BATTLELESS_TIMEOUT_MS.
     */
    private volatile long lastActivityMs;

    /**
     * HP that the boss entity itself represents.
     * Damage is derived proportionally: showdownDmgFraction × baseEntityHp.
     */
    private final float baseEntityHp;

    /**
     * Its size is the number of distinct player defeats that onPlayerBattleEnd needs before it
     * ends the run as a loss.
     */
    private final List<class_3222> players;
    private final PokemonEntity bossEntity;
    /**
     * Ids this instance has asked BattleTower to exclude from drops. markNoDropId forwards each id
     * only once, and clearNoDropIds or scheduleNoDropCleanup unmarks them.
     */
    private final Set<UUID> noDropIds = ConcurrentHashMap.newKeySet();

    // All parallel battles for this boss encounter (key = battleId).
    private final Map<UUID, PokemonBattle> battles = new ConcurrentHashMap<>();

    // Tracks the battle currently rendered against the shared world boss entity.
    private UUID visualBattleId;

    // Per-battle Showdown HP tracking for delta-based damage computation.
    private final Map<UUID, Float> battleShowdownHp = new ConcurrentHashMap<>();
    /**
     * Showdown max HP last reported per battle. computeFaintedDamage and getBattleShowdownMaxHp
     * fall back to baseEntityHp for a battle with no entry.
     */
    private final Map<UUID, Float> battleShowdownMaxHp = new ConcurrentHashMap<>();

    // Players who have lost their battle. When all are defeated, the run ends.
    private final Set<UUID> defeatedPlayerIds = ConcurrentHashMap.newKeySet();

    /**
     * Set by endBoss, abortStartup and forceCleanupNoParticipants. Entry points that check it
     * return early, so the result, the messages and the cleanup run only once.
     */
    private boolean finished = false;

    // Called with playersWon
    private Consumer<Boolean> onEnd;

    /**
     * Registers itself in ACTIVE_INSTANCES at once, so the watchdog and orphan sweeps see it from
     * construction on. With a pool of 300 and baseEntityHp 100, players must drain three full
     * Showdown HP bars in total.
     */
    public BossInstance(int floor, String bossName, float maxHealth, float baseEntityHp,
                        List<class_3222> players, PokemonEntity bossEntity) {
        this.instanceId = UUID.randomUUID();
        this.floor = floor;
        this.bossName = bossName;
        long now = System.currentTimeMillis();
        this.createdAtMs = now;
        this.lastActivityMs = now;
        this.maxHealth = maxHealth;
        this.baseEntityHp = baseEntityHp;
        this.currentHealth = maxHealth;
        // A copy, so later changes to the caller's list do not change who counts for defeat or who
        // gets messages.
        this.players = new ArrayList<>(players);
        this.bossEntity = bossEntity;

        // Only a boss entity that passes the method_31481 check is recorded as an active boss
        // entity and marked no-drop, along with its Pokémon. syncHealth re-applies the method_5684
        // flag set below, and playBossFaintAnimation reverses it.
        if (this.bossEntity != null && !this.bossEntity.method_31481()) {
            ACTIVE_BOSS_ENTITY_IDS.add(this.bossEntity.method_5667());
            markNoDropId(this.bossEntity.method_5667());

            if (this.bossEntity.getPokemon() != null) {
                markNoDropId(this.bossEntity.getPokemon().getUuid());
            }

            this.bossEntity.method_5684(true);
            this.bossEntity.method_5977(true);
            this.bossEntity.method_5971();
        }

        ACTIVE_INSTANCES.put(instanceId, this);
        // The multiplier shows "N/A" when baseEntityHp is zero, which avoids a division by zero in
        // the log.
        BattleTower.LOGGER.info(
                "[BossInstance] Created '{}' on floor {} | baseEntityHp={} | sharedPool={} | multiplier={}x",
                bossName, floor, baseEntityHp, maxHealth, baseEntityHp > 0 ? (maxHealth / baseEntityHp) : "N/A"
        );
    }

    /**
     * endBoss calls this once with whether the players won. abortStartup and
     * forceCleanupNoParticipants never call it, so it must be set before a normal end.
     */
    public void setOnEnd(Consumer<Boolean> callback) {
        this.onEnd = callback;
    }

    /** Register a new parallel battle for this boss encounter and send an immediate health packet. */
    public void addBattle(UUID battleId, PokemonBattle battle) {
        // The battle is added to all three maps before the visual link is refreshed, so
        // syncVisualBossBattleLink can choose this battle.
        touchActivity();
        BATTLE_TO_INSTANCE.put(battleId, this);
        battles.put(battleId, battle);
        BOSS_BATTLE_IDS.add(battleId);
        syncVisualBossBattleLink();

        // Every Pokémon of every actor, player teams included, is marked no-drop by Pokémon UUID,
        // and also by entity UUID when getEntity returns one.
        for (BattleActor actor : battle.getActors()) {
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                Pokemon effected = battlePokemon.getEffectedPokemon();
                if (effected == null) {
                    continue;
                }

                markNoDropId(effected.getUuid());

                PokemonEntity battleEntity = effected.getEntity();
                if (battleEntity != null) {
                    markNoDropId(battleEntity.method_5667());
                }
            }
        }

        // Apply the 'bossbattle' volatile to the boss pokemon on Showdown's second side.
        battle.writeShowdownAction(new String[]{
            ">eval try { battle.sides[1].pokemon[0].addVolatile('bossbattle'); console.log('bossbattle volatile applied'); } catch(e) { console.log('bossbattle addVolatile error: ' + e); }"
        });

        // Send the initial HP state to this battle's players.
        battle.dispatch(() -> {
            // Runs as a queued dispatch step. Returning GO lets the queue continue at once.
            sendHealthPacket(battle);
            return DispatchResultKt.getGO();
        });
    }

    /**
     * Updates the Showdown HP delta tracking for the given battle and returns the equivalent
     * boss-entity damage amount (scaled to {@link #baseEntityHp}).
     * <p>
     * This method does NOT call {@link #syncHealth} itself — that is left to the caller.
     *
     * @param battleId          the battle that reported damage
     * @param newShowdownHp     the new Showdown HP
     * @param showdownMaxHp     the Showdown max HP
     * @return the proportional damage to apply to the shared HP pool (0 if no change)
     */
    public synchronized float computeAndTrackDamage(UUID battleId, float newShowdownHp, float showdownMaxHp) {
        // A max HP of zero or less gives no damage and changes no tracking, avoiding a division by
        // zero.
        if (showdownMaxHp <= 0) return 0F;
        battleShowdownMaxHp.put(battleId, showdownMaxHp);
        // A battle with no earlier reading is taken to start at full HP. With max 200 and a first
        // report of 150: prev is 200, fraction is 50/200 = 0.25, and damage is 25 when
        // baseEntityHp is 100.
        float prev = battleShowdownHp.getOrDefault(battleId, showdownMaxHp);
        // Healing is clamped to zero damage, but the higher HP is still stored below, so later
        // damage is measured from the healed value.
        float fraction = Math.max(0F, prev - newShowdownHp) / showdownMaxHp;
        float damage = fraction * baseEntityHp;
        // Stored after the damage is computed, so the next report is a delta from this one. A
        // repeated identical report gives 0.
        battleShowdownHp.put(battleId, newShowdownHp);
        return damage;
    }

    /**
     * Computes the remaining Showdown HP as damage when a Showdown boss pokemon faints.
     * Treated as equivalent to reducing Showdown HP to 0.
     *
     * @param battleId the battle where the KO occurred
     * @return the remaining Showdown HP fraction × baseEntityHp (0 if already at 0)
     */
    public synchronized float computeFaintedDamage(UUID battleId) {
        // A battle that never reported HP falls back to baseEntityHp as max and to max as current.
        // A knockout with no prior damage then counts as a full bar: fraction 1, damage
        // baseEntityHp.
        float showdownMax = battleShowdownMaxHp.getOrDefault(battleId, baseEntityHp);
        float prev = battleShowdownHp.getOrDefault(battleId, showdownMax);
        // Math.max(1, max) guards against a zero max. With prev 40 of max 200 the fraction is 0.2,
        // so the damage is 0.2 × baseEntityHp.
        float fraction = Math.max(0F, prev) / Math.max(1F, showdownMax);
        float damage = fraction * baseEntityHp;
        // Zeroing the tracked HP makes a second faint report for the same battle return 0.
        battleShowdownHp.put(battleId, 0F);
        return damage;
    }

    /**
     * Deducts damage from the shared HP pool and refreshes the boss health bar in every
     * parallel battle. Ends the encounter as a victory once the pool is empty.
     *
     * @param sourceBattle  the battle that triggered the damage
     * @param damage        damage to subtract (already computed/scaled before being passed here)
     */
    public synchronized void syncHealth(PokemonBattle sourceBattle, float damage) {
        touchActivity();
        // Damage that arrives after the encounter ended is ignored.
        if (finished) {
            return;
        }
        if (this.bossEntity != null && !this.bossEntity.method_31481() && !this.bossEntity.method_5655()) {
            this.bossEntity.method_5684(true);
        }

        // Clamped at zero, so overkill never drives the pool negative. 300 minus 350 leaves 0.
        currentHealth = Math.max(0f, currentHealth - damage);

        // Every parallel battle is refreshed, not only the source, so all players see the same
        // shared HP.
        for (PokemonBattle battle : battles.values()) {
            sendHealthPacket(battle);
        }

        if (currentHealth <= 0f) {
            // Reaching zero ends the encounter as a win while this lock is held. sourceBattle must
            // not be null here.
            endBoss(true, sourceBattle.getBattleId());
        }
    }

    /**
     * Expects the boss to be the first active Pokémon on side 2. With none there, it logs a
     * warning and sends nothing.
     */
    private void sendHealthPacket(PokemonBattle battle) {
        try {
            List<ActiveBattlePokemon> activePokemon = battle.getSide2().getActivePokemon();
            if (activePokemon.isEmpty()) {
                BattleTower.LOGGER.warn("[BossInstance] sendHealthPacket: no active pokemon on side2 for battleId={}", battle.getBattleId());
                return;
            }

            // The boss's PNX locates its slot. With a pool of 300 and 150 left, the actor owning
            // that slot gets 150, and every other actor gets 150/300 = 0.5.
            String bossPNX = activePokemon.getFirst().getPNX();
            var slotData = battle.getActorAndActiveSlotFromPNX(bossPNX);
            BattleActor bossActor = slotData.getFirst();

            // The boss actor receives the absolute shared HP; everyone else receives the ratio.
            float healthRatio = maxHealth > 0f ? currentHealth / maxHealth : 0f;
            battle.sendSidedUpdate(
                    bossActor,
                    new BattleHealthChangePacket(bossPNX, currentHealth, null),
                    new BattleHealthChangePacket(bossPNX, healthRatio, null),
                    false
            );
        } catch (Exception e) {
            // Errors are logged and swallowed, so one failing battle does not stop syncHealth from
            // updating the others or ending the boss.
            BattleTower.LOGGER.error("Error sending boss health packet to battle", e);
        }
    }

    /**
     * Called when a player's battle ends.
     * The run only resolves once all players have lost, or the boss dies.
     */
    public void onPlayerBattleEnd(UUID battleId, UUID playerUUID, boolean playerWon) {
        // This battle's map entries are removed before the finished check, so a battle that ends
        // after the encounter is still unregistered. Its BOSS_BATTLE_IDS entry stays until
        // cleanupBattle or scheduleNoDropCleanup removes it.
        touchActivity();
        battles.remove(battleId);
        BATTLE_TO_INSTANCE.remove(battleId);
        battleShowdownHp.remove(battleId);
        battleShowdownMaxHp.remove(battleId);
        syncVisualBossBattleLink();

        if (finished) {
            return;
        }

        if (!playerWon) {
            // Defeats are held in a set, so a player reported twice counts once.
            defeatedPlayerIds.add(playerUUID);

            // Tell the knocked-out player that the run continues with their partner.
            if (defeatedPlayerIds.size() < players.size() && currentHealth > 0) {
                // Only the knocked-out player gets this message, and only while others remain and
                // the boss still has HP.
                for (class_3222 p : players) {
                    if (p != null && !p.method_31481() && p.method_5667().equals(playerUUID)) {
                        p.method_43496(class_2561.method_43470("You're knocked out. Waiting for your partner to finish the boss...").method_27692(class_124.field_1054));
                        break;
                    }
                }
            }
        }

        // Run ends when all players have been defeated.
        if (defeatedPlayerIds.size() >= players.size()) {
            // With two players, the second loss makes the count 2 ≥ 2 and ends the run as a
            // defeat.
            endBoss(false, null);
        } else if (battles.isEmpty() && currentHealth <= 0f) {
            // All battles closed and boss is dead → victory.
            endBoss(true, null);
        }
    }

    /** Abort the encounter during startup without announcing a result. */
    public synchronized void abortStartup() {
        if (finished) {
            return;
        }

        // Unlike endBoss, this sends no message, never calls onEnd, and removes the boss entity at
        // once instead of playing its faint.
        finished = true;
        ACTIVE_INSTANCES.remove(instanceId);

        for (Map.Entry<UUID, PokemonBattle> entry : battles.entrySet()) {
            UUID battleId = entry.getKey();
            PokemonBattle battle = entry.getValue();
            BATTLE_TO_INSTANCE.remove(battleId);
            // BOSS_BATTLE_IDS is cleared here because no delayed cleanup is scheduled on this
            // path.
            BOSS_BATTLE_IDS.remove(battleId);

            try {
                // A failure while ending one battle is logged, so the other battles still end.
                battle.end();
            } catch (Exception e) {
                BattleTower.LOGGER.error("[BossInstance] Error ending startup-aborted battle {}", battleId, e);
            }
        }
        battles.clear();
        battleShowdownHp.clear();
        battleShowdownMaxHp.clear();
        syncVisualBossBattleLink();

        if (bossEntity != null && !bossEntity.method_31481()) {
            ACTIVE_BOSS_ENTITY_IDS.remove(bossEntity.method_5667());
            bossEntity.method_31472();
        }

        // Startup aborted, so restore normal drop behavior right away.
        clearNoDropIds();
    }

    /**
     * Called when a boss run participant disconnects.
     * One player disconnecting forfeits the whole run.
     */
    public synchronized void forfeitOnDisconnect(UUID disconnectedPlayerId) {
        // Ends the run for everyone, whichever participant left.
        touchActivity();

        if (finished) {
            return;
        }

        BattleTower.LOGGER.info("[BossInstance] Forfeiting instance {} due to disconnect of player {}", instanceId, disconnectedPlayerId);

        for (class_3222 player : players) {
            if (player == null || player.method_31481()) {
                continue;
            }

            // The disconnecting player is skipped. Each other live participant gets this notice,
            // followed by endBoss's defeat message.
            if (player.method_5667().equals(disconnectedPlayerId)) {
                continue;
            }

            player.method_43496(class_2561.method_43470("Your partner disconnected. Boss run forfeited.").method_27692(class_124.field_1061));
        }

        // Ends as a defeat, so onEnd receives false.
        endBoss(false, null);
    }

    /**
     * Cleanup safeguard: if all original run participants are offline,
     * this instance is considered orphaned.
     */
    public static void cleanupOrphanedInstances(MinecraftServer server) {
        // The loop runs over a copy of the values because cleanup removes instances from
        // ACTIVE_INSTANCES during it.
        if (server == null) {
            return;
        }

        for (BossInstance instance : new ArrayList<>(ACTIVE_INSTANCES.values())) {
            instance.cleanupIfNoOnlineParticipants(server);
        }
    }

    /**
     * Synchronized so the finished check and the cleanup cannot interleave with other synchronized
     * methods of this instance.
     */
    private synchronized void cleanupIfNoOnlineParticipants(MinecraftServer server) {
        if (finished) {
            return;
        }

        if (hasOnlineParticipant(server)) {
            return;
        }

        BattleTower.LOGGER.info("[BossInstance] Cleaning up orphaned boss instance {} because all participants disconnected", instanceId);
        forceCleanupNoParticipants();
    }

    /**
     * Looks up each participant by UUID through server.method_3760().method_14602 rather than
     * using the stored object. One non-null result is enough. An empty or all-null list returns
     * false.
     */
    private boolean hasOnlineParticipant(MinecraftServer server) {
        for (class_3222 participant : players) {
            if (participant == null) {
                continue;
            }

            UUID participantId = participant.method_5667();
            if (server.method_3760().method_14602(participantId) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Callers hold the instance lock and have already checked finished. Like abortStartup, it
     * sends no message, skips onEnd and releases no-drop marks at once.
     */
    private void forceCleanupNoParticipants() {
        finished = true;
        ACTIVE_INSTANCES.remove(instanceId);

        for (Map.Entry<UUID, PokemonBattle> entry : battles.entrySet()) {
            UUID battleId = entry.getKey();
            PokemonBattle battle = entry.getValue();
            BATTLE_TO_INSTANCE.remove(battleId);
            BOSS_BATTLE_IDS.remove(battleId);

            try {
                // Exceptions are dropped so that every battle still gets ended.
                battle.end();
            } catch (Exception ignored) {
            }
        }
        battles.clear();
        battleShowdownHp.clear();
        battleShowdownMaxHp.clear();
        syncVisualBossBattleLink();

        if (bossEntity != null && !bossEntity.method_31481()) {
            ACTIVE_BOSS_ENTITY_IDS.remove(bossEntity.method_5667());
            bossEntity.method_31472();
        }

        clearNoDropIds();
    }

    /**
     * Reached from syncHealth, onPlayerBattleEnd, forfeitOnDisconnect and runWatchdogCheck. The
     * finished check lets only the first call act.
     */
    private void endBoss(boolean playersWon, UUID sourceBattleId) {
        touchActivity();

        if (finished) return;
        finished = true;

        // Ids are copied before battles is cleared, so the delayed cleanup can remove their
        // BOSS_BATTLE_IDS entries later instead of now.
        Set<UUID> endingBattleIds = new HashSet<>(battles.keySet());

        // Marks every participant's whole party no-drop before the battles end, so those marks are
        // in place while battle.end runs. They are lifted with the rest after the delay.
        markParticipantPartyNoDrops();

        ACTIVE_INSTANCES.remove(instanceId);

        // End every remaining parallel battle.
        for (Map.Entry<UUID, PokemonBattle> entry : battles.entrySet()) {
            UUID battleId = entry.getKey();
            PokemonBattle battle = entry.getValue();
            // Only BATTLE_TO_INSTANCE is cleared now. BOSS_BATTLE_IDS keeps these ids until the
            // scheduled cleanup.
            BATTLE_TO_INSTANCE.remove(battleId);
            try {
                battle.end();
            } catch (Exception e) {
                BattleTower.LOGGER.error("[BossInstance] Error ending battle {}", battleId, e);
            }
        }
        battles.clear();
        battleShowdownHp.clear();
        battleShowdownMaxHp.clear();
        syncVisualBossBattleLink();

        if (playersWon) {
            // After a win the boss entity is left to play its faint, and the delayed cleanup
            // removes it if it is still present.
            playBossFaintAnimation();
        } else {
            // Players lost — remove the boss entity
            if (this.bossEntity != null && !this.bossEntity.method_31481()) {
                ACTIVE_BOSS_ENTITY_IDS.remove(this.bossEntity.method_5667());
                this.bossEntity.method_31472();
            } else if (this.bossEntity != null) {
                // An entity that fails the method_31481 check is still dropped from
                // ACTIVE_BOSS_ENTITY_IDS.
                ACTIVE_BOSS_ENTITY_IDS.remove(this.bossEntity.method_5667());
            }
        }

        // resolveServer may return null. In that case the cleanup runs on the delay thread instead
        // of the server thread.
        scheduleNoDropCleanup(resolveServer(), endingBattleIds);

        // The victory text includes bossName. Defeat uses one fixed line.
        class_2561 msg = playersWon
                ? class_2561.method_43470("The " + this.bossName + " has been defeated! Great work!").method_27692(class_124.field_1065)
                : class_2561.method_43470("The boss was too powerful... better luck next time.").method_27692(class_124.field_1061);

        for (class_3222 player : this.players) {
            if (player != null && !player.method_31481()) {
                player.method_43496(msg);
            }
        }

        BattleTower.LOGGER.info("Boss instance {} ended. Players won: {}", instanceId, playersWon);
        // onEnd runs last, after all cleanup and messages. An exception it throws is logged and
        // does not reach the caller.
        if (onEnd != null) {
            try {
                onEnd.accept(playersWon);
            } catch (Exception e) {
                BattleTower.LOGGER.error("Error in BossInstance onEnd callback", e);
            }
        }
    }

    /**
     * Reverses the method_5684 flag and applies Float.MAX_VALUE damage with a source from the
     * entity's world. If method_29504 is still false afterwards, it calls method_5768 as a
     * fallback.
     */
    private void playBossFaintAnimation() {
        if (this.bossEntity == null || this.bossEntity.method_31481()) {
            return;
        }

        try {
            this.bossEntity.method_5684(false);
            this.bossEntity.method_5643(this.bossEntity.method_37908().method_48963().method_51847(), Float.MAX_VALUE);
            if (!this.bossEntity.method_29504()) {
                this.bossEntity.method_5768();
            }
        } catch (Exception e) {
            // Any failure falls back to removing the entity outright.
            BattleTower.LOGGER.warn("[BossInstance] Failed to play boss faint animation, discarding entity", e);
            ACTIVE_BOSS_ENTITY_IDS.remove(this.bossEntity.method_5667());
            this.bossEntity.method_31472();
        }
    }

    /**
     * Copies and then clears noDropIds at once, so ids marked later are not released here and a
     * later clearNoDropIds finds nothing to unmark.
     */
    private void scheduleNoDropCleanup(MinecraftServer server, Set<UUID> battleIdsToClear) {
        Set<UUID> idsToClear = new HashSet<>(noDropIds);
        noDropIds.clear();
        Set<UUID> battlesToClear = battleIdsToClear == null ? Collections.emptySet() : new HashSet<>(battleIdsToClear);

        // After the 10-second delay on the shared delayed executor, the work is handed to the
        // server's execute queue when a server is known.
        CompletableFuture.delayedExecutor(NO_DROP_CLEAR_DELAY_MS, TimeUnit.MILLISECONDS).execute(() -> {
            Runnable cleanup = () -> {
                // Removes a boss entity that is still present, which covers a won fight whose
                // entity outlived its faint.
                if (bossEntity != null) {
                    ACTIVE_BOSS_ENTITY_IDS.remove(bossEntity.method_5667());
                    if (!bossEntity.method_31481()) {
                        bossEntity.method_31472();
                    }
                }

                for (UUID id : idsToClear) {
                    BattleTower.unmarkPokemonNoDrops(id);
                }

                for (UUID battleId : battlesToClear) {
                    BOSS_BATTLE_IDS.remove(battleId);
                }
            };

            if (server != null) {
                server.execute(cleanup);
            } else {
                cleanup.run();
            }
        });
    }

    /**
     * A failure for one player is logged with its message and skipped, so the remaining parties
     * are still marked.
     */
    private void markParticipantPartyNoDrops() {
        for (class_3222 player : players) {
            if (player == null || player.method_31481()) {
                continue;
            }

            try {
                PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
                // Walks every slot index up to party.size(), skipping empty slots, and marks both
                // the Pokémon UUID and any entity UUID.
                for (int slot = 0; slot < party.size(); slot++) {
                    Pokemon partyMon = party.get(slot);
                    if (partyMon == null) {
                        continue;
                    }

                    markNoDropId(partyMon.getUuid());
                    PokemonEntity entity = partyMon.getEntity();
                    if (entity != null) {
                        markNoDropId(entity.method_5667());
                    }
                }
            } catch (Exception e) {
                BattleTower.LOGGER.warn("[BossInstance] Failed to mark participant party no-drop for {}: {}", player.method_5667(), e.getMessage());
            }
        }
    }

    /**
     * Uses the first participant's server, then the boss entity's world. Returns null only when
     * neither yields one.
     */
    private MinecraftServer resolveServer() {
        for (class_3222 p : this.players) {
            if (p != null && p.method_5682() != null) {
                return p.method_5682();
            }
        }

        if (this.bossEntity != null && this.bossEntity.method_37908() != null) {
            return this.bossEntity.method_37908().method_8503();
        }

        return null;
    }

    private void touchActivity() {
        this.lastActivityMs = System.currentTimeMillis();
    }

    /**
     * Links the boss entity to the first battle in the map's iteration order, or to null when none
     * remain. setBattleId is called only when that choice changes.
     */
    private void syncVisualBossBattleLink() {
        if (bossEntity == null || bossEntity.method_31481()) {
            // A missing entity, or one that fails the method_31481 check, only has its tracked id
            // cleared; setBattleId is not called.
            visualBattleId = null;
            return;
        }

        UUID nextBattleId = null;
        for (UUID id : battles.keySet()) {
            nextBattleId = id;
            break;
        }

        if (Objects.equals(visualBattleId, nextBattleId)) {
            return;
        }

        visualBattleId = nextBattleId;
        bossEntity.setBattleId(nextBattleId);
    }

    public static void tickWatchdog(MinecraftServer server) {
        if (server == null) {
            return;
        }

        long now = System.currentTimeMillis();
        // Throttle example: calls at 0, 1000 and 2500 ms sweep only at 0 and 2500.
        if (now - lastWatchdogSweepAt < WATCHDOG_SWEEP_INTERVAL_MS) {
            return;
        }
        lastWatchdogSweepAt = now;

        // Iterates a copy, since a check can remove the instance from ACTIVE_INSTANCES.
        for (BossInstance instance : new ArrayList<>(ACTIVE_INSTANCES.values())) {
            instance.runWatchdogCheck(server, now);
        }
    }

    /**
     * Checks run in order and at most one acts. No online participant forces a silent cleanup.
     * Otherwise the 30-minute lifetime ends the run as a defeat. Otherwise no battles plus 15 s of
     * inactivity ends the encounter.
     */
    private synchronized void runWatchdogCheck(MinecraftServer server, long nowMs) {
        if (finished) {
            return;
        }

        if (!hasOnlineParticipant(server)) {
            BattleTower.LOGGER.warn("[BossWatchdog] Instance {} has no online participants; forcing cleanup", instanceId);
            forceCleanupNoParticipants();
            return;
        }

        if (nowMs - createdAtMs > WATCHDOG_STALE_INSTANCE_TIMEOUT_MS) {
            BattleTower.LOGGER.warn(
                    "[BossWatchdog] Instance {} exceeded max lifetime ({} ms); ending as defeat",
                    instanceId,
                    WATCHDOG_STALE_INSTANCE_TIMEOUT_MS
            );
            endBoss(false, null);
            return;
        }

        if (battles.isEmpty() && (nowMs - lastActivityMs) > WATCHDOG_BATTLELESS_TIMEOUT_MS) {
            // If the last battle closed after the pool reached 0 but before endBoss ran,
            // currentHealth is 0 and the outcome is a win. Any HP left means a defeat.
            boolean playersWon = currentHealth <= 0f;
            BattleTower.LOGGER.warn(
                    "[BossWatchdog] Instance {} had no active battles for {} ms; ending encounter (playersWon={})",
                    instanceId,
                    nowMs - lastActivityMs,
                    playersWon
            );
            endBoss(playersWon, null);
        }
    }

    /**
     * Null ids are ignored, and only ids newly added to the set are forwarded to BattleTower, so
     * each id is marked once per instance.
     */
    private void markNoDropId(UUID id) {
        if (id == null) {
            return;
        }

        if (noDropIds.add(id)) {
            BattleTower.markPokemonNoDrops(id);
        }
    }

    /**
     * Unmarks at once, unlike the delayed release in scheduleNoDropCleanup.
     */
    private void clearNoDropIds() {
        for (UUID id : noDropIds) {
            BattleTower.unmarkPokemonNoDrops(id);
        }
        noDropIds.clear();
    }

    // ── Accessors ────────────────────────────────────────────────────────────

    public boolean isFinished()     { return finished; }
    public float getCurrentHealth() { return currentHealth; }
    public float getMaxHealth()     { return maxHealth; }
    public float getBaseEntityHp()  { return baseEntityHp; }
    public int getFloor()           { return floor; }
    /**
     * A read-only view over the internal copy.
     */
    public List<class_3222> getPlayers() { return Collections.unmodifiableList(players); }
    public UUID getInstanceId()     { return instanceId; }

    public static BossInstance getForBattle(UUID battleId) {
        return BATTLE_TO_INSTANCE.get(battleId);
    }

    /**
     * A live view of the registry, not a snapshot. Finished instances disappear from it.
     */
    public static Collection<BossInstance> getAll() {
        return ACTIVE_INSTANCES.values();
    }

    /**
     * Stays true after endBoss until the delayed cleanup or cleanupBattle removes the id.
     */
    public static boolean isBossBattle(UUID battleId) {
        return BOSS_BATTLE_IDS.contains(battleId);
    }

    /** Tracked Showdown max HP for a battle, falling back to baseEntityHp. */
    public float getBattleShowdownMaxHp(UUID battleId) {
        // Returns baseEntityHp when the battle never reported a max HP.
        return battleShowdownMaxHp.getOrDefault(battleId, baseEntityHp);
    }

    /** Resets Showdown HP tracking for a battle. */
    public void resetBattleShowdownHp(UUID battleId, float hp) {
        // Sets the baseline that the next computeAndTrackDamage measures its delta from. Unlike
        // that method, this one is not synchronized.
        battleShowdownHp.put(battleId, hp);
    }

    /** Removes the battle from the boss battle registry. */
    public static void cleanupBattle(UUID battleId) {
        // Only touches BOSS_BATTLE_IDS. BATTLE_TO_INSTANCE and the per-instance maps are left as
        // they are.
        BOSS_BATTLE_IDS.remove(battleId);
    }

    /**
     * False for null, and false once an instance's cleanup has removed the entity id.
     */
    public static boolean isActiveBossEntity(UUID entityId) {
        return entityId != null && ACTIVE_BOSS_ENTITY_IDS.contains(entityId);
    }
}
