/*
 * Drives an android.hardware.Camera through a single shared instance to capture one still picture
 * from the preview stream and save it to a file. The caller gets the instance, calls setParams
 * with a context and SurfaceView, sets a ScanInterface, then calls startCapture; the surface
 * callback then opens the camera, configures it and starts the preview. takePhoto loads a shutter
 * sound, and once it is loaded it optionally lights the torch and autofocuses. A successful focus
 * hands the next preview frame to PreviewCallback, which converts it, scales it, rotates it using
 * the UI's reported orientation, writes a PNG to picPath and notifies the UI. stopCapture releases
 * the camera and clears the shared instance.
 */
package com.evvevex.homedisk.onlineplayer.photoTaker;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.evvevex.homedisk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Camera.open(int), used in initCamera, needs API level 9, which this annotation targets.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ScanCore {

	private Camera camera;
	private SurfaceView surfaceView;
	/**
	 * Created lazily by getScanCoreInstance and reset to null by stopCapture, so the next request
	 * builds a fresh instance.
	 */
	private static ScanCore scanCore;
	private SurfaceHolder surfaceHolder;
	private CameraConfigurationManager configManager;

	/**
	 * 画面预览的宽高
	 */
	private int intPreviewWidth, intPreviewHeight;

	// 设置最近数据的buffer
	private byte[] picYUV = null;

	// 数据是否在复制中
	private boolean isCoping = false;

	// 是否关闭扫描
	private boolean isScaning = true;
	private boolean isStopCapter;

	// 协作主要和自己的项目中操作和UI部分的处理
	private ScanInterface uiInterface;
	private Context appContext;

	private final int RADIO_BORDER_WIDTH = 20;

	private final int MIN_PICUPLOAD_SIZE = 1024 * 8;

	// 设置输出图片的最大尺寸
	private final int MAX_PIC_SIZE = 500;
	/**
	 * Shared by the JPEG conversion of the preview frame and by the PNG save, in the 0 to 100
	 * range; Bitmap.compress ignores it for PNG.
	 */
	private int quality = 100;

	/**
	 * Camera index passed to Camera.open, toggled between 0 and 1 by changeCamera.
	 */
	private int intCameraorientation=0;

	/**
	 * Zoom level last applied by zommTest, starting at 0.
	 */
	private int  zoomValue = 0;

	/**
	 * When true, the torch is lit before autofocus and turned off after the frame is taken or
	 * after focus fails.
	 */
	private boolean isLightOn=true;

	/**
	 * Controls whether takePhoto plays the shutter sound.
	 */
	private boolean isMusicOn=true;
	
	// 自动聚焦的回调函数
	private Camera.AutoFocusCallback autoCallback=new Camera.AutoFocusCallback() {  
        // A one-shot callback delivers exactly the next preview frame, so success produces one
        // picture; failure produces none.
        @Override   
        public void onAutoFocus(boolean success, Camera camera) {   
            if(success){  
            	camera.setOneShotPreviewCallback(previewCallback);
            } else if(isLightOn){
            	// No frame is taken, so the torch goes off now.
            	turnLightOff(camera);
            }
               
        }  
    };

	

	// 设置需要上传的文件的绝对路径
	String picPath;
	{
		// Default output file, replaced through setPicPath.
		picPath = "/sdcard/1.png";
	}

	// 画面监视
	private SurfaceViewCallBack surfaceViewCallback;

	// 成像监听回调
	private PreviewCallback previewCallback;

	// 矩阵类
	private Matrix bitMtarix = new Matrix();
	
	
	public static ScanCore getScanCoreInstance() {
		if (scanCore == null) {
			scanCore = new ScanCore();
		}
		return scanCore;
	}

	/**
	 * SoundPool is created once per instance and reused by every takePhoto call.
	 */
	private ScanCore() {
		this.surfaceViewCallback = new SurfaceViewCallBack();
		this.previewCallback = new PreviewCallback();
		
		// One stream on AudioManager.STREAM_MUSIC, matching the volume read in takePhoto.
		this.soundPool=new SoundPool(1,AudioManager.STREAM_MUSIC,0);
		

	}
	
	/**
	 * Requires an open camera, so startCapture must have run and the surface must exist;
	 * initCamera reopens at the new index, reattaches the surface and restarts the preview.
	 */
	public void changeCamera(){
		if(intCameraorientation==0){
			intCameraorientation=1;					
		}else{
			intCameraorientation=0;
		}
		camera.stopPreview(); //停掉原来摄像头的预览
		camera.release(); //释放资源
		camera = null; //取消原来摄像头
		
		surfaceViewCallback.initCamera();
	}

	/**
	 * Must run before startCapture and takePhoto, which use surfaceHolder, appContext and
	 * configManager.
	 */
	public void setParams(Context appContext, SurfaceView surfaceView) {

		this.appContext = appContext;
		this.surfaceView = surfaceView;
		// 设置SurfaceView不维护自己的画面缓冲，由自己处理
		this.surfaceHolder = this.surfaceView.getHolder();

		// Push buffers let the camera feed preview frames straight into the surface, which
		// platforms before Honeycomb need set explicitly.
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			this.surfaceHolder
					.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// 初始化管理类
		this.configManager = new CameraConfigurationManager(this.appContext);

	}

	/**
	 * 设置与UI交互的回调
	 */
	public void setCallBack(ScanInterface sInterface) {
		this.uiInterface = sInterface;
	}
	
	/**
	 * Each call raises zoom by 5, up to the camera's maximum.
	 */
	public void zommTest(){
		// For example, with a maximum of 12, successive calls give 5, 10, 12, 12.
		Camera.Parameters params =camera.getParameters();
		zoomValue=Math.min(zoomValue+5, params.getMaxZoom());
		params.setZoom(zoomValue);
		camera.setParameters(params);
	}

	/**
	 * 开始预览
	 */
	public void startPreview() {
		// Only resets the flags; the camera preview itself starts in initCamera.
		this.isScaning = false;
		this.isStopCapter = false;
	}

	public void stopPreview() {
		this.isScaning = true;
		this.isStopCapter = true;
		// 先用这种方式来代替停止扫描
		this.picYUV = null;

	}

	/**
	 * 开始捕获
	 */
	public void startCapture() {
		this.isStopCapter = false;
		// Opening the camera is driven by surfaceCreated, so this must be registered before the
		// SurfaceView's surface is created.
		this.surfaceHolder.addCallback(this.surfaceViewCallback);

	}
	//闪光灯操作  
    public static void turnLightOn(Camera mCamera) {   
        if(mCamera == null){   
            return;
        }   
          
        Camera.Parameters parameters = mCamera.getParameters();   
        if(parameters == null){   
            return;   
        }   
        List<String> flashModes = parameters.getSupportedFlashModes();   
        // Check if camera flash exists   
        if(flashModes == null){   
            return;   
        }   
        String flashMode = parameters.getFlashMode();   
        if(!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)){   
            // Turn on the flash   
        	  if(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);   
                mCamera.setParameters(parameters);  
        	  }
              
        }   
    }   
    //关闭闪光灯   
    public static void turnLightOff(Camera mCamera) {   
        if(mCamera == null){   
            return;   
        }   
          
        Camera.Parameters parameters = mCamera.getParameters();   
        if(parameters == null){   
            return;   
        }   
        List<String> flashModes = parameters.getSupportedFlashModes();   
        String flashMode = parameters.getFlashMode();   
        // Check if camera flash exists   
        if(flashModes == null){   
            return;   
        }   
        if(!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)){   
         // Turn off the flash   
	        if(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)){   
	        	
	            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);   
	            mCamera.setParameters(parameters);   
	            
	        }else{   
	            Log.e("dqq", "FLASH_MODE_OFF not supported");   
	        }   
        }   
          
    }   
	
    public void setPicQuailty(int picQuailty){
    	this.quality=picQuailty;
    }
    
    public boolean isLightOn() {
		return isLightOn;
	}

	public void setLightOn(boolean isLightOn) {
		this.isLightOn = isLightOn;
	}

	public boolean isMusicOn() {
		return isMusicOn;
	}

	public void setMusicOn(boolean isMusicOn) {
		this.isMusicOn = isMusicOn;
	}

	//定义SoundPool
	 private SoundPool soundPool;
  //定义音量大小
	
	 float volume;
    /**
     * Volume is the music stream's current level over its maximum, e.g. 5 of 15 gives about 0.33,
     * and the same value is used for both channels.
     */
    public void takePhoto(){
    	AudioManager am=(AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
    	//获取当前音量大小
    	float audioCurrentVolum=am.getStreamVolume(AudioManager.STREAM_MUSIC);
    	//获取最大音量大小
    	float audioMaxVolum=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	volume=audioCurrentVolum/audioMaxVolum;
    	
    	
    	
    	HashMap<Integer,Integer> soundIds=new HashMap<Integer,Integer>();
    	// The sample is loaded on every call; key 1 holds the sample id that load returns.
    	soundIds.put(1,soundPool.load(appContext, R.raw.camera_photo,1));//加载声音文件
    	//设置load完成事件监听器
    	soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				//音乐load完成
				Log.d("dqq", "it has been executed");
				if(isLightOn){
		    		// The torch stays on until the frame is taken (or focus fails).
		    		turnLightOn(camera);
		        }
		        // Focus completion continues in autoCallback, which requests the frame.
		        camera.autoFocus(autoCallback);  
		        //音乐声响   默认为true
		        if(isMusicOn){
		        	// Arguments are left and right volume, priority 1, no looping and normal
		        	// playback rate.
		        	soundPool.play(soundIds.get(1), volume, volume, 1, 0, 1);
		        }
		        
			}
		});
    	
    }

	/**
	 * 停止扫描
	 */
	public void stopCapture() {
		// Needs setParams to have run, since surfaceHolder is used; the callbacks are nulled only
		// when a camera was open.
		this.isScaning = true;
		this.isStopCapter = true;
		this.surfaceHolder.removeCallback(this.surfaceViewCallback);// 移除该回调函数
		if (this.camera != null) {
			this.camera.setPreviewCallback(null);
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
			this.surfaceViewCallback = null;
			this.previewCallback = null;
		}
		ScanCore.scanCore = null; // 清空自身
	}

	/**
	 * 画面预览的回调函数
	 */
	private class PreviewCallback implements Camera.PreviewCallback {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

			// 将数据进行复制好
			synchronized (appContext) {
				isCoping = true;
				int intDataLength = data.length;
				picYUV = new byte[intDataLength];
				System.arraycopy(data, 0, picYUV, 0, intDataLength);
				isCoping = false;
			}
			// The frame is already captured, so the torch lit in takePhoto can go off.
			if(isLightOn){
				turnLightOff(camera);
			}

			// 创建bitmap对象


				boolean isPort=false;
				
				// The preview bytes are treated as NV21 at the size read in initCamera, then pass
				// through JPEG and back to a Bitmap so they can be scaled and rotated.
				ByteArrayOutputStream fos = new ByteArrayOutputStream(
						picYUV.length);
				YuvImage yuvimage = new YuvImage(picYUV, ImageFormat.NV21,
						intPreviewWidth, intPreviewHeight, null);

				yuvimage.compressToJpeg(new Rect(0, 0, intPreviewWidth,
						intPreviewHeight), quality, fos);
				byte[] rawImage = fos.toByteArray();

				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeByteArray(rawImage, 0,
						rawImage.length, null);
				
				// 计算剪切的位置
				calcCutXY();

				bitmap=scaleLargeBitmap(bitmap);
				
				// 计算出旋转角度并进行旋转
				int[] orientation=uiInterface.getOrientation();	
				// orientation[0] is compared with Surface.ROTATION_ values, and orientation[1]
				// equal to 0 selects the tablet table.
				int deviceOr=orientation[0];
				boolean isTablet=(orientation[1]==0)?true:false;
				
				float RotateDegree = getRotateDegree(deviceOr, isTablet, isPort);
				if (RotateDegree != 0) {
					bitMtarix.reset();
					bitMtarix.setRotate(RotateDegree);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), bitMtarix, true);
				}

				// 创建图片文件
				File picfile = new File(picPath);
				// Any previous picture at the same path is removed before writing.
				if (picfile.exists()) {
					picfile.delete();
				}

				FileOutputStream stream;
				try {
					stream = new FileOutputStream(picfile);
					bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
					if (stream != null) {
						
						stream.close();
						
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// On a write failure the method returns before afterGetPicFile, so the UI is
					// notified only after a saved file.
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				uiInterface.afterGetPicFile();

				Toast.makeText(appContext, "文件已经上传",2000).show();
				
			

		}
	}

	/**
	 * 画面创建监听
	 */

	private class SurfaceViewCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The camera's lifetime follows the surface: it opens here and is released in
			// surfaceDestroyed.
			initCamera();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			disposeCamera();
		}

		/**
		 * 初始化相机的预览逻辑回调等
		 */
		private void initCamera() {
			// If attaching the surface fails, the camera is released and left null, and no preview
			// starts.
			camera = Camera.open(intCameraorientation);
			if (camera != null) {
				try {
					camera.setPreviewDisplay(surfaceHolder);

				} catch (IOException e) {

					camera.release();
					camera = null;
					e.printStackTrace();
					return;
				}

				// Rebuilds the preview callback if stopCapture cleared it.
				if (previewCallback == null) {
					previewCallback = new PreviewCallback();
				}
				
										
				/*竖屏*/
				camera.setDisplayOrientation(90);
				
				camera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
					
					@Override
					public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
						
					}
				});
				
				configManager.initFromCameraParameters(camera);
				configManager.setDesiredCameraParameters(camera, false);
				
				
				// Read after configManager has applied its parameters, so the size matches the
				// frames that YuvImage decodes.
				Camera.Size previewSize=camera.getParameters().getPreviewSize();
				intPreviewWidth=previewSize.width;
				intPreviewHeight=previewSize.height;
				//设置照片的大小 640*480
				camera.getParameters().setPictureSize(640, 480);
			
				// 开始预览
				camera.startPreview();

			}
		}

		/**
		 * 复位相机
		 */
		private void disposeCamera() {
			// Both preview callbacks are cleared before release, so no frame reaches
			// PreviewCallback afterwards.
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}

	}

	/**
	 * 计算剪切的XY坐标
	 */
	private void calcCutXY() {

	}

	/**
	 * Maps the device rotation to a bitmap rotation, e.g. a phone at ROTATION_0 gives 90 and a
	 * tablet at ROTATION_90 gives 270; unknown values give 0.
	 */
	private float getRotateDegree(int deviceOr, boolean isTablet, boolean isPort) {
		float RotateDegree = 0.0f;
		if (isTablet) { // 是平板时的情况
			switch (deviceOr) {
			case Surface.ROTATION_0:
				RotateDegree = 0.0f;
				break;
			case Surface.ROTATION_90:
				RotateDegree = 270.0f;
				break;
			case Surface.ROTATION_180:
				RotateDegree = 180.0f;
				break;
			case Surface.ROTATION_270:
				RotateDegree = 90.0f;
				break;
			default:
				break;
			}
		} else { // 是手机时的情况
			switch (deviceOr) {
			case Surface.ROTATION_0:
				RotateDegree = 90.0f;
				break;
			case Surface.ROTATION_90:
				RotateDegree = 0.0f;
				break;
			case Surface.ROTATION_180:
				RotateDegree = 270.0f;
				break;
			case Surface.ROTATION_270:
				RotateDegree = 180.0f;
				break;
			default:
				break;
			}
		}
		return RotateDegree;
	}
	
	/**
	 * When either side is 500 or less, the bitmap is returned unchanged, e.g. 640x480 stays
	 * 640x480.
	 */
	private Bitmap scaleLargeBitmap(Bitmap bitmap){
		int bitWidth=bitmap.getWidth();
		int bitHeight=bitmap.getHeight();
		// Only when both sides exceed 500; the longer side becomes 500 and the aspect ratio is
		// kept, e.g. 1280x960 becomes 500x375.
		if(bitWidth>MAX_PIC_SIZE&&bitHeight>MAX_PIC_SIZE){
			float scale = (float) MAX_PIC_SIZE / Math.max(bitWidth, bitHeight);
			bitmap=  Bitmap.createScaledBitmap(bitmap, Math.round(bitWidth*scale), Math.round(bitHeight*scale), false); //缩小到最大尺寸以内
		}
		return bitmap;
	}
	

	/**
	 * By Android API
	 */
	public byte[] bitmapToBytes(Bitmap bm) {

		// Encodes as JPEG at the current quality into an in-memory array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 质量压缩方法
		return baos.toByteArray();

	}

	/**
	 * picPath is read when each frame is saved, so a new path applies from the next capture.
	 */
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

}
