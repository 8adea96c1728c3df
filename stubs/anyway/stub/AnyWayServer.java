package anyway.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import com.ixsaro.anyway.server.xml.SyncXmlParser;
import com.ixsaro.anyway.sync.vo.AnySync;
import com.ixsaro.anyway.sync.vo.Column;
import com.ixsaro.anyway.sync.vo.SyncItem;
import com.ixsaro.anyway.sync.vo.SyncSchema;
import com.ixsaro.anyway.sync.vo.SyncService;
import com.ixsaro.anyway.sync.vo.type.ColumnType;
import com.ixsaro.anyway.sync.vo.type.Command;
import com.ixsaro.anyway.sync.vo.type.ConflictRule;
import com.ixsaro.anyway.sync.vo.type.ErrServer;
import com.ixsaro.anyway.sync.vo.type.ErrSync;
import com.ixsaro.anyway.sync.vo.type.Status;
import com.ixsaro.anyway.sync.vo.type.SyncType;

/**
 * Stand-in for the AnyWay server, which can't be had: a small HTTP/1.1 server on 127.0.0.1 that does the
 * protocol's work for the com.ixsaro.network clients. Header names keep their case and every answer carries
 * Content-Length.
 * <ul>
 * <li>P1 auth: POST with "AnyPublicKey: REQ" answers "AnyPublicKey: Base64(RSA modulus)".</li>
 * <li>P2 API: the body is AES (key from "AnyAesKey", RSA-decrypted) and/or gzip; answers "AnyStatus: 0/SUCCESS",
 * "AnySession" and {"default":{statecode,statemsg,session},"data":request} encoded as the request was; no API key
 * gives "AnyStatus: -1/...".</li>
 * <li>P3 "AnyWay-Request: 00": JSON in, JSON out; {"fileName":f} answers the file f of the root folder as binary.</li>
 * <li>P4 "AnyWay-Request: 03": the body is saved in the root folder under the Base64 "filename".</li>
 * <li>GET /version: the version XML; any other GET: the file of the root folder, or 404.</li>
 * <li>P5 /AnyWaySync/sync: AES + gzip sync XML both ways over the in-memory tables of addSyncService:
 * INITIALIZE answers the schema and all rows, REFRESH applies the client's rows and answers the changes that
 * other devices or putSyncRow made since that device's last sync.</li>
 * </ul>
 * Start: java anyway.stub.AnyWayServer [port] [rootFolder] [version] (port 0 or none: a free one).
 */
public class AnyWayServer implements Runnable {

	private final ServerSocket socket;
	private final File root;
	private final KeyPair rsa;
	private String version = "1.0.0";
	private final Map<String, SyncTable> syncTables = new HashMap<>();

	/** One sync service: its schema, its rows, and the log of changes with the device that made each. */
	private static class SyncTable {
		SyncSchema schema;
		final List<Map<String, Object>> rows = new ArrayList<>();
		final List<Object[]> log = new ArrayList<>();
		final Map<String, Integer> delivered = new HashMap<>();
	}

	public AnyWayServer(int port, File root) throws Exception {
		this.root = root;
		root.mkdirs();
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		rsa = gen.generateKeyPair();
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "AnyWayServer");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("anyway.port", 0);
		File root = new File(args.length > 1 ? args[1] : System.getProperty("anyway.root", "target/anyway-root"));
		AnyWayServer server = new AnyWayServer(port, root);
		if (args.length > 2) server.setVersion(args[2]);
		System.out.println("AnyWay server at " + server.url("") + " serving " + root.getAbsolutePath());
		Thread.currentThread().join();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + socket.getLocalPort() + path;
	}

	public File getRoot() {
		return root;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** Serves a sync service whose rows are matched on mergeKey; columns named in encrypted are stored encrypted on the client. */
	public synchronized void addSyncService(String serviceID, String tableName, String mergeKey, String[] columns, String... encrypted) {
		SyncTable t = new SyncTable();
		t.schema = new SyncSchema();
		t.schema.setServiceID(serviceID);
		t.schema.setTableName(tableName);
		t.schema.setIsUseUID(false);
		t.schema.setConflictRule(ConflictRule.CLIENT_WIN);
		t.schema.setMergeKeys(new String[] { mergeKey });
		List<Column> list = new ArrayList<>();
		for (String c : columns)
			list.add(new Column(c, 100, ColumnType.STRING, java.util.Arrays.asList(encrypted).contains(c)));
		t.schema.setColumns(list);
		syncTables.put(serviceID, t);
	}

	/** A change made on the server side: inserts the row, or updates the one with the same merge key. */
	public synchronized void putSyncRow(String serviceID, Map<String, Object> row) {
		SyncTable t = syncTables.get(serviceID);
		apply(t, t.rows.stream().anyMatch(r -> sameKey(t, r, row)) ? SyncType.UPDATE : SyncType.INSERT, row, "server");
	}

	public synchronized List<Map<String, Object>> syncRows(String serviceID) {
		return new ArrayList<>(syncTables.get(serviceID).rows);
	}

	private static boolean sameKey(SyncTable t, Map<String, Object> a, Map<String, Object> b) {
		String key = t.schema.getMergeKeys()[0];
		return String.valueOf(a.get(key)).equals(String.valueOf(b.get(key)));
	}

	private static void apply(SyncTable t, SyncType type, Map<String, Object> row, String device) {
		t.rows.removeIf(r -> sameKey(t, r, row));
		if (type != SyncType.DELETE) t.rows.add(new HashMap<>(row));
		t.log.add(new Object[] { type, new HashMap<>(row), device });
	}

	private static SyncItem item(SyncType type, Map<String, Object> row) {
		SyncItem item = new SyncItem();
		item.setSyncType(type);
		item.setErrSync(ErrSync.SYNC_OK);
		item.setDatas(row);
		return item;
	}

	/** P5: one sync exchange. */
	@SuppressWarnings("unchecked")
	protected synchronized byte[] sync(byte[] clear) throws Exception {
		AnySync request = SyncXmlParser.parseSyncXml(clear);
		String device = request.getDeviceID() + "/" + request.getUserID();
		List<SyncService> services = new ArrayList<>();
		for (SyncService in : request.getSyncServices()) {
			SyncService out = new SyncService();
			out.setServiceID(in.getServiceID());
			out.setCommand(in.getCommand());
			out.setSyncDate(new Date());
			SyncTable t = syncTables.get(in.getServiceID());
			services.add(out);
			if (t == null) {
				out.setStatus(Status.FAIL);
				continue;
			}
			List<SyncItem> items = new ArrayList<>();
			if (in.getCommand() == Command.INITIALIZE) {
				out.setSyncSchema(t.schema);
				for (Map<String, Object> row : t.rows) items.add(item(SyncType.INSERT, new HashMap<>(row)));
			} else {
				if (in.getSyncItems() != null)
					for (SyncItem i : in.getSyncItems()) apply(t, i.getSyncType(), i.getDatas(), device);
				for (int n = t.delivered.getOrDefault(device, 0); n < t.log.size(); n++) {
					Object[] change = t.log.get(n);
					if (!device.equals(change[2])) items.add(item((SyncType) change[0], (Map<String, Object>) change[1]));
				}
			}
			t.delivered.put(device, t.log.size());
			out.setSyncItems(items);
		}
		AnySync answer = new AnySync();
		answer.setVersion(request.getVersion());
		answer.setErrServer(ErrServer.SERVER_OK);
		answer.setServerURI(url("/AnyWaySync/sync"));
		answer.setDeviceID(request.getDeviceID());
		answer.setUserID(request.getUserID());
		answer.setSyncServices(services);
		return answer.toXML().getBytes(StandardCharsets.UTF_8);
	}

	public void close() throws IOException {
		socket.close();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				new Thread(() -> serve(s)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One parsed request; header lookup ignores case, answers keep the case they are given. */
	public static class Exchange {
		public String method, path;
		public final Map<String, String> headers = new LinkedHashMap<>();
		public byte[] body = new byte[0];
		public int status = 200;
		public final Map<String, String> answerHeaders = new LinkedHashMap<>();
		public byte[] answer = new byte[0];

		public String header(String name) {
			for (Map.Entry<String, String> e : headers.entrySet())
				if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
			return null;
		}
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = c.getInputStream();
			Exchange ex = new Exchange();
			String[] first = readLine(in).split(" ");
			ex.method = first[0];
			ex.path = first.length > 1 ? first[1] : "/";
			for (String line; !(line = readLine(in)).isEmpty();) {
				int i = line.indexOf(':');
				if (i > 0) ex.headers.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			}
			String length = ex.header("Content-Length");
			if (length != null) ex.body = in.readNBytes(Integer.parseInt(length));
			try {
				handle(ex);
			} catch (Exception e) {
				ex.status = 500;
				ex.answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
			OutputStream out = c.getOutputStream();
			StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + (ex.status == 200 ? " OK" : " Error") + "\r\n");
			for (Map.Entry<String, String> e : ex.answerHeaders.entrySet())
				head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			head.append("Content-Length: ").append(ex.answer.length).append("\r\nConnection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(ex.answer);
			out.flush();
		} catch (IOException ignored) {
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1 && b != '\n';)
			if (b != '\r') line.write(b);
		return line.toString("UTF-8");
	}

	protected void handle(Exchange ex) throws Exception {
		if ("GET".equals(ex.method)) {
			if (ex.path.startsWith("/version")) {
				ex.answer = ("<?xml version='1.0' encoding='UTF-8'?><AnyWay><release><row><version>" + version
						+ "</version><url>" + url("/app.apk") + "</url></row></release></AnyWay>").getBytes(StandardCharsets.UTF_8);
			} else {
				File f = new File(root, ex.path.substring(1));
				if (f.isFile()) ex.answer = Files.readAllBytes(f.toPath());
				else ex.status = 404;
			}
			return;
		}
		if ("REQ".equals(ex.header("AnyPublicKey"))) {
			byte[] modulus = ((RSAPublicKey) rsa.getPublic()).getModulus().toByteArray();
			ex.answerHeaders.put("AnyPublicKey", Base64.getEncoder().encodeToString(modulus));
			ex.answer = " ".getBytes(StandardCharsets.UTF_8);
			return;
		}
		String aesKey = aesKey(ex);
		byte[] plain = aesKey == null ? ex.body : aes(Cipher.DECRYPT_MODE, aesKey).doFinal(ex.body);
		boolean gzip = isGzip(plain);
		byte[] clear = gzip ? gunzip(plain) : plain;
		if ("03".equals(ex.header("AnyWay-Request"))) {
			String name = decode64(ex.header("filename"));
			Files.write(new File(root, new File(name).getName()).toPath(), clear);
			JSONObject answer = success(null);
			answer.put("data", new JSONObject().put("fileName", name).put("fileSize", clear.length)
					.put("default", pairs(decode64(ex.header("default")))).put("params", pairs(decode64(ex.header("params")))));
			ex.answer = encode(answer.toString().getBytes(StandardCharsets.UTF_8), aesKey, false);
			return;
		}
		if (ex.path.startsWith("/AnyWaySync/sync")) {
			ex.answer = encode(sync(clear), aesKey, gzip);
			return;
		}
		if ("00".equals(ex.header("AnyWay-Request"))) {
			JSONObject request = new JSONObject(new String(clear, StandardCharsets.UTF_8));
			File f = new File(root, new File(request.optString("fileName", "")).getName());
			if (request.has("fileName") && f.isFile()) {
				ex.answerHeaders.put("Content-Encoding", "binary");
				ex.answerHeaders.put("filename", Base64.getEncoder().encodeToString(f.getName().getBytes(StandardCharsets.UTF_8)));
				ex.answer = encode(Files.readAllBytes(f.toPath()), aesKey, gzip);
			} else {
				ex.answer = encode(success(null).put("data", request).toString().getBytes(StandardCharsets.UTF_8), aesKey, gzip);
			}
			return;
		}
		api(ex, clear, aesKey, gzip);
	}

	/** P2: the JSON API; the answer echoes the request's data under its session. */
	protected void api(Exchange ex, byte[] clear, String aesKey, boolean gzip) throws Exception {
		String header = ex.header("AnyWay-Header");
		JSONObject anyWay = header == null ? new JSONObject() : new JSONObject(header);
		String apiKey = anyWay.optString("AnyApiKey", ex.header("AnyApiKey"));
		if (apiKey == null || apiKey.isEmpty()) {
			ex.answerHeaders.put("AnyStatus", "-1/API key missing");
			ex.answer = encode("{}".getBytes(StandardCharsets.UTF_8), aesKey, gzip);
			return;
		}
		String session = anyWay.optString("AnySession", "");
		if (session.isEmpty() || "init".equals(session) || "null".equals(session)) session = UUID.randomUUID().toString();
		Object data;
		if (ex.header("FileName") != null)
			data = new JSONObject().put("fileName", ex.header("FileName")).put("fileSize", clear.length);
		else
			data = new JSONObject(new String(clear, StandardCharsets.UTF_8));
		ex.answerHeaders.put("AnyStatus", "0/SUCCESS");
		ex.answerHeaders.put("AnySession", session);
		ex.answer = encode(success(session).put("data", data).put("UID", anyWay.optString("UID")).toString()
				.getBytes(StandardCharsets.UTF_8), aesKey, gzip);
	}

	protected static JSONObject success(String session) throws Exception {
		JSONObject head = new JSONObject().put("statecode", "0").put("statemsg", "success");
		if (session != null) head.put("session", session);
		return new JSONObject().put("default", head);
	}

	private static JSONObject pairs(String text) throws Exception {
		JSONObject o = new JSONObject();
		if (text != null)
			for (String pair : text.split(";"))
				if (pair.contains("=")) o.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		return o;
	}

	private static String decode64(String s) {
		return s == null ? null : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	/** The AES key the client sent RSA-encrypted in "AnyAesKey", or null for a clear body. */
	protected String aesKey(Exchange ex) throws Exception {
		String enc = ex.header("AnyAesKey");
		if (enc == null || enc.isEmpty()) return null;
		Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsaCipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
		return new String(rsaCipher.doFinal(Base64.getMimeDecoder().decode(enc)), StandardCharsets.UTF_8);
	}

	private static Cipher aes(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
		return c;
	}

	protected static boolean isGzip(byte[] b) {
		return b.length > 1 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b;
	}

	protected static byte[] gunzip(byte[] b) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
			return in.readAllBytes();
		}
	}

	/** Encodes an answer as the request was: gzip, then AES. */
	protected static byte[] encode(byte[] data, String aesKey, boolean gzip) throws Exception {
		if (gzip) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(bos)) {
				out.write(data);
			}
			data = bos.toByteArray();
		}
		return aesKey == null ? data : aes(Cipher.ENCRYPT_MODE, aesKey).doFinal(data);
	}
}
