package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's TextRenderer: every glyph is 6 px wide, 7 when bold. */
public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        int width = 0;
        boolean bold = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                // A colour code or §r ends bold, as in the game.
                bold = code == 'l' || (bold && code != 'r' && Character.digit(code, 16) < 0);
                continue;
            }
            width += bold ? 7 : 6;
        }
        return width;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    public String method_27523(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && method_1727(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }

    /**
     * Breaks only at single spaces, so a word wider than maxWidth stays whole and overflows its
     * line; Minecraft's wrapping splits such words and also breaks at newlines.
     */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && method_1727(next) > maxWidth) {
                String done = line.toString();
                lines.add(() -> done);
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(next);
            }
        }
        String last = line.toString();
        lines.add(() -> last);
        return lines;
    }
}
