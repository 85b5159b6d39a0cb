// Stand-in for the app's feedback server, which can't be had here. It takes the form that
// GlobalViewModel.submitFeedback posts (rating, feedback, name, email), keeps each accepted item
// and answers with a message made from it, or refuses with a reason (HTTP 400).
// Run it by hand: java stubs/feedback/FeedbackServer.java [port]   (8765 is the app's setting)
package feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedbackServer {

    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/feedback", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String answer = refusal(form);
        int status = 400;
        if (answer == null) {
            received.add(form);
            status = 200;
            answer = "Feedback #" + received.size() + " received: " + form.get("rating") + " stars";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The reason to refuse the form, or null when it is accepted. */
    private static String refusal(Map<String, String> form) {
        if (!form.getOrDefault("rating", "").matches("[1-5]")) {
            return "rating must be a whole number from 1 to 5";
        }
        if (form.getOrDefault("feedback", "").isBlank()) {
            return "feedback text is required";
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new FeedbackServer(port);
        System.out.println("Feedback server listening on localhost:" + port + "/feedback");
    }
}
