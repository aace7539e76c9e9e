package com.cydetra.flus.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetra.flus.R;
import com.cydetra.flus.activity.FriendsActivity;
import com.cydetra.flus.activity.MainActivity;
import com.cydetra.flus.activity.MatchSuccessActivity;
import com.cydetra.flus.chat.activity.ChatRoomActivity;
import com.cydetra.flus.chat.activity.ChatRoomImgViewActivity;
import com.cydetra.flus.chat.client.ChatData;
import com.cydetra.flus.chat.client.ClientMain;
import com.cydetra.flus.chat.client.MsgSocket;
import com.cydetra.flus.chat.client.ParameterBean;
import com.cydetra.flus.chat.client.ProtocolBean;
import com.cydetra.flus.data.Const;
import com.cydetra.flus.data.DataChatRoomSticker;
import com.cydetra.flus.host.Host;
import com.cydetra.flus.rate.AppRate;
import com.cydetra.flus.util.DBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 13: two matched members chat. Ann runs the app; Ben's device is a raw socket speaking the
 * app's frames (MsgPacket/MsgSocket) through the chat relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Static so it outlives the fresh instance JUnit makes per test, giving each test new member
	 * names (chatA1, chatA2, ...).
	 */
	private static int n;
	private JSONObject me, other, match;
	private String mySeq, otherSeq;
	private Peer peer;
	private FriendsActivity friends;

	@Before
	public void up() throws Exception {
		Host.up();
		// Singletons left by the previous test would otherwise carry its socket and room into this
		// one.
		Host.clear(ClientMain.class, "instance");
		Host.clear(ChatRoomActivity.class, "instance");
		Host.clear(AppRate.class, "singleton");
		n++;
		me = Host.member("chatA" + n, "Ann", "F");
		other = Host.member("chatB" + n, "Ben", "M");
		mySeq = me.optString("userseq");
		otherSeq = other.optString("userseq");
		// Each member says hello to the other. Only the second hello, which completes the match,
		// answers with result 201.
		Host.hello(other, me);
		match = Host.hello(me, other);
		assertEquals("201", match.optString("result"));
		Host.signIn(me);
		// Ann's home screen, where every way into a chat starts
		Host.open(MainActivity.class, new Intent());
		Host.settle(1000);
		// The empty loop drains the started intents, so no popup is ever created.
		while (Host.nextIntent(0) != null) {
			// popups MainActivity opens over itself
		}
		// Built after Ann signs in. Ben is the Peer's own side and Ann its partner.
		peer = new Peer(otherSeq, mySeq);
	}

	@After
	public void down() {
		// Null when setup failed before the peer was made.
		if (peer != null) {
			peer.close();
		}
		if (ClientMain.instance != null) {
			ClientMain.instance.dispose();
		}
	}

	@Test
	public void matchedMembersExchangeTextAndStickerWithReadMarks() throws Exception {
		ActivityController<ChatRoomActivity> rc = roomFromMenu();
		ChatRoomActivity room = rc.get();
		ListView log = (ListView) room.findViewById(R.id.chat_room_list_chat_log);

		// Ann writes; Ben gets it and reads it
		((EditText) room.findViewById(R.id.edit_chat_room_send_message)).setText("Hi Ben");
		room.findViewById(R.id.btn_chat_room_send).performClick();
		ProtocolBean text = peer.expect("SNI");
		assertEquals("T", text.P_MSGTYPE);
		assertEquals("Hi Ben", URLDecoder.decode(text.P_MSGTEXT, "UTF-8"));
		assertNotNull(Host.await(() -> Host.texts(log).contains("[Unread]"), 3000));
		peer.read(text);
		assertNotNull(Host.await(() -> !Host.texts(log).contains("[Unread]"), 5000));

		// Ann opens the stickers and picks one
		room.findViewById(R.id.btn_chat_room_emo).performClick();
		// The sticker slots get their data tag later, so the slot is used only once it has one.
		View slot = Host.await(() -> {
			View v = room.findViewById(R.id.img_board_write_stick01);
			return v != null && v.getTag() != null ? v : null;
		}, 5000);
		slot.performClick();
		ProtocolBean sticker = peer.expect("SNI");
		assertEquals("E", sticker.P_MSGTYPE);
		assertEquals(((com.cydetra.flus.data.DataChatRoomSticker) slot.getTag()).getSimgurl(), URLDecoder.decode(sticker.P_MSGTEXT, "UTF-8"));
		peer.read(sticker);
		// A second click closes the panel again.
		room.findViewById(R.id.btn_chat_room_emo).performClick();

		// Ben answers with a text and a sticker; Ann's app shows both and marks them read
		String t1 = peer.say("T", "Hello Ann");
		// The app answers every received message with a read receipt that carries its write time.
		assertEquals(t1, peer.expect("SRR").P_WRTTIME);
		String t2 = peer.say("E", Host.backend.apiUrl().replace("/app/api/", "/art/heart2.png"));
		ProtocolBean receipt = peer.expect("SRR");
		assertEquals(t2, receipt.P_WRTTIME);
		assertEquals("A", receipt.P_RCVTYPE);
		assertNotNull(Host.await(() -> Host.texts(log).contains("[Hello Ann]") && shown(log, R.id.include_room_other_image) != null, 3000));

		ArrayList<ChatData> rows = history();
		assertEquals(4, rows.size());
		StringBuilder b = new StringBuilder();
		for (ChatData c : rows) {
			b.append(c.getType()).append(c.getUser()).append(c.isRead() ? "r " : "u ");
		}
		// One entry per row: type, user, then r or u for read. Ann's two come first with user 1,
		// Ben's follow with 2, all read.
		assertEquals("T1r E1r T2r E2r ", b.toString());
	}

	@Test
	public void theStickerPanelOpensWithNoPackAndOffersEveryStickerOfAFullLastPage() throws Exception {
		// The backend's sticker data is changed in place and shared by all tests, so the finally
		// block puts back both the pack list and the first pack's count.
		JSONObject data = (JSONObject) Host.field(Host.backend, "data");
		Object packs = data.get("stickers");
		JSONObject smiles = data.getJSONArray("stickers").getJSONObject(0);
		String count = smiles.getString("count");
		try {
			// no sticker pack is on offer: the panel opens empty
			data.put("stickers", new JSONArray());
			ActivityController<ChatRoomActivity> rc = roomFromMenu();
			rc.get().findViewById(R.id.btn_chat_room_emo).performClick();
			assertEquals(View.VISIBLE, rc.get().findViewById(R.id.lay_board_write_emoticon).getVisibility());
			rc.get().findViewById(R.id.btn_chat_room_emo).performClick();

			// the first pack now has sixteen stickers, two full pages, and Ann picks the last one
			data.put("stickers", packs);
			// The count is kept as a string. Sixteen stickers fill two pages of the eight slots
			// listed below.
			smiles.put("count", "16");
			rc.recreate();
			ChatRoomActivity room = rc.get();
			Host.await(() -> ClientMain.getInstance().checkSocketConnect(), 5000);
			Host.settle(300);
			room.findViewById(R.id.btn_chat_room_emo).performClick();
			ViewGroup pager = (ViewGroup) room.findViewById(R.id.emoticonPager);
			int[] ids = { R.id.img_board_write_stick01, R.id.img_board_write_stick02, R.id.img_board_write_stick03, R.id.img_board_write_stick04,
					R.id.img_board_write_stick05, R.id.img_board_write_stick06, R.id.img_board_write_stick07, R.id.img_board_write_stick08 };
			// Only tagged slots from every pager page are collected. Null is returned until all 16
			// are on offer, so a short last page ends in the failure below.
			View last = Host.await(() -> {
				ArrayList<View> offered = new ArrayList<View>();
				for (int i = 0; i < pager.getChildCount(); i++) {
					for (int id : ids) {
						View v = pager.getChildAt(i).findViewById(id);
						if (v != null && v.getTag() != null) {
							offered.add(v);
						}
					}
				}
				for (View v : offered) {
					if (offered.size() == 16 && ((DataChatRoomSticker) v.getTag()).getSimgurl().endsWith("/smile16.png")) {
						return v;
					}
				}
				return null;
			}, 5000);
			assertNotNull("not all 16 stickers offered", last);
			last.performClick();
			assertTrue(URLDecoder.decode(peer.expect("SNI").P_MSGTEXT, "UTF-8").endsWith("/smile16.png"));
		} finally {
			data.put("stickers", packs);
			smiles.put("count", count);
		}
	}

	@Test
	public void aRoomMadeAgainAfterTheAppWasEndedKeepsItsPartner() throws Exception {
		ActivityController<ChatRoomActivity> rc = roomFromMenu();
		peer.say("T", "Back soon");
		peer.expect("SRR");
		// in the background the system ends the app, and makes the room again from what it saved
		Bundle saved = new Bundle();
		rc.pause().saveInstanceState(saved).stop().destroy();
		// With the partner statics, singletons and chat address reset, the room below can only
		// find Ben and reconnect through what it saved in the Bundle.
		Const.otherSEQ = "";
		Const.otherNickName = "";
		// Pointing the chat address away from the relay means the connect awaited below can
		// succeed only with the address the room saved.
		Const.CHAT_IP = "127.0.0.2";
		Host.clear(ClientMain.class, "instance");
		Host.clear(ChatRoomActivity.class, "instance");
		rc = Robolectric.buildActivity(ChatRoomActivity.class, rc.getIntent()).setup(saved);
		ChatRoomActivity room = rc.get();
		ListView log = (ListView) room.findViewById(R.id.chat_room_list_chat_log);
		assertNotNull(Host.await(() -> Host.texts(log).contains("[Back soon]"), 3000));
		assertNotNull(Host.await(() -> ClientMain.getInstance().checkSocketConnect(), 5000));
		Host.settle(300);
		((EditText) room.findViewById(R.id.edit_chat_room_send_message)).setText("I am back");
		room.findViewById(R.id.btn_chat_room_send).performClick();
		// URL encoding turns spaces into '+'.
		assertEquals("I+am+back", peer.expect("SNI").P_MSGTEXT);
	}

	@Test
	public void historyIsKeptAcrossReopeningAndBackOffersRatingOnce() throws Exception {
		ActivityController<ChatRoomActivity> rc = roomFromMenu();
		String t = peer.say("T", "See you");
		peer.expect("SRR");
		rc.get().findViewById(R.id.btn_chat_room_back).performClick();
		// The first back press offers a rating. The negative button is "later", so the second back
		// press at the end shows no dialog.
		assertTrue(Host.screen(rc.get()).contains("dialog: [Rate FLUS]"));
		Host.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(rc.get().isFinishing());
		rc.pause().stop().destroy();
		// Leaving the room drops the chat connection.
		assertFalse(ClientMain.getInstance().checkSocketConnect());

		// reopened from the partner list: the history comes from the device's store
		rc = roomFromList();
		ListView log = (ListView) rc.get().findViewById(R.id.chat_room_list_chat_log);
		assertNotNull(Host.await(() -> Host.texts(log).contains("[See you]"), 3000));
		// the messages still reach the reopened room
		peer.say("T", "Still there?");
		peer.expect("SRR");
		assertNotNull(Host.await(() -> Host.texts(log).contains("[Still there?]"), 3000));

		// asked to rate "later": back now leaves at once
		rc.get().onBackPressed();
		assertNull(Host.dialog());
		assertTrue(rc.get().isFinishing());
		assertEquals(t, history().get(0).getDate());
	}

	@Test
	public void aMessageSentWhileAwayIsCountedThenShownWhenTheRoomOpens() throws Exception {
		String t = peer.say("T", "Are you free tonight?");
		Host.settle(300);
		openFriends(1);
		View row = ((ListView) friends.findViewById(R.id.chatting_chat_list)).getChildAt(0);
		// The badge counts the one message received while the room was closed.
		assertEquals("1", ((TextView) row.findViewById(R.id.txt_chat_list_chat_cnt)).getText().toString());
		ListView log = (ListView) roomFromList().get().findViewById(R.id.chat_room_list_chat_log);
		assertNotNull(Host.await(() -> Host.texts(log).contains("[Are you free tonight?]"), 3000));
		assertEquals(t, peer.expect("SRR").P_WRTTIME);
	}

	@Test
	public void reportMenuDeletesTheHistory() throws Exception {
		ActivityController<ChatRoomActivity> rc = roomFromMenu();
		peer.say("T", "Forget me");
		peer.expect("SRR");
		assertEquals(1, history().size());
		// one Ben wrote at midnight today lists first, at 0:00
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		String night = peer.say("T", "Good night", midnight.getTime());
		peer.expect("SRR");
		// It sorts by write time, not arrival, so the midnight message comes ahead of "Forget me".
		assertEquals(night, history().get(0).getDate());
		// In the yyyyMMddHH layout that say() writes, characters 8–9 are the hour; "00" shows the
		// GMT write time was turned back into local midnight.
		assertEquals("00", history().get(0).getDeviceDate().substring(8, 10));
		assertTrue(Host.texts(rc.get().findViewById(R.id.chat_room_list_chat_log)).contains("[0:00]"));
		rc.get().findViewById(R.id.btn_chat_room_report).performClick();
		// The first item of the report list is chosen.
		shadowOf((AlertDialog) Host.dialog()).clickOnItem(0);
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(rc.get().isFinishing());
		assertEquals(0, history().size());
	}

	@Test
	public void photosFromCameraAndAlbumAreUploadedSentAndShownFullSize() throws Exception {
		// The album pick below resolves its content Uri through this provider.
		Robolectric.setupContentProvider(com.cydetra.flus.host.Media.class, MediaStore.AUTHORITY);
		ActivityController<ChatRoomActivity> rc = roomFromMenu();
		ChatRoomActivity room = rc.get();
		room.findViewById(R.id.chat_room_btn_photo).performClick();
		Host.dialog().findViewById(R.id.chat_room_photo_dialog_btnProfileFromCamera).performClick();
		// the camera writes the picture, the crop screen its square
		Intent camera = shadowOf(room).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture goes where the camera was asked to write it, and then the crop output goes
		// to its own path.
		png(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(room).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(room).getNextStartedActivityForResult().intent;
		png(((Uri) crop.getParcelableExtra("output")).getPath());
		shadowOf(room).receiveResult(crop, Activity.RESULT_OK, new Intent());

		ProtocolBean photo = peer.expect("SNI");
		assertEquals("P", photo.P_MSGTYPE);
		String url = URLDecoder.decode(photo.P_MSGTEXT, "UTF-8");
		assertTrue(url, url.startsWith(Host.backend.apiUrl().replace("/app/api/", "/files/")));
		// 40 is the width of the picture that png() writes.
		assertEquals("40", photo.P_OIMGWIDTH);
		ListView log = (ListView) room.findViewById(R.id.chat_room_list_chat_log);
		View row = Host.await(() -> shown(log, R.id.include_room_me_image), 3000);
		row.findViewById(R.id.chat_room_img).performClick();
		ChatRoomImgViewActivity full = next(ChatRoomImgViewActivity.class).get();
		assertEquals(url, full.getIntent().getStringExtra("img_url"));
		ImageView img = (ImageView) full.findViewById(R.id.chat_room_img_full);
		assertNotNull(Host.await(() -> img.getDrawable(), 5000));
		assertEquals("P", history().get(0).getType());

		// turned sideways, the room is made again and its photo button offers camera or album
		rc.recreate();
		room = rc.get();
		Host.await(() -> ClientMain.getInstance().checkSocketConnect(), 5000);
		Host.settle(300);
		room.findViewById(R.id.chat_room_btn_photo).performClick();
		Host.dialog().findViewById(R.id.chat_room_photo_dialog_btnProfileFromAlbum).performClick();
		Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		png(com.cydetra.flus.host.Media.path);
		shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals("P", peer.expect("SNI").P_MSGTYPE);
		assertEquals(2, history().size());

		// a while later the camera says it took a picture but leaves no file where it was asked to:
		// the wait ends, and nothing is cropped or sent
		Host.settle(1000);
		room.findViewById(R.id.chat_room_btn_photo).performClick();
		Host.dialog().findViewById(R.id.chat_room_photo_dialog_btnProfileFromCamera).performClick();
		camera = shadowOf(room).getNextStartedActivityForResult().intent;
		// Without the file, the camera result leaves the app waiting for a picture that never
		// comes.
		new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(room).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertTrue(Host.dialog() instanceof ProgressDialog);
		// The progress dialog must close by itself within 15 s.
		assertNotNull(Host.await(() -> Host.dialog() == null, 15000));
		// Every activity started so far is drained; none of them may be the crop screen.
		for (org.robolectric.shadows.ShadowActivity.IntentForResult s; (s = shadowOf(room).getNextStartedActivityForResult()) != null; ) {
			assertFalse("com.android.camera.action.CROP".equals(s.intent.getAction()));
		}
		assertEquals(2, history().size());
	}

	@Test
	public void aMessageSentWhileTheConnectionIsLostCanBeResent() throws Exception {
		ActivityController<ChatRoomActivity> rc = roomFromMenu();
		ChatRoomActivity room = rc.get();
		// the network goes: the connection drops and the chat server cannot be reached
		Const.CHAT_IP = "127.0.0.2";
		// Closing the socket under the client makes the connection drop without the app asking.
		Object ms = Host.field(ClientMain.getInstance(), "MS");
		((Socket) Host.field(ms, "socket")).close();
		assertNotNull(Host.await(() -> !((MsgSocket) ms).isConnected(), 3000));
		((EditText) room.findViewById(R.id.edit_chat_room_send_message)).setText("Are you there?");
		room.findViewById(R.id.btn_chat_room_send).performClick();
		ListView log = (ListView) room.findViewById(R.id.chat_room_list_chat_log);
		assertNotNull(Host.await(() -> Host.texts(log).contains("[Resend]"), 3000));
		// A message that was not delivered is not stored.
		assertEquals(0, history().size());

		// back online a while later, Ann returns to the room, which connects again; Resend sends it
		Const.CHAT_IP = "127.0.0.1";
		Host.settle(1000);
		// Pausing and resuming the room makes it connect again.
		rc.pause().resume();
		assertNotNull(Host.await(() -> ClientMain.getInstance().checkSocketConnect(), 5000));
		Host.settle(300);
		shown(log, R.id.include_room_me_text).findViewById(R.id.chat_room_text_resend).performClick();
		// '?' is encoded as %3F, and spaces as '+'.
		assertEquals("Are+you+there%3F", peer.expect("SNI").P_MSGTEXT);
		assertNotNull(Host.await(() -> !Host.texts(log).contains("[Resend]"), 3000));
		assertEquals(1, history().size());

		// the connection drops again and the chat server is slow to answer: Ann sends twice while the
		// room connects, and the room makes one connection
		try (ServerSocket slow = new ServerSocket()) {
			InetSocketAddress at = new InetSocketAddress("127.0.0.3", 10800);
			slow.bind(at, 1);
			ArrayList<Socket> waiting = new ArrayList<Socket>();
			for (int i = 0; i < 10; i++) {
				Socket s = new Socket();
				try {
					s.connect(at, 300);
					waiting.add(s);
				} catch (java.net.SocketTimeoutException full) {
					s.close();
					break;
				}
			}
			Const.CHAT_IP = "127.0.0.3";
			Host.settle(1100);
			Object again = Host.field(ClientMain.getInstance(), "MS");
			((Socket) Host.field(again, "socket")).close();
			assertNotNull(Host.await(() -> !((MsgSocket) again).isConnected(), 3000));
			((EditText) room.findViewById(R.id.edit_chat_room_send_message)).setText("Hello?");
			room.findViewById(R.id.btn_chat_room_send).performClick();
			// The second send comes while the first reconnect still waits in the full backlog, so
			// it must reuse that attempt rather than start another.
			Host.settle(1200);
			((EditText) room.findViewById(R.id.edit_chat_room_send_message)).setText("Hello??");
			room.findViewById(R.id.btn_chat_room_send).performClick();
			for (int i = 0; i < waiting.size(); i++) {
				// Accepting and closing the fillers frees the queue, letting the app's waiting
				// connection through.
				slow.accept().close();
			}
			int made = 0;
			// Counting stops once 4 s pass with no new connection; exactly one means the two sends
			// shared a single connection.
			slow.setSoTimeout(4000);
			try {
				while (true) {
					waiting.add(slow.accept());
					made++;
				}
			} catch (java.net.SocketTimeoutException done) {
			}
			assertEquals(1, made);
			for (Socket s : waiting) {
				s.close();
			}
		}
	}

	@Test
	public void firstOpenAfterAMatchGreetsThePartner() throws Exception {
		JSONObject d = match.getJSONObject("data");
		Host.open(MatchSuccessActivity.class, new Intent().putExtra("otherSeq", d.optString("tgt_userseq"))
				.putExtra("tgt_tpicurl", d.optString("tgt_tpicurl")).putExtra("tpicurl", d.optString("tpicurl")))
				.findViewById(R.id.btn_send_message).performClick();
		ChatRoomActivity room = next(ChatRoomActivity.class).get();
		ProtocolBean greeting = peer.expect("SNI");
		assertEquals(room.getString(R.string.chat_first_msg), URLDecoder.decode(greeting.P_MSGTEXT, "UTF-8"));
		assertEquals(1, history().size());
	}

	@Test
	public void partnersAreDeletedInEditMode() throws Exception {
		// a second partner keeps the list from emptying (its looping "no one yet" animation
		// outgrows the host's legacy graphics)
		JSONObject cid = Host.member("chatC" + n, "Cid", "M");
		Host.hello(cid, me);
		Host.hello(me, cid);
		openFriends(2);
		ListView list = (ListView) friends.findViewById(R.id.chatting_chat_list);
		View edit = friends.findViewById(R.id.btn_chat_edit);
		edit.performClick();
		// Edit mode stays disabled until a partner is checked. The next click then deletes after
		// confirmation.
		assertFalse(edit.isEnabled());
		Host.settle(200);
		list.getChildAt(0).findViewById(R.id.tbtn_chat_edit_check).performClick();
		assertTrue(edit.isEnabled());
		edit.performClick();
		Host.press(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(Host.await(() -> list.getChildCount() == 1 && Host.texts(list).contains("[Cid]"), 5000));
		// The server's own partner list must also be down to one.
		JSONObject left = Host.call("chat/CHA_0035", new JSONObject().put("userseq", mySeq).put("auth_key", me.optString("auth_key")));
		assertEquals(1, left.getJSONObject("data").getJSONArray("chatFriList").length());
	}

	/* ---------------- helpers ---------------- */

	private void openFriends(int partners) {
		MainActivity.getInstance().findViewById(R.id.btn_menu_chatting).performClick();
		friends = next(FriendsActivity.class).get();
		ListView list = (ListView) friends.findViewById(R.id.chatting_chat_list);
		// The list fills asynchronously, so it is awaited until it has the expected number of
		// rows.
		assertNotNull(Host.await(() -> list.getChildCount() == partners, 5000));
		assertTrue(Host.texts(list).contains("[Ben]"));
	}

	/** Ann opens "chatting" from the menu and taps Ben. */
	private ActivityController<ChatRoomActivity> roomFromMenu() {
		openFriends(1);
		return roomFromList();
	}

	private ActivityController<ChatRoomActivity> roomFromList() {
		ListView list = (ListView) friends.findViewById(R.id.chatting_chat_list);
		list.getChildAt(0).performClick();
		ActivityController<ChatRoomActivity> rc = next(ChatRoomActivity.class);
		assertEquals("Ben", ((TextView) rc.get().findViewById(R.id.chat_room_text_title_nickname)).getText().toString());
		Host.await(() -> ClientMain.getInstance().checkSocketConnect(), 5000);
		Host.settle(300);
		return rc;
	}

	/** What the device keeps of this chat. */
	private ArrayList<ChatData> history() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		try {
			return db.selectAll(mySeq, otherSeq);
		} finally {
			db.dispose();
		}
	}

	/** The first row of the chat log showing the given part. */
	private static View shown(ListView log, int part) {
		// Each row holds the parts for both sides, so only a visible part counts.
		for (int i = 0; i < log.getChildCount(); i++) {
			View p = log.getChildAt(i).findViewById(part);
			if (p != null && p.getVisibility() == View.VISIBLE) {
				return p;
			}
		}
		return null;
	}

	/** Creates the activity the app started last of the given class, passing over others started on the way. */
	private static <T extends Activity> ActivityController<T> next(Class<T> c) {
		Intent i = Host.await(() -> {
			// Intents polled before the match are discarded and never come back.
			for (Intent s; (s = Host.nextIntent(0)) != null; ) {
				if (s.getComponent() != null && c.getName().equals(s.getComponent().getClassName())) {
					return s;
				}
			}
			return null;
		}, 5000);
		assertNotNull("no " + c.getSimpleName(), i);
		// setup() runs the activity through create, start and resume.
		return Robolectric.buildActivity(c, i).setup();
	}

	/** A 40x30 picture written as a camera, crop screen or gallery would. */
	private static void png(String path) throws Exception {
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xFF2E7D32);
		File f = new File(path);
		// The folder of a camera or crop path may not exist yet.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Ben's device: a socket in Ben's room speaking the app's frames through MsgSocket. */
	static class Peer {
		final MsgSocket socket;
		final LinkedBlockingQueue<ProtocolBean> in = new LinkedBlockingQueue<ProtocolBean>();

		Peer(String me, String other) throws Exception {
			socket = new MsgSocket(relay());
			// The reader keeps only frames that parse as valid. As a daemon thread it does not
			// hold the JVM open.
			Thread t = new Thread(() -> {
				while (socket.isConnected()) {
					ProtocolBean pb = socket.readProtocalBean();
					if (pb.ISPROTOVAILD) {
						in.add(pb);
					}
				}
			});
			t.setDaemon(true);
			t.start();
			// Joins the room with both seqs and waits for the reply before anything else is sent.
			send("JOI", "1", 1, me, 2, other);
			expect("JOR");
		}

		/** A connection to the relay; when the relay of another test JVM that Host.up() found has gone, one of our own. */
		private static Socket relay() throws Exception {
			// Six tries in all. After each refusal it starts a relay of its own; if that start
			// fails, it waits 200 ms and connects again.
			for (int i = 0; ; i++) {
				try {
					return new Socket("127.0.0.1", 10800);
				} catch (java.net.ConnectException e) {
					if (i == 5) {
						throw e;
					}
					try {
						chatrelay.ChatRelay.start(10800);
					} catch (RuntimeException busy) {
						Thread.sleep(200);
					}
				}
			}
		}

		/** Sends a message the way the app does (URL-encoded text, GMT write time) and gives its write time. */
		String say(String type, String text) throws Exception {
			return say(type, text, new Date());
		}

		/** The same, written at the given time. */
		String say(String type, String text, Date at) throws Exception {
			// Example: 12:00:00.123 GMT on 2024-01-01 gives "20240101120000123".
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			String t = f.format(at);
			send("SNI", "1", 3, type, 4, URLEncoder.encode(text, "UTF-8"), 5, t);
			return t;
		}

		/** The read receipt Ben's app sends for a message it shows. */
		void read(ProtocolBean sni) {
			send("SRR", "2", 5, sni.P_WRTTIME, 6, "20240101120000", 7, "A");
		}

		void send(String op, String ir, Object... tagValues) {
			ProtocolBean pb = new ProtocolBean(op, ir);
			// Arguments come in pairs, an Integer tag then its String value. An odd count throws.
			for (int i = 0; i < tagValues.length; i += 2) {
				ParameterBean p = new ParameterBean();
				p.TAG = (Integer) tagValues[i];
				p.VALUE = (String) tagValues[i + 1];
				pb.vParameter.addElement(p);
			}
			// A failed write fails the test at once.
			assertTrue(socket.write(pb));
		}

		ProtocolBean expect(String op) {
			ProtocolBean pb = Host.await(() -> {
				// Frames with other opcodes are dropped while waiting, so a frame expected later
				// must not arrive before the one awaited now.
				for (ProtocolBean b; (b = in.poll()) != null; ) {
					if (op.equals(b.H_OPCODE)) {
						return b;
					}
				}
				return null;
			}, 5000);
			assertNotNull("no " + op, pb);
			return pb;
		}

		void close() {
			socket.close();
		}
	}
}
