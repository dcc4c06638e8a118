/*
 * Tests the wire codec and the request queue built on it. Most tests take the client's registry
 * from registry(), write messages with write() into one byte buffer and read them back through
 * registry.read or queue.readResponse. The queue tests override processRecord to collect each
 * record handled. The last test starts a local HTTP server that refuses POST and answers a GET by
 * echoing its decoded data parameter, so the queue reads its own request back as the reply.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The wire codec the server jobs rest on, with the record types the app's client registers. */
public class CodecTest {

	/** The client's own registry, plus one record type holding a Long, a kind the client has none of. */
	private static HandlerRegistry registry() {
		// The client is built with null arguments only to reach its serializer; a new client is
		// made on each call, and the "long" type is registered on its registry.
		HandlerRegistry registry = new RssFeedClient(null, null, null).serializer;
		registry.register(new RecordType("long", 99, (byte) 3));
		return registry;
	}

	private static byte[] write(HandlerRegistry registry, Message... messages) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Each message goes into the same buffer in turn, so reads return them in the order given
		// here.
		for (Message m : messages)
			registry.write(m, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	@Test
	public void eachFieldTypeIsReadBackAsWritten() {
		HandlerRegistry registry = registry();
		Message stats = new Message("gekkoStats");
		stats.setField("gekkoStatsVersionId", "1.72");
		stats.setField("gekkoStatsNumStarts", new Integer(3));
		Message page = new Message("page");
		page.setField("viewname", "mm");
		page.setField("viewtime", new Long(1L << 40));
		stats.addChild(page);
		Message image = new Message("imagereply");
		image.addChild(new Message("id").setData("r001"));
		image.addChild(new Message("imagedata").setData(new byte[] { 1, 2, 3 }));
		image.addChild(new Message("imagedata"));
		image.addChild(new Message("width").setData(new Integer(-7)));

		// Three top-level messages share one stream; a fourth read hits the end and gives null.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(write(registry, stats, image,
				new Message("long").setData(new Long(-5)))));
		Message s = registry.read(in);
		assertEquals("1.72", s.getField("gekkoStatsVersionId"));
		assertEquals(new Integer(3), s.getField("gekkoStatsNumStarts"));
		assertEquals("a field never set is written as its default", "", s.getField("gekkoStatsUniqueId"));
		// An integer field never set reads back as 0.
		assertEquals(new Integer(0), s.getField("gekkoStatsAverageStartInterval"));
		assertEquals("mm", s.children[0].getField("viewname"));
		assertEquals(new Long(1L << 40), s.children[0].getField("viewtime"));
		Message i = registry.read(in);
		assertEquals("r001", i.getChild("id").data);
		// Reached by index because two children share the name "imagedata".
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) i.children[1].data);
		assertNull("no bytes stay none", i.children[2].data);
		assertEquals(new Integer(-7), i.getChild("width").data);
		assertEquals(new Long(-5), registry.read(in).data);
		assertNull("end of stream", registry.read(in));
	}

	/** An unknown type code ends the reply: what follows it is not handled. */
	@Test
	public void unknownTypeCodeEndsTheReply() throws Exception {
		final List<Message> handled = new Vector<Message>();
		RequestQueue queue = new RequestQueue(null, null) {
			public boolean processRecord(Message m) {
				handled.add(m);
				return false;
			}
		};
		queue.serializer = registry();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(write(queue.serializer, new Message("url").setData("a")));
		// 77 << 8 is 19712, written where the next record would start; only record "a" before it
		// should reach processRecord, and "b" after it never does.
		new DataOutputStream(bytes).writeInt(77 << 8);
		bytes.write(write(queue.serializer, new Message("url").setData("b")));
		queue.readResponse(0, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(1, handled.size());
		assertEquals("a", handled.get(0).data);
	}

	/** "new" 1 makes a notice for a new version; any other value, or none, does not. */
	@Test
	public void versionReplyIsNewOnlyForOne() {
		HandlerRegistry registry = registry();
		// Flags 0, 1 and 2 test values below, at and above 1.
		for (int flag = 0; flag <= 2; flag++) {
			Message reply = new Message("versionreply");
			reply.addChild(new Message("new").setData(new Integer(flag)));
			reply.addChild(new Message("url").setData("http://127.0.0.1/u"));
			// The reply is written and read back first, so the notice is built from a decoded
			// message.
			NoticeMessage notice = new NoticeMessage(registry.read(new DataInputStream(new ByteArrayInputStream(write(registry, reply)))));
			assertEquals(flag == 1, notice.isNew);
			assertEquals("http://127.0.0.1/u", notice.url);
		}
		// With no "new" child at all, isNew stays false.
		assertFalse(new NoticeMessage(new Message("versionreply")).isNew);
	}

	/** A refused POST is sent again as GET ?data=<base64>, and later requests go by GET at once. */
	@Test
	public void refusedPostFallsBackToGetForGood() throws Exception {
		final List<String> methods = new Vector<String>();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			methods.add(exchange.getRequestMethod());
			String query = exchange.getRequestURI().getRawQuery();
			// POST, or a GET without a "data=" query, gets 405 with no body (length -1).
			if (exchange.getRequestMethod().equals("POST") || query == null || !query.startsWith("data=")) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			// substring(5) drops "data="; the decoded bytes are sent back as the body.
			byte[] echo = Base64.getDecoder().decode(query.substring(5));
			exchange.sendResponseHeaders(200, echo.length);
			OutputStream out = exchange.getResponseBody();
			out.write(echo);
			out.close();
		});
		http.start();
		final List<Object> handled = new Vector<Object>();
		RequestQueue queue = new RequestQueue("http://127.0.0.1:" + http.getAddress().getPort() + "/", null) {
			public boolean processRecord(Message m) {
				handled.add(m.data);
				return false;
			}
		};
		queue.serializer = registry();
		try {
			// The text holds a non-ASCII letter and the characters ?&+/=, so it must come through
			// the GET encoding and the server's base64 decoding unchanged.
			queue.enqueue(null, null, new Message("message").setData("første ?&+/="), 60000L, 0);
			// Polls for up to 100 × 50 ms, five seconds, for the reply.
			for (int i = 0; i < 100 && handled.size() < 1; i++)
				Thread.sleep(50);
			queue.enqueue(null, null, new Message("message").setData("andre"), 60000L, 1);
			for (int i = 0; i < 100 && handled.size() < 2; i++)
				Thread.sleep(50);
		} finally {
			http.stop(0);
		}
		assertEquals("[første ?&+/=, andre]", handled.toString());
		// Three requests: the refused POST, its GET retry, and the second message sent by GET
		// directly.
		assertEquals("[POST, GET, GET]", methods.toString());
		// An empty lastError means no error was recorded; its text is the failure message.
		assertTrue(queue.recordStore.lastError, queue.recordStore.lastError.length() == 0);
	}
}
