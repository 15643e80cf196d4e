package com.selnelix.puzzlekitchen.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 레벨데이터를 관리하기위한 Json을 Parsing해 값을 저장하는 객체
 *
 * @see LevelData
 * @see AnimationData
 * @see Piece
 */
public class Level {

	public Boolean locked = false;
	public String level_name;
	public String level_preview_image;
	public LevelData level_data = null;
	public AnimationData animation_data = null;
	public ArrayList<Piece> pieces = null;
	
	/**
	 * Private, so Level objects are only created through getListLevel.
	 */
	private Level(JSONObject jsonObj) throws JSONException {
		locked = jsonObj.optBoolean("locked", false);
		level_name = jsonObj.getString("level_name");
		level_preview_image = jsonObj.getString("level_preview_image");
		level_data = new LevelData (jsonObj.getJSONObject("level_data"));
		JSONObject adObj = jsonObj.optJSONObject("animation_data");
		if(adObj != null)
		{
			animation_data = new AnimationData (adObj);
		}
		JSONArray array = jsonObj.getJSONArray("pieces");
		if(array != null)
		{
			pieces = new ArrayList<>();
			for(int i = 0; i < array.length(); i++)
			{
				// Array entries that are not JSON objects are skipped.
				JSONObject obj = array.optJSONObject(i);
				if(obj != null)
				{
					Piece piece = new Piece (obj);
					pieces.add(piece);
				}
			}
		}
	}

	/**
	 * Appends the parsed levels to the caller's list. On a JSON error the exception is only
	 * printed, and the levels parsed before it stay in the list.
	 */
	public static void getListLevel(StringBuffer sb, ArrayList<Level> list) {
		try
		{
			JSONArray jsonArray =  new JSONArray(sb.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				
				Level level = new Level (jsonObj);
				list.add(level);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 백그라운드 이미지 경로 반환 메소드
	 * @return 이미지 경로
	 */
	public String getBackgroundImageUrl()
	{
		return "assets://backgrounds/" + level_data.background_image + ".png";
	}
	
	/**
	 * 메뉴 이미지 경로 반환 메소드
	 * @return 메뉴 이미지 경로
	 */
	public String getMenuImageUrl()
	{
		return "assets://side bars/" + level_data.side_bar_background_image + ".png";
	}
	
	/**
	 * 레벨 배경 음악 사운드 경로 반환 메소드 (항상 빈 문자열)
	 * @return 음악 경로
	 */
	public String getLevelMusicURI()
	{
		return "";
	}
	
	/**
	 * 생성 완료시 음악 경로
	 * @return 음악 경로
	 */
	public String getCompletionSound() {
		// Returns an empty string when level_data is null instead of building a path.
		return level_data != null ? "sounds/" + level_data.completion_sound : "";
	}

}
