/*
 * Lazily creates one shared ComputerPlayer under the class lock and sets loadingsuccessful.
 */
package com.dalrano.chesslive;

import com.dalrano.chesslive.engine.ComputerPlayer;

public class ComputerAI
{
	   public static boolean loadingsuccessful=false;
	   public static  ComputerPlayer computer;
	   public synchronized static void set()
	   {
		   loadingsuccessful=true;
		   if(computer==null)
			   computer=new ComputerPlayer();
		   if(!loadingsuccessful)
			   computer=null;
	   }
}
