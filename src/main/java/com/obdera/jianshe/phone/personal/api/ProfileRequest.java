/*
 * Rejects the input if any value is empty; otherwise passes values[1] to onSuccess when type is 17
 * and values[0] for any other type. For example, type 17 with {"a","b"} yields "b".
 */
package com.obdera.jianshe.phone.personal.api;

import com.obdera.frame.callback.Callback;
import com.obdera.frame.util.StringUtil;

/**
 * 提交资料的第一步：检查填写，给出要保存的口令（改密码时为新密码，否则为填写的值）
 */
public class ProfileRequest {
	public static void submit(int type, Callback cb, String[] values) {
		for (String v : values) {
			if (StringUtil.isEmpty(v)) {
				cb.onError("请填写完整");
				return;
			}
		}
		cb.onSuccess(values[type == 17 ? 1 : 0]);
	}
}
