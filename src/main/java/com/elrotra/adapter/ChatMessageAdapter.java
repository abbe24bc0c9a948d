package com.elrotra.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrotra.Resource;
import com.elrotra.vo.ChatMessage;
import com.elrotra.vo.ImageMessage;
import com.elrotra.vo.MediaMessage;
import com.elrotra.vo.TextMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 聊天消息列表adapter
 * 
 */
public class ChatMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<ChatMessage> messages;

	private DisplayImageOptions displayOptions;

	public ChatMessageAdapter(List<ChatMessage> messages,
                              LayoutInflater inflater) {
		this.messages = messages;
		this.inflater = inflater;
		// Built once in the constructor and passed to every image load in getView.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(Resource.Drawable.ic_empty)
				.showImageOnFail(Resource.Drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 消息类型 0：文本 1：音频 2：视频 3： 图片
	 */
	@Override
	public int getItemViewType(int position) {
		return messages.get(position).getMsgType();
	}

	/**
	 * 消息item的类型共4种：0、1、2、3
	 */
	@Override
	public int getViewTypeCount() {
		// Must cover every value getMsgType() can return. ListView requires getItemViewType to lie in
		// 0..getViewTypeCount()-1, and the layouts here handle 0 to 3.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage msg = this.messages.get(position);
		final int itemType = msg.getMsgType();
		ChatViewHolder holder = null;
		// A holder is created only when a row is inflated. ListView hands back a convertView of
		// the same view type, so a recycled row's holder already has the fields for its layout.
		if (convertView == null) {
			holder = new ChatViewHolder();
			if (itemType == 1) {
				convertView = inflater.inflate(
						Resource.Layout.chatting_item_msg_audio, null);
				holder.audioButton = (Button) convertView
						.findViewById(Resource.Id.btn_audio_back);
				holder.audioLengthText = (TextView) convertView
						.findViewById(Resource.Id.txt_audio_timeLen);
				holder.uploadProgress = (ImageView) convertView
						.findViewById(Resource.Id.iv_upload_pro);
				holder.resendButton = (Button) convertView
						.findViewById(Resource.Id.uploadFailLogo);
			} else if (itemType == 2) {
				convertView = inflater.inflate(
						Resource.Layout.chatting_item_msg_video, null);
				holder.videoButton = (Button) convertView
						.findViewById(Resource.Id.btn_video_back);
				holder.videoLengthText = (TextView) convertView
						.findViewById(Resource.Id.txt_video_timeLen);
				holder.uploadProgress = (ImageView) convertView
						.findViewById(Resource.Id.iv_upload_pro);
				holder.resendButton = (Button) convertView
						.findViewById(Resource.Id.uploadFailLogo);
			} else if (itemType == 3) {
				convertView = inflater.inflate(
						Resource.Layout.chatting_item_msg_img_right, null);
				holder.imageButton = (ImageButton) convertView
						.findViewById(Resource.Id.btn_img_back);
				holder.uploadProgress = (ImageView) convertView
						.findViewById(Resource.Id.iv_upload_pro);
				holder.resendButton = (Button) convertView
						.findViewById(Resource.Id.uploadFailLogo);
				holder.preText = (TextView) convertView.findViewById(Resource.Id.id_preStr);
				holder.backText = (TextView) convertView.findViewById(Resource.Id.id_backStr);

			} else {
				convertView = inflater.inflate(
						Resource.Layout.chatting_item_msg_text_left, null);
				holder.contentText = (TextView) convertView
						.findViewById(Resource.Id.tv_chatcontent);
			}
			// These are looked up for every layout, so each item layout has to contain
			// tv_sendtime, tv_username and iv_userhead.
			holder.sendTimeText = (TextView) convertView
					.findViewById(Resource.Id.tv_sendtime);
			holder.userNameText = (TextView) convertView
					.findViewById(Resource.Id.tv_username);
			// itemType keeps the type the row was inflated for. boundPosition starts at -1 so the
			// first image bind always starts a load.
			holder.itemType = itemType;
			holder.boundPosition = -1;
			holder.userHead = (ImageView) convertView
					.findViewById(Resource.Id.iv_userhead);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		

		holder.sendTimeText.setText(msg.getTime());
		holder.userNameText.setText(msg.getUserName());

		// getClientType() must not be null. Only the exact string "1" picks the phone icon; any other value
		// picks the computer icon.
		if (msg.getClientType().equals("1")) {
			holder.userHead.setBackgroundResource(Resource.Drawable.phone);
		} else {
			holder.userHead.setBackgroundResource(Resource.Drawable.computer);
		}

		if (holder.itemType == 1) {
			final MediaMessage msgA = (MediaMessage) msg;
			holder.audioButton.setTag(position);
			// Shows getDuration() with a trailing double quote, e.g. 12 becomes 12".
			holder.audioLengthText.setText(msgA.getDuration() + "\"");
			// 动态设置音频显示区域长度
			LinearLayout.LayoutParams lpAudio = (LinearLayout.LayoutParams) holder.audioButton
					.getLayoutParams();
			// getWidth() is used directly as the pixel width of the bubble. It also sets the full width
			// of the upload bar in setUploadProgressWidth. The cast above needs btn_audio_back to
			// sit in a LinearLayout.
			lpAudio.width = msgA.getWidth();
			holder.audioButton.setLayoutParams(lpAudio);
			setUploadProgressWidth(holder.uploadProgress, msgA);
			// 重新设置标记
			holder.resendButton.setTag(msg);
			updateUploadState(holder.audioLengthText, holder.resendButton, msgA);		
			
			holder.boundPosition = position;
		} else if (itemType == 2) {
			final MediaMessage msgV = (MediaMessage) msg;
			holder.videoButton.setTag(position);
			holder.videoLengthText.setText(msgV.getDuration() + "\"");

			// 视频显示区域长度
			LinearLayout.LayoutParams lpAudio = (LinearLayout.LayoutParams) holder.videoButton
					.getLayoutParams();
			lpAudio.width = msgV.getWidth();
			holder.videoButton.setLayoutParams(lpAudio);
			setUploadProgressWidth(holder.uploadProgress, msgV);

			holder.resendButton.setTag(msgV); // 设置重发按钮的tag
			updateUploadState(holder.videoLengthText, holder.resendButton, msgV);
			holder.boundPosition = position;
			
		} else if (itemType==3){
			//本地图片发送消息中
			final ImageMessage imgM =(ImageMessage)msg;
			holder.imageButton.setTag(position);
			// Looked up on every bind because the holder has no field for it. The load callbacks
			// capture this bar.
			final ProgressBar progressBar = (ProgressBar)convertView.findViewById(Resource.Id.imgloading);
			
			// Adds 2 to each dimension, e.g. getWidth() 100 and getHeight() 80 give a 102 by 82 button. The new
			// FrameLayout params need btn_img_back to sit in a FrameLayout.
			int width = (int) imgM.getWidth() + 2;
			int height = (int) imgM.getHeight() + 2;
			
			holder.imageButton.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			
			
			String url = imgM.getUrl(); 
			
			// A null or empty getPreText() hides preText, so text from an earlier row does not stay visible.
			if(imgM.getPreText()!=null&&imgM.getPreText().length()>0){
				holder.preText.setVisibility(View.VISIBLE);
				holder.preText.setText(imgM.getPreText());	
			}
			else
			{
				holder.preText.setVisibility(View.GONE);
			}
			if(imgM.getBackText()!=null&&imgM.getBackText().length()>0){
				holder.backText.setVisibility(View.VISIBLE);
				holder.backText.setText(imgM.getBackText());	
			}
			else{
				holder.backText.setVisibility(View.GONE);
			}

			setUploadProgressWidth(holder.uploadProgress, imgM);
			holder.resendButton.setTag(imgM); // 设置重发按钮的tag
			// Image rows have no duration text, so only the retry button is switched.
			updateUploadState(null, holder.resendButton, imgM);
			// boundPosition is the position this row last loaded an image for. Rebinding the same position, as
			// happens when the list refreshes during upload, does not restart the request.
			if (holder.boundPosition != position) {
				holder.boundPosition = position;
				 
				// The start callback shows the spinner. The bitmap callback sets the image and
				// hides the spinner; the failure callback hides it too.
				ImageLoader.getInstance().displayImage(url, holder.imageButton, displayOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								String message = null;
								switch (failReason.getType()) {
									case IO_ERROR:
										message = "Input/Output error";
										break;
									case DECODING_ERROR:
										message = "Image can't be decoded";
										break;
									case NETWORK_DENIED:
										message = "Downloads are denied";
										break;
									case OUT_OF_MEMORY:
										message = "Out Of Memory error";
										break;
									case UNKNOWN:
										message = "Unknown error";
										break;
								}
								
								Log.d("loadChatImg", message);
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								((ImageView) view).setImageBitmap(loadedImage);
								progressBar.setVisibility(View.GONE);
							}
						});
				
			}
		} else {
			final TextMessage msgT = (TextMessage) msg;
			holder.contentText.setText(msgT.getText());
		}

		return convertView;
	}
	
	
	
	/**
	 * viewholder内部类
	 * 
	 */
	public class ChatViewHolder {
		public TextView sendTimeText;
		public TextView userNameText;
		public TextView contentText;
		public Button videoButton;
		public Button audioButton;
		public ImageButton imageButton;
		public TextView audioLengthText;
		public TextView videoLengthText;
		public TextView preText;
		public TextView backText;
		public int itemType;
		public Button resendButton;
		public int boundPosition;
		public ImageView uploadProgress;
		public ImageView userHead;
	}

	// 根据上传状态切换时长与重发按钮的显示
	private void updateUploadState(TextView timeTv, Button retryBtn,
			ChatMessage msg) {
		// A getState() of -1 shows the retry button and hides the duration. Every other value does the
		// reverse.
		if (msg.getState() == -1) {
			if (timeTv != null) {
				timeTv.setVisibility(View.GONE);
			}
			retryBtn.setVisibility(View.VISIBLE);
		} else {
			if (timeTv != null) {
				timeTv.setVisibility(View.VISIBLE);
			}
			retryBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the upload bar in proportion to getProgress(). The view's parent must be a LinearLayout
	 * for the cast.
	 */
	private void setUploadProgressWidth(ImageView view, ChatMessage msg) {
		LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		int width = 0;
		if(msg.getMsgType()==1||msg.getMsgType()==2){
			int progress = msg.getProgress();
			// Multiplies before dividing so integer division keeps precision, e.g. getProgress() 50
			// and getWidth() 220 give 50*200/100 = 100.
			width = (progress * (((MediaMessage) msg).getWidth() - 20)) / 100;
		}else{
			float progress =  msg.getProgress() ;
			// For image rows, e.g. getProgress() 40 and getWidth() 300 give a width of 120.
			width = (int)(progress * (((ImageMessage) msg).getWidth()/100));
		}
		
		System.out.println("********上传计算进度的进度：///////："+msg.getProgress());
		System.out.println("********上传计算进度的宽度///////////："+width);
		lpImage.width = width;
		view.setLayoutParams(lpImage);
	}
}
