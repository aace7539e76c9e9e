/*
 * Frames and exchanges chat protocol messages over one TCP socket. Each message is a 14-byte
 * header followed by a body of tag-length-value parameters. read() pulls one whole frame off the
 * input stream by reading the header first and then as many body bytes as the header's length
 * field names, and readProtocalBean() decodes that frame into a ProtocolBean. Callers can send raw
 * bytes, strings or an encoded ProtocolBean. A failure while decoding or during the byte-array
 * write calls close(), which nulls the streams and clears the connected flag that ReadSocketThread
 * checks to end its loop.
 */
package com.cydetra.flus.chat.client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MsgSocket {
	private Socket socket;
	private OutputStream os;
	private InputStream is;
	/**
	 * Set true once both streams were obtained; close() and a failed constructor leave it false.
	 */
	private boolean IsConnected;
	
	/**
	 * Opens a new connection; if connecting or fetching a stream throws, the object still exists
	 * but reports IsConnected false.
	 */
	public MsgSocket(String CHAT_IP, int SVR_PORT){
		socket = null;
		os = null;
		is = null;
		 
		try{
			socket = new Socket(CHAT_IP, SVR_PORT);
			os = socket.getOutputStream();
			is = socket.getInputStream();
			IsConnected = true;
		}catch(Exception e){
			IsConnected = false;
		}
	}
	
	/**
	 * Wraps an already connected socket; a null socket throws at getOutputStream and leaves
	 * IsConnected false.
	 */
	public MsgSocket(Socket socket){
		this.socket = null;
		os = null;
		is = null;
		 
		try{
			this.socket = socket;
			os = socket.getOutputStream();
			is = socket.getInputStream();
			IsConnected = true;
		}catch(Exception e){
			IsConnected = false;
		}
	}
	
	/**
	 * Writes the first length bytes with no null checks; any failure, including a stream nulled by
	 * close(), just returns false and closes nothing.
	 */
	public boolean write(byte [] data, int length) {
		boolean retStatus = false;
		try{
			os.write(data, 0, length);
			
			retStatus = true;
		}catch(Exception e){}
		return retStatus;
	}

	/**
	 * Writes only while socket and both streams are non-null, so after close() it returns false at
	 * once; the bytes are decoded by printProtocalBean first, and a write error closes the
	 * connection.
	 */
	public boolean write(byte [] data){
		boolean retStatus = false;
		 
		try{
			if(os!= null && is != null && socket != null  ){
				printProtocalBean(data);
				os.write(data, 0, data.length);
				retStatus = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			close();
		}
		return retStatus;
	}
	
	/**
	 * Decodes data into a local ProtocolBean using the same layout as readProtocalBean; if
	 * decoding throws, the socket is closed.
	 */
	public void printProtocalBean(byte[] data) {
		byte[] Data = null;
	    ProtocolBean PB = new ProtocolBean();
		   
	    try {
	        Data = data;
	        
	        if (Data.length >= ProtocolBean.HEDER_SIZE) {
	        	
	        	PB.H_NM     		= new String(Data,  0, 3);
	        	PB.H_IV     		= new String(Data,  3, 3);
	        	PB.H_IR     		= new String(Data, 6, 1);
	        	PB.H_OPCODE     	= new String(Data, 7, 3);
	        	PB.H_LENGTH	    	= byteToint4(Data, 10);
	     
	            int idx = 0;
	            PB.ISPROTOVAILD = true;
	           
	            while (idx < PB.H_LENGTH) {
	               
	            	ParameterBean PTB = new ParameterBean();
	        		PTB.TAG			    =byteToint(Data, ProtocolBean.HEDER_SIZE+idx);
	        		idx += 1;
	        		PTB.LENGTH	    =byteToint2(Data, ProtocolBean.HEDER_SIZE+idx);  
	        		idx += 2;
	        		PTB.VALUE	    = new String(Data,  ProtocolBean.HEDER_SIZE+idx, PTB.LENGTH);
	        		
	        		switch(PTB.TAG)
	        		{
	        		case 1 : 
	        			PB.P_SENDERID =PTB.VALUE;
	        			break;
	        		case 2 : 
	        			PB.P_RECEVIERID =PTB.VALUE;
	        			break;
	        		case 3 : 
	        			PB.P_MSGTYPE =PTB.VALUE;
	        			break;
	        		case 4 : 
	        			PB.P_MSGTEXT =PTB.VALUE;
	        			break;
	        		case 5 : 
	        			PB.P_WRTTIME =PTB.VALUE;
	        			break;
	        		case 6 : 
	        			PB.P_RCVTIME =PTB.VALUE;
	        			break;
	        		case 7 : 
	        			PB.P_RCVTYPE =PTB.VALUE;
	        			break;
	        		case 10 : 
	        			PB.P_IMGSEQ =PTB.VALUE;
	        			break;
	        		case 11 : 
	        			PB.P_OIMGWIDTH =PTB.VALUE;
	        			break;
	        		case 12 : 
	        			PB.P_OIMGHEIGHT =PTB.VALUE;
	        			break;
	        		case 13 : 
	        			PB.P_TIMEWIDTH =PTB.VALUE;
	        			break;
	        		case 14 : 
	        			PB.P_TIMEHEIGHT =PTB.VALUE;
	        			break;
	        		case 99 : 
	        			PB.P_RESULT =PTB.VALUE;
	        			break;
	        		case 103 : 
	        			PB.P_TOKENID =PTB.VALUE;
	        			break;
	        		case 104 : 
	        			PB.P_SESSIONID =PTB.VALUE;
	        			break;
	        		case 199 : 
	        			PB.P_DESCRPTION =PTB.VALUE;
	        			break;
	        		}
	        		idx += PTB.LENGTH;
	        		PB.vParameter.addElement(PTB);
	            }
	        } else {
	            PB.ISPROTOVAILD = false;
	        }
	    } catch (Exception e) {
	        PB.ISPROTOVAILD = false;
	        close();
	    }

	       
	}

	public boolean write(String data) {
		boolean result = false;
        try {
            byte[] bytes = data.getBytes();
            os.write(bytes, 0, bytes.length);
            result = true;
        } catch (Exception e) {
        }return result;
	}
	
	public boolean write(ProtocolBean PB)
	{
		return write(MsgPacket.getSndMsg(PB));
	}
	
	/**
	 * Reads one frame with read() and decodes it; a bean is always returned, with ISPROTOVAILD
	 * false when the frame was short, missing or malformed.
	 */
	public ProtocolBean readProtocalBean() {
		byte[] Data = null;
	    ProtocolBean PB = new ProtocolBean();

	    try {
	        Data = read();
	        // A null from read() throws here and lands in the catch, so end of stream or a short
	        // read closes the socket and yields an invalid bean.
	        if (Data.length >= ProtocolBean.HEDER_SIZE) {
	           	
	        	PB.H_NM     		= new String(Data,  0, 3);
	        	PB.H_IV     		= new String(Data,  3, 3);
	        	PB.H_IR     		= new String(Data, 6, 1);
	        	PB.H_OPCODE     	= new String(Data, 7, 3);
	        	// Header bytes: 0-2 name, 3-5 version, 6 IR, 7-9 opcode, 10-13 body length in
	        	// big-endian order.
	        	PB.H_LENGTH	    	= byteToint4(Data, 10);
	     
	            int idx = 0;
	            PB.ISPROTOVAILD = true;
	           
	            // idx is an offset into the body; each parameter takes 1 tag byte, 2 length bytes
	            // and LENGTH value bytes, so a 5-byte value moves idx from 0 to 8.
	            while (idx < PB.H_LENGTH) {
	               
	            	ParameterBean PTB = new ParameterBean();
	        		PTB.TAG			    =byteToint(Data, ProtocolBean.HEDER_SIZE+idx);
	        		idx += 1;
	        		PTB.LENGTH	    =byteToint2(Data, ProtocolBean.HEDER_SIZE+idx);  
	        		idx += 2;
	        		// Value bytes are decoded with the platform default charset; a LENGTH running
	        		// past the array throws and marks the bean invalid.
	        		PTB.VALUE	    = new String(Data,  ProtocolBean.HEDER_SIZE+idx, PTB.LENGTH);
	        		
	        		// Tags not listed are still kept in vParameter without a named field; a
	        		// repeated tag overwrites the earlier named value.
	        		switch(PTB.TAG)
	        		{
	        		case 1 : 
	        			PB.P_SENDERID =PTB.VALUE;
	        			break;
	        		case 2 : 
	        			PB.P_RECEVIERID =PTB.VALUE;
	        			break;
	        		case 3 : 
	        			PB.P_MSGTYPE =PTB.VALUE;
	        			break;
	        		case 4 : 
	        			PB.P_MSGTEXT =PTB.VALUE;
	        			break;
	        		case 5 : 
	        			PB.P_WRTTIME =PTB.VALUE;
	        			break;
	        		case 6 : 
	        			PB.P_RCVTIME =PTB.VALUE;
	        			break;
	        		case 7 : 
	        			PB.P_RCVTYPE =PTB.VALUE;
	        			break;
	        		case 10 : 
	        			PB.P_IMGSEQ =PTB.VALUE;
	        			break;
	        		case 11 : 
	        			PB.P_OIMGWIDTH =PTB.VALUE;
	        			break;
	        		case 12 : 
	        			PB.P_OIMGHEIGHT =PTB.VALUE;
	        			break;
	        		case 13 : 
	        			PB.P_TIMEWIDTH =PTB.VALUE;
	        			break;
	        		case 14 : 
	        			PB.P_TIMEHEIGHT =PTB.VALUE;
	        			break;
	        		case 99 : 
	        			PB.P_RESULT =PTB.VALUE;
	        			break;
	        		case 103 : 
	        			PB.P_TOKENID =PTB.VALUE;
	        			break;
	        		case 104 : 
	        			PB.P_SESSIONID =PTB.VALUE;
	        			break;
	        		case 199 : 
	        			PB.P_DESCRPTION =PTB.VALUE;
	        			break;
	        		}
	        		idx += PTB.LENGTH;
	        		PB.vParameter.addElement(PTB);
	            }
	        } else {
	            PB.ISPROTOVAILD = false;
	        }
	    } catch (Exception e) {
	        PB.ISPROTOVAILD = false;
	        close();
	    }

	    return PB;
	}
	
	/**
	 * Returns header plus body as one array, or null if either part cannot be fully read or the
	 * length field is negative or too large to add to the header size.
	 */
	public byte[] read() {
		byte[] retData = null;
		byte[] head = this.read(ProtocolBean.HEDER_SIZE);

		if(head != null){
			int iRemainLen = byteToint4(head, 10);
			if(iRemainLen < 0 || iRemainLen > Integer.MAX_VALUE - head.length) return retData;

			byte[] body = null;
		// A zero body length skips the second read, so the result is just the 14 header bytes.
		if(iRemainLen > 0){
			body = this.read(iRemainLen);
			if(body == null) return retData;
		}
			byte[] bytes = new byte[head.length + iRemainLen];
			System.arraycopy(head, 0, bytes, 0, head.length);
		if(body != null){
			System.arraycopy(body, 0, bytes, head.length, iRemainLen);
		}
		retData = bytes;
		}
		return retData;
	}
	
	/**
	 * Blocks until exactly length bytes arrive, reading at most 8192 per call; length 0 yields an
	 * empty array.
	 */
	public byte[] read(int length) {
		if (length < 0) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[Math.min(length, 8192)];
		int offset = 0;
		int nread  = 0;

		try{
	    	// is.read returns -1 at end of stream, which ends the loop early; exceptions are
	    	// swallowed and end it the same way.
	    	while (offset < length && (nread = is.read(chunk, 0, Math.min(chunk.length, length-offset))) > 0) {
	    		out.write(chunk, 0, nread);
	    		offset += nread;
	        }
		}catch(Exception e){}

		// Any short count becomes null rather than a partial array.
		if (offset != length)
		{
			return null;
		}

		return out.toByteArray();
	}
	
	/**
	 * Closes input, output, then socket, nulling each so a second call only resets the flag; an
	 * exception partway skips the later closes and the flag reset.
	 */
	public void close() {
		try{
			if(is != null) {
				is.close();
				is = null;
			}
			if(os != null) {
				os.close();
				os = null;
			}			
			if(socket != null) {
				socket.close();
				socket = null;
			}
			IsConnected = false;
		}catch(Exception e){
			System.out.println(e.toString());
		}
	}
	
	public int byteToint4(byte[] bytes, int iIdx)
	{
		int iRetVal = 0;
		
		// Each byte is sign-extended when shifted, so the mask keeps only its 8 bits; bytes 00 00
		// 01 02 give 258, and a top byte of 0x80 or more gives a negative int.
		iRetVal |= bytes[iIdx] << 24 & 0xFF000000;
		iRetVal |= bytes[iIdx + 1] << 16 & 0x00FF0000;
		iRetVal |= bytes[iIdx + 2] << 8 & 0x0000FF00;
		iRetVal |= bytes[iIdx + 3] & 0x000000FF;
		
		return iRetVal;
	}
	/**
	 * Unsigned 16-bit big-endian value from 0 to 65535; bytes 01 00 give 256.
	 */
	public int byteToint2(byte[] bytes, int iIdx)
	{
		int iRetVal = 0;
		
		iRetVal |= bytes[iIdx] << 8 & 0x0000FF00;
		iRetVal |= bytes[iIdx + 1] & 0x000000FF;
		
		return iRetVal;
	}
	/**
	 * Reads one byte as unsigned, so 0xC7 gives 199 rather than -57.
	 */
	public int byteToint(byte[] bytes, int iIdx)
	{
		int iRetVal = 0;
		
		iRetVal |= bytes[iIdx] & 0x000000FF;
		 
		return iRetVal;
	}
	public boolean isConnected() {
		return IsConnected;
	}
	/**
	 * Changes only the flag; the socket and streams are left as they are.
	 */
	public void setIsConnected(boolean isConnected) {
		this.IsConnected = isConnected;
	}
	
	
}
