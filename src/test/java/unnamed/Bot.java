package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A second player that speaks the server protocol itself, to fill a seat at the hall's table.
 */
final class Bot {

    private final String server;
    private final List<String> pushes = new ArrayList<>();
    private String sid;
    String account;
    final String password = "pass1234";

    Bot(int port) {
        server = "http://127.0.0.1:" + port + "/hall";
        sid = send("HELLO").split(" ")[1].split("\\|")[0];
    }

    /**
     * Registers a new player with this nickname and logs in.
     */
    static Bot registered(int port, String nickname) {
        Bot bot = new Bot(port);
        String reply = bot.send("REGIST", StringUtil.encode(nickname), bot.password, "0", "2");
        bot.account = reply.split("[ |]")[1];
        bot.send("LOGIN", bot.account, bot.password);
        return bot;
    }

    /**
     * Sends c=COMMAND+args and returns the reply.
     */
    String send(String command, String... args) {
        StringBuilder query = new StringBuilder("c=").append(command);
        for (String arg : args) {
            query.append('+').append(arg);
        }
        if (sid != null) {
            query.append("&sid=").append(sid);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "?" + query).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for a push line that starts with prefix, skipping and keeping earlier ones.
     */
    String await(String prefix) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (String line : pushes) {
                if (line.startsWith(prefix)) {
                    pushes.remove(line);
                    return line;
                }
            }
            String reply = send("POLL");
            if (!reply.isEmpty()) {
                for (String line : reply.split("\n")) {
                    pushes.add(line);
                }
            } else {
                sleep(100);
            }
        }
        throw new AssertionError("no push starting with " + prefix + " in " + pushes);
    }

    /**
     * Enters the first room of a game and takes a seat at the table.
     */
    String sit(String game, String table) {
        String rooms = send("ROOMS", game);
        String roomId = rooms.split("\\|")[1].split(" ")[3];
        send("ENTER", roomId);
        return send("JOIN", table);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
