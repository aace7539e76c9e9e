// Stand-in for the chat server: pairs the two members of a room and relays their frames over TCP on 127.0.0.1.
package chatrelay;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frames: 14-byte header (name 3, version 3, IR 1, opcode 3, big-endian int body length), then
 * tag(1) / big-endian length(2) / value parameters. A member joins with JOI (tag 1 = self, tag 2 =
 * the other member); SNI and SRR go unchanged to the other member when that one has the same room
 * open, otherwise they are held and handed over, in order, right after that member's JOR for the room.
 */
public class ChatRelay {

	private static final int HEADER_SIZE = 14;
	/** Frames held for a member who has not joined the room, by "receiver sender". */
	private static final Map<String, List<byte[]>> heldFrames = new HashMap<String, List<byte[]>>();

	private final ServerSocket server;
	private final Map<String, Conn> members = new HashMap<String, Conn>();
	private final List<Conn> conns = new ArrayList<Conn>();
	private volatile boolean running = true;

	private ChatRelay(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static ChatRelay start(int port) {
		try {
			final ChatRelay relay = new ChatRelay(port);
			Thread t = new Thread(new Runnable() {
				public void run() {
					relay.acceptLoop();
				}
			}, "ChatRelay-accept");
			t.setDaemon(true);
			t.start();
			return relay;
		} catch (IOException e) {
			throw new IllegalStateException("chat relay cannot listen on port " + port, e);
		}
	}

	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
		}
		List<Conn> all;
		synchronized (this) {
			all = new ArrayList<Conn>(conns);
			members.clear();
		}
		for (Conn c : all) c.close();
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Conn c = new Conn(server.accept());
				synchronized (this) {
					conns.add(c);
				}
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(c);
					}
				}, "ChatRelay-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!running) return;
			}
		}
	}

	private void serve(Conn c) {
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			while (running) {
				byte[] frame = readFrame(in);
				if (frame == null) break;
				String opcode = opcode(frame);
				if ("JOI".equals(opcode)) {
					Map<Integer, String> params = params(frame);
					join(c, params.get(1), params.get(2));
				} else if ("SNI".equals(opcode) || "SRR".equals(opcode)) {
					relay(c, frame);
				} else if ("HNI".equals(opcode)) {
					c.write(frame("HNI", "2"));
				} else if ("REI".equals(opcode)) {
					leave(c);
				}
			}
		} catch (IOException e) {
		} finally {
			leave(c);
			synchronized (this) {
				conns.remove(c);
			}
			c.close();
		}
	}

	/** Joins c to its room, answers JOR and hands over what was held for it there. */
	private synchronized void join(Conn c, String me, String peer) {
		leave(c);
		c.write(frame("JOR", "2"));
		if (me == null || peer == null) return;
		c.me = me;
		c.peer = peer;
		members.put(me, c);
		List<byte[]> held;
		synchronized (heldFrames) {
			held = heldFrames.remove(me + " " + peer);
		}
		if (held != null) for (byte[] f : held) c.write(f);
	}

	/** Sends c's frame to the other member of its room, or holds it until that member joins. */
	private synchronized void relay(Conn c, byte[] frame) {
		if (c.me == null) return;
		Conn partner = partnerOf(c);
		if (partner != null) {
			partner.write(frame);
			return;
		}
		synchronized (heldFrames) {
			String key = c.peer + " " + c.me;
			if (!heldFrames.containsKey(key)) heldFrames.put(key, new ArrayList<byte[]>());
			heldFrames.get(key).add(frame);
		}
	}

	/** How many messages (SNI) are held for receiver from sender. */
	public static int held(String receiver, String sender) {
		int n = 0;
		synchronized (heldFrames) {
			List<byte[]> held = heldFrames.get(receiver + " " + sender);
			if (held != null) for (byte[] f : held) if ("SNI".equals(opcode(f))) n++;
		}
		return n;
	}

	private synchronized void leave(Conn c) {
		if (c.me != null && members.get(c.me) == c) members.remove(c.me);
		c.me = null;
		c.peer = null;
	}

	/** The other member of c's room, when that member has joined the same room. */
	private synchronized Conn partnerOf(Conn c) {
		if (c.me == null) return null;
		Conn other = members.get(c.peer);
		return other != null && c.me.equals(other.peer) ? other : null;
	}

	static String opcode(byte[] frame) {
		return new String(frame, 7, 3, StandardCharsets.US_ASCII);
	}

	/** One whole frame (header and body), or null at end of stream. */
	static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] head = new byte[HEADER_SIZE];
		int first = in.read();
		if (first < 0) return null;
		head[0] = (byte) first;
		in.readFully(head, 1, HEADER_SIZE - 1);
		int len = ((head[10] & 0xFF) << 24) | ((head[11] & 0xFF) << 16) | ((head[12] & 0xFF) << 8) | (head[13] & 0xFF);
		if (len < 0) throw new IOException("bad frame length " + len);
		byte[] frame = new byte[HEADER_SIZE + len];
		System.arraycopy(head, 0, frame, 0, HEADER_SIZE);
		in.readFully(frame, HEADER_SIZE, len);
		return frame;
	}

	/** Parameter values by tag, decoded as UTF-8. */
	static Map<Integer, String> params(byte[] frame) throws IOException {
		Map<Integer, String> params = new HashMap<Integer, String>();
		int idx = HEADER_SIZE;
		while (idx < frame.length) {
			if (idx + 3 > frame.length) throw new IOException("truncated parameter");
			int tag = frame[idx] & 0xFF;
			int len = ((frame[idx + 1] & 0xFF) << 8) | (frame[idx + 2] & 0xFF);
			idx += 3;
			if (idx + len > frame.length) throw new IOException("truncated parameter");
			params.put(tag, new String(frame, idx, len, StandardCharsets.UTF_8));
			idx += len;
		}
		return params;
	}

	/** A frame with no parameters (body length 0). */
	static byte[] frame(String opcode, String ir) {
		return ("FMC001" + ir + opcode + "\0\0\0\0").getBytes(StandardCharsets.US_ASCII);
	}

	private static class Conn {
		final Socket socket;
		String me, peer;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized void write(byte[] frame) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
