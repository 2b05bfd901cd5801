// Stand-in for Cobblemon's DispatchResult file facade: the result that lets the battle go on.
package com.cobblemon.mod.common.battles.dispatch;

public final class DispatchResultKt {
    private static final DispatchResult GO = new DispatchResult() { };

    public static DispatchResult getGO() { return GO; }
}
