package battle.tower.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Formats the mod's messages on the server from its en_us lang file, so that clients without the
 * mod see them too. An unknown key is shown as it is.
 */
public class TranslationHelper {

    /**
     * Read when the class initializes; a missing or unreadable file makes that initialization
     * fail.
     */
    private static final Map<String, String> LANG = load();

    public static class_5250 translate(String key, Object... args) {
        // An unknown key becomes the pattern itself and is still formatted if arguments are given.
        String pattern = LANG.getOrDefault(key, key);
        // Without arguments the pattern is used as is, so a literal % in it needs no escaping.
        // With arguments, a pattern that doesn't match them makes String.format throw.
        return class_2561.method_43470(args.length == 0 ? pattern : String.format(pattern, args));
    }

    private static Map<String, String> load() {
        try (Reader reader = new InputStreamReader(
                TranslationHelper.class.getResourceAsStream("/assets/battletower/lang/en_us.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
