/*
 * Shows one image file, named by the "path" intent extra, full screen in a PhotoView. The
 * BaseActivity hooks set the layout, read the path, wire the close and zoom buttons and decode the
 * file into the view. A tap on the image also closes it. The zoom buttons step the scale by 2
 * between 1 and 11, and the decoded bitmap is recycled in onDestroy.
 */
package com.obdera.jianshe.phone.exam.newexam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.StringUtil;
import com.obdera.jianshe.phone.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageZoomAct extends BaseActivity {

	private PhotoView photoView;
	private Button closeButton;
	private Button enlargeButton;
	private Button narrowButton;
	private String imagePath;
	private Bitmap bitmap = null;
	/**
	 * Stays on odd values: enlarge steps 1, 3, 5 up to 11 and stops once above 10, and narrow
	 * steps back by 2 and stops at exactly 1. setMaxScale(11) matches the top step.
	 */
	float scale = 1.0f;

	@Override
	protected void initContentView() {
		this.setContentView(R.layout.view_read_show_image);
	}

	@Override
	protected void initData() {
		imagePath = this.getIntent().getStringExtra("path");
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
	}

	@Override
	protected void findViews() {
		photoView = (PhotoView) this.findViewById(R.id.show_image);
		photoView.setMaxScale(11);
		closeButton = (Button) this.findViewById(R.id.close_image_btn);
		enlargeButton = (Button) this.findViewById(R.id.enlarge_image_btn);
		narrowButton = (Button) this.findViewById(R.id.narrow_image_btn);

		closeButton.setOnClickListener(this);
		enlargeButton.setOnClickListener(this);
		narrowButton.setOnClickListener(this);
	}

	@Override
	protected void addListeners() {
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});

	}

	@Override
	protected void loadData() {
		if (!StringUtil.isEmpty(imagePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			try (FileInputStream in = new FileInputStream(new File(imagePath))) {
				// A missing file is caught as an IOException and a failed decode returns null, so
				// in either case bitmap stays null and setImageBitmap receives null.
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} catch (IOException e) {
				e.printStackTrace();
			}

			photoView.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled only once the activity is destroyed, since the PhotoView draws from this bitmap
		// until then.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_image_btn:
			finish();
			break;
		case R.id.enlarge_image_btn:
			scale = scale > 10 ? scale : (scale + 2);
			photoView.setScale(scale);
			break;
		case R.id.narrow_image_btn:
			scale = scale == 1 ? scale : (scale - 2);
			photoView.setScale(scale);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Both the tap on the image and the close button go through finish, so both exits fade.
		this.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
