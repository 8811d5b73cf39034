/*
 * Base for the plug-in tests. start builds a server in JUnit's temporary folder with the plug-in
 * loaded from target/classes, and restart reuses that folder so saved files carry over. run
 * returns only the output lines its commands added, and data resolves paths under the plug-in's
 * folder.
 */
package draratec.Elevador;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/** Starts the stand-in server on a temporary folder with the plug-in from the build's classes. */
abstract class ServerTest {

    @TempDir
    File dir;
    StandinServer server;
    ElevadorPlugin plugin;

    void start() throws Exception {
        server = StandinServer.start(dir, new File("target/classes"));
        plugin = (ElevadorPlugin) server.plugin();
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    @AfterEach
    void stopServer() throws Exception {
        // A test that stops the server itself sets it to null so it is not stopped twice.
        if (server != null) server.stop();
    }

    /** Runs console lines; returns what they printed. */
    List<String> run(String... lines) {
        int from = server.output().size();
        for (String line : lines) server.execute(line);
        return new ArrayList<>(server.output().subList(from, server.output().size()));
    }

    static void assertPrinted(List<String> out, String expected) {
        assertTrue(out.contains(expected), "expected \"" + expected + "\" in " + out);
    }

    File data(String name) {
        return new File(dir, "plugins/Elevador/" + name);
    }
}
