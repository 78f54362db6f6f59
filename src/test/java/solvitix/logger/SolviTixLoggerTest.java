package solvitix.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests SolviTixLogger through its public calls. The logger is a singleton, so the first
 * getInstance runs once for the whole class, and each test then starts on an empty logger.txt.
 */
public class SolviTixLoggerTest {

	private static final File LOG = new File("logger.txt");
	private static final File OTHER = new File("other-log.txt");
	private static final long HUNDRED_MB = 104857600L;

	private static SolviTixLogger logger;
	private static List<String> linesAtFirstOpen;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void openConfiguredFile() throws IOException {
		// An entry written before the first getInstance shows whether opening the configured file
		// appends or truncates.
		Files.write(LOG.toPath(), "earlier entry\n".getBytes());
		logger = SolviTixLogger.getInstance();
		logger.info("first");
		linesAtFirstOpen = lines(LOG);
	}

	@Before
	public void startEmptyLog() throws IOException {
		// The file is closed before it is deleted, so the next entries go to the new empty
		// logger.txt.
		logger.closeFile();
		Files.deleteIfExists(LOG.toPath());
		SolviTixLogger.creatNewFile(LOG.getName());
	}

	@After
	public void deleteOtherFiles() throws IOException {
		Files.deleteIfExists(OTHER.toPath());
		for (File rotated : rotatedFiles()) {
			Files.delete(rotated.toPath());
		}
	}

	@AfterClass
	public static void deleteLog() throws IOException {
		logger.closeFile();
		Files.deleteIfExists(LOG.toPath());
	}

	private static List<String> lines(File file) throws IOException {
		return Files.readAllLines(file.toPath());
	}

	// The text after the date and its tab
	private static String entry(String line) {
		// A line starting with a tab would mean an empty date.
		assertFalse(line.startsWith("\t"));
		// Only the first tab is cut, so the tab inside a line-number entry stays in the compared
		// text.
		return line.substring(line.indexOf('\t') + 1);
	}

	// Checks that the log holds exactly these entries, each compared after its date
	private static void assertEntries(String... expected) throws IOException {
		List<String> entries = new ArrayList<>();
		for (String line : lines(LOG)) {
			entries.add(entry(line));
		}
		assertEquals(Arrays.asList(expected), entries);
	}

	private static void setLogLength(long length) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(LOG, "rw")) {
			file.setLength(length);
		}
	}

	private static List<File> rotatedFiles() {
		return Arrays.asList(new File(".").listFiles((dir, name) -> name.startsWith("logger_")));
	}

	// Loads a copy of the logger class, with this log.properties or none beside it, and writes an
	// entry through the copy's first getInstance
	private void logThroughCopyWith(String properties) throws Exception {
		Path classes = folder.newFolder().toPath();
		Path classFile = classes.resolve("solvitix/logger/SolviTixLogger.class");
		Files.createDirectories(classFile.getParent());
		// A fresh class from copied bytes has its own static state, so its first getInstance reads
		// the configuration again.
		try (InputStream in = SolviTixLogger.class.getResourceAsStream("SolviTixLogger.class")) {
			Files.copy(in, classFile);
		}
		if (properties != null) {
			Files.write(classes.resolve("log.properties"), properties.getBytes());
		}
		try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toUri().toURL()},
				ClassLoader.getPlatformClassLoader())) {
			Class<?> copy = loader.loadClass(SolviTixLogger.class.getName());
			Object copyLogger = copy.getMethod("getInstance").invoke(null);
			copy.getMethod("info", Object.class).invoke(copyLogger, "from copy");
			copy.getMethod("closeFile").invoke(copyLogger);
		}
	}

	@Test
	public void getInstanceAppendsToConfiguredFileAndStaysTheSame() throws Exception {
		assertEquals("earlier entry", linesAtFirstOpen.get(0));
		assertEquals("INFO : first", entry(linesAtFirstOpen.get(1)));
		assertEquals(2, linesAtFirstOpen.size());
		assertSame(logger, SolviTixLogger.getInstance());

		// Without log.properties, or without its key, the file is logger.txt
		logThroughCopyWith(null);
		logThroughCopyWith("OTHER_KEY=other-log.txt\n");
		// Both copies fall back to logger.txt in the working directory, which this test has just
		// emptied, giving exactly two entries.
		assertEntries("INFO : from copy", "INFO : from copy");
	}

	@Test
	public void entriesWithOneObjectAreTaggedAfterTheDate() throws IOException {
		logger.info("started");
		logger.error(42);
		logger.debug(null);
		assertEntries("INFO : started", "ERROR : 42", "DEBUG : null");
	}

	@Test
	public void entriesWithLineNumberPutItBeforeTheTag() throws IOException {
		logger.info("message", "obj", 12);
		logger.error("failed", 7, 30);
		logger.debug("value", null, 5);
		assertEntries("Line number 12\tINFO : message \tobj ",
				"Line number 30\tERROR : failed \t7 ",
				"Line number 5\tDEBUG : value \tnull ");
	}

	@Test
	public void rotatesOnlyOnceTheFileHasReachedHundredMegabytes() throws IOException {
		// HUNDRED_MB is 100 * 1024 * 1024 = 104857600 bytes, and one byte short must not rotate.
		setLogLength(HUNDRED_MB - 1);
		logger.info("below the limit");
		assertTrue(rotatedFiles().isEmpty());
		setLogLength(HUNDRED_MB);

		// Stamps taken on both sides of the write allow the rotation to fall either side of a
		// second boundary.
		SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH mm ss");
		String before = "logger_" + stamp.format(new Date());
		logger.info("after rotation");
		String after = "logger_" + stamp.format(new Date());

		List<File> rotated = rotatedFiles();
		assertEquals(1, rotated.size());
		String name = rotated.get(0).getName();
		assertTrue(name, name.equals(before) || name.equals(after));
		// The rotated file keeps the full old content, and logger.txt restarts with only the new
		// entry.
		assertEquals(HUNDRED_MB, rotated.get(0).length());
		assertEntries("INFO : after rotation");
	}

	@Test
	public void creatNewFileSwitchesFilesAndSkipsEntriesAfterAFailure() throws IOException {
		Files.write(OTHER.toPath(), "kept\n".getBytes());
		SolviTixLogger.creatNewFile(OTHER.getName());
		logger.info("to other");
		assertEquals(2, lines(OTHER).size());

		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The open failure is only visible as a stack trace on System.err.
		System.setErr(new PrintStream(printed, true));
		try {
			SolviTixLogger.creatNewFile("missing-folder/log.txt");
			logger.info("skipped");
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("FileNotFoundException"));
		assertFalse(new File("missing-folder").exists());
		// The skipped entry reaches neither the previous file nor logger.txt.
		assertEquals(2, lines(OTHER).size());
		assertEquals(0, LOG.length());

		// Switching back to a file that can be opened resumes logging and appends after the
		// earlier lines.
		SolviTixLogger.creatNewFile(OTHER.getName());
		logger.info("again");
		List<String> lines = lines(OTHER);
		assertEquals("kept", lines.get(0));
		assertEquals("INFO : to other", entry(lines.get(1)));
		assertEquals("INFO : again", entry(lines.get(2)));
		assertEquals(3, lines.size());
	}

	@Test
	public void closeFileThenCreatNewFileReopensKeepingEntries() throws IOException {
		logger.info("before close");
		logger.closeFile();
		SolviTixLogger.creatNewFile(LOG.getName());
		logger.info("after reopen");
		assertEntries("INFO : before close", "INFO : after reopen");
	}
}
