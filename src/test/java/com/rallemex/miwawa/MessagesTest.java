/*
 * Tests the contacts list, the address book and the conversation screen for a parent and a
 * teacher. It checks which people the list shows, each with the last message exchanged, and that a
 * tap carries targetId and strTitle to MessageActivity. It also checks that a sent message appears
 * as the user's own row and is stored with sender, receiver, parent and teacher ids. Empty text
 * and a non-JSON reply are covered too. Every test reaches the contacts from the iv_jxlx home
 * icon, after logging in where needed.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MessagesTest extends ContentTestBase {

	private static ListView list(NewsActivity news) {
		return (ListView) news.findViewById(R.id.rlv_news);
	}

	@Test
	public void aParentSeesEachTeacherWrittenWithAndTheTeachersInTheAddressBook() throws Exception {
		login("13800000001", "123456", true);
		final NewsActivity contacts = openFromHome(R.id.iv_jxlx);
		// Each row reads name|last message, in the order the server sends them.
		waitFor(() -> Arrays.asList("李军|李老师，运动会需要带什么？", "王芳|收到，我会多留意他喝水。").equals(rows(list(contacts))));
		// Tapping a teacher's row targets that teacher's id, t1.
		assertTarget(tapRow(contacts, list(contacts), "王芳"), "t1", "王芳");

		TextView menu = (TextView) contacts.findViewById(R.id.tv_menu);
		// A parent's menu reads "通讯录" and opens the address book as another NewsActivity.
		assertEquals("通讯录", menu.getText().toString());
		menu.performClick();
		final NewsActivity book = Robolectric.buildActivity(NewsActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
		// Address book rows read name|class.
		waitFor(() -> Arrays.asList("王芳|小班", "李军|大班").equals(rows(list(book))));
		assertTarget(tapRow(book, list(book), "李军"), "t2", "李军");
	}

	@Test
	public void aTeacherSeesEachParentWrittenWith() throws Exception {
		login("13700000011", "111111", false);
		final NewsActivity contacts = openFromHome(R.id.iv_jxlx);
		waitFor(() -> Arrays.asList("乐乐爸爸|乐乐爸爸您好，欢迎来参观。", "小明妈妈|收到，我会多留意他喝水。").equals(rows(list(contacts))));
		// A teacher sees parents instead, and a tap targets parent p1.
		assertTarget(tapRow(contacts, list(contacts), "小明妈妈"), "p1", "小明妈妈");
	}

	@Test
	public void loggedOutTheContactsAskForALogin() throws Exception {
		openFromHome(R.id.iv_jxlx);
		// Without a login the prompt appears as soon as the screen opens.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
	}

	private static void assertTarget(Intent intent, String targetId, String title) {
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(targetId, intent.getStringExtra("targetId"));
		assertEquals(title, intent.getStringExtra("strTitle"));
	}

	/** The conversation's rows, "> " before the user's own (sent layout), "< " before the other's. */
	private static List<String> conversation(MessageActivity a) {
		ListView list = (ListView) a.findViewById(R.id.rlv_message);
		List<String> rows = new ArrayList<>();
		for (int p = list.getHeaderViewsCount(); p < list.getCount() - list.getFooterViewsCount(); p++) {
			View row = list.getChildAt(p - list.getFirstVisiblePosition());
			// A row whose root is a RelativeLayout is taken as the user's own message. Every row
			// must have a tv_message, and every row must be laid out, since the tall screen is
			// relied on.
			rows.add((row instanceof RelativeLayout ? "> " : "< ") + ((TextView) row.findViewById(R.id.tv_message)).getText());
		}
		return rows;
	}

	@Test
	public void aParentReadsTheConversationAndSends() throws Exception {
		login("13800000001", "123456", true);
		final NewsActivity contacts = openFromHome(R.id.iv_jxlx);
		waitFor(() -> rows(list(contacts)).size() == 2);
		final MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, tapRow(contacts, list(contacts), "王芳")).setup().get();
		// The parent's first message is on the sent side, and the teacher's reply on the other
		// side.
		waitFor(() -> Arrays.asList("> 王老师好，小明今天有点咳嗽。", "< 收到，我会多留意他喝水。").equals(conversation(chat)));

		((EditText) chat.findViewById(R.id.et_comment)).setText("谢谢王老师");
		chat.findViewById(R.id.tv_send).performClick();
		// The sent message is added as the third row.
		waitFor(() -> conversation(chat).size() == 3);
		assertEquals("> 谢谢王老师", conversation(chat).get(2));
		assertSaved("谢谢王老师", "p1", "t1", "p1", "t1");
	}

	@Test
	public void aTeacherRepliesAndAnEmptyMessageIsRefused() throws Exception {
		login("13700000011", "111111", false);
		final NewsActivity contacts = openFromHome(R.id.iv_jxlx);
		waitFor(() -> rows(list(contacts)).size() == 2);
		final MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, tapRow(contacts, list(contacts), "小明妈妈")).setup().get();
		// The same conversation seen from the teacher's side, with the sides flipped.
		waitFor(() -> Arrays.asList("< 王老师好，小明今天有点咳嗽。", "> 收到，我会多留意他喝水。").equals(conversation(chat)));

		// Sending with an empty box is refused at once, with no request made.
		chat.findViewById(R.id.tv_send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.et_comment)).setText("小明今天很好");
		chat.findViewById(R.id.tv_send).performClick();
		waitFor(() -> conversation(chat).size() == 3);
		assertEquals("> 小明今天很好", conversation(chat).get(2));
		// The sender and receiver swap for a teacher, while userId stays the parent and teacherId
		// stays the teacher.
		assertSaved("小明今天很好", "t1", "p1", "p1", "t1");
	}

	@Test
	public void aReplyThatIsNotJsonLeavesTheConversationEmpty() throws Exception {
		login("13800000001", "123456", true);
		final NewsActivity contacts = openFromHome(R.id.iv_jxlx);
		waitFor(() -> rows(list(contacts)).size() == 2);
		// The Intent is taken while the server still answers normally. Only the conversation
		// screen then gets the HTML reply.
		Intent intent = tapRow(contacts, list(contacts), "王芳");

		answerEveryRequestWith("<html>服务器维护中</html>");
		final MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		// Once loading ends, the bad reply must have left the list with no rows.
		waitFor(() -> chat.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
		assertEquals(0, conversation(chat).size());
	}

	private static void assertSaved(String content, String sender, String receiver, String parent, String teacher) {
		synchronized (server) {
			List<Map<String, Object>> messages = server.table("message");
			// The seed holds four messages, so a size of 5 proves exactly one message was stored,
			// found at index 4.
			assertEquals(5, messages.size());
			Map<String, Object> m = messages.get(4);
			assertEquals(Arrays.asList(content, sender, receiver, parent, teacher),
					Arrays.asList(m.get("content"), m.get("senderId"), m.get("receiverId"), m.get("userId"), m.get("teacherId")));
		}
	}
}
