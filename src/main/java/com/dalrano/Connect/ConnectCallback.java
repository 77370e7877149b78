/*
 * A single-method callback: the reader passes each decoded MsgCmdKeyValue to handleread.
 */
package com.dalrano.Connect;

//Connect hands each message it reads, and each change of the connection, to these callbacks
public interface ConnectCallback {
	public void handleread(MsgCmdKeyValue msg);
}
