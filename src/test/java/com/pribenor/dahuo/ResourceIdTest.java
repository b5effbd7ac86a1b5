/*
 * Scans the Java sources under src/main/java and stubs/src for uses of R.layout, R.id, R.drawable,
 * R.string and R.color. Each constant's int is read by reflection from the app's R class and must
 * resolve back to the same type and name among the packaged resources. Mismatches are collected
 * and reported together.
 */
package com.pribenor.dahuo;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every R value that the built code uses names the resource of that name in the packaged APK. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

	@Test
	public void usedConstantsNameTheirResources() throws Exception {
		List<Path> sources = new ArrayList<Path>();
		for (String root : new String[] { "src/main/java", "stubs/src" }) {
			try (Stream<Path> files = Files.walk(Paths.get(root))) {
				files.filter(p -> p.toString().endsWith(".java")).forEach(sources::add);
			}
		}
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The lookbehind skips qualified uses such as android.R.id.x, so only bare R references
		// are checked.
		Pattern use = Pattern.compile("(?<![\\w.])R\\.(layout|id|drawable|string|color)\\.(\\w+)");
		StringBuilder wrong = new StringBuilder();
		for (Path source : sources) {
			Matcher m = use.matcher(read(source));
			while (m.find()) {
				// Group 1 picks the nested class, for example R$id, and group 2 the field. A name
				// absent from R throws here and fails the test outright.
				Class<?> type = Class.forName("com.pribenor.dahuo.R$" + m.group(1));
				int value = type.getField(m.group(2)).getInt(null);
				String named;
				try {
					named = res.getResourceTypeName(value) + "/" + res.getResourceEntryName(value);
				} catch (Resources.NotFoundException e) {
					// A value that names no resource at all is reported as "nothing".
					named = "nothing";
				}
				if (!named.equals(m.group(1) + "/" + m.group(2))) {
					wrong.append(source.getFileName()).append(' ').append(m.group()).append(" -> ").append(named).append('\n');
				}
			}
		}
		// Comparing with "" makes the failure message list every wrong use, one per line, as file,
		// use, "->" and what it really names.
		assertEquals("", wrong.toString());
	}

	private static String read(Path p) throws IOException {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}
}
