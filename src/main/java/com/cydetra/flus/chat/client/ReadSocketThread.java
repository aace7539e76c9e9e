/*
 * Reads frames from a MsgSocket in a background loop and posts each decoded bean to ClientMain on
 * the Android main thread. The loop ends when the socket reports disconnected, which
 * readProtocalBean causes on any read failure, or after dispose().
 */
package com.cydetra.flus.chat.client;

import android.os.Handler;
import android.os.Looper;

public class ReadSocketThread extends Thread {
	
	private MsgSocket readSocket = null;
	private Handler handler = null;
	private boolean isSocketThread = true;
	 
	public ReadSocketThread(MsgSocket serverSocket) {
		readSocket = serverSocket;
		handler = new Handler(Looper.getMainLooper());
	}

	public void run(){
		try {
			while (isSocketThread && readSocket != null && readSocket.isConnected()){
				final ProtocolBean recvPB =  readSocket.readProtocalBean();

				MsgPacket.printPacket(recvPB);
				// After dispose() nulls the handler, the bean just read is dropped and the thread
				// exits.
				if(handler == null) return;
				  
				// An invalid bean from a failed read is still posted before the loop sees the
				// closed socket and stops.
				handler.post(new Runnable(){  
					@Override
					public void run() {
						ClientMain.getInstance().receive(recvPB);
					}
				}); 
			}
		} catch ( Exception e){  
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the loop flag, interrupts and drops references; the flag is only checked between
	 * reads.
	 */
	public  void dispose(){
		isSocketThread = false;
		interrupt();
		readSocket = null;
		handler = null;
	}
	
}
