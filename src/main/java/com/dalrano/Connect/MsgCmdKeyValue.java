/*
 * Holds one protocol message as a command name plus string key/value pairs. It converts between
 * the semicolon text form the app writes, the ProtoMessage sent on the wire, and lookups by key.
 * Connect builds one from each decoded frame and one from each outgoing command string.
 */
package com.dalrano.Connect;

import com.dalrano.chesslive.CP;

import java.util.HashMap;
import java.util.Map;

public class MsgCmdKeyValue {
	private HashMap<String, String> keyvalue = new HashMap<String, String>();
	private String cmd;
	/**
	 * A null message becomes the command "Error" with no pairs.
	 */
	public MsgCmdKeyValue(ProtocalMessage.ProtoMessage protoMessage)
	{
		if (protoMessage == null)
		{
			cmd = "Error";
			return ;
		}
		
		cmd = protoMessage.getCmd();
		for (int i=0; i<protoMessage.getDataCount(); i++)
		{
			keyvalue.put(protoMessage.getData(i).getKey(), protoMessage.getData(i).getValue());
		}
	}
	/**
	 * Parses "cmd;key=value;...". A leading ";" means there is no command, so the id from
	 * UUID.getUUID takes its place: ";request=move;move=e2e4" gives that id as cmd plus the pairs
	 * request and move. Parts without exactly one "=" are dropped.
	 */
	public MsgCmdKeyValue(String msg)
	{
		String text = msg.trim();
		if (text.startsWith(";"))
		{
			text = UUID.getUUID() + text;
		}
		String[]vs = text.split(";");
		cmd = vs[0];
		for (int i=1; i<vs.length; i++)
		{
			String[]sarray = vs[i].split("=");
			if (sarray != null && sarray.length ==2)
			{
				keyvalue.put(sarray[0], sarray[1]);
			}
		}
		// Added last, so it replaces any limittime given in the text.
		keyvalue.put("limittime", CP.TIME+"");
	}
	public ProtocalMessage.ProtoMessage.Builder toProtoMessage()
	{
		ProtocalMessage.ProtoMessage.Builder protoMessage = ProtocalMessage.ProtoMessage.newBuilder();
		protoMessage.setCmd(cmd);
		for (Map.Entry<String, String> entry: keyvalue.entrySet())
		{
			ProtocalMessage.Header.Builder header = ProtocalMessage.Header.newBuilder();
			header.setKey(entry.getKey());
			header.setValue(entry.getValue());
			protoMessage.addData(header);
		}
		return protoMessage;
	}
	public void add(String key, String value)
	{
		keyvalue.put(key, value);
	}
	public String getcmd()
	{
		return cmd;
	}
	/**
	 * A missing key yields the marker KEYNOVALUE, so getintValue throws NumberFormatException for
	 * it.
	 */
	public String getStrValue(String key)
	{
		if (!keyvalue.isEmpty())
		{
			if (keyvalue.containsKey(key))
				return keyvalue.get(key);
		}
		return "KEYNOVALUE";
	}
	public int getintValue(String key)
	{
		return Integer.parseInt(getStrValue(key));
	}

	@Override
	public String toString() {
		StringBuffer msg = new StringBuffer(cmd);
		for (Map.Entry<String, String> entry:keyvalue.entrySet())
		{
			msg.append(";");
			msg.append(entry.getKey());
			msg.append("=");
			msg.append(entry.getValue());
		}
		return msg.toString();
	}
}
