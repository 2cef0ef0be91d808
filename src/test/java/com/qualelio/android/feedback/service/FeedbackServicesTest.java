/*
 * Drives FAQService, TicketNewService, TicketListService, TicketViewService and TicketAddService
 * as the screens do. They run against FeedbackServer over the feedback transport, and against
 * StubHttpServer for picture uploads. Requests run asynchronously: success shows up as a message
 * code recorded by handler, failure as the passed dialog being dismissed with a toast, so each
 * check awaits one or the other. MainService.cancelFeedback brackets every test, and a random user
 * id per test keeps each test's tickets on the server apart. The last tests cover a dropped
 * connection and replies that BaseResponse.unpack cannot read.
 */
package com.qualelio.android.feedback.service;

import static com.qualelio.Await.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualelio.android.feedback.common.CommonProgressDialog;
import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.net.BaseResponse;
import com.qualelio.android.feedback.net.TransportSession;
import com.qualelio.android.feedback.net.Utility;
import com.qualelio.stub.FeedbackServer;
import com.qualelio.stub.StubHttpServer;

/** The feedback services driven as the screens drive them, against the stand-in support server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackServicesTest {
	private FeedbackServer server;
	private StubHttpServer http;
	private Activity activity;
	/**
	 * Holds the what code of every message handler received, in order; tests clear it before
	 * awaiting a code already seen.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = FeedbackServer.start();
		http = StubHttpServer.start();
		MainService.cancelFeedback();
		// A random six-digit id, 100000 to 999999, so server.tickets returns only this test's
		// tickets.
		GlobalVars.userid = ThreadLocalRandom.current().nextInt(100000, 1000000);
		GlobalVars.appId = "molevillage";
		GlobalVars.language = "zh";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
	}

	@After
	public void tearDown() {
		MainService.cancelFeedback();
	}

	@Test
	public void faqListsCategoriesQuestionsAndSearchResults() throws Exception {
		FAQService faq = new FAQService(dialog(), handler);
		faq.doFAQSortRequest();
		await(() -> messages.contains(GlobalVars.MSG_SORT_SUC));
		List<Map<String, Object>> sorts = faq.getSortList();
		assertEquals(2, sorts.size());
		assertEquals("Account", sorts.get(0).get("title"));
		// The second category's number comes back as the Integer 2.
		assertEquals(2, sorts.get(1).get("category"));

		FAQService seek = new FAQService(dialog(), handler);
		seek.doFAQListRequest(1);
		await(() -> messages.contains(GlobalVars.MSG_SEEK_SUC));
		assertEquals(Arrays.asList("How do I change my password?", "How do I bind a phone?"), titles(seek.getFaqList()));

		// Clears the earlier MSG_SEEK_SUC, so the wait below is for the search's own reply.
		messages.clear();
		// Upper-case PHONE still matches the lower-case title, so the search ignores case.
		seek.doFAQSeekRequest("PHONE");
		await(() -> messages.contains(GlobalVars.MSG_SEEK_SUC));
		assertEquals(Arrays.asList("How do I bind a phone?"), titles(seek.getFaqList()));

		Dialog noMatch = dialog();
		// No match sends no success code; the dismissed dialog and the toast mark the outcome
		// instead.
		new FAQService(noMatch, handler).doFAQSeekRequest("volcano");
		await(() -> !noMatch.isShowing());
		assertEquals("未找到相关问题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newTicketIsSubmittedWithAndWithoutPicture() throws Exception {
		File pic = picture();
		submitTicket((byte) 2, "Lost", "My hammer is gone", pic.getPath());
		submitTicket((byte) 1, "Slow", "The game is slow", null);
		// This is the success toast of the second submit, the last one shown.
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		List<FeedbackServer.Ticket> tickets = server.tickets(GlobalVars.userid);
		assertEquals(2, tickets.size());
		assertEquals("Lost", tickets.get(0).title);
		assertEquals(2, tickets.get(0).feedtype);
		assertEquals("qq 123", tickets.get(0).contact);
		assertEquals("My hammer is gone", tickets.get(0).messages.get(0).content);
		assertEquals(1, tickets.get(0).images.size());
		// The picture's bytes reach the upload path as the pic part, exactly as they are on disk.
		assertArrayEquals(Files.readAllBytes(pic.toPath()), http.requests("/wx_upload.cgi").get(0).parts.get("pic"));
		assertEquals("Slow", tickets.get(1).title);
		assertTrue(tickets.get(1).images.isEmpty());
	}

	@Test
	public void ticketListComesInPages() throws Exception {
		// Twelve tickets give a first page of 10 with more to come, then 2 from offset 10.
		for (int i = 0; i < 12; i++) {
			server.newTicket(GlobalVars.userid, "T" + i, "M" + i);
		}
		Dialog dialog = dialog();
		TicketListService list = new TicketListService(dialog, handler);
		list.doTicketListRequest();
		await(() -> messages.contains(GlobalVars.MSG_TICKETLIST_SUC));
		assertEquals(10, list.getTicketList().size());
		assertEquals("T0", list.getTicketList().get(0).get("title"));
		assertTrue(list.isHasMorePage());

		messages.clear();
		list.doTicketListUnit(10);
		await(() -> messages.contains(GlobalVars.MSG_TICKETLIST_SUC));
		assertEquals(10, list.getListStart());
		// Row 1 of the page starting at 10 is the twelfth ticket, M11.
		assertEquals("M11", list.getTicketList().get(1).get("message"));

		// Offset 20 lies past the last of 12 tickets, so the empty reply ends in the toast and a
		// closed dialog.
		list.doTicketListUnit(20);
		await(() -> !dialog.isShowing());
		assertEquals("您的回复为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ticketIsViewedBeforeAndAfterLoginAndGetsAReply() throws Exception {
		FeedbackServer.Ticket ticket = server.newTicket(GlobalVars.userid, "Lost", "My hammer is gone");
		// Attaches a picture to the ticket's first message on the ticket's session; the server's
		// reply then comes without one.
		Utility.doUploadImage(ticket.session, picture());
		server.reply(ticket.id, "It is in your barn");
		for (int i = 0; i < 2; i++) {
			// first before login (the service logs in), then again on the logged-in session
			assertEquals(i == 1, FeedbackLogin.isLoginBoolean);
			messages.clear();
			TicketViewService view = new TicketViewService(dialog(), handler);
			view.setTicketid(ticket.id);
			view.doTicketViewRequest();
			await(() -> messages.contains(GlobalVars.MSG_TICKETVIEW_SUC));
			assertEquals("Lost", view.getTitle());
			List<Map<String, Object>> rows = view.getViewList();
			// Row 0 is the user's message with its picture; row 1 is the reply.
			assertEquals(GlobalVars.userid, rows.get(0).get("userid"));
			assertNotNull(rows.get(0).get("pic"));
			assertEquals("It is in your barn", rows.get(1).get("content"));
			assertNull(rows.get(1).get("pic"));
		}

		Dialog replyDialog = dialog();
		TicketAddService add = new TicketAddService();
		add.setTicketid(ticket.id);
		add.setContent("Thanks");
		add.setDialog(replyDialog);
		add.doTicketAddRequest();
		await(() -> !replyDialog.isShowing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Index 2, because the new reply follows the first message and the server's reply.
		assertEquals("Thanks", ticket.messages.get(2).content);
	}

	@Test
	public void droppedConnectionReachesTheFailurePath() throws Exception {
		new FAQService(dialog(), handler).doFAQSortRequest();
		await(() -> messages.contains(GlobalVars.MSG_SORT_SUC));
		// Closes the connection the first request opened; the wait below makes sure the client has
		// seen the close before the next request.
		server.drop();
		await(() -> !TransportSession.defaultSession().isOpen());

		Dialog dialog = dialog();
		new FAQService(dialog, handler).doFAQListRequest(1);
		await(() -> !dialog.isShowing());
		assertEquals("系统错误", ShadowToast.getTextOfLatestToast());
		// The failure also clears the login flag, so the next request must log in again.
		assertFalse(FeedbackLogin.isLoginBoolean);
	}

	@Test
	public void connectionDroppedWhileAReplyIsPendingFailsItAndTheNextRequestIsServed() throws Exception {
		new FAQService(dialog(), handler).doFAQSortRequest();
		await(() -> messages.contains(GlobalVars.MSG_SORT_SUC));
		// This time the server drops the connection when the request arrives, leaving its reply
		// pending.
		server.dropOnNextRequest();
		Dialog dialog = dialog();
		new FAQService(dialog, handler).doFAQListRequest(1);
		await(() -> !dialog.isShowing());
		assertEquals("系统错误", ShadowToast.getTextOfLatestToast());

		messages.clear();
		new FAQService(dialog(), handler).doFAQSortRequest(); // logs in again on a new connection
		await(() -> messages.contains(GlobalVars.MSG_SORT_SUC));
	}

	@Test
	public void replyThatCannotBeReadIsNoResponse() {
		// length 8, command, user id: a reply to an unknown command; then a category count with no categories
		assertNull(BaseResponse.unpack(ByteBuffer.allocate(12).putInt(8).putInt(4242).putInt(1).flip()));
		assertNull(BaseResponse.unpack(ByteBuffer.allocate(16).putInt(12).putInt(GlobalVars.FORUMCLASSLIST).putInt(1).putInt(3).flip()));
	}

	private void submitTicket(final byte type, final String title, final String text, String picPath) throws Exception {
		// as TicketNewActivity submits
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// CommonProgressDialog.progressDialog is read right after construction and shown, as the
		// screen does before submitting.
		new CommonProgressDialog(screen);
		CommonProgressDialog.progressDialog.show();
		final TicketNewService service = new TicketNewService(screen);
		service.setContext(screen);
		service.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// The new ticket is sent only once the ticket id request succeeds, which chains
				// the two requests.
				if (msg.what == GlobalVars.MSG_TICKETID_SUC) {
					service.doTicketNewRequest(type, title, text, "qq 123");
				}
			}
		});
		service.setPicPath(picPath);
		service.doTicketIdRequest();
		// The service finishes the screen when the submission is done, and that is the signal
		// awaited here.
		await(screen::isFinishing);
	}

	private Dialog dialog() {
		Dialog dialog = new Dialog(activity);
		// Shown first, so a later !isShowing marks that the service dismissed it.
		dialog.show();
		return dialog;
	}

	private static File picture() throws Exception {
		File file = File.createTempFile("pic", ".png");
		file.deleteOnExit();
		// A 2 by 2 PNG is a small but real image for the upload.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static List<String> titles(List<Map<String, String>> rows) {
		List<String> titles = new ArrayList<String>();
		for (Map<String, String> row : rows) {
			titles.add(row.get("title"));
		}
		return titles;
	}
}
