/*
 * Collects the generated R resource ids used by the live classroom views into three nested holder
 * classes, so code can refer to Resource.Layout, Resource.Id or Resource.Drawable instead of R.
 * Each constant is read from the R field of the same name when its holder class is first
 * initialized. Adding a layout, view id or drawable for classroom code means adding one field
 * here, with the same name, pointing at R.
 */
package com.elrotra;

import com.obdera.jianshe.phone.R;

/** 模块资源的id，取自R */
public class Resource {
	/**
	 * Layout ids for the option rows, chat bubbles, fullscreen image and video panels, line list
	 * and photo picker dialog.
	 */
	public static class Layout {
		public static final int bool_option = R.layout.bool_option,
				chatting_item_msg_audio = R.layout.chatting_item_msg_audio,
				chatting_item_msg_img_right = R.layout.chatting_item_msg_img_right,
				chatting_item_msg_text_left = R.layout.chatting_item_msg_text_left,
				chatting_item_msg_video = R.layout.chatting_item_msg_video, check_option = R.layout.check_option,
				fullscreen_image = R.layout.fullscreen_image, fullscreen_video = R.layout.fullscreen_video,
				netchange_layout = R.layout.netchange_layout, netline_item = R.layout.netline_item,
				netline_item_btn = R.layout.netline_item_btn, pic_select_dialog = R.layout.pic_select_dialog,
				radio_list = R.layout.radio_list, radio_option = R.layout.radio_option,
				result_radio_show = R.layout.result_radio_show, result_single_radio = R.layout.result_single_radio,
				subject_list = R.layout.subject_list, video_layout = R.layout.video_layout;
	}
	/**
	 * View ids looked up inside those layouts; every name must exist in R.id or this class will
	 * not compile, so renaming a view in XML means renaming its field here too.
	 */
	public static class Id {
		public static final int anserContent = R.id.anserContent, anserEdit = R.id.anserEdit,
				anserTitle = R.id.anserTitle, boolName = R.id.boolName, boolSelected = R.id.boolSelected,
				btn_audio_back = R.id.btn_audio_back, btn_cancel = R.id.btn_cancel, btn_img_back = R.id.btn_img_back,
				btn_pick_photo = R.id.btn_pick_photo, btn_take_photo = R.id.btn_take_photo,
				btn_video_back = R.id.btn_video_back, checkContent = R.id.checkContent, checkName = R.id.checkName,
				checkSelected = R.id.checkSelected, closeBtn = R.id.closeBtn, correntLogo = R.id.correntLogo,
				errorWarn = R.id.errorWarn, full_videoView = R.id.full_videoView, id_backStr = R.id.id_backStr,
				id_classRestTxt = R.id.id_classRestTxt, id_closeBtn = R.id.id_closeBtn,
				id_itemContainer = R.id.id_itemContainer, id_lineList = R.id.id_lineList,
				id_lineNameTXT = R.id.id_lineNameTXT, id_lineStatusIcon = R.id.id_lineStatusIcon,
				id_lineTypeTXT = R.id.id_lineTypeTXT, id_onlineCountTxt = R.id.id_onlineCountTxt, id_preStr = R.id.id_preStr, image = R.id.image,
				imgloading = R.id.imgloading, iv_upload_pro = R.id.iv_upload_pro, iv_userhead = R.id.iv_userhead,
				loading_image = R.id.loading_image, optionContent = R.id.optionContent, optionName = R.id.optionName,
				pop_layout = R.id.pop_layout, progress_horizontal = R.id.progress_horizontal,
				questionBack = R.id.questionBack, radioOptions = R.id.radioOptions, radioSelected = R.id.radioSelected,
				resultOptionList = R.id.resultOptionList, resultWarn = R.id.resultWarn,
				singleOptionName = R.id.singleOptionName, singleOptionTxt = R.id.singleOptionTxt,
				subjectContent = R.id.subjectContent, subjectContent1 = R.id.subjectContent1, submitBtn = R.id.submitBtn,
				titleType = R.id.titleType, tv_chatcontent = R.id.tv_chatcontent, tv_sendtime = R.id.tv_sendtime,
				tv_username = R.id.tv_username, txt_audio_timeLen = R.id.txt_audio_timeLen,
				txt_video_timeLen = R.id.txt_video_timeLen, uploadFailLogo = R.id.uploadFailLogo,
				video_view = R.id.video_view, videoloading = R.id.videoloading, warnImage = R.id.warnImage,
				warnTxt = R.id.warnTxt, wordCountWarn = R.id.wordCountWarn;
	}
	/**
	 * Drawable ids for the check and radio states, answer marks, warning icons, line status icons
	 * and list placeholders.
	 */
	public static class Drawable {
		public static final int checkbtn = R.drawable.checkbtn, checkselectedbtn = R.drawable.checkselectedbtn,
				computer = R.drawable.computer, correctlogo = R.drawable.correctlogo, errorlogo = R.drawable.errorlogo,
				ic_empty = R.drawable.ic_empty, ic_error = R.drawable.ic_error, ic_launcher = R.drawable.ic_launcher,
				netgood = R.drawable.netgood, netline_boader = R.drawable.netline_boader,
				netline_selected = R.drawable.netline_selected, phone = R.drawable.phone, radiobtn = R.drawable.radiobtn,
				radioselectedbtn = R.drawable.radioselectedbtn, warnlogo = R.drawable.warnlogo;
	}
}
