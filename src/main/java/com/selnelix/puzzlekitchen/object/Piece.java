/*
 * Holds one puzzle piece parsed from JSON: its center in game-area coordinates, sound and image
 * names, and a mask color, with helpers that build its filled and empty image paths.
 */
package com.selnelix.puzzlekitchen.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Piece {
	public int center_x;
	public int center_y;
	public String success_sound;
	public String failed_sound;
	public String image;
	public String mask_color;
	
	public Piece(JSONObject jsonObj) throws JSONException
	{
		center_x = jsonObj.getInt("center_x");
		center_y = jsonObj.getInt("center_y");
		success_sound = jsonObj.getString("success_sound");
		failed_sound = jsonObj.getString("failed_sound");
		image = jsonObj.getString("image");
		mask_color = jsonObj.getString("mask_color");
	}
	
	public String getImageUrl(String leveldirectory)
	{
		return leveldirectory + "/" + image + ".png";
	}
	
	/**
	 * With directory d and image p this gives d/p_empty.png, beside d/p.png from getImageUrl.
	 */
	public String getEmptyImageUrl(String leveldirectory)
	{
		return leveldirectory + "/" + image + "_empty.png";
	}
}
