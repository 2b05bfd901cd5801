// Stand-in for Minecraft's CommandSource (class_2172): its suggestMatching helper.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    /** suggestMatching: the candidates that start with what is typed, ignoring case. */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase();
        for (String candidate : candidates) {
            // This stub matches only at the start; Minecraft also matches from each underscore.
            if (candidate.toLowerCase().startsWith(typed)) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }
}
