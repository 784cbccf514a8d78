// Stands in for the device's external storage: one folder, target/device-storage, for the whole run, as a
// device has one storage for the life of the app's process (MyApplication reads its path once, when its
// class is initialised), where Robolectric would give each test a new temp folder. Robolectric's public
// directories and the app's external files are put in it too, as on a device. HostInstrumentation empties
// it each time an Application is created, so every test starts on a clean device.
package host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

@Implements(Environment.class)
public class HostStorage extends ShadowEnvironment {

    static final Path STORAGE = Paths.get("target", "device-storage").toAbsolutePath();

    @Implementation
    protected static File getExternalStorageDirectory() {
        return STORAGE.toFile();
    }

    /** Empties the storage and points Robolectric's other external folders into it. */
    static void clean() {
        try {
            if (Files.exists(STORAGE)) {
                try (Stream<Path> paths = Files.walk(STORAGE)) {
                    paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(STORAGE)).forEach(p -> p.toFile().delete());
                }
            }
            Files.createDirectories(STORAGE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        setExternalStorageDirectory(STORAGE);
        setExternalStoragePublicDirectory(STORAGE);
        // Context.getExternalFilesDir's volume; an absolute path is added as it is.
        addExternalDir(STORAGE.toString());
    }
}
