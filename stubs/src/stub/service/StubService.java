// Stand-in for the app's web service: an HTTP server on this machine that answers the SOAP-style
// requests of CommonUtil.getConnectionData (POST /renvomex), serves the images it stores
// (GET /img/<name>) and the update information (GET /update/version.xml, /update/renvomex.apk).
package stub.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs an HTTP server bound only to the loopback address: each SOAP call is unwrapped to the first
 * element in its Body, its child elements become parameters for the matching Store method, and the
 * returned rows go back as JSON inside an escaped result document. The same server also serves
 * stored images and update files.
 */
public final class StubService {

	private static final String NS = "http://service.renvomex.com/";

	private final Store store = new Store();
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private StubService(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/renvomex", this::soap);
		server.createContext("/img/", this::image);
		server.createContext("/update/", this::update);
		server.setExecutor(pool);
		server.start();
	}

	/** Starts the service on the port (0 = any free port). */
	public static StubService start(int port) {
		try {
			return new StubService(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** args[0] = port, default 8080. */
	public static void main(String[] args) {
		StubService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in web service at http://127.0.0.1:" + s.getPort() + "/renvomex");
	}

	private void soap(HttpExchange ex) throws IOException {
		String method = "unknown";
		String payload;
		try {
			Element call = call(ex.getRequestBody().readAllBytes());
			method = call.getLocalName();
			payload = result("1", null, Json.array(dispatch(method, new Store.Req(params(call), base(ex)))));
		} catch (Store.Fail f) {
			payload = result("0", f.getMessage(), "[]");
		} catch (Exception e) {
			e.printStackTrace();
			payload = result("0", "服务器内部错误", "[]");
		}
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ns:" + method + "Response xmlns:ns=\"" + NS + "\"><ns:return>"
				+ payload.replace("<", "&lt;").replace(">", "&gt;")
				+ "</ns:return></ns:" + method + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private List<Map<String, Object>> dispatch(String method, Store.Req r) {
		switch (method) {
		case "login": return store.login(r);
		case "createcheckcode": return store.createcheckcode(r);
		case "registuserinfor": return store.registuserinfor(r);
		case "registcompany": return store.registcompany(r);
		case "registbabysitter": return store.registbabysitter(r);
		case "updatepwd": return store.updatepwd(r);
		case "findaddress": return store.findaddress(r);
		case "finduserinforbyid": return store.finduserinforbyid(r);
		case "edituserinfor": return store.edituserinfor(r);
		case "findcompanybyid": return store.findcompanybyid(r);
		case "editeagent": return store.editeagent(r);
		case "babysitterlist": return store.babysitterlist(r);
		case "deletebabysitterbyid": return store.deletebabysitterbyid(r);
		case "babysitterbyid": return store.babysitterbyid(r);
		case "editemployeeinfo": return store.editemployeeinfo(r);
		case "updatebabysitterprice": return store.updatebabysitterprice(r);
		case "addgoods": return store.addgoods(r);
		case "findgoodsbybabysitterid": return store.findgoodsbybabysitterid(r);
		case "updategooddaystate": return store.updategooddaystate(r);
		case "deletegoods": return store.deletegoods(r);
		case "commitorder": return store.commitorder(r);
		case "finduserorder": return store.finduserorder(r);
		case "editorderinforstate": return store.editorderinforstate(r);
		case "commentorder": return store.commentorder(r);
		case "orderbyid": return store.orderbyid(r);
		case "searchorder": return store.searchorder(r);
		case "searchbabysitter": return store.searchbabysitter(r);
		case "searchbylonlat": return store.searchbylonlat(r);
		case "findbabysitterskill": return store.findbabysitterskill(r);
		case "savememorandum": return store.savememorandum(r);
		case "findmemorandumlist": return store.findmemorandumlist(r);
		case "deletememorandum": return store.deletememorandum(r);
		case "savefeedbackinfor": return store.savefeedbackinfor(r);
		case "moneyinfo": return store.moneyinfo(r);
		default: throw new Store.Fail("未知的方法：" + method);
		}
	}

	/** The first element inside soap:Body, whatever its namespace. */
	private static Element call(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root;
		try {
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler()); // throws, prints nothing
			root = b.parse(new ByteArrayInputStream(xml)).getDocumentElement();
		} catch (SAXException e) {
			throw new Store.Fail("请求格式错误");
		}
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "Body".equals(n.getLocalName()))
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
					if (c instanceof Element)
						return (Element) c;
		throw new Store.Fail("请求格式错误");
	}

	/** One parameter per child element; the text "null" counts as empty. */
	private static Map<String, String> params(Element call) {
		Map<String, String> p = new HashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				String v = n.getTextContent();
				p.put(n.getLocalName(), "null".equals(v) ? "" : v);
			}
		return p;
	}

	/** The payload; errormsg (only on failure) keeps & < > as entities the client's parser decodes. */
	private static String result(String code, String error, String json) {
		StringBuilder sb = new StringBuilder("<result><returncode>").append(code).append("</returncode>");
		if (error != null)
			sb.append("<errormsg>").append(error.replace("&", "&amp;").replace("<", "&#60;").replace(">", "&#62;")).append("</errormsg>");
		return sb.append("<returninfo>").append(json).append("</returninfo></result>").toString();
	}

	private void image(HttpExchange ex) throws IOException {
		byte[] bytes = store.image(ex.getRequestURI().getPath().substring("/img/".length()));
		if (bytes == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, bytes.length > 3 && bytes[1] == 'P' ? "image/png" : "image/jpeg", bytes);
	}

	/** Update check: version from the setting renvomex.update.version (default 1). */
	private void update(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), version = System.getProperty("renvomex.update.version", "1");
		if (path.equals("/update/version.xml"))
			send(ex, 200, "text/xml;charset=UTF-8", ("<update><version>" + version + "</version><name>renvomex</name><url>"
					+ base(ex) + "/update/renvomex.apk</url></update>").getBytes(StandardCharsets.UTF_8));
		else if (path.equals("/update/renvomex.apk"))
			send(ex, 200, "application/vnd.android.package-archive",
					("renvomex update package, version " + version + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		ex.close();
	}
}
