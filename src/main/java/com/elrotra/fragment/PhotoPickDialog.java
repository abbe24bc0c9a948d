/*
 * A bottom-right dialog that offers to take a photo, pick one from the gallery, or cancel. Taking
 * a photo creates an empty timestamped .jpg in a "cdel" folder on external storage and keeps its
 * URI. It then starts the camera with that file as EXTRA_OUTPUT under request code 1. Picking
 * starts ACTION_PICK on external images under code 2. onActivityResult passes each RESULT_OK
 * result, with the same codes, to the target fragment and then closes the dialog. To receive a
 * photo, a caller must set a target fragment.
 */
package com.elrotra.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elrotra.Resource;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 拍照或去本地挑选照片Fragment
 * 
 * @ClassName: PhotoPickDialog
 */
public class PhotoPickDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
	private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	private LinearLayout popLayout;
	/**
	 * Kept across the camera round trip, because onActivityResult falls back to this URI when
	 * request 1 returns no data.
	 */
	private Uri imageUri = null;
	/**
	 * The file path of the camera target, set together with imageUri.
	 */
	private String imagePath;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A window feature has to be requested before the dialog's content is set, which is why
		// this comes first.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getDialog().getWindow().getAttributes().gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // The transparent background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		rootView = inflater.inflate(Resource.Layout.pic_select_dialog,
				container, false);
		takePhotoBtn = (Button) rootView.findViewById(Resource.Id.btn_take_photo);
		pickPhotoBtn = (Button) rootView.findViewById(Resource.Id.btn_pick_photo);
		cancelBtn = (Button) rootView.findViewById(Resource.Id.btn_cancel);
		popLayout=(LinearLayout) rootView.findViewById(Resource.Id.pop_layout);
		
		initListeners();
		return rootView;
	}
	private void initListeners() {
		// A tap inside the popup only shows a hint that tapping outside closes the window; it does
		// not close the dialog.
		popLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity().getApplicationContext(),
						"提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
			
		});
		cancelBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Branches on the id of the tapped button.
		if (id == Resource.Id.btn_take_photo) {
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				System.out.println("有sdcard！");
				try {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						String path = Environment.getExternalStorageDirectory()
								.getAbsoluteFile() + "/cdel"; // 设置文件夹路径
						File fpath = new File(path);
						// mkdir creates only the last folder level, and its result is not checked;
						// a failure surfaces later as an IOException from createNewFile.
						if (!fpath.exists())// 进行判断，之前是否已创建
							fpath.mkdir();
						// The name is the current time in milliseconds plus ".jpg", as in
						// <millis>.jpg.
						String fileName = (String.valueOf(new Date().getTime()) + ".jpg")
								.trim(); // trim()去除字符前后空格，生成唯一的文件名
						File fupdir = new File(path, fileName); // 创建根据路径创建一个文件
						if (!fupdir.exists())
							// 判断是否之前创建
							try {
								fupdir.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
								// If the file cannot be created, the camera is not started and no
								// message is shown.
								return;
							} // 创建文件

						Intent getImageByCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Stored so onActivityResult can supply this URI when the camera returns
						// no data.
						imageUri = Uri.fromFile(fupdir);
						imagePath = imageUri.getPath();
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
								imageUri);
						// Request code 1 marks a camera result, and onActivityResult uses it to
						// fill in imageUri.
						startActivityForResult(getImageByCamera, 1); // 1是拍照的请求标志，后面还会用到
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PhotoPickDialog.this.getActivity(), "无法打开相机",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Without mounted external storage, the user is told the memory card is missing.
				Toast.makeText(PhotoPickDialog.this.getActivity(), "内存卡不存在",
						Toast.LENGTH_LONG).show();
			}
		} else if (id == Resource.Id.btn_pick_photo) {
			// 随相册找照片
			try {
				// 以下是打开图库的方法
				// Request code 2 marks a gallery pick. If no app handles ACTION_PICK, the
				// exception is caught and nothing happens.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2); // 2是从相册返回的请求标志
			} catch (ActivityNotFoundException e) {
			}

		} else if (id == Resource.Id.btn_cancel) {
			dismiss();
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {  
	    System.out.println("onConfigurationChanged");
	    
	    // A landscape change is rewritten as portrait in the passed Configuration before it
	    // reaches the superclass, while portrait passes through unchanged.
	    if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	System.out.println("横屏");
	    	newConfig.orientation=Configuration.ORIENTATION_PORTRAIT;
	    	newConfig.setTo(newConfig);  	     
	    }
	    else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
	    {
	    	System.out.println("竖屏");
	    }
	      
	    super.onConfigurationChanged(newConfig);      
	}  
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves each touch unconsumed, so other handlers still see it.
		return false;
	}  

	/**
	 * 将拍照或选图的结果转交给目标Fragment，并关闭对话框
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is forwarded. On cancel nothing is passed on to the target fragment.
		if (resultCode == Activity.RESULT_OK) {
			Intent i = new Intent();
			// A returned Intent is copied as is. When it carries no data, request 1 gets the stored
			// camera URI both as EXTRA_OUTPUT and as data.
			if (data != null) {
				if (data.getExtras() != null) {
					i.putExtras(data.getExtras());
				}
				if (data.getData() != null) {
					i.setData(data.getData());
				}
			}
			if (i.getData() == null && requestCode == 1) {
				i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				i.setData(imageUri);
			}
			// Without a target fragment the result is dropped, but the dialog is still dismissed.
			if (getTargetFragment() != null) {
				getTargetFragment().onActivityResult(requestCode, resultCode, i);
			}
			// The dialog closes only on success; after a cancel it stays open for another try.
			dismiss();
		}
	}

}
