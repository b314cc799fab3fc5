/*
 * Checks JarMetaReader.readMetaValue against zip files built in a temporary folder. Each file
 * holds empty entries with the given names. The value is carried in the name of an entry under
 * META-INF. Reading a file with no such entry gives an empty result. A missing file, or an entry
 * name of odd length, makes the reader throw.
 */
package com.fentenix.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JarMetaReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Entries are written with no content; only their names matter to the reader.
	 */
	private File apk(String... entries) throws Exception {
		File apk = folder.newFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.closeEntry();
		}
		zip.close();
		return apk;
	}

	@Test
	public void readsTheValueHiddenInTheEntryName() throws Exception {
		// "ch01": 'c' = 0x63 is written low nibble first as "36"
		assertEquals("ch01", JarMetaReader.readMetaValue(apk("classes.dex", "META-INF/ia136860313", "META-INF/MANIFEST.MF")));
		// With no META-INF value entry the reader returns an empty string instead of throwing.
		assertEquals("", JarMetaReader.readMetaValue(apk("classes.dex")));
	}

	@Test
	public void unreadableFileOrOddLengthNameThrows() throws Exception {
		// The first file is never created; the second holds an entry name the reader must reject.
		for (File apk : new File[] { new File(folder.getRoot(), "missing.apk"), apk("META-INF/ia1368") }) {
			try {
				JarMetaReader.readMetaValue(apk);
				// Fails with the file name, so the report shows which case did not throw.
				fail(apk.getName());
			} catch (Exception expected) {
			}
		}
	}
}
