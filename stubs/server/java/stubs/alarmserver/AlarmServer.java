// Stand-in for the alarm server the app is a client of (tests and the start run it on loopback)
package stubs.alarmserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A small RSPMD server on loopback. Framing as the client writes it (big-endian):
 * DATA "@RSPMD" u16 length, u16 checksum, payload; LONG_DATA "#LRSPMD" i32 length, u16 checksum,
 * payload; ACK "ACK" i32 invokeID; heartbeat the single byte 0x05 (echoed). Payload: UTF-8 XML
 * {@code <RSPMD version="2" invokeID=".." senderTimestamp=".."><Type>..</Type></RSPMD>}.
 * Users, offered alerts, macros, chat channels and config come from the settings file; answers are
 * computed from what is received. Handled: ReqEncryption (the server's RSA public key as
 * base64(exponent);base64(modulus); the client answers IndEncryptionParams with an 8-byte IV and a
 * 24-byte DESede key, RSA/PKCS1-encrypted; from then on each payload is base64 of DESede/CBC/PKCS5,
 * and after each message the direction's IV is XORed with the first 8 cipher bytes), ReqAuthentification
 * (then IndConfig + IndAlarmDescription), ReqUserAlarm (RspUserAlarm + IndAlarm to the others), RspAlarm,
 * ReqAlarmReport, ReqRunMacro, ReqChatStatus, IndChatAction, ReqStoreStatistics, IndLogout; every other
 * data message is logged and acknowledged. A run may change a setting while the server runs
 * (setSetting, e.g. the config pushed at the next log-in).
 */
public class AlarmServer {

    private static final byte HEARTBEAT = 0x05;
    private static final byte[] DATA_START = "@RSPMD".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] LONG_START = "#LRSPMD".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] ACK_START = "ACK".getBytes(StandardCharsets.US_ASCII);
    private static final int MAX_SHORT = 0xFFFF;

    private final Properties settings = new Properties();
    private final java.security.KeyPair encryptionKeys;
    private final ServerSocket serverSocket;
    private final AtomicInteger nextInvokeId = new AtomicInteger(1);
    private final List<Conn> connections = new CopyOnWriteArrayList<>();
    private final List<String> receivedTypes = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> receivedMessages = new ArrayList<>(); // {type, xml}, guarded by itself
    /** ServerGUID -> alert triggered by a client (triggeredBy, alarmId, message, recipients). */
    private final Map<String, Alert> alerts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Chat: channel id -> messages {messageId, chatUserId, messageType, timestamp, content, correlationId}. */
    private final Map<Integer, List<String[]>> chatMessages = new TreeMap<>();
    /** Chat: channel id -> (user id -> last read message id); guarded by chatMessages. */
    private final Map<Integer, Map<Integer, Integer>> chatLastRead = new TreeMap<>();
    private final AtomicInteger nextChatMessageId = new AtomicInteger(1);
    private volatile boolean running = true;
    private volatile boolean printing = false;

    private static final class Alert {
        final String triggeredBy;
        final List<String> recipients = new ArrayList<>();
        /** user -> {state, extendedResponse} from the RspAlarm answers. */
        final Map<String, String[]> answers = new LinkedHashMap<>();
        Alert(String triggeredBy) { this.triggeredBy = triggeredBy; }
    }

    private AlarmServer(int port, Path settingsFile) throws IOException {
        if (settingsFile != null) {
            try (InputStream in = Files.newInputStream(settingsFile)) {
                settings.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            encryptionKeys = generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "alarm-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server on loopback; port 0 picks a free port (see {@link #port()}). */
    public static AlarmServer start(int port, Path settings) throws IOException {
        return new AlarmServer(port, settings);
    }

    public int port() { return serverSocket.getLocalPort(); }

    /** Changes one setting of the settings file while running (e.g. "config.KEY" for the next IndConfig). */
    public void setSetting(String key, String value) {
        settings.setProperty(key, value);
    }

    public void stop() {
        running = false;
        try { serverSocket.close(); } catch (IOException ignored) { }
        for (Conn c : connections) {
            if (c.user != null) c.send("<IndShutdown></IndShutdown>"); // no Reason: the client takes SHUTDOWN_RECEIVED
            c.close();
        }
    }

    /** Type names of the data messages received, in order. */
    public List<String> received() {
        synchronized (receivedTypes) { return new ArrayList<>(receivedTypes); }
    }

    /** Waits for the first received message of this type not yet returned by waitFor; its XML or null. */
    public String waitFor(String type, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (receivedMessages) {
            while (true) {
                for (int i = 0; i < receivedMessages.size(); i++) {
                    if (receivedMessages.get(i)[0].equals(type)) return receivedMessages.remove(i)[1];
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                receivedMessages.wait(left);
            }
        }
    }

    /** Sends a message to every connection logged in as user; xmlBody is the type element, e.g. "<IndConfig>..</IndConfig>". */
    public boolean send(String user, String xmlBody) {
        boolean sent = false;
        for (Conn c : connections) {
            if (user.equals(c.user)) sent |= c.send(xmlBody);
        }
        return sent;
    }

    public Set<String> loggedInUsers() {
        Set<String> users = new TreeSet<>();
        for (Conn c : connections) if (c.user != null) users.add(c.user);
        return users;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                Conn c = new Conn(s);
                connections.add(c);
                Thread t = new Thread(c::readLoop, "alarm-server-conn-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) log("accept failed: " + e);
            }
        }
    }

    private void log(String line) {
        System.err.println("[alarm-server] " + line);
    }

    private void record(String type, String xml) {
        receivedTypes.add(type);
        synchronized (receivedMessages) {
            receivedMessages.add(new String[] {type, xml});
            receivedMessages.notifyAll();
        }
        if (printing) System.out.println(type);
    }

    // ---------------------------------------------------------------- one client connection

    private final class Conn {
        final Socket socket;
        final DataInputStream in;
        final OutputStream out;
        volatile String user;
        /** The DESede key and the IVs of both directions, once the client has sent IndEncryptionParams. */
        private volatile javax.crypto.spec.SecretKeySpec key;
        private byte[] inIv;
        private byte[] outIv;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = socket.getOutputStream();
        }

        void readLoop() {
            try {
                while (true) {
                    int first = in.read();
                    if (first < 0) break;
                    if (first == HEARTBEAT) {
                        write(new byte[] {HEARTBEAT});
                    } else if (first == DATA_START[0]) {
                        expect(DATA_START);
                        int length = in.readUnsignedShort();
                        in.readUnsignedShort(); // checksum, not checked (the client does not check it either)
                        onData(readPayload(length));
                    } else if (first == LONG_START[0]) {
                        expect(LONG_START);
                        int length = in.readInt();
                        in.readUnsignedShort();
                        if (length < 0) throw new IOException("negative length " + length);
                        onData(readPayload(length));
                    } else if (first == ACK_START[0]) {
                        expect(ACK_START);
                        in.readInt(); // the client acknowledges one of our invokeIDs; nothing waits for it
                    } else {
                        log("unexpected byte " + first + " from " + socket.getRemoteSocketAddress() + ", closing");
                        break;
                    }
                }
            } catch (IOException e) {
                if (running && !socket.isClosed()) log("connection " + socket.getRemoteSocketAddress() + " ended: " + e);
            } finally {
                close();
            }
        }

        private void expect(byte[] start) throws IOException {
            for (int i = 1; i < start.length; i++) {
                int b = in.read();
                if (b != start[i]) throw new IOException("bad start sequence, byte " + b);
            }
        }

        private byte[] readPayload(int length) throws IOException {
            byte[] payload = new byte[length];
            in.readFully(payload);
            return payload;
        }

        private void onData(byte[] payload) throws IOException {
            String xml = new String(payload, StandardCharsets.UTF_8);
            if (key != null) {
                try {
                    byte[] cipherBytes = java.util.Base64.getDecoder().decode(xml.trim());
                    xml = new String(crypt(javax.crypto.Cipher.DECRYPT_MODE, inIv, cipherBytes), StandardCharsets.UTF_8);
                    inIv = nextIv(inIv, cipherBytes);
                } catch (Exception e) {
                    log("could not decrypt a message: " + e);
                    return;
                }
            }
            Element root;
            try {
                root = parse(xml);
            } catch (Exception e) {
                log("unparsable message (encrypted?): " + e);
                return;
            }
            int invokeId;
            try {
                invokeId = Integer.parseInt(root.getAttribute("invokeID"));
            } catch (NumberFormatException e) {
                log("message without invokeID: " + xml);
                return;
            }
            ByteArrayOutputStream ack = new ByteArrayOutputStream();
            ack.write(ACK_START);
            ack.write(int4(invokeId));
            write(ack.toByteArray());
            Element body = firstChildElement(root);
            String type = body == null ? "" : body.getTagName();
            record(type, xml);
            try {
                handle(this, type, body);
            } catch (RuntimeException e) {
                log("could not handle " + type + ": " + e);
            }
        }

        boolean send(String xmlBody) {
            int invokeId = nextInvokeId.getAndIncrement();
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RSPMD version=\"2\" invokeID=\"" + invokeId
                + "\" senderTimestamp=\"" + System.currentTimeMillis() + "\">" + xmlBody + "</RSPMD>";
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            synchronized (out) { // the IV chain follows the order in which frames are written
            byte[] content = xml.getBytes(StandardCharsets.UTF_8);
            if (key != null) {
                try {
                    byte[] cipherBytes = crypt(javax.crypto.Cipher.ENCRYPT_MODE, outIv, content);
                    outIv = nextIv(outIv, cipherBytes);
                    content = java.util.Base64.getEncoder().encode(cipherBytes);
                } catch (java.security.GeneralSecurityException e) {
                    log("could not encrypt for " + user + ": " + e);
                    return false;
                }
            }
            int checksum = 1;
            for (byte b : content) checksum = 31 * checksum + b;
            try {
                if (content.length <= MAX_SHORT) {
                    frame.write(DATA_START);
                    frame.write(new byte[] {(byte) (content.length >> 8), (byte) content.length});
                } else {
                    frame.write(LONG_START);
                    frame.write(int4(content.length));
                }
                frame.write(new byte[] {(byte) (checksum >> 8), (byte) checksum});
                frame.write(content);
                write(frame.toByteArray());
                return true;
            } catch (IOException e) {
                log("send to " + user + " failed: " + e);
                return false;
            }
            }
        }

        /** IndEncryptionParams: the RSA-encrypted IV (8 bytes) and DESede key (24 bytes). */
        void startEncryption(String encryptedKey) throws java.security.GeneralSecurityException {
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(javax.crypto.Cipher.DECRYPT_MODE, encryptionKeys.getPrivate());
            byte[] ivAndKey = rsa.doFinal(java.util.Base64.getDecoder().decode(encryptedKey.trim()));
            synchronized (out) {
                inIv = java.util.Arrays.copyOf(ivAndKey, 8);
                outIv = inIv.clone();
                key = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOfRange(ivAndKey, 8, 32), "DESede");
            }
        }

        private byte[] crypt(int mode, byte[] iv, byte[] input) throws java.security.GeneralSecurityException {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(mode, key, new javax.crypto.spec.IvParameterSpec(iv));
            return cipher.doFinal(input);
        }

        private byte[] nextIv(byte[] iv, byte[] cipherBytes) {
            byte[] next = new byte[iv.length];
            for (int i = 0; i < iv.length; i++) next[i] = (byte) (iv[i] ^ (i < cipherBytes.length ? cipherBytes[i] : 0));
            return next;
        }

        private void write(byte[] bytes) throws IOException {
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
        }

        void close() {
            connections.remove(this);
            try { socket.close(); } catch (IOException ignored) { }
        }
    }

    private static byte[] int4(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    // ---------------------------------------------------------------- XML helpers

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    private static Element firstChildElement(Node node) {
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i) instanceof Element) return (Element) list.item(i);
        }
        return null;
    }

    private static String text(Element parent, String name) {
        if (parent == null) return "";
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) return n.getTextContent();
        }
        return "";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private String setting(String key, String fallback) {
        return settings.getProperty(key, fallback).trim();
    }

    /** Numbered entries prefix.1, prefix.2 ... (any integers), sorted by number. */
    private Map<Integer, String> numbered(String prefix) {
        Map<Integer, String> result = new TreeMap<>();
        for (String key : settings.stringPropertyNames()) {
            if (!key.startsWith(prefix)) continue;
            try {
                result.put(Integer.parseInt(key.substring(prefix.length())), settings.getProperty(key).trim());
            } catch (NumberFormatException ignored) {
                // keys like alert.1.pin belong to an entry, not an entry of their own
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- message handling

    private void handle(Conn from, String type, Element body) {
        switch (type) {
            case "ReqEncryption":
                // "TLS" would upgrade the socket (the stand-in speaks plain TCP); any other answer
                // is the public key the client encrypts its symmetric key with.
                java.security.interfaces.RSAPublicKey publicKey = (java.security.interfaces.RSAPublicKey) encryptionKeys.getPublic();
                from.send("<RspEncryption>" + el("PublicKey",
                        java.util.Base64.getEncoder().encodeToString(publicKey.getPublicExponent().toByteArray()) + ";"
                        + java.util.Base64.getEncoder().encodeToString(publicKey.getModulus().toByteArray()))
                    + el("RequireClientCertificate", false) + "</RspEncryption>");
                break;
            case "IndEncryptionParams":
                try {
                    from.startEncryption(text(body, "EncryptedKey"));
                } catch (java.security.GeneralSecurityException e) {
                    log("could not read the client's key: " + e);
                    from.close();
                }
                break;
            case "ReqAuthentification":
                authenticate(from, text(body, "UserName"), text(body, "Password"));
                break;
            case "ReqUserAlarm":
                userAlarm(from, body);
                break;
            case "RspAlarm": {
                Alert alert = alerts.get(text(body, "ServerGUID"));
                if (alert != null) {
                    synchronized (alert) {
                        alert.answers.put(from.user, new String[] {text(body, "AcknowledgementState"), text(body, "ExtendedResponse")});
                    }
                } else {
                    log("RspAlarm for unknown ServerGUID " + text(body, "ServerGUID"));
                }
                break;
            }
            case "ReqAlarmReport":
                from.send(alarmReport(text(body, "ServerGUID")));
                break;
            case "ReqRunMacro": {
                String id = text(body, "ID");
                String title = setting("macro." + id, "");
                boolean known = !title.isEmpty();
                from.send("<RspRunMacro>" + el("RunID", text(body, "RunID")) + el("Success", known)
                    + el("UserMessage", known ? title : "Unknown macro " + id)
                    + "<AdditionalData></AdditionalData></RspRunMacro>");
                break;
            }
            case "ReqChatStatus":
                chatStatus(from, body);
                break;
            case "IndChatAction":
                chatAction(from, body);
                break;
            case "ReqStoreStatistics":
                // kept in received(); nothing else reads them
                from.send("<RspStoreStatistics>" + el("SuccessfullyStored", true) + "</RspStoreStatistics>");
                break;
            case "IndLogout":
                log("user " + from.user + " logged out (" + text(body, "Reason") + ")");
                from.user = null;
                break;
            default:
                log("received " + type + " (logged and acknowledged only)");
        }
    }

    /** Users from the settings, name -> password, in file order (chat user id = position, from 1). */
    private Map<String, String> users() {
        Map<String, String> users = new LinkedHashMap<>();
        for (String entry : setting("users", "").split(",")) {
            int colon = entry.indexOf(':');
            if (colon > 0) users.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
        }
        return users;
    }

    private int userId(String user) {
        return new ArrayList<>(users().keySet()).indexOf(user) + 1;
    }

    private void authenticate(Conn from, String userName, String password) {
        Map<String, String> users = users();
        boolean accepted = users.containsKey(userName) && users.get(userName).equals(password);
        from.send("<RspAuthentification>" + el("Accepted", accepted)
            + el("SupportedMessages", setting("supportedMessages", ""))
            + el("Reason", accepted ? "" : "Invalid user name or password") + "</RspAuthentification>");
        if (!accepted) {
            log("log-in refused for '" + userName + "'");
            return;
        }
        from.user = userName;
        log("user " + userName + " logged in");
        StringBuilder config = new StringBuilder("<IndConfig><ConfigProperties>");
        for (String key : new TreeSet<>(settings.stringPropertyNames())) {
            if (key.startsWith("config.")) {
                config.append("<Config key=\"").append(esc(key.substring("config.".length()))).append("\">")
                    .append(esc(settings.getProperty(key).trim())).append("</Config>");
            }
        }
        from.send(config.append("</ConfigProperties></IndConfig>").toString());
        StringBuilder description = new StringBuilder("<IndAlarmDescription>");
        for (Map.Entry<Integer, String> alert : numbered("alert.").entrySet()) {
            String p = "alert." + alert.getKey() + ".";
            description.append("<UserAlarm>").append(el("AlarmID", alert.getKey()))
                .append(el("AlarmDescription", alert.getValue()))
                .append(el("PIN", setting(p + "pin", "")))
                .append(el("UserTextPossible", setting(p + "userText", "true")))
                .append(el("ImageID", setting(p + "imageId", "0")))
                .append(el("TABColor", setting(p + "color", "")))
                .append(el("ExtContinuingAlarm", false))
                .append(el("ExtMessageTemplates", ""))
                .append("</UserAlarm>");
        }
        from.send(description.append("</IndAlarmDescription>").toString());
    }

    private void userAlarm(Conn from, Element body) {
        String guid = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        String alarmId = text(body, "AlarmID");
        String subject = setting("alert." + alarmId, "Alert " + alarmId);
        Alert alert = new Alert(from.user);
        alerts.put(guid, alert);
        from.send("<RspUserAlarm>" + el("ServerGUID", guid) + el("Timestamp", now) + "</RspUserAlarm>");
        String indAlarm = "<IndAlarm>" + el("ServerGUID", guid) + el("AlarmID", alarmId)
            + el("Message", text(body, "Message")) + el("Timestamp", now) + el("Subject", subject)
            + el("PIN", setting("alert." + alarmId + ".pin", "")) + el("PINMode", setting("alarm.pinMode", "NEVER"))
            + el("Timeout", setting("alarm.timeout", "300")) + el("NotificationType", setting("alarm.notificationType", "ALARM"))
            + el("ImageID", setting("alert." + alarmId + ".imageId", "0")) + el("TriggeredBy", from.user)
            + el("HandleAsAlarmTriggering", false) + el("TABAlarmColor", setting("alert." + alarmId + ".color", ""))
            + el("GroupAlarmID", guid) + el("IsAlarmChatEnabled", false) + el("TimeoutAfter", 0)
            + el("Priority", setting("alarm.priority", "0")) + el("FormattedMessage", text(body, "FormattedMessage"))
            + "</IndAlarm>";
        for (Conn c : connections) {
            if (c != from && c.user != null && !c.user.equals(from.user)) {
                if (c.send(indAlarm)) {
                    synchronized (alert) {
                        if (!alert.recipients.contains(c.user)) alert.recipients.add(c.user);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- chat

    /** Members of a channel: chat.<id>.members (comma separated), else every user. */
    private List<String> chatMembers(int channelId) {
        String members = setting("chat." + channelId + ".members", "");
        if (members.isEmpty()) return new ArrayList<>(users().keySet());
        List<String> result = new ArrayList<>();
        for (String m : members.split(",")) if (!m.trim().isEmpty()) result.add(m.trim());
        return result;
    }

    private List<Integer> chatChannelsOf(String user) {
        List<Integer> result = new ArrayList<>();
        for (Integer id : numbered("chat.").keySet()) if (chatMembers(id).contains(user)) result.add(id);
        return result;
    }

    /** One Channel element; messages with an id above afterId, or none when afterId is null. */
    private String chatChannelXml(int channelId, Integer afterId) {
        StringBuilder xml = new StringBuilder("<Channel>");
        synchronized (chatMessages) {
            List<String[]> messages = chatMessages.getOrDefault(channelId, new ArrayList<>());
            int latest = messages.isEmpty() ? 0 : Integer.parseInt(messages.get(messages.size() - 1)[0]);
            xml.append(el("ChannelId", channelId)).append(el("LatestLocalMessageId", latest))
                .append(el("Name", setting("chat." + channelId, ""))).append(el("ChannelType", setting("chat." + channelId + ".type", "GROUP")))
                .append(el("AlarmProcessGUID", "")).append(el("MutedUntil", 0)).append(el("PTTMode", "NONE")).append(el("IconId", -1));
            if (afterId != null) {
                xml.append("<DeltaMessages>");
                for (String[] m : messages) {
                    if (Integer.parseInt(m[0]) <= afterId) continue;
                    xml.append("<ChatMessage>").append(el("MessageId", m[0])).append(el("ChatUserID", m[1]))
                        .append(el("MessageType", m[2])).append(el("MessageTimestamp", m[3])).append(el("Content", m[4]))
                        .append(el("CorrelationId", m[5])).append("</ChatMessage>");
                }
                xml.append("</DeltaMessages>");
            }
            xml.append("<LastReadMessagePerUsers>");
            Map<Integer, Integer> lastRead = chatLastRead.getOrDefault(channelId, new TreeMap<>());
            for (String member : chatMembers(channelId)) {
                int id = userId(member);
                if (id > 0) {
                    xml.append("<LastReadMessagePerUser UserID=\"").append(id).append("\" LastMsgID=\"")
                        .append(lastRead.getOrDefault(id, 0)).append("\"/>");
                }
            }
        }
        return xml.append("</LastReadMessagePerUsers></Channel>").toString();
    }

    private String chatUpdate(String user, String channelUpdateKind, String channels) {
        StringBuilder xml = new StringBuilder("<IndChatUpdate>").append(el("UserUpdateKind", "FULL"))
            .append(el("ChannelUpdateKind", channelUpdateKind));
        Set<String> online = loggedInUsers();
        for (String u : users().keySet()) {
            xml.append("<User>").append(el("Name", u)).append(el("Status", online.contains(u) ? "Online" : "Offline"))
                .append(el("UserID", userId(u))).append("</User>");
        }
        return xml.append(channels).append(el("YourUserID", userId(user))).append("</IndChatUpdate>").toString();
    }

    /** ReqChatStatus: the messages the client lacks (DELTA_MESSAGES), then every channel of the user (META_DATA_ALL_CHANNELS). */
    private void chatStatus(Conn from, Element body) {
        if (from.user == null) return;
        List<Integer> mine = chatChannelsOf(from.user);
        StringBuilder delta = new StringBuilder();
        NodeList list = body.getElementsByTagName("Channel");
        for (int i = 0; i < list.getLength(); i++) {
            Element channel = (Element) list.item(i);
            int id;
            int local;
            try {
                id = Integer.parseInt(text(channel, "ChannelId").trim());
                local = Integer.parseInt(text(channel, "LatestLocalMessageId").trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (!mine.contains(id)) continue;
            String xml = chatChannelXml(id, local);
            if (xml.contains("<ChatMessage>")) delta.append(xml);
        }
        if (delta.length() > 0) from.send(chatUpdate(from.user, "DELTA_MESSAGES", delta.toString()));
        StringBuilder all = new StringBuilder();
        for (Integer id : mine) all.append(chatChannelXml(id, null));
        from.send(chatUpdate(from.user, "META_DATA_ALL_CHANNELS", all.toString()));
    }

    /** IndChatAction: a posted message goes to every logged-in member (the sender too); READ_MESSAGE moves the read mark. */
    private void chatAction(Conn from, Element body) {
        if (from.user == null) return;
        String action = text(body, "Action");
        int channelId;
        try {
            channelId = Integer.parseInt(text(body, "ChannelId").trim());
        } catch (NumberFormatException e) {
            log("IndChatAction without ChannelId");
            return;
        }
        if (!chatChannelsOf(from.user).contains(channelId)) {
            log(from.user + " is no member of chat channel " + channelId + " (" + action + ")");
            return;
        }
        int sender = userId(from.user);
        if ("POST_MESSAGE".equals(action)) {
            int messageId = nextChatMessageId.getAndIncrement();
            String type = text(body, "MessageType").isEmpty() ? "MESSAGE" : text(body, "MessageType");
            synchronized (chatMessages) {
                chatMessages.computeIfAbsent(channelId, k -> new ArrayList<>()).add(new String[] {"" + messageId, "" + sender,
                    type, "" + System.currentTimeMillis(), text(body, "Content"),
                    text(body, "CorrelationId").trim().isEmpty() ? "0" : text(body, "CorrelationId").trim()});
                chatLastRead.computeIfAbsent(channelId, k -> new TreeMap<>()).put(sender, messageId);
            }
            String channel = chatChannelXml(channelId, messageId - 1);
            for (Conn c : connections) {
                if (c.user != null && chatMembers(channelId).contains(c.user)) c.send(chatUpdate(c.user, "DELTA_MESSAGES", channel));
            }
        } else if ("READ_MESSAGE".equals(action)) {
            try {
                int read = Integer.parseInt(text(body, "Content").trim());
                synchronized (chatMessages) {
                    chatLastRead.computeIfAbsent(channelId, k -> new TreeMap<>()).merge(sender, read, Math::max);
                }
            } catch (NumberFormatException e) {
                log("READ_MESSAGE without a message id");
            }
        } else {
            log("chat action " + action + " logged only");
        }
    }

    private String alarmReport(String guid) {
        Alert alert = alerts.get(guid);
        int accepted = 0, rejected = 0, timeout = 0, pending = 0;
        StringBuilder acks = new StringBuilder();
        if (alert != null) {
            synchronized (alert) {
                for (String user : alert.recipients) {
                    String[] answer = alert.answers.get(user);
                    if (answer == null) {
                        pending++;
                        continue;
                    }
                    if ("ACCEPTED".equals(answer[0])) accepted++;
                    else if ("REJECTED".equals(answer[0])) rejected++;
                    else if ("TIMEOUT".equals(answer[0])) timeout++;
                    acks.append("<Acknowledgement>").append(el("Name", user)).append(el("State", answer[0]))
                        .append(el("ExtendedResponse", answer[1])).append("</Acknowledgement>");
                }
            }
        }
        return "<RspAlarmReport>" + el("ServerGUID", guid) + el("AcceptedCount", accepted) + el("RejectedCount", rejected)
            + el("TimeoutCount", timeout) + el("PendingCount", pending)
            + "<Acknowledgements>" + acks + "</Acknowledgements></RspAlarmReport>";
    }

    /** Usage: AlarmServer [port] [settings file]; prints each received message type. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path file = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/server/alarm-server.properties");
        AlarmServer server = start(port, file);
        server.printing = true;
        System.out.println("alarm server listening on 127.0.0.1:" + server.port());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
