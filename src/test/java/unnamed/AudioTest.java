/*
 * Checks which URL the host is asked for as the scene's audio. Without webhost it is resolved
 * against the document base; with webhost it is resolved against that URL.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import app.ui.splash.Tour;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioTest {
    @TempDir
    Path dir;

    @Test
    void theSceneAudioPlaysFromTheDocumentBaseOrTheWebHost() throws Exception {
        try (Tour tour = Tour.example("tour.xml")) {
            assertTrue(tour.printed().contains("audio: " + new URL(new File("example").toURI().toURL(), "chime.wav")));
        }
        // Copies the example files, chime.wav among them, and an unchanged tour.xml into the temp
        // folder that webhost then points at.
        Tour.scene(dir, "tour.xml", new String(Files.readAllBytes(Path.of("example", "tour.xml"))));
        try (Tour tour = new Tour("example", "xmlfile=tour.xml", "webhost=" + dir.toUri())) {
            assertTrue(tour.printed().contains("audio: " + new URL(dir.toUri() + "chime.wav")));
        }
    }
}
