/*
 * Sizes and places the main-menu tiles in pixels, using fractions of app.SCREEN_HEIGHT and, for
 * one margin, app.SCREEN_WIDTH. Each tile is a FrameLayout made larger than its inner view:
 * imageViewScaleSize widens it and paddings surround it. Negative RelativeLayout margins then pull
 * neighbouring frames back over that extra space. Login and disk are stacked in the first column,
 * a double-width video tile and the photo tile fill the next column, and music sits right of photo
 * under video. setRefImgWidget places a strip of three images beneath the two tile rows.
 * SCREEN_HEIGHT must be set before any call; if it is zero, every size and margin is zero.
 */
package com.evvevex.homedisk.utils;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvevex.homedisk.R;
import com.evvevex.homedisk.SysApp;

public class AppMainViewWidgtUtil {
	
	// 把屏幕高度分成8份
	private  float titleHeightMarix = 0.125f;
	/**
	 * Each tile image is 0.375 of the screen height, so two rows take 6 of the 8 parts.
	 */
	private  float imageViewHeightMarix = 0.375f;
	/**
	 * This is the height fraction for the ref-image strip in setRefImgWidget.
	 */
	private  float imageShowHeightMarix = 1/12f;
	/**
	 * A first-column image is 1.5 times as wide as it is tall.
	 */
	private  float imageViewFirstWidthForSelfHeight = 1.5f;
	private  int   imageViewSecondWidthForSelfHeight = 1 ;
	/**
	 * Each frame is sized for its view scaled by 10.5%, with half of the surplus on each side.
	 */
	private  float imageViewScaleSize = 1.105f;
	/**
	 * The padding unit is 1/36 of the screen height, e.g. 20 px when SCREEN_HEIGHT is 720.
	 */
	private  float paddingForView = 1/36f;
	/**
	 * This width fraction gives the left margin of the first ref image, e.g. 80 px when
	 * SCREEN_WIDTH is 1280.
	 */
	private  float frameLayoutAdd = 1/16f;
	private SysApp app;
	
	public AppMainViewWidgtUtil(SysApp app){		
		this.app = app;			
	}
	
	/**
	 * framelayouts and images are parallel arrays, so images[z] is the view inside
	 * framelayouts[z]. Each frame's layout id picks its column method; unknown ids are logged and
	 * skipped.
	 */
	public void setFrameLayoutWidgt(FrameLayout[] framelayouts,ImageView[] images,View faView){
		
		for(int z=0;z<framelayouts.length;z++){
			
			switch (framelayouts[z].getId()) {
			
			case R.id.layout_login:{
				setFirstColWidgt(framelayouts[z],images[z],false);
				// faView receives the same size and margins as the login tile's image.
				setFirstColWidgt(framelayouts[z],faView,false);										
				break;				
			}
			case R.id.layout_disk:{
				setFirstColWidgt(framelayouts[z],images[z],true);					
				break;
			}
			case R.id.layout_video:{
				setSecondColWidgt(framelayouts[z],images[z],true);;					
				break;
			}
			case R.id.layout_photo:{
				setSecondColWidgt(framelayouts[z],images[z],false);										
				break;				
			}
			case R.id.layout_music:{
				setThridColWidgt(framelayouts[z],images[z]);					
				break;
			}
			default:
				Log.e("AppMainViewWidgtUtil", "判断语句有问题请查看");
				break;
			}			
		}			
	} 
	
	// 设置第一列 网盘+快传+云标识
  private void setFirstColWidgt(FrameLayout fistCol,View displayView,boolean isSecondRow){
	  // Worked example with SCREEN_HEIGHT 720: image height is 270, width is 405, frameHeight is
	  // 40+270+14.175, giving 324, and framewidth is 40+447.5, giving 487.
	  int imageViewHeight =new Float(imageViewHeightMarix*app.SCREEN_HEIGHT).intValue();
	  int width =  new Float(imageViewHeight*imageViewFirstWidthForSelfHeight).intValue();
	  int frameHeight = new Float((paddingForView*2+imageViewHeightMarix)*app.SCREEN_HEIGHT+imageViewHeight*(imageViewScaleSize-1)/2).intValue();
	  int framewidth = new Float(paddingForView*2*app.SCREEN_HEIGHT+width*imageViewScaleSize).intValue();	  
	  RelativeLayout.LayoutParams  frameParams =  new RelativeLayout.LayoutParams(framewidth, frameHeight);
	  if(isSecondRow){
		  frameParams.addRule(RelativeLayout.BELOW,R.id.layout_login);
		  frameParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.layout_login);
		  // The frame moves up by 1.5 paddings plus half the height surplus, e.g. -(30+14.175),
		  // giving -44 at 720, so the two rows overlap by their surplus.
		  frameParams.topMargin = - new Float(paddingForView*app.SCREEN_HEIGHT*1.5+imageViewHeight*(imageViewScaleSize-1)/2).intValue();		  
	  }else{
		  frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	  }
	  fistCol.setLayoutParams(frameParams);
	  // 设置小图
	   FrameLayout.LayoutParams imagesParams = new FrameLayout.LayoutParams(width,imageViewHeight); 
	   imagesParams.topMargin = new Float(paddingForView*app.SCREEN_HEIGHT).intValue();
	   // The left margin is the padding plus half of the width surplus, e.g. 20+21.26, giving 41,
	   // which centres the image in the widened frame.
	   imagesParams.leftMargin = new Float(paddingForView*app.SCREEN_HEIGHT+width*(imageViewScaleSize-1)/2).intValue();
	   displayView.setLayoutParams(imagesParams);
  }
  
  private void setSecondColWidgt(FrameLayout fistCol,View displayView,boolean isFirstRow){
	  int imageViewHeight = new Float(imageViewHeightMarix*app.SCREEN_HEIGHT).intValue();
	  // Second- and third-column images start square, with side equal to imageViewHeight.
	  int width = imageViewHeight;
	  int frameHeight =new Float((paddingForView*2+imageViewHeightMarix)*app.SCREEN_HEIGHT+imageViewHeight*(imageViewScaleSize-1)/2).intValue();
	  int framewidth = new Float(paddingForView*2*app.SCREEN_HEIGHT+width*imageViewScaleSize).intValue();
	  RelativeLayout.LayoutParams  frameParams;
	  // 第一行第二列
      if(isFirstRow){
    	  // The first-row tile spans two squares plus a half-padding gap, e.g. 540+10=550 at 720,
    	  // giving framewidth 647.
    	  width =new Float(imageViewHeight*2+paddingForView*app.SCREEN_HEIGHT*0.5f).intValue();		  
    	  framewidth = new Float(width*imageViewScaleSize+paddingForView*2*app.SCREEN_HEIGHT).intValue();
    	  frameParams =  new RelativeLayout.LayoutParams(framewidth, frameHeight);
    	  frameParams.addRule(RelativeLayout.RIGHT_OF,R.id.layout_login);		  
      }else{
    	  frameParams =  new RelativeLayout.LayoutParams(framewidth, frameHeight);
    	  frameParams.addRule(RelativeLayout.RIGHT_OF,R.id.layout_disk);
		  frameParams.addRule(RelativeLayout.BELOW,R.id.layout_video);
  		  frameParams.topMargin = -new Float(paddingForView*app.SCREEN_HEIGHT*1.5f+imageViewHeight*(imageViewScaleSize-1)/2).intValue();    	  
      }      
      // This uses the possibly widened width. It cancels half of this tile's surplus and half of
      // the first column's surplus, plus the padding minus a half padding. For the video tile at
      // 720 that is 28.9+21.3+40-10, giving -80.
      frameParams.leftMargin = -new Float(width*(imageViewScaleSize-1)/2+imageViewHeight*imageViewFirstWidthForSelfHeight*(imageViewScaleSize-1)/2+paddingForView*2*app.SCREEN_HEIGHT-paddingForView*app.SCREEN_HEIGHT*0.5f).intValue();
      fistCol.setLayoutParams(frameParams);	  
	   // 设置小图  		  
	   FrameLayout.LayoutParams imagesParams = new FrameLayout.LayoutParams(width,imageViewHeight); 
	   imagesParams.topMargin = new Float(paddingForView*app.SCREEN_HEIGHT).intValue();
	   imagesParams.leftMargin = new Float(width*(imageViewScaleSize-1)/2+paddingForView*app.SCREEN_HEIGHT).intValue();
	   displayView.setLayoutParams(imagesParams);    				   	  
  }
  
  private void setThridColWidgt(FrameLayout fistCol,View displayView){
	  int imageViewHeight = new Float(imageViewHeightMarix*app.SCREEN_HEIGHT).intValue();
	  int width = imageViewHeight;
	  int frameHeight =new Float((paddingForView*2+imageViewHeightMarix)*app.SCREEN_HEIGHT+imageViewHeight*(imageViewScaleSize-1)/2).intValue();
	  int framewidth = new Float(paddingForView*2*app.SCREEN_HEIGHT+width*imageViewScaleSize).intValue();
	  RelativeLayout.LayoutParams  frameParams;
	  // 第二行第三列
	  frameParams =  new RelativeLayout.LayoutParams(framewidth, frameHeight);
	  frameParams.addRule(RelativeLayout.RIGHT_OF,R.id.layout_photo);
	  frameParams.addRule(RelativeLayout.BELOW,R.id.layout_video);
      frameParams.topMargin = -new Float(paddingForView*app.SCREEN_HEIGHT*1.5f+imageViewHeight*(imageViewScaleSize-1)/2).intValue();  	              
      // Music pulls left by the whole square surplus plus 1.5 paddings, e.g. 28.35+30, giving -58
      // at 720.
      frameParams.leftMargin = -new Float(width*(imageViewScaleSize-1)+paddingForView*2*app.SCREEN_HEIGHT-paddingForView*app.SCREEN_HEIGHT*0.5f).intValue();
      fistCol.setLayoutParams(frameParams);	              
	  // 设置小图  		  
	   FrameLayout.LayoutParams imagesParams = new FrameLayout.LayoutParams(width,imageViewHeight); 
	   imagesParams.topMargin = new Float(paddingForView*app.SCREEN_HEIGHT).intValue();
	   imagesParams.leftMargin = new Float(paddingForView*app.SCREEN_HEIGHT+width*(imageViewScaleSize-1)/2).intValue();
	   displayView.setLayoutParams(imagesParams);    				   	  
	  
  }
	  
  /**
   * imgs needs at least three entries laid left to right; the ref strip sits below two tile rows
   * plus two paddings. Its height is refImgHeight.
   */
  public void setRefImgWidget(ImageView[] imgs,View faView){
	  int imageViewHeight =new Float(imageViewHeightMarix*app.SCREEN_HEIGHT).intValue();
	  RelativeLayout refLayout = (RelativeLayout)faView.findViewById(R.id.layout_set_refimg);
	  int refImgHeight = new Float(imageShowHeightMarix*app.SCREEN_HEIGHT).intValue();  
	  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, refImgHeight);
	  // The top margin is two image heights plus two paddings, e.g. 40+540=580 at 720.
	  params.topMargin = new Float((paddingForView*2+imageViewHeightMarix*2)*app.SCREEN_HEIGHT).intValue();
      refLayout.setLayoutParams(params);       
      //设置refimg 的宽度和 位置
      RelativeLayout.LayoutParams refParams = new RelativeLayout.LayoutParams(new Float(imageViewHeight*imageViewFirstWidthForSelfHeight).intValue(), RelativeLayout.LayoutParams.WRAP_CONTENT);
      refParams.leftMargin = new Float(frameLayoutAdd*app.SCREEN_WIDTH).intValue();
      imgs[0].setLayoutParams(refParams);
      imgs[0].setScaleType(ImageView.ScaleType.FIT_XY);	 
      RelativeLayout.LayoutParams refParams1 = new RelativeLayout.LayoutParams(imageViewHeight, RelativeLayout.LayoutParams.WRAP_CONTENT);
      refParams1.leftMargin = new Float(paddingForView*app.SCREEN_HEIGHT*0.5f).intValue();
      // RIGHT_OF uses imgs[0].getId(), so each image needs a real view id for this chaining to
      // work; the half-padding gap matches the gap built into the video tile's width.
      refParams1.addRule(RelativeLayout.RIGHT_OF,imgs[0].getId());
      imgs[1].setLayoutParams(refParams1);
      imgs[1].setScaleType(ImageView.ScaleType.FIT_XY);	      
      RelativeLayout.LayoutParams refParams2 = new RelativeLayout.LayoutParams(imageViewHeight, RelativeLayout.LayoutParams.WRAP_CONTENT);
      refParams2.leftMargin = new Float(paddingForView*app.SCREEN_HEIGHT*0.5f).intValue();
      refParams2.addRule(RelativeLayout.RIGHT_OF,imgs[1].getId());
      imgs[2].setLayoutParams(refParams2);
      imgs[2].setScaleType(ImageView.ScaleType.FIT_XY);	    
  }
		
}
