// Stand-in for Unity's UnityPlayer: the engine is not here, so a message to the game is only logged.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String arg)
	{
		Log.i("Unity", "UnitySendMessage(" + gameObject + ", " + method + ", " + arg + ")");
	}
}
