// Stand-in for Cobblemon's Priority of event subscriptions.
package com.cobblemon.mod.common.api;

public enum Priority {
    NORMAL
}
