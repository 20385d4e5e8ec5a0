/*
 * Stand-in for the SveID sign-in server, a service that can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the three multipart calls of the app's SveIdApi (OTP type, login context,
 * validation of PIN and token code) from the sessions that it is given at its start.
 *
 * Run: java stubs/server/SveIdServer.java PORT 'TOKEN;OTPTYPE;CONTEXT;PIN;SERIAL' [more sessions]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SveIdServer {

    /** One login session: what the server knows of it, and the token codes already used. */
    static class Session {
        final String token, otpType, context, pin, serial;
        final Set<String> usedCodes = new HashSet<>();

        Session(String spec) {
            // The -1 limit keeps trailing empty fields, so "t;o;c;1234;" gives five fields with an
            // empty serial instead of four.
            String[] fields = spec.split(";", -1);
            if (fields.length != 5) {
                throw new IllegalArgumentException("expected TOKEN;OTPTYPE;CONTEXT;PIN;SERIAL but was " + spec);
            }
            token = fields[0];
            otpType = fields[1];
            context = fields[2];
            pin = fields[3];
            serial = fields[4];
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public static HttpServer start(int port, String... sessionSpecs) throws IOException {
        SveIdServer server = new SveIdServer();
        for (String spec : sessionSpecs) {
            Session session = new Session(spec);
            // Sessions are keyed by token, so a later spec with the same token replaces the
            // earlier one.
            server.sessions.put(session.token, session);
        }
        // Bound to the loopback address only. A backlog of 0 leaves the queue length to the
        // system.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", server::handle);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/server/SveIdServer.java PORT 'TOKEN;OTPTYPE;CONTEXT;PIN;SERIAL' ...");
            System.exit(2);
        }
        // Every argument after the port is one session spec.
        String[] specs = new String[args.length - 1];
        System.arraycopy(args, 1, specs, 0, specs.length);
        start(Integer.parseInt(args[0]), specs);
        System.out.println("SveID stand-in listening on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String json;
        int status = 200;
        // Only a wrong method gets a non-200 status. Every other failure is a 200 with "error" set
        // to true.
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            json = error("Only POST is served");
        } else {
            Map<String, String> parts = parseMultipart(exchange);
            json = answer(parts);
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(Map<String, String> parts) {
        // The session is checked before the request kind, so an unknown session is reported ahead
        // of an unknown request.
        Session session = sessions.get(parts.getOrDefault("sessionid", ""));
        if (session == null) {
            return error("Unknown session");
        }
        // The first of otptype, context and validate that is present decides the answer. Their
        // values are not read.
        if (parts.containsKey("otptype")) {
            return "{\"error\":false,\"message\":\"\",\"type\":" + quote(session.otpType) + "}";
        }
        if (parts.containsKey("context")) {
            return "{\"error\":false,\"message\":\"\",\"sessionid\":" + quote(session.token)
                    + ",\"context\":" + quote(session.context) + "}";
        }
        if (parts.containsKey("validate")) {
            return validate(session, parts.getOrDefault("pin", ""), parts.getOrDefault("otp", ""));
        }
        return error("Unknown request");
    }

    // The token answers with its serial number followed by a one-time code, which is accepted once
    private String validate(Session session, String pin, String serialAndCode) {
        // The code must start with the serial and carry at least one more character: serial "A1"
        // and otp "A1123456" give code "123456". The serial is checked before the PIN, so a
        // foreign code is reported even when the PIN is wrong.
        if (!serialAndCode.startsWith(session.serial) || serialAndCode.length() == session.serial.length()) {
            return error("The code is not from this session's token");
        }
        if (!pin.equals(session.pin)) {
            return error("Wrong PIN");
        }
        boolean accepted;
        synchronized (session.usedCodes) {
            // add gives false for a code seen before, so a reused code answers with status false,
            // not with an error.
            accepted = session.usedCodes.add(serialAndCode.substring(session.serial.length()));
        }
        return "{\"error\":false,\"message\":\"\",\"sessionid\":" + quote(session.token)
                + ",\"status\":" + accepted + "}";
    }

    private static String error(String message) {
        return "{\"error\":true,\"message\":" + quote(message) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Reads the form-data parts of the request body as names and text values. */
    private static Map<String, String> parseMultipart(HttpExchange exchange) throws IOException {
        Map<String, String> parts = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // Without a boundary the map stays empty, and the answer is "Unknown session".
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        // The boundary parameter runs to the end of the header, with its quotes dropped. Parts are
        // delimited by "--" followed by it.
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // The preamble and the closing "--" piece have no blank line after a header, so they are
        // skipped.
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            // 6 is the length of name=", so the name is the text up to the next quote.
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            // The value is everything after the blank line, minus the CRLF before the next
            // delimiter. A repeated name keeps its last value.
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            parts.put(name, value);
        }
        return parts;
    }
}
