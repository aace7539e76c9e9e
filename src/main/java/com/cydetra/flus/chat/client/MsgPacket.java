/*
 * Serializes a ProtocolBean into one byte array for sending, while printPacket writes a one-line
 * log of the same bean. getSndMsg fills the fixed header slots through putField, then appends each
 * parameter in vector order.
 */
package com.cydetra.flus.chat.client;

import com.cydetra.flus.util.Logger;

/**
 * Builds and logs frames: a 14-byte header (name 3, version 3, IR 1, opcode 3, body length as a
 * big-endian int) followed by tag(1) / big-endian length(2) / value parameters.
 */
public class MsgPacket {

	private static final String TAG = "MsgPacket";

	public static byte[] getSndMsg(ProtocolBean PB) {
		int iBodyLen = PB.get_BODYLENGTH();
		// get_BODYLENGTH must equal the sum of 3 plus the value length over all parameters; a
		// single parameter "abc" needs 6, giving a 20-byte frame.
		byte[] sndBuf = new byte[ProtocolBean.HEDER_SIZE + iBodyLen];

		putField(sndBuf, 0, 3, PB.H_NM);
		putField(sndBuf, 3, 3, PB.H_IV);
		putField(sndBuf, 6, 1, PB.H_IR);
		putField(sndBuf, 7, 3, PB.H_OPCODE);
		// Big-endian: a body length of 300 becomes 00 00 01 2C.
		sndBuf[10] = (byte) (iBodyLen >> 24);
		sndBuf[11] = (byte) (iBodyLen >> 16);
		sndBuf[12] = (byte) (iBodyLen >> 8);
		sndBuf[13] = (byte) iBodyLen;

		int idx = ProtocolBean.HEDER_SIZE;
		for (int i = 0; i < PB.vParameter.size(); i++) {
			ParameterBean PTB = PB.vParameter.elementAt(i);
			int iLen = PTB.getLENGTH();
			sndBuf[idx++] = (byte) PTB.TAG;
			sndBuf[idx++] = (byte) (iLen >> 8);
			sndBuf[idx++] = (byte) iLen;
			// A zero-length parameter still writes its tag and 00 00; a longer one needs VALUE's
			// bytes to be at least getLENGTH long.
			if (iLen > 0) {
				System.arraycopy(PTB.VALUE.getBytes(), 0, sndBuf, idx, iLen);
				idx += iLen;
			}
		}
		return sndBuf;
	}

	// Fixed-width ASCII header slot: longer text is cut, shorter is padded with spaces.
	private static void putField(byte[] buf, int off, int size, String value) {
		// Uses the platform default charset; "AB" in a 3-byte slot becomes 'A', 'B', ' '.
		byte[] b = value == null ? new byte[0] : value.getBytes();
		for (int i = 0; i < size; i++) {
			buf[off + i] = i < b.length ? b[i] : (byte) ' ';
		}
	}

	public static void printPacket(ProtocolBean PB) {
		// Failures are swallowed so logging never throws into the caller.
		try {
			if (PB == null) return;
			StringBuilder sb = new StringBuilder();
			sb.append(PB.H_NM).append('|').append(PB.H_IV).append('|').append(PB.H_IR).append('|')
					.append(PB.H_OPCODE).append('|').append(PB.H_LENGTH);
			if (!PB.ISPROTOVAILD) sb.append(" (invalid)");
			if (PB.vParameter != null) {
				for (int i = 0; i < PB.vParameter.size(); i++) {
					ParameterBean PTB = PB.vParameter.elementAt(i);
					sb.append(" [").append(PTB.TAG).append('=').append(PTB.VALUE).append(']');
				}
			}
			Logger.d(TAG, sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
