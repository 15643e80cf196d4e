/*
 * Parses a mini game's JSON settings and builds asset paths for its cloud image and its background
 * and hit sounds.
 */
package com.selnelix.puzzlekitchen.object;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniGame {	
	public int number;
	public String sound;
	public String hit_sound;
	public String image = null;
	public String failed_sound;
	
	public MiniGame(JSONObject jsonObj) throws JSONException
	{
		number = jsonObj.getInt("number");
		sound = jsonObj.getString("sound");
		hit_sound = jsonObj.getString("hit_sound");
		// Only number 2 requires and reads image; for any other number it stays null.
		if(number == 2)
		{
			image = jsonObj.getString("image");
		}
		// failed_sound is optional and stays null when the key is absent.
		if(jsonObj.has("failed_sound"))
		{
			failed_sound = jsonObj.getString("failed_sound");	
		}
	}
	
	public String getImageAssetURI()
	{
		return "assets://Mini Game Clouds/" + image + ".png";
	}
	
	public String getBackMusicURI()
	{
		return "sounds/" + sound;
	}
	
	public String getHitMusicURI()
	{
		return "sounds/" + hit_sound;
	}
}
