// Stand-in for Minecraft's MutableText (class_5250): a literal with its formatting and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class class_5250 implements class_2561 {
    private final String text;
    /**
     * Colours accumulate in this set; Minecraft's style holds one colour, so a later one replaces
     * the earlier.
     */
    private final Set<class_124> formatting = EnumSet.noneOf(class_124.class);
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text) {
        this.text = text;
    }

    /** append */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /** formatted */
    public class_5250 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    /** formatted, several at once */
    public class_5250 method_27695(class_124... formats) {
        formatting.addAll(List.of(formats));
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }
}
