// Servidor de actualizaciones de prueba (sustituye al de internet que lee check/Version).
// Uso: java stubs/UpdateServer.java <fichero> <version> [puerto]   (puerto por defecto 8765)
// En / sirve {"error": false, "version": "<version>", "links": [{"link": ".../<fichero>", "description": "<fichero>"}]}
// y en /<fichero> los bytes del fichero. El programa lo lee con -Daddressmanagergb2.updateUrl=http://127.0.0.1:<puerto>/
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        File fichero = new File(args[0]);
        String version = args[1];
        int puerto = args.length > 2 ? Integer.parseInt(args[2]) : 8765;
        String nombre = fichero.getName();
        String enlace = "http://127.0.0.1:" + puerto + "/" + nombre;
        String json = "{\"error\": false, \"version\": \"" + version + "\", \"links\": [{\"link\": \"" + enlace
                + "\", \"description\": \"" + nombre + "\"}]}";

        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", intercambio -> {
            boolean esFichero = intercambio.getRequestURI().getPath().equals("/" + nombre);
            responder(intercambio, esFichero ? Files.readAllBytes(fichero.toPath()) : json.getBytes(StandardCharsets.UTF_8));
        });
        servidor.start();
        System.out.println("UpdateServer: version " + version + " en http://127.0.0.1:" + puerto + "/ , descarga " + enlace);
    }

    private static void responder(HttpExchange intercambio, byte[] cuerpo) throws java.io.IOException {
        intercambio.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
