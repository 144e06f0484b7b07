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
 * Users, offered alerts, macros, chat channels and config come from the settings file (a test may
 * add config values with configure); answers are
 * computed from what is received. Handled: ReqEncryption (the server's RSA public key as
 * base64(exponent);base64(modulus); the client answers IndEncryptionParams with an 8-byte IV and a
 * 24-byte DESede key, RSA/PKCS1-encrypted; from then on each payload is base64 of DESede/CBC/PKCS5,
 * and after each message the direction's IV is XORed with the first 8 cipher bytes), ReqAuthentification
 * (then IndConfig + IndAlarmDescription), ReqUserAlarm (RspUserAlarm + IndAlarm to the others), RspAlarm,
 * ReqAlarmReport, ReqRunMacro, ReqChatStatus, IndChatAction, ReqStoreStatistics, IndLogout,
 * ReqAlertListSearchResult (the users matching the search text, for an alert's added recipients;
 * the macro __ADD_PERSON__ returns the keys of a person entered there);
 * offered alerts carry their message templates (alert.N.templates, separated by |) and whether
 * recipients may be added (alert.N.alertList); every other
 * data message is logged and acknowledged. IndLocationData: the last place a user took (manual, NFC
 * tag, QR code), or the place the settings give a beacon or Wi-Fi access point it saw (place.beacon.N,
 * place.wifi.BSSID), is kept, and the macro __REQ_LOCALIZATION__ answers it as LOCATION/LOCATION_DESCRIPTION.
 * The stand-in itself can alert a user ({@link #alertUser}: an
 * IndAlarm of an offered alert, with PIN and PIN mode, whose RspAlarm answers it keeps, see {@link #answerOf}),
 * hand over an alert missed while offline ({@link #missedAlert}: IndMissedAlerts) and abort an alert that
 * someone else handled ({@link #abortAlert}: IndAbortAlarm), and start a continuing alert
 * ({@link #continuingAlert}: an IndAlarm with ExtContinuingAlarm and the follow-up action it offers,
 * which the app triggers as a ReqUserAlarm carrying the process id).
 * Macros and routes: after log-in IndMacroDescription (macro.N) and IndRouteDescription (route.N) are
 * pushed; ReqRunMacro runs a macro (refused ones answer Success=false; group macros log the user on
 * or off; __LOGGED_IN_USERS__ lists a group's members; __ROUTE_UPDATE_MESSAGE__ stores a route
 * report); ReqRouteAction START/RESUME/EXTEND_TIME/STOP runs a route of the user, whose checkpoints are
 * pushed one by one as ReqNewRouteCheckpoint (after a RESUME the missed one again, with its new time to
 * reach); IndRouteCheckpointReached moves on to the next, and after the last the server ends the route
 * with a ReqRouteAction STOP of its own.
 * Lone worker: the supervision's macros __START_LONE_WORKER__, __RESET_LONE_WORKER__ and
 * __STOP_LONE_WORKER__ are confirmed and the user's supervision state kept ({@link #isLoneWorker}); a
 * state set at the server ({@link #setLoneWorkerState}) is pushed with the configuration as __VALVIRO_STATE__.
 * A connection that starts with 0x2A is an attachment side connection: uploads (file uploads with their map, live uploads such as the error report with their id) are stored by file id
 * and served to downloads (see attachmentConnection). One that goes on with 0x05 or 117 is the
 * push-to-talk connection: kept open, heartbeats echoed, 117 uploads stored (pushToTalkUpload) and
 * played out to the channel's other members, who fetch a voice message (announced by its chat message
 * PTT_MESSAGE) with 121/127 on their own push-to-talk connection while it is still being recorded
 * (pushToTalkDownload); {@link #talk} lets a member talk from the stand-in. An alert may come with an
 * attachment ({@link #alertUserWithAttachment}), fetched with 119 (alertAttachmentDownload), or with
 * a link the app opens itself ({@link #alertUserWithLink}: a web page or a video stream); 118 fetches
 * the map of a place (localizationDownload: the content put under the place's name).
 * Chat rules: a test may deliver a message written earlier ({@link #postChatMessage(String, int, String, long)}),
 * deliver a channel's messages again ({@link #deliverChatAgain}), lose a user's read mark ({@link #forgetReadMark}),
 * refuse posts with IndError 430 ({@link #refuseChatPosts}) and refuse file uploads (UPLOAD_STATE=2, {@link #refuseUploads}).
 * A run may change a setting while the server runs
 * (setSetting, e.g. the config pushed at the next log-in).
 * A test may open a second listener that speaks TLS ({@link #startTls}): its connections must present a
 * client certificate the given key store trusts (the subjects presented: {@link #tlsClients}), then go on
 * as above.
 */
public class AlarmServer {

    private static final byte HEARTBEAT = 0x05;
    private static final byte[] DATA_START = "@RSPMD".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] LONG_START = "#LRSPMD".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] ACK_START = "ACK".getBytes(StandardCharsets.US_ASCII);
    private static final int MAX_SHORT = 0xFFFF;
    /** First byte of an attachment side connection (FileStreamService.ATTACHMENT_STARTBYTE). */
    private static final int ATTACHMENT_START = 0x2A;
    /** Attachments uploaded over the side connection (or offered by a test): file id -> content. */
    private final Map<String, byte[]> attachments = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The access hash of each alert attachment the stand-in offered (attachment id -> hash); a 119 download must name it. */
    private final Map<String, String> accessHashes = new java.util.concurrent.ConcurrentHashMap<>();
    /** Push-to-talk voice messages by message id: the blocks so far, and whether the talk ended (guarded by itself). */
    private final Map<String, VoiceMessage> voiceMessages = Collections.synchronizedMap(new LinkedHashMap<>());

    private final Properties settings = new Properties();
    private final java.security.KeyPair encryptionKeys;
    private final ServerSocket serverSocket;
    private final AtomicInteger nextInvokeId = new AtomicInteger(1);
    private final List<Conn> connections = new CopyOnWriteArrayList<>();
    private final List<String> receivedTypes = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> receivedMessages = new ArrayList<>(); // {type, xml}, guarded by itself
    /** ServerGUID -> alert triggered by a client (triggeredBy, alarmId, message, recipients). */
    private final Map<String, Alert> alerts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** User -> the last place reported in IndLocationData (manual, NFC or QR location). */
    private final Map<String, String> lastPlaces = new java.util.concurrent.ConcurrentHashMap<>();
    /** Chat: channel id -> messages {messageId, chatUserId, messageType, timestamp, content, correlationId}. */
    private final Map<Integer, List<String[]>> chatMessages = new TreeMap<>();
    /** Chat: channel id -> (user id -> last read message id); guarded by chatMessages. */
    private final Map<Integer, Map<Integer, Integer>> chatLastRead = new TreeMap<>();
    /** Chat: channel id -> (user -> muted until, epoch ms) as MUTE_CHANNEL set it; guarded by chatMessages. */
    private final Map<Integer, Map<String, Long>> chatMutedUntil = new TreeMap<>();
    private final AtomicInteger nextChatMessageId = new AtomicInteger(1);
    /** Chat: the error code with which POST_MESSAGE is refused (refuseChatPosts), 0 to accept. */
    private volatile int refusedChatPostCode;
    /** File uploads are refused (refuseUploads). */
    private volatile boolean refusingUploads;
    /** Group macros: macro id -> users logged on to the group. */
    private final Map<String, Set<String>> groupMembers = new TreeMap<>();
    /** Routes running: user -> {route id, index of the current checkpoint}. */
    private final Map<String, int[]> runningRoutes = Collections.synchronizedMap(new TreeMap<>());
    /** Route reports received (ROUTE_UPDATE_MESSAGE of __ROUTE_UPDATE_MESSAGE__), in order. */
    private final List<String> routeReports = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean running = true;
    private volatile boolean printing = false;
    /** The TLS listener (startTls), or null; and the subjects of the client certificates its connections presented. */
    private volatile ServerSocket tlsListener;
    private final List<String> tlsClients = new CopyOnWriteArrayList<>();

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

    /** Adds a configuration value to the IndConfig the server pushes after each log-in (as a config.KEY line of the settings file). */
    public void configure(String key, String value) {
        setSetting("config." + key, value);
    }

    /** Changes one setting of the settings file while running (e.g. "config.KEY" for the next IndConfig). */
    public void setSetting(String key, String value) {
        settings.setProperty(key, value);
    }

    public void stop() {
        running = false;
        try { serverSocket.close(); } catch (IOException ignored) { }
        try { if (tlsListener != null) tlsListener.close(); } catch (IOException ignored) { }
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

    /** The content stored under a file id (uploaded by a client or offered with putAttachment), or null. */
    public byte[] attachment(String fileId) {
        return attachments.get(fileId);
    }

    /** Offers a file on the attachment side connection, as an upload by another client would. */
    public void putAttachment(String fileId, byte[] content) {
        attachments.put(fileId, content);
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

    /**
     * Opens a TLS listener on loopback beside the plain one and returns its port. The server shows a key
     * of keys (PKCS12, its password) and requires a client certificate that keys trusts.
     */
    public int startTls(java.security.KeyStore keys, char[] password) throws java.security.GeneralSecurityException, IOException {
        javax.net.ssl.KeyManagerFactory keyManagers = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        javax.net.ssl.SSLServerSocket listener = (javax.net.ssl.SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        listener.setNeedClientAuth(true);
        tlsListener = listener;
        Thread acceptor = new Thread(() -> acceptTlsLoop(listener), "alarm-server-accept-tls");
        acceptor.setDaemon(true);
        acceptor.start();
        return listener.getLocalPort();
    }

    /** Subjects of the client certificates presented on the TLS listener, in order. */
    public List<String> tlsClients() {
        return new ArrayList<>(tlsClients);
    }

    private void acceptTlsLoop(ServerSocket listener) {
        while (running) {
            try {
                javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket) listener.accept();
                Thread t = new Thread(() -> {
                    try {
                        s.startHandshake();
                        java.security.cert.Certificate client = s.getSession().getPeerCertificates()[0];
                        tlsClients.add(((java.security.cert.X509Certificate) client).getSubjectX500Principal().getName());
                        Conn c = new Conn(s);
                        connections.add(c);
                        c.readLoop();
                    } catch (IOException e) {
                        log("TLS connection " + s.getRemoteSocketAddress() + " failed: " + e);
                        try { s.close(); } catch (IOException ignored) { }
                    }
                }, "alarm-server-tls-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) log("TLS accept failed: " + e);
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
                    } else if (first == ATTACHMENT_START) {
                        attachmentConnection(in, out); // a side connection: one transfer, then closed
                        break;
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
            case "ReqRunMacro":
                runMacro(from, body);
                break;
            case "ReqRouteAction":
                routeAction(from, body);
                break;
            case "IndRouteCheckpointReached":
                checkpointReached(from, body);
                break;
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
            case "IndLocationData":
                locationData(from, body);
                break;
            case "ReqAlertListSearchResult":
                alertListSearch(from, body);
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
        from.send(indConfig(userName));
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
                .append(el("ExtMessageTemplates", setting(p + "templates", "").replace('|', '\u00a6')))
                .append(el("IsAlertListExtensionEnabled", setting(p + "alertList", "false")))
                .append("</UserAlarm>");
        }
        from.send(description.append("</IndAlarmDescription>").toString());
        from.send(macroDescription(userName));
        // Only users with routes get a route list (a route list makes the app refresh its location collectors).
        String routes = routeDescription(userName);
        if (routes != null) from.send(routes);
        chatAfterLogIn(from);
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

    /**
     * ReqAlertListSearchResult: the users whose name contains the search text (any case), one
     * SearchResults element each, as a person (CATEGORY=1) keyed by the user name; the fields are
     * separated by the text "&#166;" as the client splits them. Success=false when none matches.
     */
    private void alertListSearch(Conn from, Element body) {
        String search = text(body, "SearchText");
        StringBuilder results = new StringBuilder();
        for (String user : users().keySet()) {
            if (user.toLowerCase().contains(search.trim().toLowerCase())) {
                results.append(el("SearchResults", "CATEGORY=1&#166;KEY=" + user + "&#166;NAME=" + user + "&#166;MEDIUM=App"));
            }
        }
        from.send("<RspAlertListSearchResult>" + el("SearchText", search) + el("Success", results.length() > 0)
            + el("UserMessage", "") + results + "</RspAlertListSearchResult>");
    }

    /**
     * IndLocationData: keeps the place the user took (manual, NFC tag or QR code) for
     * __REQ_LOCALIZATION__, or else the place of a beacon (its ShortId) or Wi-Fi access point (its
     * BSSID) seen that the settings name (place.beacon.&lt;ShortId&gt;, place.wifi.&lt;BSSID&gt;).
     */
    private void locationData(Conn from, Element body) {
        String seen = seenPlace(body, "BTLELocation", "ShortId", "place.beacon.");
        if (seen == null) seen = seenPlace(body, "WIFILocation", "BSSID", "place.wifi.");
        if (seen != null && from.user != null) {
            lastPlaces.put(from.user, seen);
            log(from.user + " is at " + seen);
        }
        for (String kind : new String[] {"ManualLocation", "NFCLocation", "QRCodeLocation"}) {
            NodeList found = body.getElementsByTagName(kind);
            if (found.getLength() == 0) continue;
            Element location = (Element) found.item(0);
            String place = text(location, "Location");
            if (place.isEmpty()) place = text(location, "Code");
            if (!place.isEmpty() && from.user != null) {
                lastPlaces.put(from.user, place);
                log(from.user + " is at " + place);
            }
        }
    }

    /** The place the settings give to the first beacon or access point of this kind in the location data. */
    private String seenPlace(Element body, String kind, String idElement, String prefix) {
        NodeList found = body.getElementsByTagName(kind);
        if (found.getLength() == 0) return null;
        NodeList ids = ((Element) found.item(0)).getElementsByTagName(idElement);
        for (int i = 0; i < ids.getLength(); i++) {
            String place = setting(prefix + ids.item(i).getTextContent().trim(), "");
            if (!place.isEmpty()) return place;
        }
        return null;
    }

    /**
     * Alerts one user as if another had triggered alert alarmId: an IndAlarm with the given PIN and
     * PIN mode (ALWAYS_PIN, POSITIVE_ONLY, NEGATIVE_ONLY, NEVER, NO_RESPONSE_REQUIRED). Returns the
     * alert's ServerGUID, or null when the user is not logged in.
     */
    public String alertUser(String user, int alarmId, String message, String pin, String pinMode) {
        return sendStandInAlert(user, guid -> indAlarmFromStandIn(guid, alarmId, message, pin, pinMode));
    }

    /**
     * Sends one user a new alert of the stand-in's, its message made from the alert's ServerGUID.
     * Returns the ServerGUID, or null when the user is not logged in.
     */
    private String sendStandInAlert(String user, java.util.function.Function<String, String> messageOf) {
        String guid = UUID.randomUUID().toString();
        Alert alert = new Alert("stand-in");
        alerts.put(guid, alert);
        if (!send(user, messageOf.apply(guid))) {
            alerts.remove(guid);
            return null;
        }
        synchronized (alert) {
            alert.recipients.add(user);
        }
        return guid;
    }

    /** The IndAlarm alertUser and missedAlert send. */
    private String indAlarmFromStandIn(String guid, int alarmId, String message, String pin, String pinMode) {
        return "<IndAlarm>" + el("ServerGUID", guid) + el("AlarmID", alarmId)
            + el("Message", message) + el("Timestamp", System.currentTimeMillis())
            + el("Subject", setting("alert." + alarmId, "Alert " + alarmId))
            + el("PIN", pin) + el("PINMode", pinMode)
            + el("Timeout", setting("alarm.timeout", "300")) + el("NotificationType", setting("alarm.notificationType", "ALARM"))
            + el("ImageID", setting("alert." + alarmId + ".imageId", "0")) + el("TriggeredBy", "stand-in")
            + el("HandleAsAlarmTriggering", false) + el("TABAlarmColor", setting("alert." + alarmId + ".color", ""))
            + el("GroupAlarmID", guid) + el("IsAlarmChatEnabled", false) + el("TimeoutAfter", 0)
            + el("Priority", setting("alarm.priority", "0")) + el("FormattedMessage", "")
            + "</IndAlarm>";
    }

    /**
     * Starts continuing alert processId for a user: an IndAlarm of offered alert alarmId whose
     * ExtContinuingAlarm (action ALERT) offers one follow-up action, an UPDATE that triggers offered
     * alert actionAlarmId under actionTitle. Returns the alert's ServerGUID, or null when the user is
     * not logged in.
     */
    public String continuingAlert(String user, String processId, int alarmId, String message, int actionAlarmId, String actionTitle) {
        return alertWith(user, alarmId, message, guid -> "<ExtContinuingAlarm>" + el("ContinuingAlarm", true) + el("ContinuingAlarmProcessID", processId)
            + el("ContinuingAlarmAction", "ALERT") + el("AlarmBehaviour", "NORMAL")
            + "<PossibleActions><ContinuingAlarmParams>" + param("TITLE", actionTitle)
            + param("ALARM_ID_TO_TRIGGER", String.valueOf(actionAlarmId))
            + param("ALARM_NAME_TO_TRIGGER", setting("alert." + actionAlarmId, "Alert " + actionAlarmId))
            + param("ALARM_ACTION", "UPDATE") + "</ContinuingAlarmParams></PossibleActions>"
            + "<AdditionalInfoProperties></AdditionalInfoProperties></ExtContinuingAlarm>");
    }

    /**
     * Alerts one user (PIN mode NEVER) with further elements in its IndAlarm, made from the alert's
     * ServerGUID. Returns the ServerGUID, or null when the user is not logged in.
     */
    private String alertWith(String user, int alarmId, String message, java.util.function.Function<String, String> extra) {
        return sendStandInAlert(user, guid -> indAlarmFromStandIn(guid, alarmId, message, "", "NEVER")
            .replace("</IndAlarm>", extra.apply(guid) + "</IndAlarm>"));
    }

    private static String param(String key, String value) {
        return "<Param key=\"" + esc(key) + "\">" + esc(value) + "</Param>";
    }

    /**
     * An alert the user missed while offline, as the server hands it over after the log-in
     * (IndMissedAlerts/MissedAlert/Alarm/IndAlarm, nobody answered yet). Returns its ServerGUID, or
     * null when the user is not logged in.
     */
    public String missedAlert(String user, int alarmId, String message) {
        return sendStandInAlert(user, guid -> "<IndMissedAlerts><MissedAlert><Alarm>" + indAlarmFromStandIn(guid, alarmId, message, "", "NEVER")
            + "</Alarm><AlreadyAnsweredBy></AlreadyAnsweredBy></MissedAlert></IndMissedAlerts>");
    }

    /** Tells every recipient of alert guid that respondedBy has already handled it (IndAbortAlarm). */
    public void abortAlert(String guid, String respondedBy) {
        Alert alert = alerts.get(guid);
        if (alert == null) return;
        List<String> recipients;
        synchronized (alert) {
            recipients = new ArrayList<>(alert.recipients);
        }
        for (String user : recipients) {
            send(user, "<IndAbortAlarm>" + el("GroupAlarmID", guid) + el("RespondedBy", respondedBy) + "</IndAbortAlarm>");
        }
    }

    /** The AcknowledgementState the user answered alert guid with (RspAlarm), or null. */
    public String answerOf(String guid, String user) {
        Alert alert = alerts.get(guid);
        if (alert == null) return null;
        synchronized (alert) {
            String[] answer = alert.answers.get(user);
            return answer != null ? answer[0] : null;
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

    /** One Channel element as user gets it; messages with an id above afterId, or none when afterId is null. */
    private String chatChannelXml(int channelId, Integer afterId, String user) {
        StringBuilder xml = new StringBuilder("<Channel>");
        synchronized (chatMessages) {
            List<String[]> messages = chatMessages.getOrDefault(channelId, new ArrayList<>());
            int latest = messages.isEmpty() ? 0 : Integer.parseInt(messages.get(messages.size() - 1)[0]);
            xml.append(el("ChannelId", channelId)).append(el("LatestLocalMessageId", latest))
                .append(el("Name", setting("chat." + channelId, ""))).append(el("ChannelType", setting("chat." + channelId + ".type", "GROUP")))
                .append(el("AlarmProcessGUID", "")).append(el("MutedUntil", chatMutedUntil.getOrDefault(channelId, new TreeMap<>()).getOrDefault(user, 0L))).append(el("PTTMode", setting("chat." + channelId + ".ptt", "NONE"))).append(el("IconId", -1));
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

    /**
     * After log-in the user's chat channels (META_DATA_ALL_CHANNELS), when the configuration pushed to
     * the clients enables chat or push-to-talk; the client asks for their messages with ReqChatStatus.
     */
    private void chatAfterLogIn(Conn from) {
        if (!"true".equals(setting("config.NOVA_CHAT_ENABLED", "false")) && !"true".equals(setting("config.PUSH_TO_TALK_ENABLED", "false"))) {
            return;
        }
        StringBuilder all = new StringBuilder();
        for (Integer id : chatChannelsOf(from.user)) all.append(chatChannelXml(id, null, from.user));
        if (all.length() > 0) from.send(chatUpdate(from.user, "META_DATA_ALL_CHANNELS", all.toString()));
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
            String xml = chatChannelXml(id, local, from.user);
            if (xml.contains("<ChatMessage>")) delta.append(xml);
        }
        if (delta.length() > 0) from.send(chatUpdate(from.user, "DELTA_MESSAGES", delta.toString()));
        StringBuilder all = new StringBuilder();
        for (Integer id : mine) all.append(chatChannelXml(id, null, from.user));
        from.send(chatUpdate(from.user, "META_DATA_ALL_CHANNELS", all.toString()));
    }

    /**
     * IndChatAction: a posted message goes to every logged-in member (the sender too); READ_MESSAGE moves the read mark;
     * MUTE_CHANNEL (Content: the end in epoch ms, empty to unmute) is kept for the user and answered with the channel (META_DATA).
     */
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
        if ("POST_MESSAGE".equals(action) && refusedChatPostCode > 0) {
            refuseChatPost(from, channelId, text(body, "CorrelationId").trim());
        } else if ("POST_MESSAGE".equals(action)) {
            String type = text(body, "MessageType").isEmpty() ? "MESSAGE" : text(body, "MessageType");
            postChat(from.user, channelId, type, text(body, "Content"),
                text(body, "CorrelationId").trim().isEmpty() ? "0" : text(body, "CorrelationId").trim());
        } else if ("READ_MESSAGE".equals(action)) {
            try {
                int read = Integer.parseInt(text(body, "Content").trim());
                synchronized (chatMessages) {
                    chatLastRead.computeIfAbsent(channelId, k -> new TreeMap<>()).merge(sender, read, Math::max);
                }
            } catch (NumberFormatException e) {
                log("READ_MESSAGE without a message id");
            }
        } else if ("MUTE_CHANNEL".equals(action)) {
            String until = text(body, "Content").trim();
            synchronized (chatMessages) {
                Map<String, Long> muted = chatMutedUntil.computeIfAbsent(channelId, k -> new TreeMap<>());
                if (until.isEmpty()) muted.remove(from.user); else muted.put(from.user, Long.parseLong(until));
            }
            for (Conn c : connections) {
                if (from.user.equals(c.user)) c.send(chatUpdate(c.user, "META_DATA", chatChannelXml(channelId, null, c.user)));
            }
        } else {
            log("chat action " + action + " logged only");
        }
    }

    // ---------------------------------------------------------------- attachment side connection

    /**
     * After the start byte 0x2A, one opcode: an upload (120 error report, 123 route image,
     * 124 attachment, 125 chat attachment) sends a map {FILE_ID, ANSWER_REQUIRED} (a file upload,
     * answered by the map {UPLOAD_STATE=1} after the data) or a 1-byte length and the id (a live
     * upload, not answered), then blocks of [u16 BE length][data] ended by 00 00; a download
     * (122 attachment, 126 chat attachment) sends a 1-byte length and the id and gets 2, the i32 BE
     * size and the content, or 4 when the id is unknown. Each transfer is recorded as
     * "AttachmentUpload"/"AttachmentDownload" with the file id. 0x05, 117, 121 and 127 open the
     * push-to-talk connection.
     */
    private void attachmentConnection(DataInputStream in, OutputStream out) throws IOException {
        int opcode = in.read();
        switch (opcode) {
            case 120: case 123: case 124: case 125:
                attachmentUpload(in, out);
                break;
            case 122: case 126:
                attachmentDownload(in, out);
                break;
            case 119:
                alertAttachmentDownload(in, out);
                break;
            case 118:
                localizationDownload(in, out);
                break;
            case HEARTBEAT: case 117: case 121: case 127:
                pushToTalkConnection(opcode, in, out);
                break;
            default:
                log("attachment connection with unsupported opcode " + opcode);
        }
    }

    private void attachmentUpload(DataInputStream in, OutputStream out) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        boolean live = head[1] != 0 || head[2] != 0 || head[3] != 0;
        String fileId = live ? liveUploadId(head, in) : requestedFileId(head, in);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        while (true) {
            int length = in.readUnsignedShort();
            if (length == 0) break;
            byte[] block = new byte[length];
            in.readFully(block);
            content.write(block);
        }
        if (refusingUploads && !live) {
            Map<String, String> refused = new LinkedHashMap<>();
            refused.put("UPLOAD_STATE", "2");
            out.write(mapBytes(refused));
            out.flush();
            record("AttachmentUploadRefused", fileId);
            return;
        }
        attachments.put(fileId, content.toByteArray());
        log("attachment " + fileId + " stored (" + content.size() + " bytes)");
        if (live) {
            record("AttachmentUpload", fileId);
            return;
        }
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("UPLOAD_STATE", "1");
        out.write(mapBytes(answer));
        out.flush();
        record("AttachmentUpload", fileId);
    }

    /**
     * A live upload (FileStreamService.startLiveUpload: error reports, route images, other
     * attachments) names its file by a 1-byte length and the id, and gets no answer; head holds
     * the length and the id's first three bytes.
     */
    private static String liveUploadId(byte[] head, DataInputStream in) throws IOException {
        int length = head[0] & 0xFF;
        byte[] id = new byte[length];
        System.arraycopy(head, 1, id, 0, Math.min(3, length));
        if (length > 3) in.readFully(id, 3, length - 3);
        return new String(id, StandardCharsets.UTF_8);
    }

    /** A file upload (startFileUpload) sends the map {FILE_ID, ANSWER_REQUIRED}; head holds its i32 LE count. */
    private static String requestedFileId(byte[] head, DataInputStream in) throws IOException {
        int count = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | (head[3] & 0xFF) << 24;
        Map<String, String> request = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            request.put(readString(in), readString(in));
        }
        return request.getOrDefault("FILE_ID", "");
    }

    /**
     * The push-to-talk connection stays open: 0x05 is echoed, 117 is an upload, 121/127 a download
     * (each may come first, e.g. after a channel switch); until the client closes it.
     */
    private void pushToTalkConnection(int opcode, DataInputStream in, OutputStream out) throws IOException {
        while (opcode != -1) {
            if (opcode == HEARTBEAT) {
                out.write(HEARTBEAT);
                out.flush();
            } else if (opcode == 117) {
                pushToTalkUpload(in, out);
            } else if (opcode == 121 || opcode == 127) {
                pushToTalkDownload(in, out);
            } else {
                log("push-to-talk connection with unsupported opcode " + opcode);
                return;
            }
            opcode = in.read();
        }
    }

    /**
     * 117: i32 LE channel, the answer byte (1 = go on; 0 would be busy), the message id (i32 LE length
     * + UTF-8), then blocks of [u16 BE length][data] ended by 00 00. The stream is stored under its
     * id like an attachment and recorded as "PttUpload" with "channel id".
     */
    private void pushToTalkUpload(DataInputStream in, OutputStream out) throws IOException {
        int channel = Integer.reverseBytes(in.readInt());
        out.write(1);
        out.flush();
        String messageId = readString(in);
        VoiceMessage voice = new VoiceMessage();
        voiceMessages.put(messageId, voice);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            while (true) {
                int length = in.readUnsignedShort();
                if (length == 0) break;
                byte[] block = new byte[length];
                in.readFully(block);
                content.write(block);
                voice.add(block);
            }
        } finally {
            voice.end();
        }
        attachments.put(messageId, content.toByteArray());
        log("push-to-talk " + messageId + " in channel " + channel + " stored (" + content.size() + " bytes)");
        record("PttUpload", channel + " " + messageId);
    }

    /**
     * 121/127: a 1-byte length and the message id; answered 2 and the voice message's blocks
     * ([u16 BE length][data], as they arrive while the member still talks), ended by 00 00; 4 when
     * the id is unknown. Recorded as "PttDownload" with the id.
     */
    private void pushToTalkDownload(DataInputStream in, OutputStream out) throws IOException {
        byte[] id = new byte[in.read()];
        in.readFully(id);
        String messageId = new String(id, StandardCharsets.UTF_8);
        VoiceMessage voice = voiceMessages.get(messageId);
        if (voice == null) {
            out.write(4);
            out.flush();
            log("push-to-talk " + messageId + " unknown");
            return;
        }
        out.write(2);
        try {
            for (int i = 0; ; i++) {
                byte[] block = voice.block(i);
                if (block == null) break;
                out.write(block.length >> 8);
                out.write(block.length & 0xFF);
                out.write(block);
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        out.write(new byte[] {0, 0});
        out.flush();
        record("PttDownload", messageId);
    }

    /** The blocks of one voice message; a reader waits for the next block until the talk ends. */
    private static final class VoiceMessage {
        private final List<byte[]> blocks = new ArrayList<>();
        private boolean ended;

        synchronized void add(byte[] block) {
            blocks.add(block);
            notifyAll();
        }

        synchronized void end() {
            ended = true;
            notifyAll();
        }

        /** Block i, waiting while it is still to come; null after the last. */
        synchronized byte[] block(int i) throws InterruptedException {
            while (i >= blocks.size() && !ended) wait();
            return i < blocks.size() ? blocks.get(i) : null;
        }
    }

    /**
     * The member talks in a push-to-talk channel: the voice message (16-bit PCM at 8000 Hz) is stored as
     * if uploaded with 117 and announced to the channel's members by its chat message (PTT_MESSAGE, as
     * the client posts it: "id|audio/x-wav;codec=pcm;rate=8000|pushtotalk.raw|not relevant|-1").
     * Returns the message id.
     */
    public String talk(String user, int channelId, byte[] audio) {
        String messageId = UUID.randomUUID().toString();
        VoiceMessage voice = new VoiceMessage();
        for (int at = 0; at < audio.length; at += 1024) {
            voice.add(java.util.Arrays.copyOfRange(audio, at, Math.min(audio.length, at + 1024)));
        }
        voice.end();
        voiceMessages.put(messageId, voice);
        attachments.put(messageId, audio.clone());
        postChat(user, channelId, "PTT_MESSAGE", messageId + "|audio/x-wav;codec=pcm;rate=8000|pushtotalk.raw|not relevant|-1", "0");
        return messageId;
    }

    private void attachmentDownload(DataInputStream in, OutputStream out) throws IOException {
        byte[] id = new byte[in.read()];
        in.readFully(id);
        String fileId = new String(id, StandardCharsets.UTF_8);
        byte[] content = attachments.get(fileId);
        if (content == null) {
            out.write(4);
        } else {
            out.write(2);
            out.write(int4(content.length));
            out.write(content);
        }
        out.flush();
        record("AttachmentDownload", fileId);
    }

    /**
     * Alerts one user (as alertUser, PIN mode NEVER) with one attachment offered for download over the
     * side connection (119): Attachments/Attachment/Param ACCESS_HASH, ALARM_ID, ATTACHMENT_ID, TITLE,
     * FILE_EXTENSION, CONTENT_TYPE. A null content offers an attachment the server does not have (its
     * download is answered as not ready). Returns the alert's ServerGUID, or null when the user is not logged in.
     */
    public String alertUserWithAttachment(String user, int alarmId, String message, String attachmentId, String title,
                                          String fileExtension, String contentType, byte[] content) {
        return alertUserWithAttachment(user, alarmId, message, attachmentId, title, fileExtension, contentType, content, null);
    }

    /**
     * As alertUserWithAttachment, the attachment with a DISPLAY_STYLE (OPEN_ON_ALARM: the app opens it
     * when the user accepts the alert; OPEN_ON_RESPONDED; SHOW_IN_LIST), none when null.
     */
    public String alertUserWithAttachment(String user, int alarmId, String message, String attachmentId, String title,
                                          String fileExtension, String contentType, byte[] content, String displayStyle) {
        String hash = UUID.randomUUID().toString().replace("-", "");
        if (content != null) attachments.put(attachmentId, content.clone());
        accessHashes.put(attachmentId, hash);
        return alertWith(user, alarmId, message, guid -> "<Attachments><Attachment>" + param("ACCESS_HASH", hash)
            + param("ALARM_ID", guid) + param("ATTACHMENT_ID", attachmentId) + param("TITLE", title)
            + param("FILE_EXTENSION", fileExtension) + param("CONTENT_TYPE", contentType)
            + (displayStyle == null ? "" : param("DISPLAY_STYLE", displayStyle)) + "</Attachment></Attachments>");
    }

    /**
     * Alerts one user (as alertUserWithAttachment) with one attachment that is not downloaded but opened
     * by its address: Attachments/Attachment/Param ATTACHMENT_ID, TITLE, URL, FILE_EXTENSION (e.g. "stream"
     * for a video stream) and DO_NOT_DOWNLOAD=true. Returns the alert's ServerGUID, or null when the user
     * is not logged in.
     */
    public String alertUserWithLink(String user, int alarmId, String message, String attachmentId, String title,
                                    String url, String fileExtension) {
        return alertWith(user, alarmId, message, guid -> "<Attachments><Attachment>" + param("ATTACHMENT_ID", attachmentId)
            + param("TITLE", title) + param("URL", url) + param("FILE_EXTENSION", fileExtension)
            + param("DO_NOT_DOWNLOAD", "true") + "</Attachment></Attachments>");
    }

    /**
     * 119: the map {ACCESS_HASH, ALARM_ID, ATTACHMENT_ID, DEVICE_TYPE}; answered by the map {IS_READY=true,
     * ATTACHMENT_TYPE=1 (a file), FILE_SIZE} and the content, or {IS_READY=false} when the attachment is
     * unknown or the hash is not the one offered. Recorded as "AlertAttachmentDownload" with the id.
     */
    private void alertAttachmentDownload(DataInputStream in, OutputStream out) throws IOException {
        Map<String, String> request = readMap(in);
        String attachmentId = request.getOrDefault("ATTACHMENT_ID", "");
        byte[] content = attachments.get(attachmentId);
        Map<String, String> answer = new LinkedHashMap<>();
        if (content == null || !request.getOrDefault("ACCESS_HASH", "").equals(accessHashes.get(attachmentId))) {
            answer.put("IS_READY", "false");
            out.write(mapBytes(answer));
        } else {
            answer.put("IS_READY", "true");
            answer.put("ATTACHMENT_TYPE", "1");
            answer.put("FILE_SIZE", "" + content.length);
            out.write(mapBytes(answer));
            out.write(content);
        }
        out.flush();
        record("AlertAttachmentDownload", attachmentId);
    }

    /**
     * 118: the map {LOCATION, LOCATION_DESCRIPTION, LOCATION_NR}; answered by {IS_READY=true,
     * ATTACHMENT_TYPE=2 (a place), FILE_SIZE, LOC_DESCRIPTION, IS_IN_HOUSE_LOCALIZATION=false} and the map
     * put under the place's name (putAttachment), or {IS_READY=false} when there is none. Recorded as
     * "LocalizationDownload" with the place.
     */
    private void localizationDownload(DataInputStream in, OutputStream out) throws IOException {
        Map<String, String> request = readMap(in);
        String place = request.getOrDefault("LOCATION", "");
        byte[] content = attachments.get(place);
        Map<String, String> answer = new LinkedHashMap<>();
        if (content == null) {
            answer.put("IS_READY", "false");
            out.write(mapBytes(answer));
        } else {
            answer.put("IS_READY", "true");
            answer.put("ATTACHMENT_TYPE", "2");
            answer.put("FILE_SIZE", "" + content.length);
            answer.put("LOC_DESCRIPTION", request.getOrDefault("LOCATION_DESCRIPTION", place));
            answer.put("IS_IN_HOUSE_LOCALIZATION", "false");
            out.write(mapBytes(answer));
            out.write(content);
        }
        out.flush();
        record("LocalizationDownload", place);
    }

    /** Maps on the side connection: i32 LE count, then key and value, each an i32 LE length and UTF-8. */
    private static Map<String, String> readMap(DataInputStream in) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        int count = Integer.reverseBytes(in.readInt());
        for (int i = 0; i < count; i++) {
            map.put(readString(in), readString(in));
        }
        return map;
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] data = new byte[Integer.reverseBytes(in.readInt())];
        in.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] mapBytes(Map<String, String> map) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(int4(Integer.reverseBytes(map.size())));
        for (Map.Entry<String, String> entry : map.entrySet()) {
            for (String s : new String[] {entry.getKey(), entry.getValue()}) {
                byte[] data = s.getBytes(StandardCharsets.UTF_8);
                bytes.write(int4(Integer.reverseBytes(data.length)));
                bytes.write(data);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * A chat message of user in the channel, as that user's IndChatAction POST_MESSAGE posts it: stored
     * and sent to every logged-in member (the sender too). Tests post the other members' messages so.
     */
    public void postChatMessage(String user, int channelId, String content) {
        postChat(user, channelId, "MESSAGE", content, "0");
    }

    /** As postChatMessage with a message type, e.g. MEDIA_MESSAGE (content: id, file type, extension, size, text joined by "&#166;"). */
    public void postChatMessage(String user, int channelId, String type, String content) {
        postChat(user, channelId, type, content, "0");
    }

    private void postChat(String user, int channelId, String type, String content, String correlationId) {
        postChat(user, channelId, type, content, correlationId, System.currentTimeMillis());
    }

    private void postChat(String user, int channelId, String type, String content, String correlationId, long timestamp) {
        int sender = userId(user);
        int messageId = nextChatMessageId.getAndIncrement();
        synchronized (chatMessages) {
            chatMessages.computeIfAbsent(channelId, k -> new ArrayList<>()).add(new String[] {"" + messageId, "" + sender,
                type, "" + timestamp, content, correlationId});
            chatLastRead.computeIfAbsent(channelId, k -> new TreeMap<>()).put(sender, messageId);
        }
        sendChatDelta(channelId, messageId - 1);
    }

    /** Sends the channel's messages after message id since to its logged-in members (DELTA_MESSAGES). */
    private void sendChatDelta(int channelId, int since) {
        for (Conn c : connections) {
            if (c.user != null && chatMembers(channelId).contains(c.user)) c.send(chatUpdate(c.user, "DELTA_MESSAGES", chatChannelXml(channelId, since, c.user)));
        }
    }

    /** A chat message written at writtenAt (e.g. on a device that was offline) and delivered only now, as postChatMessage. */
    public void postChatMessage(String user, int channelId, String content, long writtenAt) {
        postChat(user, channelId, "MESSAGE", content, "0", writtenAt);
    }

    /** Delivers every message of the channel once more to its logged-in members (DELTA_MESSAGES), as after a lost acknowledgement. */
    public void deliverChatAgain(int channelId) {
        sendChatDelta(channelId, 0);
    }

    /** The server loses the user's read mark in the channel (back to 0); the channel's next update carries it so. */
    public void forgetReadMark(String user, int channelId) {
        synchronized (chatMessages) {
            chatLastRead.computeIfAbsent(channelId, k -> new TreeMap<>()).put(userId(user), 0);
        }
    }

    /** With an error code above 0 the server refuses each POST_MESSAGE: IndError 430 "channel id&#166;code" with its correlation id. */
    public void refuseChatPosts(int errorCode) {
        refusedChatPostCode = errorCode;
    }

    /** Refused uploads are read to their end and answered UPLOAD_STATE=2 (not stored). */
    public void refuseUploads(boolean refuse) {
        refusingUploads = refuse;
    }

    /** IndError 430 for a refused POST_MESSAGE. */
    private void refuseChatPost(Conn from, int channelId, String correlationId) {
        from.send("<IndError>" + el("ErrorID", 430) + el("Message", channelId + "&#166;" + refusedChatPostCode)
            + el("CorrelationId", correlationId) + "</IndError>");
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

    // ---------------------------------------------------------------- macros

    /** Route reports received so far (the text of each __ROUTE_UPDATE_MESSAGE__ run). */
    public List<String> routeReports() {
        synchronized (routeReports) { return new ArrayList<>(routeReports); }
    }

    private boolean isGroupMember(String macroId, String user) {
        synchronized (groupMembers) {
            Set<String> members = groupMembers.get(macroId);
            return members != null && members.contains(user);
        }
    }

    /**
     * IndMacroDescription: macro.<ID>=Title; ConfigProperties MANUAL_TRIGGER (macro.<ID>.manual,
     * default true), TYPE=Group for group macros (macro.<ID>.type) with IS_USER_LOGGED_IN of the user,
     * QR_TRIGGER (macro.<ID>.qr: the QR codes, separated by ;, whose scan runs it).
     */
    private String macroDescription(String user) {
        StringBuilder xml = new StringBuilder("<IndMacroDescription>");
        for (Map.Entry<Integer, String> macro : numbered("macro.").entrySet()) {
            String id = String.valueOf(macro.getKey());
            String type = setting("macro." + id + ".type", "");
            xml.append("<Macro>").append(el("ID", id)).append(el("Title", macro.getValue())).append("<ConfigProperties>")
                .append("<Config key=\"MANUAL_TRIGGER\">").append(esc(setting("macro." + id + ".manual", "true"))).append("</Config>");
            if (!type.isEmpty()) {
                xml.append("<Config key=\"TYPE\">").append(esc(type)).append("</Config>")
                    .append("<Config key=\"IS_USER_LOGGED_IN\">").append(isGroupMember(id, user)).append("</Config>");
            }
            String qr = setting("macro." + id + ".qr", "");
            if (!qr.isEmpty()) {
                xml.append("<Config key=\"QR_TRIGGER\">").append(esc(qr)).append("</Config>");
            }
            xml.append("</ConfigProperties></Macro>");
        }
        return xml.append("</IndMacroDescription>").toString();
    }

    /** Data entries of RspRunMacro/AdditionalData. */
    private static String additionalData(Map<String, String> data) {
        StringBuilder xml = new StringBuilder("<AdditionalData>");
        for (Map.Entry<String, String> e : data.entrySet()) {
            xml.append("<Data key=\"").append(esc(e.getKey())).append("\">").append(esc(e.getValue())).append("</Data>");
        }
        return xml.append("</AdditionalData>").toString();
    }

    /**
     * __ADD_PERSON__ (a person entered on the trigger screen): each medium given (PHONE_NUMBER,
     * SMS_NUMBER, MAIL_ADDRESS) comes back as &lt;medium&gt;_KEY, the key an alert's recipients take.
     */
    private static void addPerson(Element body, Map<String, String> result) {
        for (String medium : new String[] {"PHONE_NUMBER", "SMS_NUMBER", "MAIL_ADDRESS"}) {
            String value = data(body, medium);
            if (!value.isEmpty()) result.put(medium + "_KEY", medium + ":" + value);
        }
    }

        private static String data(Element body, String key) {
        NodeList list = body.getElementsByTagName("Data");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (key.equals(e.getAttribute("key"))) return e.getTextContent();
        }
        return "";
    }

    /**
     * ReqRunMacro -> RspRunMacro. Unknown macros and those with macro.<ID>.refuse fail with a
     * message; a group macro toggles the user's membership; __LOGGED_IN_USERS__ (MACRO_ID) lists the
     * group's members; __ROUTE_UPDATE_MESSAGE__ stores a route report while a route runs;
     * __REQ_LOCALIZATION__ answers the last place the user reported.
     */
    private void runMacro(Conn from, Element body) {
        String id = text(body, "ID");
        boolean success;
        String message;
        Map<String, String> result = new LinkedHashMap<>();
        if ("__LOGGED_IN_USERS__".equals(id)) {
            String group = data(body, "MACRO_ID");
            success = !setting("macro." + group, "").isEmpty();
            message = success ? setting("macro." + group, "") : "Unknown macro " + group;
            List<String> in = new ArrayList<>(), out = new ArrayList<>();
            for (String user : users().keySet()) {
                if (!user.equals(from.user)) (isGroupMember(group, user) ? in : out).add(user);
            }
            result.put("IS_USER_LOGGED_IN", String.valueOf(isGroupMember(group, from.user)));
            result.put("LOGGED_IN_USERS", String.join(";", in));
            result.put("LOGGED_OUT_USERS", String.join(";", out));
        } else if ("__REQ_LOCALIZATION__".equals(id)) {
            // The user's position as the server knows it: the last place the client reported.
            String place = lastPlaces.get(from.user);
            success = place != null;
            message = success ? "" : "No position known";
            if (success) {
                result.put("LOCATION", place);
                result.put("LOCATION_DESCRIPTION", place);
                result.put("LOCATION_NR", "0");
            }
        } else if (id.endsWith("_LONE_WORKER__")) {
            message = loneWorkerMacro(from.user, id);
            success = true;
        } else if ("__ADD_PERSON__".equals(id)) {
            success = !data(body, "NAME").isEmpty();
            message = success ? "" : "No name";
            if (success) addPerson(body, result);
        } else if ("__ROUTE_UPDATE_MESSAGE__".equals(id)) {
            success = runningRoutes.containsKey(from.user);
            message = success ? "" : "No route running";
            if (success) routeReports.add(data(body, "ROUTE_UPDATE_MESSAGE"));
        } else {
            String title = setting("macro." + id, "");
            String refused = setting("macro." + id + ".refuse", "");
            success = !title.isEmpty() && refused.isEmpty();
            message = title.isEmpty() ? "Unknown macro " + id : refused.isEmpty() ? title : refused;
            if (success && !setting("macro." + id + ".type", "").isEmpty()) {
                boolean member;
                synchronized (groupMembers) {
                    Set<String> members = groupMembers.computeIfAbsent(id, k -> new TreeSet<>());
                    member = members.add(from.user) || !members.remove(from.user);
                }
                result.put("IS_USER_LOGGED_IN", String.valueOf(member));
            }
        }
        log("macro " + id + " run by " + from.user + ": " + (success ? "done" : "refused (" + message + ")"));
        from.send("<RspRunMacro>" + el("RunID", text(body, "RunID")) + el("Success", success)
            + el("UserMessage", message) + additionalData(result) + "</RspRunMacro>");
    }

    /** Users whose lone-worker supervision runs (started and not stopped). */
    private final Set<String> loneWorkers = java.util.Collections.synchronizedSet(new TreeSet<>());

    /**
     * The lone-worker supervision's macros: __START_LONE_WORKER__ and __RESET_LONE_WORKER__ put the
     * user under supervision, __STOP_LONE_WORKER__ ends it; each is confirmed.
     */
    private String loneWorkerMacro(String user, String id) {
        if ("__STOP_LONE_WORKER__".equals(id)) {
            loneWorkers.remove(user);
            return "Lone worker supervision stopped";
        }
        loneWorkers.add(user);
        return "Lone worker supervision started";
    }

    /** Users' lone-worker state as the server holds it (set at the server, see setLoneWorkerState). */
    private final Map<String, String> loneWorkerStates = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Sets the user's lone-worker state at the server, as a supervisor's console does (a DutyStatus
     * name: IN_SERVICE, OUT_OFF_DUTY, ALERT_ACTIVE), and pushes it to the user's connections as
     * __VALVIRO_STATE__ with the configuration (IndConfig). False when the user is not logged in.
     */
    public boolean setLoneWorkerState(String user, String state) {
        loneWorkerStates.put(user, state);
        if ("OUT_OFF_DUTY".equals(state)) loneWorkers.remove(user);
        else loneWorkers.add(user);
        return send(user, indConfig(user));
    }

    /** The configuration pushed to a user: the config.KEY settings, and the user's lone-worker state if the server holds one. */
    private String indConfig(String user) {
        StringBuilder config = new StringBuilder("<IndConfig><ConfigProperties>");
        for (String key : new TreeSet<>(settings.stringPropertyNames())) {
            if (key.startsWith("config.")) {
                config.append("<Config key=\"").append(esc(key.substring("config.".length()))).append("\">")
                    .append(esc(settings.getProperty(key).trim())).append("</Config>");
            }
        }
        String loneWorkerState = loneWorkerStates.get(user);
        if (loneWorkerState != null) {
            config.append("<Config key=\"__VALVIRO_STATE__\">").append(esc(loneWorkerState)).append("</Config>");
        }
        return config.append("</ConfigProperties></IndConfig>").toString();
    }

    /** Whether the user's lone-worker supervision runs, as the server knows it. */
    public boolean isLoneWorker(String user) {
        return loneWorkers.contains(user);
    }

    // ---------------------------------------------------------------- routes

    /** Checkpoint descriptions of route.<ID>.checkpoints (separated by |). */
    private List<String> checkpoints(int routeId) {
        List<String> list = new ArrayList<>();
        for (String cp : setting("route." + routeId + ".checkpoints", "").split("\\|")) {
            if (!cp.trim().isEmpty()) list.add(cp.trim());
        }
        return list;
    }

    /** A route's users: route.<ID>.users (comma separated), else every user. */
    private boolean hasRoute(int routeId, String user) {
        String users = setting("route." + routeId + ".users", "");
        if (users.isEmpty()) return true;
        for (String u : users.split(",")) if (u.trim().equals(user)) return true;
        return false;
    }

    /**
     * IndRouteDescription of the user's routes (null when there are none): route.<ID>=Description;
     * route.<ID>.start = ListStartType (default BUTTON_PRESS).
     */
    private String routeDescription(String user) {
        StringBuilder xml = new StringBuilder("<IndRouteDescription>");
        boolean any = false;
        for (Map.Entry<Integer, String> route : numbered("route.").entrySet()) {
            if (!hasRoute(route.getKey(), user)) continue;
            any = true;
            String p = "route." + route.getKey() + ".";
            xml.append("<RouteDescription>").append(el("ID", route.getKey())).append(el("Description", route.getValue()))
                .append(el("ListStartType", setting(p + "start", "BUTTON_PRESS"))).append(el("ListStartValue", ""))
                .append(el("AdditionalStartType", "NONE")).append(el("AdditionalStartValue", ""))
                .append("</RouteDescription>");
        }
        return any ? xml.append("</IndRouteDescription>").toString() : null;
    }

    /**
     * ReqNewRouteCheckpoint for the user's current checkpoint (id = index + 1); after a RESUME its
     * TimeToReach is the new time to reach it (.resumeMinutes, default .minutes).
     */
    private void sendCheckpoint(Conn to, int routeId, int index, boolean resumed) {
        String p = "route." + routeId + ".";
        to.send("<ReqNewRouteCheckpoint>" + el("RouteID", routeId) + el("RouteDescription", setting("route." + routeId, ""))
            + el("CheckpointID", index + 1) + el("CheckpointDescription", checkpoints(routeId).get(index))
            + el("TimeToReach", setting(p + (resumed ? "resumeMinutes" : "minutes"), setting(p + "minutes", "15"))) + el("MaxTimeToExtend", setting(p + "extend", "30"))
            + el("CheckpointType", setting(p + "checkpointType", "BUTTON_PRESS")) + el("CheckpointValue", "")
            + el("AdditionalCheckpointType", "NONE") + el("AllowConnectionLoss", true) + "</ReqNewRouteCheckpoint>");
    }

    /** ReqRouteAction from a client -> RspRouteAction; START and RESUME push the current checkpoint after it. */
    private void routeAction(Conn from, Element body) {
        String action = text(body, "Action");
        int routeId = Integer.parseInt(text(body, "RouteID").trim());
        int[] run = runningRoutes.get(from.user);
        String error = "";
        String value = "";
        switch (action) {
            case "START":
                if (setting("route." + routeId, "").isEmpty() || !hasRoute(routeId, from.user)) error = "Unknown route " + routeId;
                else if (checkpoints(routeId).isEmpty()) error = "Route " + routeId + " has no checkpoints";
                else if (run != null) error = "Route " + run[0] + " is already running";
                else runningRoutes.put(from.user, run = new int[] {routeId, 0});
                break;
            case "RESUME":
            case "STOP":
            case "EXTEND_TIME":
                if (run == null || run[0] != routeId) error = "Route " + routeId + " is not running";
                else if ("STOP".equals(action)) runningRoutes.remove(from.user);
                else if ("EXTEND_TIME".equals(action)) value = text(body, "Value");
                break;
            default:
                error = "Unsupported route action " + action;
        }
        log("route action " + action + " of route " + routeId + " by " + from.user + (error.isEmpty() ? "" : ": " + error));
        from.send("<RspRouteAction>" + el("RunID", text(body, "RunID")) + el("Success", error.isEmpty())
            + el("ErrorMessage", error) + el("Value", value) + "</RspRouteAction>");
        if (error.isEmpty() && ("START".equals(action) || "RESUME".equals(action))) sendCheckpoint(from, routeId, run[1], "RESUME".equals(action));
    }

    /** IndRouteCheckpointReached: the next checkpoint, or after the last one the route ends (ReqRouteAction STOP to the client). */
    private void checkpointReached(Conn from, Element body) {
        int routeId = Integer.parseInt(text(body, "RouteID").trim());
        int[] run = runningRoutes.get(from.user);
        if (run == null || run[0] != routeId) {
            log("checkpoint reached on route " + routeId + " that " + from.user + " does not run");
            return;
        }
        run[1]++;
        if (run[1] < checkpoints(routeId).size()) {
            sendCheckpoint(from, routeId, run[1], false);
        } else {
            runningRoutes.remove(from.user);
            from.send("<ReqRouteAction>" + el("Action", "STOP") + el("RunID", "server-stop-" + routeId + "-" + System.currentTimeMillis())
                + el("RouteID", routeId) + el("CheckpointID", 0) + el("Value", "") + "</ReqRouteAction>");
        }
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
