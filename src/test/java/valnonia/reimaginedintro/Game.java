package valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the stand-in game (stubs/) with the mod on a game folder, typing commands as a player
 * would, and keeps what each command printed.
 */
public final class Game {
    private final List<String> blocks = new ArrayList<>();

    /** Starts the game on dir (with the catalog setting when not null), types the commands, quits. */
    public static Game play(Path dir, String catalogUrl, String... commands) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        if (catalogUrl != null) {
            command.add("-Dreimaginedintro.catalogUrl=" + catalogUrl);
        }
        command.addAll(List.of("standin.Launcher", dir.toString()));
        Process process = new ProcessBuilder(command).redirectError(dir.resolve("game.log").toFile()).start();
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", commands) + "\nquit\n");
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(1, TimeUnit.MINUTES), "the game did not stop");
        Game game = new Game();
        StringBuilder block = new StringBuilder();
        for (String line : out.split("\n")) {
            if (line.startsWith("> ")) {
                game.blocks.add(block.toString());
                block = new StringBuilder();
            } else {
                block.append(line).append('\n');
            }
        }
        game.blocks.add(block.toString());
        return game;
    }

    /** What the n-th command (from 1, in the order typed) printed; 0 is what the start printed. */
    public String out(int n) {
        return blocks.get(n);
    }

    /** Everything printed from the n-th command on. */
    public String from(int n) {
        return String.join("", blocks.subList(n, blocks.size()));
    }
}
