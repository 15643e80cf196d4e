/*
 * Parses the level_data JSON object into asset names for the background, side bar and sounds, the
 * piece directory, and an optional mini game.
 */
package com.selnelix.puzzlekitchen.object;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelData {
	public String piece_failed_sound;
	public String background_image;
	public String level_directory;
	public String side_bar_background_image;
	public MiniGame mini_game = null;
	public String completion_sound;
	
	public LevelData(JSONObject jsonObj) throws JSONException
	{
		piece_failed_sound = jsonObj.getString("piece_failed_sound");
		background_image = jsonObj.getString("background_image");
		level_directory = jsonObj.getString("level_directory");
		side_bar_background_image = jsonObj.getString("side_bar_background_image");
		// mini_game is the only optional key; when it is absent or not an object the field stays
		// null, while any other missing key throws JSONException.
		JSONObject miniObj = jsonObj.optJSONObject("mini_game");
		if(miniObj != null)
		{
			mini_game = new MiniGame(miniObj);
		}
		completion_sound = jsonObj.getString("completion_sound");
	}
}
