/*
 * Opens the feedback FAQ, ticket, forum and info flows through FeedBackModule's static calls and
 * checks the dialogs, activities and server records they produce. Each test starts a
 * FeedbackServer, cancels any feedback work left by MainService and picks a random userid. The
 * Native shadow replaces the game's native callback, so the results the game would receive are
 * collected in a list. Network replies arrive off the test thread, so views are read only after
 * await has seen their adapters set.
 */
package com.qualelio.amole;

import static com.qualelio.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.control.TicketNewActivity;
import com.qualelio.android.feedback.net.TransportSession;
import com.qualelio.android.feedback.net.Utility;
import com.qualelio.android.feedback.service.MainService;
import com.qualelio.stub.FeedbackServer;
import com.qualelio.stub.StubHttpServer;

/** The feedback screens as the native game opens them, against the stand-in support server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.qualelio.amole.FeedBackModule", shadows = FeedBackModuleTest.Native.class)
public class FeedBackModuleTest {
	/** Keeps what reaches the game's nativeOnFeedbackInfo as "message [contacts] count". */
	@Implements(FeedBackModule.class)
	public static class Native {
		/**
		 * Synchronized because entries may be added off the test thread while the test reads and
		 * removes them.
		 */
		static final List<String> infos = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected static void nativeOnFeedbackInfo(String message, String[] contacts, int unreadCount) {
			infos.add(message + " " + Arrays.toString(contacts) + " " + unreadCount);
		}
	}

	private FeedbackServer server;
	private Activity activity;
	private int userid;

	@Before
	public void setUp() throws Exception {
		server = FeedbackServer.start();
		// Ends any feedback work left from an earlier test before this one starts.
		MainService.cancelFeedback();
		// A random six-digit id, from 100000 to 999999, keeps each test's tickets apart on the
		// server.
		userid = ThreadLocalRandom.current().nextInt(100000, 1000000);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Dialogs and the ticket screen are opened from this activity.
		FeedBackModule.setActivity(activity);
	}

	@After
	public void tearDown() {
		MainService.cancelFeedback();
	}

	@Test
	public void faqListsCategoriesOpensOneAndSearches() throws Exception {
		FeedBackModule.showFAQ(userid, "1", "molevillage");
		Dialog faq = ShadowDialog.getLatestDialog();
		ListView categories = faq.findViewById(id("suggestList"));
		// The categories load asynchronously; the adapter is set only once they have arrived.
		await(() -> categories.getAdapter() != null);
		assertEquals(2, categories.getCount());
		// Of the two categories, position 1 opens the "Payment" list, which holds a single
		// question.
		click(categories, 1);
		assertEquals(Arrays.asList("My payment did not arrive"), shownTitles("Payment"));

		int shown = ShadowDialog.getShownDialogs().size();
		// An empty search shows a toast and opens no dialog, as the unchanged dialog count shows.
		faq.findViewById(id("search")).performClick();
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		((EditText) faq.findViewById(id("searchEditText"))).setText("phone");
		faq.findViewById(id("search")).performClick();
		// Searching for "phone" opens a result dialog that holds only the matching question.
		assertEquals(Arrays.asList("How do I bind a phone?"), shownTitles("查询结果"));
	}

	@Test
	public void newTicketIsSubmittedWithTheChosenType() throws Exception {
		FeedBackModule.showTicketNew(userid, "1", "molevillage");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TicketNewActivity screen = Robolectric.buildActivity(TicketNewActivity.class, intent).setup().get();
		// Submitting with empty fields shows a toast and keeps the screen open.
		screen.findViewById(id("submit")).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(id("title"))).setText("Lost");
		((EditText) screen.findViewById(id("message"))).setText("My hammer is gone");
		// Choosing "consult" sets the type that the server later records as feedtype 2.
		screen.findViewById(id("consult")).performClick();
		screen.findViewById(id("submit")).performClick();
		// The submission is done off the main thread; the screen finishes after it.
		await(screen::isFinishing);
		List<FeedbackServer.Ticket> tickets = server.tickets(userid);
		assertEquals(1, tickets.size());
		assertEquals(2, tickets.get(0).feedtype);
		assertEquals("Lost", tickets.get(0).title);
		assertEquals("My hammer is gone", tickets.get(0).messages.get(0).content);
	}

	@Test
	public void pictureFromAProviderWithoutAFileLeavesTheTicketScreenOpen() throws Exception {
		FeedBackModule.showTicketNew(userid, "1", "molevillage");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TicketNewActivity screen = Robolectric.buildActivity(TicketNewActivity.class, intent).setup().get();
		// The photo button starts a picker, whose result is fed back below with receiveResult.
		screen.findViewById(id("photoesButton")).performClick();
		// a document provider's picture: its content can be read, but no cursor gives it a file path
		Uri uri = Uri.parse("content://com.example.documents/document/image%3A7");
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(picture()));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(uri));
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
		// The failure is reported only by the toast; the ticket screen stays open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void ticketListPagesAndOpensATicketThatTakesAReply() throws Exception {
		FeedbackServer.Ticket last = null;
		// Twelve tickets make two pages: ten on the first, and T10 and T11 on the second, where
		// row 1 opens T11.
		for (int i = 0; i < 12; i++) {
			last = server.newTicket(userid, "T" + i, "M" + i);
		}
		StubHttpServer.start();
		// Attaches the picture to the last ticket's first message, which the detail view later
		// shows with its pic view visible.
		Utility.doUploadImage(last.session, picture());
		// The support reply becomes message 1, so the user's later reply is stored as the third
		// message.
		server.reply(last.id, "It is in your barn");

		FeedBackModule.showTicketList(userid, "1", "molevillage");
		Dialog list = ShadowDialog.getLatestDialog();
		ListView rows = list.findViewById(id("questionList"));
		View next = list.findViewById(id("nextPage"));
		await(() -> rows.getAdapter() != null);
		assertEquals(10, rows.getCount());
		assertEquals(View.VISIBLE, next.getVisibility());
		Object firstPage = rows.getAdapter();
		next.performClick();
		// The second page replaces the adapter, so a new adapter object signals that it has
		// arrived.
		await(() -> rows.getAdapter() != firstPage);
		// the last page: the service still reports more, the dialog offers none
		assertEquals(2, rows.getCount());
		assertEquals(View.INVISIBLE, next.getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(id("previousPage")).getVisibility());

		click(rows, 1);
		// Opening a ticket shows its detail dialog, which loads asynchronously like the lists.
		Dialog view = ShadowDialog.getLatestDialog();
		ListView messages = view.findViewById(id("replyDetails"));
		await(() -> messages.getAdapter() != null);
		assertEquals("T11", ((TextView) view.findViewById(id("title"))).getText().toString());
		View mine = messages.getAdapter().getView(0, null, messages);
		View support = messages.getAdapter().getView(1, null, messages);
		assertEquals("M11", text(mine, "content"));
		assertEquals(View.VISIBLE, mine.findViewById(id("pic")).getVisibility());
		assertEquals("It is in your barn", text(support, "content"));
		assertEquals(View.GONE, support.findViewById(id("pic")).getVisibility());
		// The user's own row shows GlobalVars.userid as its sender.
		assertEquals(GlobalVars.userid + "", text(mine, "userid"));

		view.findViewById(id("reply")).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(id("content"))).setText("Thanks");
		reply.findViewById(id("submit")).performClick();
		await(() -> !reply.isShowing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The reply is stored as the ticket's third message, after the user's first message and
		// the support reply.
		assertEquals("Thanks", last.messages.get(2).content);

		server.drop();
		// Waiting until the session has closed makes the next reply fail for certain, instead of
		// racing the dropped connection.
		await(() -> !TransportSession.defaultSession().isOpen());
		view.findViewById(id("reply")).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(id("content"))).setText("Hello?");
		again.findViewById(id("submit")).performClick();
		await(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
		// On failure the reply dialog still closes; only the toast differs.
		assertFalse(again.isShowing());
	}

	@Test
	public void eachUsersUnreadCountReachesTheGame() throws Exception {
		FeedbackServer.Ticket ticket = server.newTicket(userid, "Lost", "My hammer is gone");
		server.reply(ticket.id, "Which hammer?");
		server.reply(ticket.id, "Found it");
		// The info text and contacts come fixed from the server; only the unread count differs
		// between users.
		String info = FeedbackServer.INFO + " " + FeedbackServer.CONTACTS;
		FeedBackModule.requestFeedbackInfo(userid, "1", "molevillage");
		await(() -> !Native.infos.isEmpty());
		// Two support replies leave two unread. remove(0) empties the list, so the next await
		// waits for a fresh result.
		assertEquals(info + " 2", Native.infos.remove(0));
		// the session stays logged in: the next user's count comes without a new login
		FeedBackModule.requestFeedbackInfo(userid + 1, "1", "molevillage");
		await(() -> !Native.infos.isEmpty());
		// A user with no tickets gets 0.
		assertEquals(info + " 0", Native.infos.remove(0));
	}

	@Test
	public void forumOpensInTheBrowserAndInTheDialog() {
		// With true as the last argument, the forum opens through a chooser that wraps a view
		// intent; a null tid becomes an empty tid parameter.
		FeedBackModule.showForum("mole", "1", "s3", "7", null, true);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent browse = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(GlobalVars.FORUMURL_NEW + "/?username=mole&gid=1&session=s3&fid=7&tid=", browse.getDataString());

		GlobalVars.packageName = null; // no Feedback screen opened before
		// With false, the same URL, now with tid 9, loads in a dialog's WebView.
		FeedBackModule.showForum("mole", "1", "s3", "7", "9", false);
		WebView web = ShadowDialog.getLatestDialog().findViewById(id("webview"));
		assertEquals(GlobalVars.FORUMURL_NEW + "/?username=mole&gid=1&session=s3&fid=7&tid=9",
				shadowOf(web).getLastLoadedUrl());

		FeedBackModule.showFeedbackForum(userid, "1", "molevillage");
		web = ShadowDialog.getLatestDialog().findViewById(id("webview"));
		// showFeedbackForum loads the fixed FORUMURL, with no user parameters added.
		assertEquals(GlobalVars.FORUMURL, shadowOf(web).getLastLoadedUrl());
	}

	private static File picture() throws Exception {
		File pic = File.createTempFile("pic", ".png");
		pic.deleteOnExit();
		// A 2x2 PNG written with desktop ImageIO, just enough to be a readable picture.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", pic);
		return pic;
	}

	/**
	 * Checks the latest dialog's title, waits for its result list, then returns each row's "title"
	 * entry; each row is a map.
	 */
	private List<String> shownTitles(String title) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) dialog.findViewById(id("title"))).getText().toString());
		ListView results = dialog.findViewById(id("resultList"));
		await(() -> results.getAdapter() != null);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < results.getCount(); i++) {
			titles.add((String) ((Map<?, ?>) results.getItemAtPosition(i)).get("title"));
		}
		return titles;
	}

	private static void click(ListView list, int position) {
		// Builds the row's view and clicks it, passing the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private String text(View row, String name) {
		return ((TextView) row.findViewById(id(name))).getText().toString();
	}

	private int id(String name) {
		// Looks up ids by name at run time, so the test needs no generated id constants for the
		// feedback layouts.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
