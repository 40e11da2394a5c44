// Stand-in for the Minecraft 1.21.1 class net.minecraft.network.chat.MutableComponent (only what the mod uses).
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Its contents are either literal text or a translation key with arguments; translations come
 * from every {@code assets/<namespace>/lang/en_us.json} on the classpath, read once on first
 * use.
 */
public final class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** Puts {@code style} on top of the current style. */
    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(literal, key, args);
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    /** This component's own text, without siblings. */
    private String contents() {
        return literal != null ? literal : Lang.format(key, args);
    }

    @Override
    public <T> Optional<T> visit(ContentConsumer<T> consumer) {
        Optional<T> r = consumer.accept(contents());
        if (r.isPresent()) return r;
        for (Component s : siblings) {
            r = s.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        Optional<T> r = consumer.accept(own, contents());
        if (r.isPresent()) return r;
        for (Component s : siblings) {
            r = s.visit(consumer, own);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        // Gives the plain text of the whole tree in this stub, unlike the game, whose toString
        // describes the contents, style and siblings.
        return getString();
    }

    /** The en_us table, loaded the first time a translatable component is read. */
    private static final class Lang {
        /**
         * The table is read once and never reloaded in this stub, unlike the game, which fills its
         * language from the resource packs for the chosen language and refills it on each resource
         * reload.
         */
        static final Map<String, String> TABLE = load();

        static String format(String key, Object[] args) {
            String pattern = TABLE.getOrDefault(key, key);
            Object[] plain = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Component arguments are flattened to plain strings here, so their styles are
                // lost, unlike the game, which keeps a Component argument as styled text inside
                // the translation.
                plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            try {
                // String.format accepts any Java specifier, while the game parses only %s, %n$s
                // and %% itself, so a pattern using another specifier may fill in here yet show as
                // written in the game.
                return String.format(Locale.ROOT, pattern, plain);
            } catch (IllegalFormatException e) {
                // Like the game, a pattern that cannot be filled in shows as written.
                return pattern;
            }
        }

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = MutableComponent.class.getClassLoader();
            try {
                Enumeration<URL> roots = cl.getResources("assets");
                while (roots.hasMoreElements()) {
                    URL url = roots.nextElement();
                    if (url.getProtocol().equals("file")) {
                        try (Stream<Path> spaces = Files.list(Paths.get(url.toURI()))) {
                            for (Path ns : (Iterable<Path>) spaces::iterator) {
                                Path f = ns.resolve("lang/en_us.json");
                                if (Files.isRegularFile(f)) {
                                    try (InputStream in = Files.newInputStream(f)) {
                                        read(in, table);
                                    }
                                }
                            }
                        }
                    } else if (url.getProtocol().equals("jar")) {
                        JarURLConnection conn = (JarURLConnection) url.openConnection();
                        conn.setUseCaches(false);
                        try (JarFile jar = conn.getJarFile()) {
                            for (JarEntry e : (Iterable<JarEntry>) jar.stream()::iterator) {
                                if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                    try (InputStream in = jar.getInputStream(e)) {
                                        read(in, table);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Whatever was read so far stays; the rest of the keys show as themselves.
            }
            return table;
        }

        private static void read(InputStream in, Map<String, String> table) throws IOException {
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (RuntimeException e) {
                // A broken language file is skipped, as the game does.
            }
        }
    }
}
