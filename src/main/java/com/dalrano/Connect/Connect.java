/*
 * Keeps one static TCP link to the game server and passes its traffic to the registered
 * ConnectCallback listeners. createSocket opens the socket on a background thread and then loops,
 * reading length-prefixed frames, decoding each with MsgHandleProtocal and posting it to mhandler.
 * mhandler calls every listener's handleread and records incoming moves in CP.moves.
 * writeToNetwork turns a command string into a frame through MsgCmdKeyValue and writes it on a new
 * thread. Connection events reach listeners as MsgCmdKeyValue objects whose command is one of the
 * four string constants; the socket, the streams and the enableReadWrite flag are shared by the
 * reader, writer and handler code.
 */
package com.dalrano.Connect;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrano.chesslive.CP;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class Connect {
	public final static String CONNDOWN = "CONNDOWN";
	public final static String CONNFAILED = "CONNFAILED";
	public final static String CONNSUCCESSED = "CONNSUCCESSED";
	public final static String SHUTDOWN = "SHUTDOWN";

	/**
	 * Listeners that mhandler notifies, in registration order; add skips a callback equal to one
	 * already in the list, so registering it twice still delivers each message once.
	 */
	private static ArrayList<ConnectCallback>activitys = new ArrayList<ConnectCallback>();
	public static void add(ConnectCallback cb)
	{
		boolean bfind = false;
		for (int i=0; i<activitys.size(); i++)
		{
			if (cb.equals(activitys.get(i)))
			{
				bfind = true;
			}
		}
		if (bfind == false)
		{
			activitys.add(cb);
		}
	}
	public static void remove(ConnectCallback cb)
	{
		activitys.remove(cb);
	}
	public static void clear()
	{
		activitys.clear();
	}
	
	/**
	 * Codes for Message.what; the reader and writer threads post these instead of calling
	 * listeners directly, so listener code runs on the handler's thread.
	 */
	public final static int msgidle = 0;
	public final static int msgnormal = 1;
	public final static int msgshutdown = 2;
	public final static int msgconndown = 3;
	public final static int msgconnfailed = 4;
	public final static int msgconnsuccessed = 5;
	
	private static Socket sock = null;
	private static DataOutputStream writeStream = null;
	private static DataInputStream readStream = null;
	/**
	 * Set only after a successful connect, and cleared on a connect, read or frame error or by
	 * closesocket; the reader loop stops once it is false, and isconn requires it.
	 */
	private static boolean enableReadWrite = false;
	
	private static Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Heartbeat: sends CP.idle() when connected and then reschedules itself, every 3 s
			// while CP.state is one of the three waiting states and every 6 s otherwise, so the
			// chain keeps running even while disconnected.
			case msgidle:
				if (isconn())
				{
					Connect.writeToNetwork(CP.idle());
				}
				
				if (CP.state.equals("waitaccept") || CP.state.equals("waithand") || CP.state.equals("handsup"))
				{
					mhandler.sendEmptyMessageDelayed(msgidle, 3000);
				}
				else
				{
					mhandler.sendEmptyMessageDelayed(msgidle, 6000);
				}
				break;
			case msgnormal:
			{
				for (int i=0; i<activitys.size(); i++)
				{
					activitys.get(i).handleread((MsgCmdKeyValue) msg.obj);
				}
			
				MsgCmdKeyValue mm = (MsgCmdKeyValue) msg.obj;
				if (mm.getStrValue("request").equals("move"))
				{
					// skip a move that repeats the last recorded one
					if (CP.moves.isEmpty()
							|| CP.moves.size()>0 &&
							(!CP.moves.get(CP.moves.size()-1).equals(mm.getStrValue("move"))))
					{
						CP.moves.add(mm.getStrValue("move"));
					}
				}
				
				break;
			}
			case msgshutdown:
				closesocket();
				for (int i=0; i<activitys.size(); i++)
				{
					activitys.get(i).handleread(new MsgCmdKeyValue(SHUTDOWN));
				}
				break;
			case msgconndown:
				for (int i=0; i<activitys.size(); i++)
				{
					activitys.get(i).handleread(new MsgCmdKeyValue(CONNDOWN));
				}
				break;
			case msgconnfailed:
				for (int i=0; i<activitys.size(); i++)
				{
					activitys.get(i).handleread(new MsgCmdKeyValue(CONNFAILED));
				}
				break;
			case msgconnsuccessed:
				// Registers with the server before telling listeners; isconn is already true here
				// because createSocket sets the streams and the flag before posting this message.
				Connect.writeToNetwork(CP.register());
				for (int i=0; i<activitys.size(); i++)
				{
					activitys.get(i).handleread(new MsgCmdKeyValue(CONNSUCCESSED));
				}
				break;
			}
		}
	};
	
	public static void createSocket()
	{
		// When already connected, only the success event is replayed, so the caller still gets the
		// register call and the notification without opening a second socket.
		if (isconn())
		{
			mhandler.sendEmptyMessage(msgconnsuccessed);
			return;
		}
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					sock = new Socket(System.getProperty("chesslive.server.host", "203.0.113.10"), Integer.getInteger("chesslive.server.port", 9999));
					// A read that waits longer than 60 s throws. The header read then counts 0
					// bytes, which fails the header check and shuts the link down.
					sock.setSoTimeout(1*60*1000);
					writeStream = new DataOutputStream(sock.getOutputStream());
					readStream = new DataInputStream(sock.getInputStream());
					enableReadWrite = true;
				} catch (IOException e) {
					enableReadWrite = false;
					mhandler.sendEmptyMessage(msgconnfailed);
					
					e.printStackTrace();
					return;
				}
				mhandler.sendEmptyMessage(msgconnsuccessed);
				mhandler.sendEmptyMessage(msgidle);
				
				// Each pass reads one frame: the 8-byte header, a check of that header, then the
				// rest into one buffer that holds header plus body, and then decoding. Any failure
				// posts msgshutdown, clears the flag and ends the thread.
				while(enableReadWrite)
				{
					byte mByteHead[] = new byte[8];
					int readLength = 0;
					try {
						readStream.readFully(mByteHead);
						readLength = mByteHead.length;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 8-byte frame header: magic value, then length of the rest
					if (readLength == mByteHead.length && MsgDataTrans.toNetLong(mByteHead, 0) == 825373492L)
					{
						// The length field counts the bytes after the header, so the whole frame
						// is the field plus 8; a field of 38 gives a 46-byte frame. Frames under 8
						// or over 300000 bytes end the link.
						long frameLength = MsgDataTrans.toNetLong(mByteHead, 4)+mByteHead.length;
						if (frameLength < mByteHead.length || frameLength > 300000)
						{
							mhandler.sendEmptyMessage(msgshutdown);
							enableReadWrite = false;
							Log.v("DalraNo Net Read", "Data Length Error "+frameLength);
							break;
						}
						int dataLength = (int) frameLength;

						if (dataLength >300000)
						{
							mhandler.sendEmptyMessage(msgshutdown);
							enableReadWrite = false;
							Log.v("DalraNo Net Read", "Data Too Long "+dataLength);
							break;
						}
						
						byte mByteData[];
						try
						{
							mByteData = new byte[dataLength];
						}
						catch (Exception e)
						{
							mhandler.sendEmptyMessage(msgshutdown);
							enableReadWrite = false;
							break;
						}

						// The header is copied to the front because byteArrayToMsg checks the
						// magic value at offset 0 and the checksum over bytes from offset 8.
						System.arraycopy(mByteHead, 0, mByteData, 0, mByteHead.length);
						int hadRead = mByteHead.length;
						int currentRead = 0;
						// read may return fewer bytes than requested, so this loops until the
						// frame is full; a result of 0 or -1 (end of stream), or an exception,
						// shuts the link.
						while (enableReadWrite && dataLength>hadRead)
						{
							try {
								currentRead = readStream.read(mByteData, hadRead, dataLength-hadRead);
							} catch (Exception e) {
								e.printStackTrace();
								currentRead = 0;
							}
							if (currentRead > 0)
								hadRead += currentRead;
							else
							{
								mhandler.sendEmptyMessage(msgshutdown);
								enableReadWrite = false;
								break;
								
							}
						}
						if (enableReadWrite && hadRead == dataLength)
						{
							// A null result means the magic value, checksum, name length or
							// protobuf parse failed, and it is handled like a broken stream.
							ProtocalMessage.ProtoMessage protoMessage = MsgHandleProtocal.byteArrayToMsg(mByteData);
							if (protoMessage != null)
							{
								Message msg = new Message();
								msg.what = msgnormal;
								msg.obj = new MsgCmdKeyValue(protoMessage);
								mhandler.sendMessage(msg);
							}
							else
							{
								mhandler.sendEmptyMessage(msgshutdown);
								enableReadWrite = false;
								break;
							}
						}
						else
						{
							mhandler.sendEmptyMessage(msgshutdown);
							enableReadWrite = false;
							break;
						}
					}
					else
					{
						mhandler.sendEmptyMessage(msgshutdown);
						enableReadWrite = false;
						Log.v("DalraNo Net Read", "Header Error.");
						break;
					}
				}
			}
		}).start();
	}
	/**
	 * When not connected, the command is not sent and listeners get CONNDOWN instead.
	 */
	public static void writeToNetwork(final String cmd)
	{
		if (isconn())
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The string is parsed into key/value form, which adds limittime, and then
					// framed by msgToByteArray.
					MsgCmdKeyValue msgcmdkeyvalue = new MsgCmdKeyValue(cmd);
					byte[] msgarray = MsgHandleProtocal.msgToByteArray(msgcmdkeyvalue.toProtoMessage());
					try {
						writeStream.write(msgarray);
						writeStream.flush();
					} catch (Exception e) {
						mhandler.sendEmptyMessage(msgshutdown);
						e.printStackTrace();
					}
				}
			}).start();
		}
		else
		{
			mhandler.sendEmptyMessage(msgconndown);
		}
	}
	
	/**
	 * Connected means a connected socket that is not closed, both streams present and the reader
	 * flag still set.
	 */
	private static boolean isconn()
	{
		if (sock!=null && sock.isConnected() && sock.isClosed()==false && enableReadWrite
				&& writeStream!=null && readStream!=null)
			return true;
		
		return false;
	}

	/**
	 * Closes the socket and resets all shared state, so a later createSocket opens a new link;
	 * after the close, a read blocked in the reader thread throws.
	 */
	public static void closesocket()
	{
		try {
			if (sock != null) sock.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeStream = null;
		readStream = null;
		sock = null;
		enableReadWrite = false;
	}
}
