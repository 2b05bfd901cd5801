// Stand-in for Cobblemon's DispatchResult: what a battle dispatch returns.
package com.cobblemon.mod.common.battles.dispatch;

public interface DispatchResult {
}
