/*
 * Stand-in for the game's global score server, which cannot be had here. It keeps the scores sent to it
 * while it runs, none of its own, and answers the list best first. Start: java ScoreServer.java PORT
 * The game's Score-URL property points at http://localhost:PORT/scores.
 * POST /scores: a name (DataOutput UTF) and a score (int). GET /scores: the count, then a name and a
 * score for each entry.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    record Entry(String name, int score) {}

    private static final List<Entry> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/scores", ScoreServer::handle);
        server.start();
        System.out.println("Score server on port " + args[0]);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (exchange.getRequestMethod().equals("POST")) {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            scores.add(new Entry(in.readUTF(), in.readInt()));
            scores.sort((a, b) -> b.score() - a.score());
        } else {
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(scores.size());
            for (Entry entry : scores) {
                out.writeUTF(entry.name());
                out.writeInt(entry.score());
            }
        }
        exchange.sendResponseHeaders(200, bytes.size() == 0 ? -1 : bytes.size());
        exchange.getResponseBody().write(bytes.toByteArray());
        exchange.close();
    }
}
