// Stand-in for the recipe server the app talks to through RequestQueue and ServerConnection. It is not
// part of the MIDlet: it runs on the host, bound to 127.0.0.1 only, and answers through the app's
// own codec (the record types RssFeedClient registers). Start it with
//   mvn -q compile exec:java -Dexec.mainClass=server.RecipeServer -Dexec.args="PORT [DIR]"
// and start the app with -Dserver.url=http://127.0.0.1:PORT/ (run.sh does both).
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.HandlerRegistry;
import unnamed.Message;
import unnamed.RssFeedClient;

/**
 * Takes the app's records from a POST body or from GET ?data=<base64> and answers each from the
 * files in DIR: recipeget with the recipes of DIR/recipes.txt, imageget with the bytes of
 * DIR/pictures/<id>.png (none when there is no such file), versionget with a notice whose "new" is 1
 * when the version set in -Dserver.version differs from the one the request carries in its "id"
 * (no version set: nothing new; -Dserver.message and -Dserver.updateurl give its text and link).
 * Stats records are logged.
 */
public final class RecipeServer implements HttpHandler {

	private final HandlerRegistry codec;
	private final File dir;
	private final String version;
	private final String message;
	private final String url;
	private HttpServer http;

	/** Serves the files of dir; version null announces no new version; url null links to this server. */
	public RecipeServer(File dir, String version, String message, String url) {
		// The app's client registers every record type in its constructor; only its codec is used.
		this.codec = new RssFeedClient(null, null, null).serializer;
		this.dir = dir;
		this.version = version;
		this.message = message;
		this.url = url;
	}

	/** Listens on 127.0.0.1:port (0 takes a free port) and returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		String query = exchange.getRequestURI().getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			body = readAll(exchange.getRequestBody());
		} else if (query != null) {
			for (String param : query.split("&")) {
				if (param.startsWith("data=")) {
					body = Base64.getDecoder().decode(URLDecoder.decode(param.substring(5).replace("+", "%2B"), "UTF-8"));
				}
			}
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		int status = 400;
		if (body != null) {
			status = 200;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			DataOutputStream out = new DataOutputStream(reply);
			for (Message request; (request = codec.read(in)) != null;) {
				Message answer = answer(request);
				if (answer != null) {
					codec.write(answer, out);
				}
			}
			if (in.available() > 0) {
				System.out.println("unknown record type, " + in.available() + " bytes left unread");
			}
		}
		exchange.sendResponseHeaders(status, reply.size() == 0 ? -1 : reply.size());
		OutputStream os = exchange.getResponseBody();
		reply.writeTo(os);
		os.close();
	}

	private Message answer(Message request) throws IOException {
		if (request.type.equals("recipeget")) {
			return recipes();
		} else if (request.type.equals("imageget")) {
			String id = (String) request.getChild("id").data;
			File picture = new File(dir, "pictures/" + id + ".png");
			Message reply = new Message("imagereply");
			reply.addChild(new Message("id").setData(id));
			reply.addChild(new Message("imagedata").setData(picture.isFile() ? Files.readAllBytes(picture.toPath()) : new byte[0]));
			return reply;
		} else if (request.type.equals("versionget")) {
			String carried = (String) request.getChild("id").data;
			Message reply = new Message("versionreply");
			reply.addChild(new Message("feedid").setData(request.getChild("feedid").data));
			reply.addChild(new Message("new").setData(new Integer(version != null && !version.equals(carried) ? 1 : 0)));
			reply.addChild(new Message("message").setData(message != null ? message : "Versjon " + version + " er klar."));
			reply.addChild(new Message("url").setData(url != null ? url : "http://127.0.0.1:" + http.getAddress().getPort() + "/update"));
			return reply;
		}
		System.out.println("taken: " + request);
		return null;
	}

	/**
	 * recipes.txt holds "key: value" lines; "id" starts a recipe, followed by "name",
	 * "instructions", "categories" (the app's category names, comma-separated) and "ingredient"
	 * lines "quantity | name | shop section", where the quantity "*" makes the name a heading.
	 */
	private Message recipes() throws IOException {
		Message reply = new Message("recipereply");
		Message recipe = null;
		for (String line : Files.readAllLines(new File(dir, "recipes.txt").toPath(), StandardCharsets.UTF_8)) {
			int colon = line.indexOf(':');
			if (line.startsWith("#") || colon < 0) {
				continue;
			}
			String key = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if (key.equals("id")) {
				reply.addChild(recipe = new Message("recipe"));
				recipe.addChild(new Message("categories"));
				recipe.addChild(new Message("ingredients"));
				recipe.addChild(new Message("id").setData(value));
			} else if (key.equals("name") || key.equals("instructions")) {
				recipe.addChild(new Message(key).setData(value));
			} else if (key.equals("categories")) {
				for (String category : value.split(",")) {
					recipe.getChild("categories").addChild(new Message("category").setData(category.trim()));
				}
			} else if (key.equals("ingredient")) {
				// The appended "| |" gives a missing section as "".
				String[] parts = (value + "| |").split("\\|");
				Message ingredient = new Message("ingredient").setData(parts[1].trim());
				ingredient.setField("qty", parts[0].trim());
				ingredient.setField("category", parts[2].trim());
				recipe.getChild("ingredients").addChild(ingredient);
			}
		}
		return reply;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** Arguments: PORT [DIR], DIR defaulting to "stubs". */
	public static void main(String[] args) throws IOException {
		RecipeServer server = new RecipeServer(new File(args.length > 1 ? args[1] : "stubs"), System.getProperty("server.version"),
				System.getProperty("server.message"), System.getProperty("server.updateurl"));
		System.out.println("Recipe server on http://127.0.0.1:" + server.start(Integer.parseInt(args[0])) + "/");
	}
}
