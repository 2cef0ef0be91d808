/*
 * Stand-in for the feedback support server (GlobalVars.FORUMFAQURL:FORUMFAQPORT), which can't be had here: a TCP
 * server on a free loopback port speaking the app's frames (length, command, user id, fields; see BaseRequest). It
 * accepts the login, answers the FAQ from feedback-faq.txt beside this file, hands out ticket ids and picture upload
 * sessions (the picture arrives through FeedbackUploadService), keeps tickets and their messages per user in memory,
 * counts support's unread replies and serves the feedback info. start() sets feedback.host and feedback.port, which
 * GlobalVars reads once when it is loaded: start it before anything loads GlobalVars (start() refuses otherwise).
 */
package com.qualelio.stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.qualelio.android.feedback.common.GlobalVars;

public class FeedbackServer {
	public static final String INFO = "Support answers every day from 9:00 to 21:00.";
	public static final List<String> CONTACTS = Arrays.asList("QQ 10001", "support@example.org");
	/** The image host number that picture links are served under (images.example/p1/...). */
	public static final int IMAGE_HOST = 1;

	/** One message of a ticket; user id 0 is support. */
	public static class Message {
		public final int userid;
		public final String content;
		public final long time = System.currentTimeMillis() / 1000;
		boolean read;

		Message(int userid, String content) {
			this.userid = userid;
			this.content = content;
			this.read = userid != 0;
		}
	}

	public static class Ticket {
		public final int id;
		public final int userid;
		public final String session = UUID.randomUUID().toString();
		public String title;
		public String contact;
		public int feedtype;
		public boolean stored;
		public final List<Message> messages = new ArrayList<Message>();
		/** Picture links on the image host, in upload order. */
		public final List<String> images = new ArrayList<String>();

		Ticket(int id, int userid) {
			this.id = id;
			this.userid = userid;
		}
	}

	private static volatile FeedbackServer running;

	private final ServerSocket server;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
	private final List<String[]> categories = new ArrayList<String[]>();
	private final List<String[]> questions = new ArrayList<String[]>();
	private final Map<Integer, Ticket> tickets = new LinkedHashMap<Integer, Ticket>();
	private int nextId = 1000;
	private volatile boolean dropOnRequest;

	private FeedbackServer() throws IOException {
		String category = null;
		File data = new File(System.getProperty("basedir", "."), "stubs/server/com/qualelio/stub/feedback-faq.txt");
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\\|", 2);
			if (line.startsWith("=")) {
				category = fields[0].substring(1);
				categories.add(new String[] { category, fields[1] });
			} else if (!line.startsWith("#") && fields.length == 2) {
				questions.add(new String[] { category, fields[0], fields[1] });
			}
		}
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					clients.add(client);
					new Thread(() -> serve(client)).start();
				}
			} catch (IOException e) {
				// closed
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts the server once per JVM and points feedback.host and feedback.port at it. */
	public static synchronized FeedbackServer start() throws IOException {
		if (running == null) {
			running = new FeedbackServer();
		}
		System.setProperty("feedback.host", "127.0.0.1");
		System.setProperty("feedback.port", String.valueOf(running.server.getLocalPort()));
		if (GlobalVars.FORUMFAQPORT != running.server.getLocalPort()) {
			throw new IllegalStateException("GlobalVars was loaded before FeedbackServer.start()");
		}
		return running;
	}

	/** Closes every open connection, as a server that goes away would. */
	public void drop() throws IOException {
		synchronized (clients) {
			for (Socket client : clients) {
				client.close();
			}
		}
	}

	/** Closes the connection that the next request comes on, unanswered, as a server that goes away then would. */
	public void dropOnNextRequest() {
		dropOnRequest = true;
	}

	/** A stored ticket, as a user's TicketNewRequest would leave it. */
	public synchronized Ticket newTicket(int userid, String title, String message) {
		Ticket ticket = ticketId(userid);
		ticket.title = title;
		ticket.messages.add(new Message(userid, message));
		ticket.stored = true;
		return ticket;
	}

	/** Support's answer to a ticket, unread until its user views the ticket. */
	public synchronized void reply(int ticketId, String content) {
		tickets.get(ticketId).messages.add(new Message(0, content));
	}

	public synchronized List<Ticket> tickets(int userid) {
		List<Ticket> found = new ArrayList<Ticket>();
		for (Ticket ticket : tickets.values()) {
			if (ticket.userid == userid && ticket.stored) {
				found.add(ticket);
			}
		}
		return found;
	}

	/** Adds an uploaded picture to the ticket of the session; its link, or null for an unknown session. */
	static String attachImage(String session) {
		FeedbackServer server = running;
		if (server == null) {
			return null;
		}
		synchronized (server) {
			for (Ticket ticket : server.tickets.values()) {
				if (ticket.session.equals(session)) {
					String link = ticket.id + "_" + ticket.images.size() + ".jpg";
					ticket.images.add(link);
					return link;
				}
			}
		}
		return null;
	}

	private synchronized Ticket ticketId(int userid) {
		Ticket ticket = new Ticket(nextId++, userid);
		tickets.put(ticket.id, ticket);
		return ticket;
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				if (dropOnRequest) {
					dropOnRequest = false;
					return;
				}
				DataInputStream request = new DataInputStream(new ByteArrayInputStream(frame));
				int command = request.readInt();
				int userid = request.readInt();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				DataOutputStream reply = new DataOutputStream(body);
				reply.writeInt(command);
				reply.writeInt(userid);
				synchronized (this) {
					answer(command, userid, request, reply);
				}
				out.writeInt(body.size());
				body.writeTo(out);
				out.flush();
			}
		} catch (IOException e) {
			// the connection ended
		} finally {
			clients.remove(client);
		}
	}

	private void answer(int command, int userid, DataInputStream in, DataOutputStream reply) throws IOException {
		Ticket ticket;
		switch (command) {
		case GlobalVars.CMD_CLILOGIN:
			read(in); // identify
			break;
		case GlobalVars.FORUMCLASSLIST:
			read(in); // language
			read(in); // game
			reply.writeInt(categories.size());
			for (String[] category : categories) {
				reply.writeInt(Integer.parseInt(category[0]));
				write(reply, category[1]);
			}
			break;
		case GlobalVars.FORUMQALIST:
		case GlobalVars.CMD_FAQSEEK:
			read(in);
			read(in);
			String key = command == GlobalVars.FORUMQALIST ? String.valueOf(in.readInt()) : read(in).toLowerCase();
			List<String[]> found = new ArrayList<String[]>();
			for (String[] question : questions) {
				if (command == GlobalVars.FORUMQALIST ? question[0].equals(key)
						: !key.isEmpty() && (question[1] + " " + question[2]).toLowerCase().contains(key)) {
					found.add(question);
				}
			}
			reply.writeInt(found.size());
			for (String[] question : found) {
				write(reply, question[1]);
				write(reply, question[2]);
			}
			break;
		case GlobalVars.CMD_FEEDBACKINFO:
			read(in);
			read(in);
			write(reply, INFO);
			reply.writeInt(CONTACTS.size());
			for (String contact : CONTACTS) {
				write(reply, contact);
			}
			break;
		case GlobalVars.CMD_TICKETUNREAD:
			read(in);
			read(in);
			int unread = 0;
			for (Ticket own : tickets(userid)) {
				for (Message message : own.messages) {
					unread += message.read ? 0 : 1;
				}
			}
			reply.writeInt(unread);
			break;
		case GlobalVars.CMD_TICKETID:
			read(in);
			ticket = ticketId(userid);
			reply.writeInt(ticket.id);
			write(reply, ticket.session);
			break;
		case GlobalVars.CMD_TICKETNEW:
			ticket = own(in.readInt(), userid);
			read(in); // game
			read(in); // identify
			int feedtype = in.readByte();
			String title = read(in);
			String message = read(in);
			String contact = read(in);
			if (ticket != null && !ticket.stored) {
				ticket.feedtype = feedtype;
				ticket.title = title;
				ticket.contact = contact;
				ticket.messages.add(new Message(userid, message));
				ticket.stored = true;
			}
			break;
		case GlobalVars.CMD_TICKETLIST:
			read(in);
			read(in);
			List<Ticket> all = tickets(userid);
			int start = Math.max(0, Math.min(in.readInt(), all.size()));
			List<Ticket> page = all.subList(start, Math.min(all.size(), start + Math.max(0, in.readInt())));
			reply.writeInt(start);
			reply.writeInt(all.size());
			reply.writeInt(page.size());
			for (Ticket item : page) {
				reply.writeInt(item.id);
				write(reply, item.title);
				write(reply, item.messages.get(0).content);
				reply.writeLong(item.messages.get(0).time);
			}
			break;
		case GlobalVars.CMD_TICKETVIEW:
			read(in);
			ticket = own(in.readInt(), userid);
			List<Message> messages = ticket == null ? Collections.<Message>emptyList() : ticket.messages;
			List<String> images = ticket == null ? Collections.<String>emptyList() : ticket.images;
			write(reply, ticket == null ? "" : ticket.title);
			reply.writeInt(messages.size());
			for (Message item : messages) {
				item.read = true;
				reply.writeInt(item.userid);
				write(reply, item.content);
				reply.writeLong(item.time);
			}
			reply.writeInt(images.size());
			for (String link : images) {
				reply.writeInt(IMAGE_HOST);
				write(reply, link);
			}
			break;
		case GlobalVars.CMD_TICKETADD:
			read(in);
			ticket = own(in.readInt(), userid);
			String content = read(in);
			if (ticket != null) {
				ticket.messages.add(new Message(userid, content));
			}
			break;
		default:
			throw new IOException("unknown command " + command);
		}
	}

	/** The user's ticket of that id, or null. */
	private Ticket own(int id, int userid) {
		Ticket ticket = tickets.get(id);
		return ticket != null && ticket.userid == userid ? ticket : null;
	}

	private static String read(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readUnsignedShort()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static void write(DataOutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.writeShort(bytes.length);
		out.write(bytes);
	}
}
