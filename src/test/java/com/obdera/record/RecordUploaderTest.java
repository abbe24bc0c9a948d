package com.obdera.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;
import com.obdera.jianshe.phone.TestSupport;
import com.obdera.jianshe.phone.course.Views;
import com.obdera.jianshe.phone.course.data.StudyRecordDao;
import com.obdera.jianshe.phone.course.entity.StudyRecord;
import com.obdera.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecordUploaderTest {
	@Test
	public void uploadsEveryPendingRecordAndTheStudyAction() {
		StubServer server = TestSupport.server();
		StudyRecordDao.save(new Gson().fromJson("{uid:'1001',courseId:'1201',cwareId:'w4',videoId:'v4',nextBeginTime:9,"
				+ "updateTime:'2024-06-01 08:00:00'}", StudyRecord.class), false);
		RecordUploader.upload();
		TestSupport.awaitCalls("/course/saveHistory", 1);
		assertTrue(StudyRecordDao.getUploadRecords(null, null).isEmpty());

		RecordUploader.upload("1001", "11", "c1", "第一章", "", "s1", "教材");
		TestSupport.awaitCalls("/course/studyAction", 1);
		// The studyAction handler appends the request's form fields to the actions array of
		// course.json, so the chapter name posted by the app is read back from there.
		assertEquals("第一章", server.data("course.json").getAsJsonArray("actions").get(0).getAsJsonObject()
				.get("chapterName").getAsString());
	}
}
