// Stand-in for Google Play services' InstanceID: a per-install id kept in the app's preferences, and
// tokens made from it, the sender id and the scope.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID
{
	private static final String ID_KEY = "instance_id";
	private final SharedPreferences prefs;

	private InstanceID(Context context)
	{
		prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}

	public String getToken(String senderId, String scope, Bundle extras) throws IOException
	{
		if(senderId == null || senderId.isEmpty())
			throw new IOException("INVALID_SENDER");
		String id = prefs.getString(ID_KEY, null);
		if(id == null)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString(ID_KEY, id).commit();
		}
		String seed = id + "|" + senderId + "|" + scope;
		return id + ":" + UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
	}

	public void deleteInstanceID() throws IOException
	{
		prefs.edit().remove(ID_KEY).commit();
	}
}
