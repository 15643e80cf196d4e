package com.selnelix.puzzlekitchen.object;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.selnelix.puzzlekitchen.app.SelnelixApp;
import com.selnelix.puzzlekitchen.utils.GameConfig;

import java.io.IOException;
import java.io.InputStream;

public class PieceInScene {
	
	// 레벨 데이터가 가지고있는 피스 객체
	Piece mPiece;
	// 해당 피스객체가 속해있는 레벨 객체
	private Level mLevel;
	
	// 피스가 채워진 후의 Image (낱개의 조각 Image)
	public Bitmap mImage; 
	// 피스가 채워지기전의 Image (뚫려있는 찰흙 Image)
	public Bitmap mEmptyImage;
	
	/** Json Data에 저장된 좌표는 왼쪽하단이 (0,0)으로 저장되어있음 */
	/** 그러므로 그대로 사용해 좌표를 표시하면 상하가 반전되서 보임 */
	
	// 피스 이미지의 원본 크기
	public int originWidth;
	public int originHeight;
	
	/** Scene에서 피스의 위치 */
	public Rect rectInScene;
	
	// 피스가 채워졌는지 안채워졌는지 확인하기 위한 flag값
	public boolean isMatched;
	
	public PieceInScene(Piece piece, Level level)
	{
		mPiece = piece;
		mLevel = level;
		
		// A failed load is only printed, so mImage or mEmptyImage can be null afterwards.
		try {
			// 이미지 로드
			loadImage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		isMatched = false;
	}
	
	/**
	 * 이미지 로드
	 * @throws IOException 
	 */
	private void loadImage() throws IOException
	{
		AssetManager am = SelnelixApp.mApp.getAssets();
		
		InputStream instr = am.open(mPiece.getImageUrl(mLevel.level_data.level_directory));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the full image size. originWidth and originHeight keep that
		// full size for positioning.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(instr, null, options);
		originWidth = options.outWidth;
		originHeight = options.outHeight;
		
		options.inJustDecodeBounds = false;
		
		instr.close();
		
		// The stream is opened again because the bounds pass has already consumed the first one.
		instr = am.open(mPiece.getImageUrl(mLevel.level_data.level_directory));
		// Both bitmaps are decoded at half width and height to save memory. The scale does not
		// matter, because drawing stretches them into rectInScene.
		options.inSampleSize = GameConfig.IMAGELOAD_PIECE_SAMPLESIZE;
		mImage = BitmapFactory.decodeStream(instr, null, options);
		instr.close();
		
		InputStream instre = am.open(mPiece.getEmptyImageUrl(mLevel.level_data.level_directory));
		mEmptyImage = BitmapFactory.decodeStream(instre, null, options);
		instre.close();
		
	}
	
	/**
	 * 조각함에 이미지를 그려주는 메소드
	 * 1600x1536 기준 좌표를 parent 영역의 크기에 맞게 변환해 피스를 그림
	 * @param canvas
	 * @param parent 조각함 영역
	 */
	public void drawInCanvas(Canvas canvas, Rect parent)
	{	
		if(parent.width() == 0 || parent.height() == 0)
		{
			return;
		}
		// Converts the centre to a top-left box in 1600x1536 space. For example, centre (800,768)
		// with a 200x100 image gives (700,718)-(900,818).
		Rect mR = new Rect(
				mPiece.center_x - originWidth / 2, 
				GameConfig.GAME_AREA_HEIGHT - mPiece.center_y - originHeight / 2, 
				mPiece.center_x + originWidth / 2, 
				GameConfig.GAME_AREA_HEIGHT - mPiece.center_y + originHeight / 2);
		// Scales the box to the parent rect, multiplying before dividing to keep integer
		// precision. With an 800x768 parent, that box gets left=350 and top=359. rectInScene stays
		// null until the first draw and always holds the last drawn position.
		rectInScene = new Rect(
				parent.left + mR.left * parent.width() / GameConfig.GAME_AREA_WIDTH, 
				parent.top + mR.top * parent.height() / GameConfig.GAME_AREA_HEIGHT , 
				parent.left + mR.right * parent.width() / GameConfig.GAME_AREA_WIDTH, 
				parent.top + mR.bottom * parent.height() / GameConfig.GAME_AREA_HEIGHT);
		
		if(isMatched)
		{
			canvas.drawBitmap(mImage, new Rect(0, 0, mImage.getWidth(), mImage.getHeight()), rectInScene, null);			
		}else{
			canvas.drawBitmap(mEmptyImage, new Rect(0, 0, mEmptyImage.getWidth(), mEmptyImage.getHeight()), rectInScene, null);
		}
		
	}
	
	public String getSuccessSound() {
		return "sounds/" + mPiece.success_sound;
	}
	
	public String getFailSound() {
		return "sounds/" + mPiece.failed_sound;
	}
}
