/*
 * Drives the version check against a local HTTP server launched as a child Java process from
 * stubs/UpdateServer.java. The addressmanagergb2.updateUrl system property is pointed at that
 * server. The test first waits for the check run at launch to finish. It then runs three scenarios
 * in order on the same port: the server advertises the current version, then version plus one with
 * a download of known bytes, then the same offer with the link rewritten to another port. The
 * finally block restores the property and stops the last server process.
 */
package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

import org.junit.jupiter.api.Test;

class UpdateCheckTest extends AppTestBase {

    /** Arranca stubs/UpdateServer.java como lo dice el README y espera a que responda. */
    private static Process servidor(File fichero, String version, int puerto) throws Exception {
        // Runs the child on the same Java executable as the tests, falling back to java on the
        // PATH when the command is unknown.
        String java = ProcessHandle.current().info().command().orElse("java");
        Process p = new ProcessBuilder(java, new File(System.getProperty("basedir"), "stubs/UpdateServer.java").getPath(),
                fichero.getPath(), version, String.valueOf(puerto)).inheritIO().start();
        // Polls for up to 30 seconds, every 100 ms, until a TCP connect succeeds; the socket is
        // closed at once and only proves the server is listening.
        long limite = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", puerto)) {
                return p;
            } catch (java.io.IOException todaviaNo) {
                // Past the deadline the last connection error is rethrown and fails the test.
                if (System.currentTimeMillis() > limite)
                    throw todaviaNo;
                Thread.sleep(100);
            }
        }
    }

    @Test
    void theStatusSaysUpToDateOrNewVersionAndDownloadWritesTheServedFile() throws Exception {
        MainApp app = startApp(MainApp.NORMAL_MODE);
        Scene scene = app.primaryStage.getScene();
        Label estado = (Label) scene.lookup("#lblStatus");
        // Espera a que acabe la comprobación del arranque (sin servidor)
        waitUntil(() -> !estado.getText().equals(app.getTranslatedText("root_updater_checking")));
        // The fixed seed yields the same 50000 bytes on every run, compared later against the
        // downloaded file.
        byte[] bytes = new byte[50000];
        new Random(4).nextBytes(bytes);
        File release = File.createTempFile("gb2-release", ".bin");
        Files.write(release.toPath(), bytes);
        int puerto;
        // Port 0 makes the system pick a free port; the socket is closed so the stub server can
        // bind it.
        try (ServerSocket libre = new ServerSocket(0)) {
            puerto = libre.getLocalPort();
        }
        String url = System.getProperty("addressmanagergb2.updateUrl");
        System.setProperty("addressmanagergb2.updateUrl", "http://127.0.0.1:" + puerto + "/");
        Process p = servidor(release, String.valueOf(app.getAppVersion()), puerto);
        try {
            // Reading the label in the same fx call right after checkVersion shows the checking
            // status is set before any reply arrives.
            assertEquals(app.getTranslatedText("root_updater_checking"), fx(() -> {
                app.checkVersion();
                return estado.getText();
            }));
            waitUntil(() -> !estado.getText().equals(app.getTranslatedText("root_updater_checking")));
            assertEquals(String.format(app.getTranslatedText("root_updater_up_to_date"), app.getApp_version()), estado.getText());
            // The link stored from the server's JSON combines the server address with the temp
            // file's name.
            assertEquals("http://127.0.0.1:" + puerto + "/" + release.getName(), app.version.link.get(0));

            // waitFor ensures the old process has exited and freed the port before the next server
            // binds the same one.
            p.destroy();
            p.waitFor();
            // Advertising version plus one makes the app treat the release as newer and reveal the
            // download button.
            p = servidor(release, String.valueOf(app.getAppVersion() + 1), puerto);
            fx(() -> app.checkVersion());
            Button descargar = (Button) scene.lookup("#btnDownloadnNewFile");
            waitUntil(descargar::isVisible);
            assertEquals(app.getTranslatedText("root_updater_out_of_date") + " ", estado.getText());

            fx(() -> descargar.fire());
            waitUntil(() -> scene.lookup("#btnOpenNewFile").isVisible());
            // The file written by the download must match the served bytes exactly, with progress
            // ending at 1.0.
            assertArrayEquals(bytes, Files.readAllBytes(app.file.toPath()));
            assertEquals(1.0, ((ProgressBar) scene.lookup("#piDownloading")).getProgress());

            // Si el enlace no responde, la descarga falla: se avisa y se vuelve a ofrecer
            fx(() -> app.checkVersion());
            waitUntil(descargar::isVisible);
            // Port 9 is used with no server started there by this test.
            app.version.link.set(0, "http://127.0.0.1:9/" + release.getName());
            fx(() -> descargar.fire());
            waitUntil(descargar::isVisible);
            closeAllWindows();
        } finally {
            System.setProperty("addressmanagergb2.updateUrl", url);
            p.destroy();
        }
    }
}
