/*
 * Holds one level's end animation settings parsed from JSON and turns them into asset paths for
 * the numbered frame images and the sound file.
 */
package com.selnelix.puzzlekitchen.object;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.selnelix.puzzlekitchen.utils.GameConfig;

public class AnimationData {
	public int time_between_frames;
	public int repeat_count;
	public String animation_folder;
	public String sound;
	
	/**
	 * All four keys are required; getInt or getString throws JSONException when one is missing.
	 */
	public AnimationData(JSONObject jsonObj) throws JSONException
	{
		time_between_frames = jsonObj.getInt("time_between_frames");
		repeat_count = jsonObj.getInt("repeat_count");
		animation_folder = jsonObj.getString("animation_folder");
		sound = jsonObj.getString("sound");
	}
	
	public ArrayList<String> getImagesURLList()
	{
		ArrayList<String> strings = new ArrayList<String>();
		for(int i = 1; i <= GameConfig.ENDANIMATION_PIECE_COUNT; i++)
		{
			strings.add("assets://Animations/" + animation_folder + "/anim_" + i + ".png");
		}
		return strings;
	}
	
	public String getBackMusicURI()
	{
		return "sounds/" + sound;
	}
}
