// Stand-in for the game's class_26: a world's saved data, each piece in data/<name>.dat (a
// gzipped NBT compound holding it under "data"), loaded when first asked for.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_26 {
    private final Path dir;
    private final class_7225.class_7874 registries;
    private final Map<String, class_18> loaded = new LinkedHashMap<>();

    public class_26(Path dir, class_7225.class_7874 registries) {
        this.dir = dir;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String name) {
        class_18 state = loaded.get(name);
        if (state == null) {
            Path file = dir.resolve(name + ".dat");
            if (Files.exists(file)) {
                try (InputStream in = new GZIPInputStream(Files.newInputStream(file))) {
                    state = type.deserializer().apply(class_2487.readFrom(in).method_10562("data"), registries);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else {
                state = type.constructor().get();
            }
            loaded.put(name, state);
        }
        return (T) state;
    }

    /** Writes every dirty piece of data. */
    public void save() {
        loaded.forEach((name, state) -> {
            if (!state.isDirty()) return;
            class_2487 root = new class_2487();
            // The game also writes a DataVersion entry and updates older data on load; this stub
            // does neither.
            root.method_10566("data", state.method_75(new class_2487(), registries));
            try {
                Files.createDirectories(dir);
                Path tmp = dir.resolve(name + ".dat_new");
                try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(tmp))) {
                    root.writeTo(out);
                }
                Files.move(tmp, dir.resolve(name + ".dat"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            state.setDirty(false);
        });
    }
}
