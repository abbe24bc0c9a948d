package com.elrotra.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrotra.Resource;
import com.elrotra.activity.MainScene;
import com.elrotra.imageZoom.GestureImageView;
import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

public class FullImageFragment extends Fragment
{
	private View rootView;
	private RelativeLayout errorLayout;
	private ImageView loadingImage;
	private GestureImageView imageView;

	private c_2 displayOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(Resource.Layout.fullscreen_image, container, false);
		// Must run before loadImage, because it assigns displayOptions, which loadImage passes on.
		initImageLoader();
		errorLayout = (RelativeLayout) rootView.findViewById(Resource.Id.errorWarn);
		imageView = (GestureImageView) rootView.findViewById(Resource.Id.image);
		loadingImage = (ImageView) rootView.findViewById(Resource.Id.loading_image);

		Bundle fgbundle = getArguments();

		// Stays "" when there are no arguments. getString may still yield null if the key is
		// absent.
		String imagePath = "";
		if (fgbundle != null)
		{
			imagePath = fgbundle.getString("imagePath");
		}
		
		// Tapping the image, the background or the error layout all close the full image the same
		// way.
		imageView.setOnClickListener(new CloseClickListener());
		rootView.setOnClickListener(new CloseClickListener());
		errorLayout.setOnClickListener(new CloseClickListener());
		loadImage(imagePath);
		return rootView;
	}

	private void loadImage(String url)
	{
		d_2.a().a(url, imageView, displayOptions, new com.c.a.b.a.h()
		{
			@Override
			public void a(String imageUri, View view,
					com.c.a.b.a.a_2 failReason)
			{
				// On failure the image view is hidden and the error layout shown. On success the
				// error layout is hidden again.
				System.out.println("failReason.getType():"+failReason.a());
				imageView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void a(String imageUri, View view,
					Bitmap loadedImage)
			{
				errorLayout.setVisibility(View.GONE);
				((ImageView) view).setImageBitmap(loadedImage);
			}
		});
	}

	private void initImageLoader()
	{
		e_2 config = new e_2.a_2(l().getApplicationContext()).b();
		
		d_2.a().a(config);

		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
		// cost of alpha.
		displayOptions = new c_2.a_2()
				.c(Resource.Drawable.ic_launcher).b()
				.c().a(Bitmap.Config.RGB_565).d();
	}

	public class CloseClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			((MainScene) l()).closeFullImage();
		}

	}
}
