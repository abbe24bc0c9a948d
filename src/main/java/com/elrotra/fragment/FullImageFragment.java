/*
 * Shows one image full screen, loaded by Universal Image Loader from the path passed in the
 * "imagePath" argument. onCreateView inflates the layout, builds the loader configuration and
 * display options, finds the views and then starts the load. The load ends one of two ways. On
 * failure the image view is hidden and the error area is shown. On success the error area is
 * hidden and the bitmap is set. A tap on the image, the background or the error area asks the
 * hosting MainScene to close the screen.
 */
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class FullImageFragment extends Fragment
{
	private View rootView;
	private RelativeLayout errorLayout;
	private ImageView loadingImage;
	private GestureImageView imageView;

	/**
	 * Built in initImageLoader with memory and disk caching and RGB_565, which uses two bytes per
	 * pixel and no alpha, and the launcher icon as the failure image.
	 */
	private DisplayImageOptions displayOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(Resource.Layout.fullscreen_image, container, false);
		// This must run before loadImage, which passes displayOptions to the loader. It also calls
		// getActivity(), so the fragment must already be attached.
		initImageLoader();
		errorLayout = (RelativeLayout) rootView.findViewById(Resource.Id.errorWarn);
		imageView = (GestureImageView) rootView.findViewById(Resource.Id.image);
		loadingImage = (ImageView) rootView.findViewById(Resource.Id.loading_image);

		Bundle fgbundle = getArguments();

		// Without arguments the path stays empty. Bundle.getString returns null when the key is
		// absent, so the loader may also get null.
		String imagePath = "";
		if (fgbundle != null)
		{
			imagePath = fgbundle.getString("imagePath");
		}
		
		// All three areas close the screen, so a tap anywhere dismisses it. The host activity must
		// be a MainScene or the cast in CloseClickListener fails.
		imageView.setOnClickListener(new CloseClickListener());
		rootView.setOnClickListener(new CloseClickListener());
		errorLayout.setOnClickListener(new CloseClickListener());
		loadImage(imagePath);
		return rootView;
	}

	private void loadImage(String url)
	{
		ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason)
			{
				// The error area is shown in place of the image and itself closes the screen on
				// tap.
				System.out.println("failReason.getType():"+failReason.getType());
				imageView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage)
			{
				// A failure shown earlier is hidden again once a bitmap arrives.
				errorLayout.setVisibility(View.GONE);
				((ImageView) view).setImageBitmap(loadedImage);
			}
		});
	}

	private void initImageLoader()
	{
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity().getApplicationContext()).build();
		
		ImageLoader.getInstance().init(config);

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(Resource.Drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public class CloseClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			((MainScene) getActivity()).closeFullImage();
		}

	}
}
