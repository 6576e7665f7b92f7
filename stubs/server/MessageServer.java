/*
 * Stand-in for the messaging server, which cannot be had: a small working replacement that only
 * handles what the app sends. Start: java -cp target/test-classes server.MessageServer <users file> <port>
 *
 * Framing (the app's Frame classes): each frame is a kind byte, then, big-endian,
 *   kind 1, DataRecordFrame (from an account): UTF session (the sender's number), short type,
 *          short length + header bytes, short length + payload bytes;
 *   kind 2, AltDataRecordFrame (to an account): short code, short length + payload bytes.
 * Types: 1 log in (answered, and repeated on every change of presence, by a DataRecordFrame of
 * type 1 with the account's contact list), 2 message and 3 request (header: the addressed number;
 * both are handed on to that account unchanged), 2000 a data request (info 1202, update 3130,
 * search 1375) answered with code 2010. Payload numbers are little-endian; a string is a 2-byte
 * length counting a closing 0, the UTF-8 bytes and the 0.
 *
 * The users file has one line per user: the number, then "|"-separated "key=value" pairs, where a
 * key is a profile slot of the app's LoginTask (1 nick, 37 first name, 38 last name, 3 e-mail,
 * 4 city, 10 age, 11 gender, 13 birth date d.m.y, 39..42 interests as "code,text" ...), or
 * contacts (numbers), caps (capabilities) or flags. It is rewritten when a user saves an update.
 */
package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MessageServer {
    private final String file;
    private final ServerSocket socket;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, DataOutputStream> online = new HashMap<>();

    public MessageServer(String file, int port) throws IOException {
        this.file = file;
        this.socket = new ServerSocket(port);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] parts = line.split("\\|");
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                Map<String, String> user = new LinkedHashMap<>();
                for (int i = 1; i < parts.length; i++) {
                    int split = parts[i].indexOf('=');
                    user.put(parts[i].substring(0, split), parts[i].substring(split + 1));
                }
                users.put(parts[0].trim(), user);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        MessageServer server = new MessageServer(args[0], Integer.parseInt(args[1]));
        System.out.println("listening on " + server.getPort());
        server.run();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Accepts accounts on threads of their own until the socket is closed. */
    public void run() {
        try {
            while (true) {
                Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    public void start() {
        new Thread(this::run).start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    public synchronized String get(String uin, String key) {
        return users.get(uin).get(key);
    }

    private void serve(Socket client) {
        String session = null;
        boolean interestsNext = false;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                if (in.readByte() != 1) {
                    throw new IOException("the server takes only DataRecordFrames");
                }
                session = in.readUTF();
                int type = in.readUnsignedShort();
                byte[] header = bytes(in);
                byte[] payload = bytes(in);
                if (type == 1) {
                    synchronized (this) {
                        online.put(session, out);
                    }
                    sendContactLists(session);
                } else if (type == 2 || type == 3) {
                    relay(session, type, header, payload);
                } else if (type == 2000) {
                    int request = le(payload, 0, 2);
                    if (request == 1202) {
                        sendInfo(out, String.valueOf(le(payload, 2, 4)));
                    } else if (request == 3130) {
                        update(session, payload, interestsNext);
                        interestsNext = !interestsNext;
                        if (!interestsNext) {
                            save();
                            send(out, 2010, new Payload().shortLe(3135).put(10).bytes());
                        }
                    } else if (request == 1375) {
                        search(out, payload);
                    }
                }
            }
        } catch (IOException e) {
            if (session != null) {
                synchronized (this) {
                    online.remove(session);
                }
                sendContactLists(session);
            }
        }
    }

    private static byte[] bytes(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return data;
    }

    private static int le(byte[] data, int offset, int size) {
        int value = 0;
        for (int i = size - 1; i >= 0; i--) {
            value = value << 8 | data[offset + i] & 0xFF;
        }
        return value;
    }

    private static String string(byte[] data, int offset) {
        int length = le(data, offset, 2);
        return new String(data, offset + 2, Math.max(0, length - 1), StandardCharsets.UTF_8);
    }

    private static void send(DataOutputStream out, int code, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeByte(2);
            out.writeShort(code);
            out.writeShort(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    /** Hands a message or request to the addressed account, as the sender sent it. */
    private void relay(String from, int type, byte[] header, byte[] payload) throws IOException {
        DataOutputStream to;
        synchronized (this) {
            to = online.get(new String(header, StandardCharsets.UTF_8));
        }
        if (to != null) {
            forward(to, from, type, header, payload);
        }
    }

    private static void forward(DataOutputStream to, String from, int type, byte[] header, byte[] payload) throws IOException {
        synchronized (to) {
            to.writeByte(1);
            to.writeUTF(from);
            to.writeShort(type);
            to.writeShort(header.length);
            to.write(header);
            to.writeShort(payload.length);
            to.write(payload);
            to.flush();
        }
    }

    /** Sends the account its own entry and its contacts, and its online contacts their lists. */
    private void sendContactLists(String uin) {
        if (!users.containsKey(uin)) {
            return;
        }
        String[] contacts = get(uin, "contacts") == null ? new String[0] : get(uin, "contacts").split(",");
        sendContactList(uin, contacts);
        for (String contact : contacts) {
            if (users.containsKey(contact) && get(contact, "contacts") != null) {
                sendContactList(contact, get(contact, "contacts").split(","));
            }
        }
    }

    private void sendContactList(String uin, String[] contacts) {
        DataOutputStream out;
        synchronized (this) {
            out = online.get(uin);
        }
        if (out == null) {
            return;
        }
        Payload list = new Payload().shortLe(contacts.length + 1);
        for (int i = -1; i < contacts.length; i++) {
            String contact = i < 0 ? uin : contacts[i].trim();
            boolean known = users.containsKey(contact);
            synchronized (this) {
                list.string(contact).string(known ? get(contact, "1") : contact).put(online.containsKey(contact) ? 1 : 0);
            }
            list.string(known && get(contact, "caps") != null ? get(contact, "caps") : "");
            list.shortLe(known && get(contact, "flags") != null ? Integer.parseInt(get(contact, "flags")) : 0);
        }
        try {
            forward(out, "", 1, new byte[0], list.bytes());
        } catch (IOException e) {
            // the account has gone
        }
    }

    /** The six info blocks of LoginTask, built from the user's slots. */
    private void sendInfo(DataOutputStream out, String uin) throws IOException {
        Map<String, String> user;
        synchronized (this) {
            user = users.containsKey(uin) ? new HashMap<>(users.get(uin)) : new HashMap<>();
        }
        Payload basic = block(200).slots(user, 1, 37, 38, 3, 4, 5, 6, 7, 8, 9);
        Payload work = block(210).slots(user, 14, 15, 16, 17, 18).string("").shortLe(0).slots(user, 19, 20, 21);
        String[] date = user.getOrDefault("13", "").split("\\.");
        boolean hasDate = date.length == 3;
        Payload more = block(220).shortLe(number(user, "10")).put(number(user, "11")).slots(user, 12)
                .shortLe(hasDate ? Integer.parseInt(date[2]) : 0).put(hasDate ? Integer.parseInt(date[1]) : 0)
                .put(hasDate ? Integer.parseInt(date[0]) : 0).put(0).put(0).put(0).shortLe(0).slots(user, 43, 44);
        Payload interests = block(240).put(4);
        for (int slot = 39; slot <= 42; slot++) {
            String value = user.getOrDefault(String.valueOf(slot), "0,");
            int comma = value.indexOf(',');
            interests.shortLe(Integer.parseInt(value.substring(0, comma))).string(value.substring(comma + 1));
        }
        for (Payload block : new Payload[] {basic, work, more, block(230).slots(user, 22), interests, block(250)}) {
            send(out, 2010, block.bytes());
        }
    }

    private static Payload block(int type) {
        return new Payload().shortLe(type).put(10);
    }

    private static int number(Map<String, String> user, String slot) {
        String value = user.get(slot);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static final int[][] UPDATE_TAGS = {{340, 1}, {320, 37}, {330, 38}, {531, 12}, {600, 22}, {400, 4},
        {800, 43}, {430, 19}, {450, 21}, {650, 9}, {350, 3}};

    /** Stores UpdateTask's records: the tagged fields, or the four interests that follow them. */
    private synchronized void update(String uin, byte[] payload, boolean interests) {
        Map<String, String> user = users.computeIfAbsent(uin, k -> new LinkedHashMap<>());
        int offset = 2;
        if (interests) {
            for (int slot = 39; slot <= 42; slot++) {
                String text = string(payload, offset + 2);
                user.put(String.valueOf(slot), le(payload, offset, 2) + "," + text);
                offset += 4 + le(payload, offset + 2, 2);
            }
            return;
        }
        while (offset + 4 <= payload.length) {
            int tag = le(payload, offset, 2);
            int length = le(payload, offset + 2, 2);
            int value = offset + 4;
            if (tag == 570) {
                int year = le(payload, value, 2);
                user.put("13", year == 0 ? "" : le(payload, value + 4, 2) + "." + le(payload, value + 2, 2) + "." + year);
            } else if (tag == 380) {
                user.put("11", String.valueOf(payload[value]));
            }
            for (int[] pair : UPDATE_TAGS) {
                if (pair[0] == tag) {
                    user.put(String.valueOf(pair[1]), string(payload, value));
                }
            }
            offset = value + length;
        }
    }

    private synchronized void save() throws IOException {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Map<String, String>> user : users.entrySet()) {
                StringBuilder line = new StringBuilder(user.getKey());
                for (Map.Entry<String, String> pair : user.getValue().entrySet()) {
                    line.append('|').append(pair.getKey()).append('=').append(pair.getValue());
                }
                out.write(line.append('\n').toString());
            }
        }
    }

    /** Answers RequestTask's search: one row per user who matches every field sent. */
    private void search(DataOutputStream out, byte[] payload) throws IOException {
        Map<String, String> wanted = new HashMap<>();
        int[] age = null;
        int offset = 2;
        while (offset + 4 <= payload.length) {
            int tag = le(payload, offset, 2);
            int length = le(payload, offset + 2, 2);
            int value = offset + 4;
            if (tag == 310) {
                wanted.put("uin", String.valueOf(le(payload, value, 4)));
            } else if (tag == 360) {
                age = new int[] {le(payload, value, 2), le(payload, value + 2, 2)};
            } else if (tag == 380) {
                wanted.put("11", String.valueOf(payload[value]));
            } else if (tag == 560) {
                wanted.put("online", String.valueOf(payload[value]));
            } else {
                int[][] tags = {{340, 1}, {320, 37}, {330, 38}, {350, 3}, {400, 4}};
                for (int[] pair : tags) {
                    if (pair[0] == tag) {
                        wanted.put(String.valueOf(pair[1]), string(payload, value).toLowerCase());
                    }
                }
                if (tag == 550) {
                    wanted.put("keywords", string(payload, value).toLowerCase());
                }
            }
            offset = value + length;
        }
        java.util.List<String> found = new java.util.ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Map<String, String>> entry : users.entrySet()) {
                if (matches(entry.getKey(), entry.getValue(), wanted, age)) {
                    found.add(entry.getKey());
                }
            }
        }
        if (found.isEmpty()) {
            send(out, 2010, new Payload().shortLe(430).put(50).bytes());
        }
        for (int i = 0; i < found.size(); i++) {
            Map<String, String> user;
            boolean isOnline;
            synchronized (this) {
                user = users.get(found.get(i));
                isOnline = online.containsKey(found.get(i));
            }
            boolean last = i == found.size() - 1;
            Payload row = new Payload().shortLe(last ? 430 : 420).put(10).shortLe(0).intLe(Integer.parseInt(found.get(i)))
                    .slots(user, 1, 37, 38, 3).put(0).shortLe(isOnline ? 1 : 0).put(number(user, "11")).shortLe(number(user, "10"));
            send(out, 2010, last ? row.intLe(0).bytes() : row.bytes());
        }
    }

    private boolean matches(String uin, Map<String, String> user, Map<String, String> wanted, int[] age) {
        for (Map.Entry<String, String> want : wanted.entrySet()) {
            String key = want.getKey();
            String value = want.getValue();
            if (key.equals("uin") ? !uin.equals(value)
                    : key.equals("online") ? value.equals("1") && !online.containsKey(uin)
                    : key.equals("keywords") ? !user.values().toString().toLowerCase().contains(value)
                    : !user.getOrDefault(key, "").toLowerCase().equals(value)) {
                return false;
            }
        }
        return age == null || number(user, "10") >= age[0] && number(user, "10") <= age[1];
    }

    /** A payload in the making. */
    private static final class Payload {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Payload put(int value) {
            out.write(value);
            return this;
        }

        Payload shortLe(int value) {
            return put(value & 0xFF).put(value >> 8 & 0xFF);
        }

        Payload intLe(int value) {
            return shortLe(value & 0xFFFF).shortLe(value >>> 16);
        }

        Payload string(String text) {
            byte[] data = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
            shortLe(data.length + 1);
            out.write(data, 0, data.length);
            return put(0);
        }

        Payload slots(Map<String, String> user, int... slots) {
            for (int slot : slots) {
                string(user.get(String.valueOf(slot)));
            }
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
