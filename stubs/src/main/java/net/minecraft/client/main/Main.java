package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1044;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_350;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_4069;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_7077;

/**
 * The stand-in game's main class: starts the client (which runs the mods' entrypoints and shows
 * the loading overlay), then reads commands from standard input, one a line, and prints what
 * each shows, one fact a line. See stubs/README.md for the commands.
 */
public class Main {
    /**
     * Unlike Minecraft's entry point, the launch arguments are ignored, and commands read from
     * standard input drive the client instead of the game's own run loop.
     */
    public static void main(String[] args) throws Exception {
        class_310 client = new class_310();
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (client.running && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(client, line);
            } catch (Exception e) {
                System.out.println("error " + e);
                e.printStackTrace();
            }
        }
        System.out.println("quit");
        System.out.flush();
        System.exit(0);
    }

    private static void run(class_310 client, String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        class_437 screen = client.field_1755;
        switch (parts[0]) {
            case "wait" -> {
                // Frames render only while a command asks for them, about every 16 ms until the
                // given number of milliseconds has passed, not continuously as in Minecraft.
                long end = System.currentTimeMillis() + Long.parseLong(arg);
                do {
                    frame(client);
                    Thread.sleep(16);
                } while (System.currentTimeMillis() < end && client.running);
            }
            case "key" -> {
                if (screen == null) {
                    System.out.println("error no screen takes keys now");
                } else {
                    screen.method_25404(class_3675.keyCode(arg), 0, 0);
                }
            }
            case "click" -> {
                frame(client);
                class_339 widget = find(client.field_1755, arg, class_339.class);
                if (widget != null) {
                    clickAt(client, widget.method_46426() + widget.method_25368() / 2, widget.method_46427() + widget.method_25364() / 2);
                }
            }
            case "clickat" -> {
                String[] xy = arg.split("\\s+");
                clickAt(client, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            }
            case "type" -> {
                class_342 field = screen != null && screen.method_25399() instanceof class_342 focused ? focused : find(screen, "", class_342.class);
                if (field != null) {
                    field.write(arg);
                }
            }
            case "slide" -> {
                int space = arg.lastIndexOf(' ');
                class_357 slider = find(screen, arg.substring(0, space), class_357.class);
                if (slider != null) {
                    slider.setValue(Double.parseDouble(arg.substring(space + 1)));
                }
            }
            case "drop" -> {
                List<Path> paths = new ArrayList<>();
                for (String path : arg.split("\\s+")) {
                    paths.add(Path.of(path));
                }
                screen.method_29638(paths);
            }
            case "mods" -> {
                for (Object entrypoint : FabricLoaderImpl.INSTANCE.modMenuEntrypoints) {
                    client.method_1507(((ModMenuApi) entrypoint).getModConfigScreenFactory().create(screen));
                }
            }
            case "screen" -> {
                frame(client);
                printScreen(client);
            }
            case "draw" -> {
                frame(client);
                if (client.lastFrame != null) {
                    client.lastFrame.calls.forEach(System.out::println);
                }
            }
            case "tex" -> {
                class_1044 tex = client.method_1531().textures.get(class_2960.parse(arg));
                if (tex == null) {
                    System.out.println("tex " + arg + " missing");
                } else {
                    int[] s = tex.samples;
                    System.out.println("tex " + arg + " " + tex.width + "x" + tex.height + " filter=" + (tex.blur ? "linear" : "nearest")
                            + " uploads=" + tex.uploads + " center=" + color(s[0]) + " topleft=" + color(s[1]) + " topright=" + color(s[2])
                            + " bottomleft=" + color(s[3]) + " bottomright=" + color(s[4]));
                }
            }
            case "sound" -> {
                synchronized (client.method_1483().playing) {
                    if (client.method_1483().playing.isEmpty()) {
                        System.out.println("sound none");
                    }
                    client.method_1483().playing.values().forEach(s -> System.out.println("sound " + s));
                }
            }
            case "resize" -> {
                String[] wh = arg.split("\\s+");
                client.width = Integer.parseInt(wh[0]);
                client.height = Integer.parseInt(wh[1]);
                if (screen != null) {
                    screen.method_25423(client, client.width, client.height);
                }
            }
            case "quit" -> client.stop();
            default -> System.out.println("error unknown command " + parts[0]);
        }
    }

    private static void frame(class_310 client) {
        try {
            client.renderFrame();
        } catch (RuntimeException e) {
            System.out.println("error " + e);
            e.printStackTrace();
        }
    }

    private static void clickAt(class_310 client, int x, int y) {
        client.mouseX = x;
        client.mouseY = y;
        if (client.method_18506() == null && client.field_1755 != null) {
            client.field_1755.method_25402(x, y, 0);
        }
    }

    /** The first visible widget of the type whose message contains the text, in lists' rows too. */
    private static <T> T find(class_364 parent, String text, Class<T> type) {
        if (parent instanceof class_4069 container) {
            for (class_364 child : container.method_25396()) {
                if (type.isInstance(child) && child instanceof class_339 widget && widget.field_22764
                        && class_2561.plain(widget.method_25369().getString()).contains(text)) {
                    return type.cast(child);
                }
                T inner = find(child, text, type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        if (parent instanceof class_437) {
            System.out.println("error no widget \"" + text + "\"");
        }
        return null;
    }

    private static void printScreen(class_310 client) {
        class_437 screen = client.field_1755;
        System.out.println("screen " + (screen == null ? "none" : screen.getClass().getSimpleName() + " \""
                + class_2561.plain(screen.getTitle().getString()) + "\" " + client.width + "x" + client.height));
        System.out.println("overlay " + (client.method_18506() == null ? "none" : client.method_18506().getClass().getSimpleName()));
        if (screen != null) {
            printChildren(screen, "");
        }
    }

    private static void printChildren(class_4069 parent, String indent) {
        int row = 0;
        for (class_364 child : parent.method_25396()) {
            if (parent instanceof class_350<?>) {
                System.out.println(indent + "row " + row++);
            }
            if (child instanceof class_339 widget) {
                String text = widget instanceof class_342 field ? " text=\"" + field.method_1882() + "\""
                        + (field.getPlaceholder() != null ? " placeholder=\"" + class_2561.plain(field.getPlaceholder().getString()) + "\"" : "") : "";
                String tooltip = widget.getTooltip() != null ? " tooltip=\"" + class_2561.plain(widget.getTooltip().text.getString()).replace("\n", "\\n") + "\"" : "";
                System.out.println(indent + kind(widget) + " \"" + class_2561.plain(widget.method_25369().getString()) + "\" active=" + widget.field_22763
                        + " visible=" + widget.field_22764 + " at " + widget.method_46426() + "," + widget.method_46427() + " "
                        + widget.method_25368() + "x" + widget.method_25364() + text + tooltip);
            }
            if (child instanceof class_4069 container) {
                printChildren(container, indent + "  ");
            }
        }
    }

    private static String kind(class_339 widget) {
        return widget instanceof class_7077 ? "text-button" : widget instanceof class_4185 ? "button"
                : widget instanceof class_5676<?> ? "cycling-button" : widget instanceof class_357 ? "slider"
                : widget instanceof class_342 ? "text-field" : widget instanceof class_350<?> ? "list" : "widget";
    }

    private static String color(int abgr) {
        return String.format(Locale.ROOT, "#%02X%02X%02X%02X", abgr >>> 24, abgr & 0xFF, abgr >> 8 & 0xFF, abgr >> 16 & 0xFF);
    }
}
