// Stand-in for Cobblemon's PokemonBattle: two sides, the Showdown actions written to it, sided
// updates to its actors, dispatched work (run at once) and its end.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.dispatch.DispatchResult;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleSide side1;
    private final BattleSide side2;
    private final List<String> showdownActions = new ArrayList<>();
    private boolean ended;

    public PokemonBattle(BattleSide side1, BattleSide side2) {
        this.side1 = side1;
        this.side2 = side2;
        side1.start(1);
        side2.start(2);
    }

    public UUID getBattleId() { return battleId; }
    public BattleSide getSide1() { return side1; }
    public BattleSide getSide2() { return side2; }

    public List<BattleActor> getActors() {
        return Stream.concat(side1.getActors().stream(), side2.getActors().stream()).toList();
    }

    public void writeShowdownAction(String... messages) {
        // Here the messages are only kept in a list; Cobblemon sends them to its Showdown battle
        // engine.
        showdownActions.addAll(List.of(messages));
    }

    public void dispatch(Function0<DispatchResult> dispatcher) {
        dispatcher.invoke();
    }

    public Pair<BattleActor, ActiveBattlePokemon> getActorAndActiveSlotFromPNX(String pnx) {
        return Stream.concat(side1.getActivePokemon().stream(), side2.getActivePokemon().stream())
                .filter(slot -> slot.getPNX().equals(pnx))
                .map(slot -> new Pair<>(slot.getActor(), slot))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No active slot " + pnx));
    }

    /** The source's side gets the first packet, the other side the second. */
    public void sendSidedUpdate(BattleActor source, NetworkPacket<?> allyPacket, NetworkPacket<?> opponentPacket, boolean storeInLog) {
        // storeInLog is ignored here, whereas Cobblemon also records the packets in the battle log
        // when it is true.
        for (BattleActor actor : getActors()) {
            actor.sendUpdate(actor.getSide() == source.getSide() ? allyPacket : opponentPacket);
        }
    }

    public void end() {
        ended = true;
    }
}
