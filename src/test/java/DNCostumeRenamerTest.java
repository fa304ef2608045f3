/*
 * End-to-end tests for the DNCostumeRenamer command line: each case lays out skin files under a
 * temporary folder, runs the compiled class in a child java process through run, then checks the
 * console text, the exit code and the copied bytes. The layout from parts gives two body files and
 * one hand file, and later cases add files to it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the program as its users do: one java process per case, since main keeps its arguments in static fields.
public class DNCostumeRenamerTest {
	/**
	 * The \w* lets any word characters stand between so_ and _body, so so_fancy_body.skn matches
	 * and so_normal01_hand.skn does not.
	 */
	private static final String MATCH = "so_\\w*_body.skn";
	private static final String RENAME = "so_(normal01|normal02)_body.skn";
	/**
	 * Distinct contents let each assertion tell which source file landed at a target path.
	 */
	private static final byte[] A = { 0, (byte) 0xFF, 7 };
	private static final byte[] B = { (byte) 0xFF, 0, 0 };

	@TempDir
	Path tmp;
	/**
	 * Set by run, so it holds the exit code of the latest child process.
	 */
	private int exit;

	private String run(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"-cp", "target/classes", "DNCostumeRenamer"));
		command.addAll(Arrays.asList(args));
		// Merging stderr into stdout keeps usage and failure text in the returned string, and
		// reading all output before waitFor stops a full pipe from blocking the child.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		exit = p.waitFor();
		return out;
	}

	private Path write(String path, byte[] bytes) throws Exception {
		Path f = tmp.resolve(path);
		// Nested paths such as src/sub need their folders made first.
		Files.createDirectories(f.getParent());
		return Files.write(f, bytes);
	}

	private byte[] read(String path) throws Exception {
		return Files.readAllBytes(tmp.resolve(path));
	}

	private void parts() throws Exception {
		write("src/so_fancy_body.skn", A);
		write("src/sub/so_normal01_body.skn", B);
		write("src/so_normal01_hand.skn", B);
	}

	@Test
	void wrongArgumentCountPrintsUsage() throws Exception {
		assertTrue(run("a", "b", "c").contains("Usage:"));
		assertEquals(1, exit);
	}

	@Test
	void renamesFromOneFolder() throws Exception {
		parts();
		String out = run(MATCH, RENAME, tmp + "/src", tmp + "/dest");
		assertEquals(0, exit);
		assertTrue(out.contains("Renamed: so_fancy_body\n"), out);
		// The source bytes are expected under a folder named for the matched file, with the target
		// name from RENAME.
		assertArrayEquals(A, read("dest/so_fancy_body/so_normal01_body.skn"));
		assertArrayEquals(B, read("dest/so_normal01_body/so_normal01_body.skn"));
		assertFalse(Files.exists(tmp.resolve("dest/so_normal01_hand")));
		// Only the two body files match, so exactly two folders are expected.
		assertEquals(2, tmp.resolve("dest").toFile().list().length);
		assertEquals(1, tmp.resolve("dest/so_fancy_body").toFile().list().length);
	}

	@Test
	void renamesFromTwoFolders() throws Exception {
		parts();
		write("cash/so_normal01_body.skn", A);
		write("cash/so_normal02_body.skn", B);
		String out = run(MATCH, RENAME, tmp + "/src", tmp + "/cash", tmp + "/dest");
		assertEquals(0, exit);
		assertTrue(out.contains("Renamed: so_normal02_body\n"), out);
		assertArrayEquals(A, read("dest/so_fancy_body/so_normal02_body.skn"));
		assertArrayEquals(B, read("dest/so_normal02_body/so_normal01_body.skn"));
		assertEquals(2, tmp.resolve("dest/so_fancy_body").toFile().list().length);
	}

	@Test
	void failedCopyGoesOnAndMissingFolderRenamesNothing() throws Exception {
		parts();
		// A plain file at the destination path makes the copy fail, yet the run must still reach
		// its closing message.
		write("dest", A);
		String out = run(MATCH, RENAME, tmp + "/src", tmp + "/dest");
		assertTrue(out.contains("Failed to rename: so_fancy_body\n") && out.contains("Happy modding!"), out);
		// A missing source folder must yield no renames and no output folder.
		out = run(MATCH, RENAME, tmp + "/none", tmp + "/out");
		assertFalse(out.contains("Renamed:") || Files.exists(tmp.resolve("out")), out);
		assertTrue(out.contains("Happy modding!"));
	}
}
