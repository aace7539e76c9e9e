/*
 * Gets a profile picture from the camera or the gallery and shows it cropped to a circle. The
 * photo and album methods start the hosting activity's result flow with request codes 28 and 999,
 * and can remember a target ImageView; the result is handled by that activity. createOriginalFile
 * and createSaveCropFile name timestamped JPEG locations, and getTargetCircleBitmap decodes a file
 * scaled toward the screen size, then crops it round. Screen width and height are cached in the
 * shared Const fields, which both the popup and the decoder read.
 */
package com.cydetra.flus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.cydetra.flus.data.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//실제 사진을 찍어 올릴때 처리해줌
public class ProfilepicController
{

      /**
       * The target view set on this controller, so it lives no longer than its activity.
       */
      public ImageView mTargetImageview;
      /**
       * Used to start the camera and picker, to load resources and to read the display metrics.
       */
      public Activity mActivity;
      
      public ProfilepicController(Activity activity)
      {
    	  mActivity = activity;
      }
      public void setTargetImageview(ImageView targetImgview) {
    	  this.mTargetImageview = targetImgview;
      }
      /**
       * Never returns null. With no target set, it creates and keeps a detached ImageView, so
       * later calls get that same view.
       */
      public ImageView getTargetImageview() {
    	  if(mTargetImageview==null)
    		  mTargetImageview = new ImageView(mActivity);
    	  return mTargetImageview;
      }
      // 카메라로 사진 찍기 수행 (요청코드 28)
      public void doTakePhotoAction(ImageView targetImgview, Uri OriginalFileUri) {
    	  setTargetImageview(targetImgview);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, OriginalFileUri); 
            intent.putExtra("uri", OriginalFileUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivityForResult(intent, 28);
      }
      /**
       * Does the same launch but leaves the current target view as it is and adds no "uri" extra.
       */
      public void doTakePhotoAction(Uri OriginalFileUri) {
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, OriginalFileUri);   
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          mActivity.startActivityForResult(intent, 28);
    }
   
   	// 앨범에서 이미지 가져오기 (요청코드 999)
   	public void doTakeAlbumAction(ImageView targetImgview) {
   		setTargetImageview(targetImgview);
   		// ACTION_PICK with the image directory type lets the user choose one image; the chosen
   		// item's URI arrives in the result data.
   		Intent intent = new Intent(Intent.ACTION_PICK);
   		intent.setType("vnd.android.cursor.dir/image");
   		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   		mActivity.startActivityForResult(intent, 999);
   	}
 	public void doTakeAlbumAction() {
  		Intent intent = new Intent(Intent.ACTION_PICK);
  		intent.setType("vnd.android.cursor.dir/image");
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mActivity.startActivityForResult(intent, 999);
  	}

 	 /**
 	  * Builds only a URI and creates no file. The name is a 14-digit yyyyMMddHHmmss stamp plus
 	  * "_original.jpg", so two calls within the same second give the same path.
 	  */
 	 public Uri createOriginalFile()
       {
              long _timeMillis = System.currentTimeMillis();
              String timestamp = DateFormat.format("yyyyMMddHHmmss", _timeMillis).toString();
              String fileName = timestamp + "_original.jpg";

        	  return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),fileName));
       }
       /**
        * Points into the Const.app_folder2 folder under external storage without creating that
        * folder. When storage is not mounted, the path begins with the literal "unmounted", which
        * makes it relative.
        */
       public Uri createSaveCropFile()
       {
              long _timeMillis = System.currentTimeMillis();
              String timestamp = DateFormat.format("yyyyMMddHHmmss", _timeMillis).toString();
              String fileName = timestamp + "_save.jpg";

              return Uri.fromFile(new File(getDeviceSdcardPath()+"/"+Const.app_folder2, fileName));
       }
       
       private String getDeviceSdcardPath(){
   		String deviceSdcardPath = "unmounted";
   		String sdcardState = Environment.getExternalStorageState();
   		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
   			deviceSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
   		} 
   		return deviceSdcardPath;
   	}
       //원본파일 카피
      public boolean copyFile(File srcFile, File destFile) {
          boolean result = false;
          try {
              InputStream in = new FileInputStream(srcFile);
              try {
                  result = copyToFile(in, destFile);
              } finally {
                  in.close();
              }
          } catch (IOException e) {
              result = false;
          }
          return result;
      }
      /**
       * Leaves inputStream open for the caller to close. The outer catch covers failure to open
       * destFile; the inner catch covers read, write and close errors. read returns -1 at the end,
       * which ends the loop.
       */
      private static boolean copyToFile(InputStream inputStream, File destFile) {
          try {
              OutputStream out = new FileOutputStream(destFile);
              try {
                  try {
                      byte[] buffer = new byte[4096];
                      int bytesRead;
                      while ((bytesRead = inputStream.read(buffer)) >= 0) {
                          out.write(buffer, 0, bytesRead);
                      }
                  } finally {
                      out.close();
                  }
              } catch (IOException e) {
                  return false;
              }
          } catch (IOException e) 
          {
              return false;
          }
          return true;
      }
   	// 선택한 이미지를 popup 화면에 보여주기 위함.
   	public void ProfileShowingPopup(ImageView targetImgview) {
   		getDeviceWH();
   		 Bitmap bitmap = ((BitmapDrawable)targetImgview.getDrawable()).getBitmap();
   		 Drawable d = new BitmapDrawable(mActivity.getResources(), Bitmap.createScaledBitmap(bitmap, Const.device_width*9/10, Const.device_width*9/10, true));

   		ImageView image = new ImageView(mActivity);
   		image.setImageDrawable(d);
   		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setView(image);
   		AlertDialog alert = builder.create();
   		alert.show();
   	}
   	/**
   	 * Replaces the current picture with the given drawable resource, cropped to a circle.
   	 */
   	public void ProfileDelete(ImageView targetImgview, int resourceID) {
   		targetImgview.setImageBitmap(null);
   		targetImgview.setScaleType(ScaleType.FIT_CENTER);
   		Bitmap bm = BitmapFactory.decodeResource(mActivity.getResources(), resourceID);
	 	bm = getCircleBitmap(bm);
	 	targetImgview.setImageBitmap(bm);
   	}
   // 프로필 사진 원형으로 보여주기
   	public void getTargetCircleBitmap(ImageView mImageView, Uri mUri) {
 	    	try {
				Bitmap bm = loadBackgroundBitmap(mActivity, mUri.getPath());
				
				mImageView.setImageBitmap(getCircleBitmap(bm));
			} catch (FileNotFoundException e) {
				
			} catch (IOException e) {
			}
 	    	catch(OutOfMemoryError e) {
 	    		e.printStackTrace();
 	    	} catch(Exception e) {
 	    		e.printStackTrace();
 	    	}

   	}
   	/**
   	 * Reads the display only while Const.device_width is 0. After that, the first size stored is
   	 * reused, including by other instances.
   	 */
   	private void getDeviceWH(){
   		if(Const.device_width ==0){
   			DisplayMetrics displayMetrics = new DisplayMetrics();
   			mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
   			Const.device_width = displayMetrics.widthPixels;
   			Const.device_height = displayMetrics.heightPixels;
   		}
   	}
   	/**
   	 * Decodes in two passes; the first, with inJustDecodeBounds, only fills outWidth and
   	 * outHeight. Each ratio is an integer division, and the larger ratio picks an inSampleSize of
   	 * 8, 6, 4, 2 or 1. For a 4000x3000 image on a 1080x1920 screen, wscale is 3 and hscale is 1,
   	 * so the scale is 2. An image smaller than twice the screen size in both directions decodes at
   	 * full size.
   	 */
   	private Bitmap loadBackgroundBitmap(Context context, String imgFilePath) throws Exception, OutOfMemoryError {
      getDeviceWH();
      File mFile = new File(imgFilePath);

      if ( !mFile.exists() ) {
          throw new FileNotFoundException("background-image file not found : " + imgFilePath);
      }

      int displayWidth = Const.device_width;
      int displayHeight = Const.device_height;

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      options.inJustDecodeBounds = true;

      Bitmap bmpImg = BitmapFactory.decodeFile(imgFilePath, options);

      int scale = 1;
      float wscale = options.outWidth / displayWidth;
      float hscale = options.outHeight / displayHeight;
      float bigscale = 1;

      if ( wscale > hscale ) bigscale = wscale;
      else                   bigscale = hscale;

      if ( bigscale >= 8 )      scale = 8;
      else if ( bigscale >= 6 ) scale = 6;
      else if ( bigscale >= 4 ) scale = 4;
      else if ( bigscale >= 2 ) scale = 2;

      options.inSampleSize = scale;
      options.inJustDecodeBounds = false;

      bmpImg = BitmapFactory.decodeFile(imgFilePath, options);
      return bmpImg;
   	}
   	/**
   	 * The output is ARGB_8888 so the corners can be transparent. A circle with a radius of half
   	 * the shorter side is drawn at the centre, then SRC_IN keeps bitmap pixels only inside it. For
   	 * a 200x300 bitmap, the radius is 100 around (100, 150), which cuts off the top and bottom.
   	 */
   	public Bitmap getCircleBitmap(Bitmap bitmap) {
   	 Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),

   	 bitmap.getHeight(), Config.ARGB_8888);

   	 Canvas canvas = new Canvas(output);

   	 final int color = 0xff424242;

   	 final Paint paint = new Paint();

   	 final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

   	 paint.setAntiAlias(true);
   	 canvas.drawARGB(0, 0, 0, 0);

   	 paint.setColor(color);
   	 	float size;
	   	if(bitmap.getWidth()<bitmap.getHeight())
	   		size = bitmap.getWidth()/2;
	   	else 
	   		size = bitmap.getHeight()/2;
   	 canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,

   	 size*1, paint);

   	 paint.setXfermode(new PorterDuffXfermode(

   	 Mode.SRC_IN));

   	 canvas.drawBitmap(bitmap, rect, rect, paint);
   	 return output;

   	 }
}
