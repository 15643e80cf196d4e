/*
 * Draws the puzzle screen: a menu bitmap stretched down the left edge and, to its right, a piece
 * area kept at the game-area aspect ratio in which every piece is drawn. setLevel feeds it,
 * starting asynchronous loads of the background and menu images and building one PieceInScene per
 * level piece. onSizeChanged fixes the menu width and the two draggable rects, and invalidate
 * recomputes the padding and size that onDraw uses. getFirstPiece and getNextPiece pick pieces
 * from the shared list by order, skipping matched ones.
 */
package com.selnelix.puzzlekitchen.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.selnelix.puzzlekitchen.R;
import com.selnelix.puzzlekitchen.utils.GameConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 게임 화면(왼쪽 메뉴와 조각함)을 그리는 View
 */
public class GameScene extends View {

	// 메뉴의 폭
	private int mMenuWidth = 0;
	
	// 퍼즐 조각함
	ArrayList<PieceInScene> mPieces;
	
	// 레벨이 가지고 있는 데이터
	private Level mLevel;
	// 왼쪽 메뉴에 보여지는 이미지
	private Bitmap mLeftMenuBitmap;
	
	// 조각함의 좌표를 정하기 위한 변수들
	private int mAreaPaddingTop = 0;
	private int mAreaPaddingLeft = 0;
	/**
	 * Width and height of the piece area in pixels after padding; both stay 0 until invalidate
	 * runs with a nonzero size.
	 */
	private int mAreaRealWidth = 0;
	private int mAreaRealHeight = 0;
	
	/**
	 * Constructor...
	 * @param context
	 */
	public GameScene(Context context) {
		super(context);
		init(null, 0);
	}
	
	/**
	 * Constructor...
	 * @param context
	 * @param attrs
	 */
	public GameScene(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}
	
	/**
	 * Constructor...
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GameScene(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// 메모리 회수
		if(mLeftMenuBitmap != null)
		{
			// The bitmap is recycled and the field nulled, so onDraw skips the menu after detach.
			mLeftMenuBitmap.recycle();
		}
		mLeftMenuBitmap = null;
		for(PieceInScene pis : mPieces)
		{
			pis.mImage.recycle();
			pis.mEmptyImage.recycle();
		}
		// Clearing after recycling leaves onDraw with no piece to draw; setLevel must run again to
		// rebuild the list.
		mPieces.clear();
	}

	public Rect draggableTopRect;
	public Rect draggableBottomRect;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The menu width scales with the view height, not its width.
		mMenuWidth = (int) (h / GameConfig.MENU_SIZE_RATE);
		int offset = mMenuWidth / 10;
		// With mMenuWidth 200 and h 1200, offset is 20, the top rect spans x 20 to 160 and y 200
		// to 600, and the bottom rect y 600 to 1000; the right edge is mMenuWidth minus two
		// offsets.
		draggableTopRect = new Rect(offset, h / 6, mMenuWidth - offset * 2, h / 2);
		draggableBottomRect = new Rect(offset, h / 2, mMenuWidth - offset * 2, h * 5 / 6);
		invalidate();
	}
	
	/**
	 * 
	 * @param attrs
	 * @param defStyle
	 */
	private void init(AttributeSet attrs, int defStyle) {
		
		// The attributes are read and released at once; no value from them is kept.
		TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.GameScene, defStyle, 0);
		
		a.recycle();
		
		// An empty list here lets onDraw and onDetachedFromWindow run before setLevel.
		mPieces = new ArrayList<PieceInScene>();
	}

	/**
	 * Recomputes the piece area on every invalidate so it keeps the 1600:1536 ratio beside the
	 * menu. mMenuWidth comes from onSizeChanged, which calls this for each new size.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		
		int width = getWidth();
		int height = getHeight();
		// Before layout the size is 0; returning here keeps the previous area values.
		if(height == 0 || width == 0)
		{
			return;
		}
		int availableWidth = width - mMenuWidth;
		// Letterboxed when the width beside the menu is narrower than 1600:1536 at the full height.
		if(availableWidth * GameConfig.GAME_AREA_HEIGHT < height * GameConfig.GAME_AREA_WIDTH)
		{
			mAreaPaddingLeft = 0;
			// Full width, with the height shrunk to match the ratio and the spare height split
			// above and below; mAreaRealHeight is taken from the padding so top and bottom padding
			// are equal.
			mAreaPaddingTop = (height - availableWidth * GameConfig.GAME_AREA_HEIGHT / GameConfig.GAME_AREA_WIDTH) / 2;
			mAreaRealHeight = height - mAreaPaddingTop * 2;
			mAreaRealWidth = availableWidth;
		}else{
			// Otherwise the area uses the full height, and the spare width is split evenly left
			// and right.
			mAreaPaddingLeft = (availableWidth - height * GameConfig.GAME_AREA_WIDTH / GameConfig.GAME_AREA_HEIGHT) / 2;
			mAreaPaddingTop = 0;
			mAreaRealHeight = height;
			mAreaRealWidth = availableWidth - mAreaPaddingLeft * 2;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(mLeftMenuBitmap != null)
		{
			// The whole menu bitmap is scaled into mMenuWidth by the view height, so its own
			// aspect ratio is not kept.
			canvas.drawBitmap(
					mLeftMenuBitmap,
					new Rect(0, 0, mLeftMenuBitmap.getWidth(), mLeftMenuBitmap.getHeight()), 
					new Rect(0, 0, mMenuWidth, getHeight()), null);
		}
		
		if(mPieces != null)
		{
			for(PieceInScene pis : mPieces)
			{
				// Every piece gets the same destination rect, right of the menu and inset by the
				// paddings, and maps its own coordinates into it.
				pis.drawInCanvas(canvas, new Rect(
						mMenuWidth + mAreaPaddingLeft, 
						mAreaPaddingTop, 
						mMenuWidth + mAreaPaddingLeft + mAreaRealWidth, 
						mAreaPaddingTop + mAreaRealHeight));
			}
		}
	}
	
	/**
	 * Level 데이터를 입력할 때 필요한 처리들
	 * @param l
	 */
	public void setLevel(Level l)
	{
		this.mLevel = l;

		// Both loads finish asynchronously; failures and cancels do nothing, so the view keeps its
		// current background or shows no menu.
		ImageLoader.getInstance().loadImage(mLevel.getBackgroundImageUrl(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		ImageLoader.getInstance().loadImage(mLevel.getMenuImageUrl(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// invalidate schedules a redraw so the menu appears once it has loaded.
				mLeftMenuBitmap = loadedImage;
				invalidate();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		
		// A fresh list replaces the old one; each PieceInScene decodes its bitmaps from assets
		// inside its constructor, so this loop runs on the caller's thread.
		mPieces = new ArrayList<PieceInScene>();
		for(Piece p : mLevel.pieces)
		{
			PieceInScene pis = new PieceInScene(p, mLevel);
			mPieces.add(pis);
		}
		invalidate();
		
	}
	
	/**
	 * 가장 상단의 피스를 반환
	 * @return
	 */
	public PieceInScene getFirstPiece()
	{
		// Returns the first unmatched piece in list order, or null when the list is empty or every
		// piece is matched.
		PieceInScene rPIS = null;
		for(PieceInScene pis : mPieces)
		{
			if(pis.isMatched) continue;
			
			rPIS = pis;
			break;
		}
		return rPIS;
	}
	
	/**
	 * 두번째로 상단에 있는 피스를 반환
	 * @return
	 */
	public PieceInScene getNextPiece()
	{
		// rPIS1 holds the first unmatched piece and the loop stops at the next one, so fewer than
		// two unmatched pieces gives null.
		PieceInScene rPIS1 = null;
		PieceInScene rPIS2 = null;
		for(PieceInScene pis : mPieces)
		{
			if(pis.isMatched) continue;
			if(rPIS1 != null)
			{
				rPIS2 = pis;
				break;
			}else{
				rPIS1 = pis;
			}
		}
		return rPIS2;
	}
}
