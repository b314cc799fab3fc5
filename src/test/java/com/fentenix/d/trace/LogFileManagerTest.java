/*
 * Checks LogFileManager in a temporary folder laid out as yyyy-MM-dd date folders. The current log
 * is the highest numbered file of today, and it rolls to the next number once that file grows past
 * 512 KiB. Rolling deletes the lowest number so 24 plain numbered files remain. cleanExpired
 * deletes date folders older than seven days and leaves other folders alone.
 */
package com.fentenix.d.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentenix.util.DateUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class LogFileManagerTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Names the folder for the date daysAgo days before now, in the same yyyy-MM-dd format the
	 * manager reads.
	 */
	private static File dateDir(File root, long daysAgo) {
		return new File(root, DateUtils.create("yyyy-MM-dd").format(System.currentTimeMillis() - daysAgo * DAY));
	}

	@Test
	public void rollsPastTheSizeAndKeeps24FilesADay() throws Exception {
		File today = dateDir(folder.getRoot(), 0);
		today.mkdirs();
		for (int i = 1; i <= 24; i++) {
			new File(today, i + ".iapplog").createNewFile();
		}
		new File(today, "1.ui.iapplog").createNewFile();
		LogFileManager manager = new LogFileManager(folder.getRoot(), "IAPP.File.Tracer", ".iapplog");
		// With 1 to 24 present, the highest, 24, is the current file.
		assertEquals(new File(today, "24.iapplog"), manager.currentLogFile());
		assertTrue(new File(today, "1.iapplog").exists());

		// 512 * 1024 + 1 = 524,289 bytes, one byte over the limit, which makes the next call roll
		// over.
		new RandomAccessFile(new File(today, "24.iapplog"), "rw").setLength(512 * 1024 + 1);
		assertEquals(new File(today, "25.iapplog"), manager.currentLogFile());
		// Moving to 25 deletes 1, leaving files 2 to 25: 24 in all.
		assertFalse(new File(today, "1.iapplog").exists());
		assertTrue(new File(today, "2.iapplog").exists());
		// A file with a different name before the suffix is neither counted nor deleted.
		assertTrue(new File(today, "1.ui.iapplog").exists());
	}

	@Test
	public void cleanExpiredDeletesDateDirsOlderThan7Days() {
		// 6 days old is kept and 8 days old is removed; "notes" is not a date name, so it is kept.
		File[] dirs = { dateDir(folder.getRoot(), 0), dateDir(folder.getRoot(), 6),
				dateDir(folder.getRoot(), 8), new File(folder.getRoot(), "notes") };
		for (File dir : dirs) {
			new File(dir, "sub").mkdirs();
		}
		new LogFileManager(folder.getRoot(), "IAPP.File.Tracer", ".iapplog").cleanExpired();
		assertTrue(dirs[0].exists());
		assertTrue(dirs[1].exists());
		assertFalse(dirs[2].exists());
		assertTrue(dirs[3].exists());
	}
}
