/*
 * Shows the chat list and sends text and images through MainScene.call. Sent text is not added
 * locally: after a successful send it triggers a poll, and the server's chat event comes back
 * through add() into the shared list. A photo picked through PhotoPickDialog arrives in
 * onActivityResult, is added as a local ImageMessage and uploaded. On success the local entry is
 * removed in favour of the server's copy; on failure it stays with state -1 so it can be uploaded
 * again.
 */
package com.elrotra.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elrotra.activity.MainScene;
import com.elrotra.adapter.ChatMessageAdapter;
import com.elrotra.vo.ChatMessage;
import com.elrotra.vo.ImageMessage;
import com.elrotra.vo.MediaMessage;
import com.elrotra.vo.TextMessage;
import com.google.gson.JsonObject;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.jianshe.phone.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 聊天：消息列表，发送文字与图片（图片由PhotoPickDialog选取后回到这里上传） */
public class ChatFragment extends Fragment {
	/**
	 * The adapter holds this same list, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private final List<ChatMessage> messages = new ArrayList<ChatMessage>();
	private ChatMessageAdapter adapter;
	private EditText input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.live_chat, container, false);
		adapter = new ChatMessageAdapter(messages, inflater);
		((ListView) root.findViewById(R.id.chat_list)).setAdapter(adapter);
		input = (EditText) root.findViewById(R.id.chat_input);
		root.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		root.findViewById(R.id.chat_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPickDialog dialog = new PhotoPickDialog();
				// Makes the dialog's result come back to this fragment's onActivityResult.
				dialog.setTargetFragment(ChatFragment.this, 0);
				dialog.show(getFragmentManager(), "photo");
			}
		});
		return root;
	}

	private MainScene scene() {
		return (MainScene) getActivity();
	}

	private void send() {
		// Blank or whitespace-only input is not sent; non-blank text is sent untrimmed.
		if (input.getText().toString().trim().length() == 0) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("text", input.getText().toString());
		scene().call("chat", params, null, new MainScene.Reply() {
			@Override
			public void on(JsonObject o) {
				if (o == null) {
					ToastUtil.show(getActivity(), "发送失败");
				} else {
					input.setText("");
					// Polls at once so the server's echo of the message shows up without waiting
					// for the timer.
					scene().poll();
				}
			}
		});
	}

	/** 收到的聊天消息 */
	public void add(JsonObject e) {
		int type = e.get("msgType").getAsInt();
		messages.add(MainScene.gson.fromJson(e,
				type == 0 ? TextMessage.class : type == 3 ? ImageMessage.class : MediaMessage.class));
		adapter.notifyDataSetChanged();
	}

	/** 行中按钮的tag是消息的位置 */
	public ChatMessage message(View v) {
		// The view's tag must be an Integer row index into messages.
		return messages.get((Integer) v.getTag());
	}

	/** 拍好或选好的照片：显示并上传 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data.getData() == null) {
			return;
		}
		ImageMessage m = new ImageMessage();
		m.msgType = 3;
		m.url = data.getData().toString();
		m.userName = scene().userName();
		m.clientType = "1";
		m.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		// Fixed placeholder size, also sent as the width and height parameters; because the fields
		// are floats, String.valueOf turns them into "160.0" and "120.0".
		m.width = 160;
		m.height = 120;
		messages.add(m);
		upload(m);
	}

	/** 上传图片：成功后服务器的聊天消息代替本地这条，失败时显示重发 */
	public void upload(final ImageMessage m) {
		// Reset to 0 so that a retry first clears the failed state shown in the row.
		m.state = 0;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(Uri.parse(m.url));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
		} catch (Exception e) {
			m.state = -1;
		}
		adapter.notifyDataSetChanged();
		// If the image could not be read, nothing is sent and the row keeps showing the failure.
		if (m.state == -1) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("width", String.valueOf(m.width));
		params.put("height", String.valueOf(m.height));
		scene().call("upload", params, body.toByteArray(), new MainScene.Reply() {
			@Override
			public void on(JsonObject o) {
				if (o == null) {
					m.state = -1;
				} else {
					// The local entry is dropped and a poll fetches the server's version of the
					// image.
					messages.remove(m);
					scene().poll();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
