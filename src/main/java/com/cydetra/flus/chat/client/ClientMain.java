/*
 * Singleton client for the chat server. connectServer opens a MsgSocket on a background thread,
 * starts a ReadSocketThread on it and sends JOI. The send methods build ProtocolBean packets from
 * tagged ParameterBeans, and receive dispatches incoming packets by opcode to the chat room or
 * chat list activity. Every send and receive updates pingPreTime, and PingThread sends an HNI
 * heartbeat after 40 seconds without any of them. onPause tears down the connection and the ping
 * thread, and onResume reconnects when needed and starts a new ping thread.
 */
package com.cydetra.flus.chat.client;

import android.text.format.DateFormat;

import com.cydetra.flus.chat.activity.ChatListActivity;
import com.cydetra.flus.chat.activity.ChatRoomActivity;
import com.cydetra.flus.data.Const;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ClientMain {
	/**
	 * Created on the first getInstance call and cleared by dispose.
	 */
	public static ClientMain instance = null;// ClientMain instance
	private MsgSocket MS = null; // connection socket
	private ReadSocketThread RST = null; // recever socket reader
	/**
	 * Reconnect attempts that sendHNI may make while disconnected; startPing resets it to 2.
	 */
	private int tryConnect = 2;
	private long connectPreTime = 0;
	private ConnectThread connectThread = null; // connect in progress

	private PingThread pThread = new PingThread();
	private boolean isPingThread = true;
	/**
	 * Time of the last send or receive, read by PingThread to decide when a heartbeat is due.
	 */
	private long pingPreTime = System.currentTimeMillis();

	private long joiTime = 0;
	public String myId = null, otherId = null;

	/**
	 * Constructing the client starts the heartbeat thread at once.
	 */
	public ClientMain() {
		super();		
		startPing();
	}

	public static ClientMain getInstance() {
		if (instance == null) {
			instance = new ClientMain();
		}
		return instance;
	}
	
	/**
	 * A Java Thread can be started only once, so each call creates a fresh PingThread.
	 */
	public void startPing(){
		pingPreTime = System.currentTimeMillis();
		pThread = new PingThread();
		isPingThread = true;
		pThread.start();
		
		tryConnect = 2;
	}

	/**
	 * Reconnects with the ids stored by the last sendJOI.
	 */
	public void onResume() {
		if (!checkSocketConnect()) {
			connectServer(myId, otherId);			
		}

		startPing();
	}

	public String getMyId() {
		return myId;
	}

	public String getOtherId() 	{
		return otherId;
	}

	/**
	 * Throttles connection attempts to one per second and to one at a time; calls made inside
	 * that window or while an attempt is still connecting are dropped, not queued.
	 */
	public void connectServer(String myId, String otherId) {
		// With connectPreTime at 0 the first call always passes; a second call 600 ms later is
		// dropped.
		if ((System.currentTimeMillis() - connectPreTime) > 1000 && (connectThread == null || !connectThread.isAlive())) {
			connectPreTime = System.currentTimeMillis();
			connectThread = new ConnectThread(myId, otherId);
			// A daemon thread does not keep the process alive.
			connectThread.setDaemon(true);
			connectThread.start();
		}
	}

	/**
	 * Stores the ids for later reconnects and sends them as tags 1 and 2; returns false when
	 * throttled or when there is no socket.
	 */
	public boolean sendJOI(String myId, String otherId) {
		pingPreTime = System.currentTimeMillis();
		// A call at 5000 ms after a JOI at 4500 ms returns false without updating the ids.
		if ((System.currentTimeMillis() - joiTime) < 1000) {
			return false;
		}

		joiTime = System.currentTimeMillis();
		this.myId = myId;
		this.otherId = otherId;
		ProtocolBean PB = new ProtocolBean("JOI", "1");
		ParameterBean PTB1 = new ParameterBean();
		PTB1.TAG = 1;
		PTB1.VALUE = myId;
		PB.vParameter.addElement(PTB1);
		ParameterBean PTB2 = new ParameterBean();
		PTB2.TAG = 2;
		PTB2.VALUE = otherId;
		PB.vParameter.addElement(PTB2);
		boolean bRes = false;
		if (MS != null) {
			bRes = MS.write(PB);
		}

		return bRes;
	}

	/**
	 * The opcode "SNI " fills the 3-byte header slot as "SNI", the string receive() matches. Only
	 * type "P" appends the image tags 10 to 14.
	 */
	public boolean sendSNI(String messageType, String inputMsg, String strDT, String imgSeq, String oImgWidth, String oImgHeight, String tImgWidth, String tImgHeight) {
		pingPreTime = System.currentTimeMillis();

		// connectServer only starts a thread, so this does not wait; the write below uses whatever
		// MS holds at this moment.
		if(!checkSocketConnect()){
			connectServer(myId, otherId);			
		}
		
		ProtocolBean PB = new ProtocolBean("SNI ", "1");

		ParameterBean PTB1 = new ParameterBean();
		PTB1.TAG = 3;
		PTB1.VALUE = messageType;
		PB.vParameter.addElement(PTB1);

		ParameterBean PTB2 = new ParameterBean();
		PTB2.TAG = 4;
		String SENDMSG = "";
		try 
		{
			// UTF-8 URL encoding matches the URLDecoder call in receive; an encoding failure would
			// send an empty text.
			SENDMSG = URLEncoder.encode(inputMsg, "UTF-8");
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		PTB2.VALUE = SENDMSG;
		PB.vParameter.addElement(PTB2);
		
		ParameterBean PTB3 = new ParameterBean();
		PTB3.TAG = 5;
		PTB3.VALUE = strDT;
		PB.vParameter.addElement(PTB3);

		if(messageType.equals("P")){
			ParameterBean PTB4 = new ParameterBean();
			PTB4.TAG = 10;
			PTB4.VALUE = imgSeq;
			PB.vParameter.addElement(PTB4);
			
			ParameterBean PTB5 = new ParameterBean();
			PTB5.TAG = 11;
			PTB5.VALUE = oImgWidth;
			PB.vParameter.addElement(PTB5);
			ParameterBean PTB6 = new ParameterBean();
			PTB6.TAG = 12;
			PTB6.VALUE = oImgHeight;
			PB.vParameter.addElement(PTB6);
			ParameterBean PTB7 = new ParameterBean();
			PTB7.TAG = 13;
			PTB7.VALUE = tImgWidth;
			PB.vParameter.addElement(PTB7);
			ParameterBean PTB8 = new ParameterBean();
			PTB8.TAG = 14;
			PTB8.VALUE = tImgHeight;
			PB.vParameter.addElement(PTB8);
		}

		boolean bRes = false;
		if (MS != null) {
			bRes = MS.write(PB);
		}

		return bRes;
	}

	/**
	 * Does nothing when not connected; disconnecServer calls it first so it goes out before the
	 * socket is closed.
	 */
	public void sendREI() {
		pingPreTime = System.currentTimeMillis();
		if (!checkSocketConnect()) {
			return;
		}

		ProtocolBean PB = new ProtocolBean("REI", "1");
		if (MS != null) {
			MS.write(PB);
		}
	}

	/**
	 * Heartbeat. While disconnected, each call spends one of tryConnect, so after two attempts it
	 * stops reconnecting until startPing runs again.
	 */
	public void sendHNI() {		
		if (checkSocketConnect()) {
			ProtocolBean PB = new ProtocolBean("HNI", "1");
			if (MS != null) {
				MS.write(PB);
			}
		} else if (tryConnect > 0) {
			--tryConnect;
			connectServer(myId, otherId);
		}
	}

	/**
	 * Acknowledges a message: tag 5 echoes its write time and tag 6 carries the current time. Tag
	 * 7 "A" is the receive type that the peer's receive handles as a read notice through
	 * checkReadData.
	 */
	public boolean sendSRR(String receiveTime) {
		if (!checkSocketConnect()) {
			return false;
		}

		ProtocolBean PB = new ProtocolBean("SRR", "2");

		String strDT = DateFormat.format("yyyyMMddkkmmss",
				System.currentTimeMillis()).toString();

		ParameterBean PTB1 = new ParameterBean();
		PTB1.TAG = 5;
		PTB1.VALUE = receiveTime;
		PB.vParameter.addElement(PTB1);

		ParameterBean PTB2 = new ParameterBean();
		PTB2.TAG = 6;
		PTB2.VALUE = strDT;
		PB.vParameter.addElement(PTB2);

		ParameterBean PTB3 = new ParameterBean();
		PTB3.TAG = 7;
		PTB3.VALUE = "A";
		PB.vParameter.addElement(PTB3);

		boolean bRes = false;
		if (MS != null) {
			bRes = MS.write(PB);
		}

		return bRes;
	}

	public boolean checkSocketConnect() {
		return MS != null && MS.isConnected();
	}

	/**
	 * Unknown opcodes are ignored. A decoding failure skips the rest of the SNI handling, the SRR
	 * acknowledgement included.
	 */
	public void receive(ProtocolBean recvPB) {
		try {
			pingPreTime = System.currentTimeMillis();

			String opCode = recvPB.H_OPCODE;
			if (opCode.equals("SNI")) {

				String decodeMsg = URLDecoder.decode(recvPB.P_MSGTEXT, "UTF-8");
				String type = recvPB.P_MSGTYPE;
				String imgUrl = "";
				String imgUrlThum = "";
				// For a photo the decoded text is the URL, used for both the full image and the
				// _tm image.
				if(type.equals("P")){
					imgUrl = decodeMsg;
					imgUrlThum = decodeMsg;
				}				
				
				String wrttime = recvPB.P_WRTTIME;
				String imgSeq = recvPB.P_IMGSEQ;
				String oImgWidth = recvPB.P_OIMGWIDTH;// 원본 이미지의 width
				String oImgHeight = recvPB.P_OIMGHEIGHT;// 원본 이미지의 height
				
				int iWidth = 0;
				int iHeight = 0;
				
				// Text messages can lack image sizes, so a parse failure leaves both dimensions at
				// 0.
				try{
					iWidth = Integer.parseInt(oImgWidth);
					iHeight = Integer.parseInt(oImgHeight);
				}catch(Exception e){
					
				}
				
				// 키값 체크
				boolean dataCheck = false;
				if(ChatRoomActivity.getInstance() != null){
					dataCheck = ChatRoomActivity.getInstance().checkKeyData(wrttime);
				}
				// With no chat room open dataCheck stays false, so the message is dropped but
				// still acknowledged below.
				if(dataCheck){
					String deviceDate = getNowTime(wrttime);

					// Received messages use user 2, read true, translation false and send true.
					ChatData chatData = new ChatData(type, 2, Const.user_seq, Const.otherSEQ, deviceDate, wrttime, Const.otherNickName, true, false, decodeMsg,"", imgUrl, imgUrlThum, imgSeq, iWidth, iHeight, true);
					
					if(ChatRoomActivity.getInstance() != null){
						ChatRoomActivity.getInstance().addMessage(chatData, true);
					}
				}
				sendSRR(recvPB.P_WRTTIME);
				
			} else if (opCode.equals("SRR")) {
				String rcvType = recvPB.P_RCVTYPE;

				if (rcvType.equals("A")) {
					String wrtTime = recvPB.P_WRTTIME;
					if (ChatRoomActivity.getInstance() != null) {
						ChatRoomActivity.getInstance().checkReadData(wrtTime);
					}
				}
			} else if (opCode.equals("JOR")) {
				if (ChatRoomActivity.getInstance() != null) {
					ChatRoomActivity.getInstance().setFirstMessageSend();
				}
			} else if (opCode.equals("EOF")) {
				if (ChatListActivity.getInstance() != null) {
					ChatListActivity.getInstance().showExitPopup();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses the write time as UTC and reformats it in the device's default zone with three
	 * millisecond digits. It then appends the current local millisecond padded to three digits, so
	 * 7 becomes "007" and 42 becomes "042". Returns "" if parsing fails.
	 */
	private String getNowTime(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssS");
		TimeZone oritime = TimeZone.getTimeZone("GMT+00:00");
		formatter.setTimeZone(oritime);
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		try {
			Date date = formatter.parse(time);
			String strDT = dateFormatter.format(date);
			
			int milliscond = new GregorianCalendar().get(Calendar.MILLISECOND);
			String sMilliscond = "" + milliscond;
			if(milliscond < 10){
				sMilliscond = "00" + milliscond;
			}else if(milliscond < 100){
				sMilliscond = "0" + milliscond;
			}
			return strDT + sMilliscond;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return "";
	}
	

	public void onPause() {
		disconnecServer();
	}

	/**
	 * REI is sent while the socket still exists, then the reader and the socket are closed.
	 * isPingThread is cleared before the interrupt, so the ping loop also exits if the interrupt
	 * lands outside sleep.
	 */
	private void disconnecServer() {
		sendREI();

		if (RST != null) {
			RST.dispose();
			RST = null;
		}

		if (MS != null) {
			MS.close();
			MS = null;
		}

		isPingThread = false;
		if (pThread != null) {
			pThread.interrupt();
			pThread = null;
		}
	}

	public void dispose() {
		disconnecServer();
		// The next getInstance builds a new client, which also starts a new ping thread.
		instance = null;
	}

	/**
	 * These fields shadow the outer myId and otherId, so JOI sends the ids passed to
	 * connectServer.
	 */
	class ConnectThread extends Thread {
		String myId = "";
		String otherId = "";

		public ConnectThread(String myId, String otherId) {
			this.myId = myId;
			this.otherId = otherId;
		}

		public void run() {
			try {
				MS = new MsgSocket(Const.CHAT_IP, Const.SVR_PORT_CHAT);

				// The reader and JOI start only on a connected socket; on an exception MS may stay
				// null, which the send methods check.
				if (MS.isConnected()) {
					RST = new ReadSocketThread(MS);
					RST.start();
					sendJOI(myId, otherId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class PingThread extends Thread {
		String myId = "";
		String otherId = "";

		public PingThread() {
		}

		public void run() {
			try {
				// Checks every 2 seconds, so a heartbeat goes out between 40 and about 42 seconds
				// after the last activity. An interrupt during sleep ends the loop without output.
				while (isPingThread) {
					if ((System.currentTimeMillis() - pingPreTime) > 40000) {
						pingPreTime = System.currentTimeMillis();
						sendHNI();
					}

					sleep(2000);
				}

			} catch (InterruptedException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
