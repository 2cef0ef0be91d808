/*
 * Tests crash-dump upload. Dumps placed under DUMP as version/file are sent to StubHttpServer,
 * recorded in CrashService.uploads, then deleted. The MainActivity demo's crash button reaches
 * crashTriggerJNI. Uploads run off the test thread, so await polls for both the record and the
 * deleted file. tearDown removes the dump tree after every test.
 */
package com.qualelio.android.crashlog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qualelio.stub.CrashService;
import com.qualelio.stub.StubHttpServer;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
	/** Where UploadCrashInfo looks for the dumps of this package. */
	private static final File DUMP = new File("/data/data/com.qualelio.amole.a4399/dump");

	@Before
	public void setUp() throws Exception {
		// Clearing uploads lets each test count only its own requests.
		StubHttpServer.start();
		CrashService.uploads.clear();
	}

	@After
	public void tearDown() {
		delete(DUMP);
		// Removes the package folder too; File.delete only succeeds once that folder is empty.
		DUMP.getParentFile().delete();
	}

	@Test
	public void theDemoUploadsThePlacedDumpWithAppNameAndVersion() throws Exception {
		// The parent folder's name becomes the version parameter, 12 here.
		File dump = place("12/a.dmp", new byte[] {1, 2, 3});
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits for both: the request arrived and the dump was removed after it.
		await(() -> CrashService.uploads.size() == 1 && !dump.exists());
		StubHttpServer.Request upload = CrashService.uploads.get(0);
		// MainActivity's path reaches this host, unlike the host that
		// outsideDebugModeTheDumpGoesToTheReleaseServer expects.
		assertEquals("10.1.1.101", upload.host);
		assertEquals("upload_dumpfile", upload.param("a"));
		assertEquals("platform_test", upload.param("app"));
		assertEquals("12", upload.param("version"));
		assertArrayEquals(new byte[] {1, 2, 3}, upload.parts.get("file"));
	}

	@Test
	public void theCrashButtonReachesCrashTriggerJNI() {
		Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
		probe.findViewById(R.id.crash).performClick();
		assertTrue(probe.triggered);
	}

	@Test
	public void uploadRemovesTheLowerOfTwoVersionFolders() {
		// Numbers compare as numbers (9 < 10), other names as text.
		for (String[] versions : new String[][] {{"9", "10"}, {"v1", "v2"}}) {
			new File(DUMP, versions[0]).mkdirs();
			new File(DUMP, versions[1]).mkdirs();
			// Two empty version folders, with no dumps in them, still lead to the lower one being
			// removed.
			new UploadCrashInfo().upload(RuntimeEnvironment.getApplication(), "app", false);
			assertFalse(new File(DUMP, versions[0]).exists());
			assertTrue(new File(DUMP, versions[1]).exists());
			delete(DUMP);
		}
	}

	@Test
	public void outsideDebugModeTheDumpGoesToTheReleaseServer() throws Exception {
		File dump = place("3/b.dmp", new byte[] {4});
		new UploadCrashInfo().upload(RuntimeEnvironment.getApplication(), "app", false);
		await(() -> CrashService.uploads.size() == 1 && !dump.exists());
		assertEquals("upload.example", CrashService.uploads.get(0).host);
	}

	/** The demo activity with its native call observed. */
	public static class Probe extends MainActivity {
		boolean triggered;

		@Override
		public void crashTriggerJNI() {
			super.crashTriggerJNI();
			triggered = true;
		}
	}

	private static File place(String name, byte[] data) throws Exception {
		File file = new File(DUMP, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 tries of 50 ms, about ten seconds, before the final check fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void delete(File file) {
		// listFiles gives null for a plain or missing file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
