/*
 * Static helpers around java.io for closing resources without throwing, reading files and streams
 * into byte arrays or Properties, and writing bytes, text or sorted properties to files. Several
 * readers resolve a name first as a filesystem path and then as a classpath resource through this
 * class's class loader. Failures are logged through SLF4J and turned into false, null or an empty
 * Properties instead of being thrown. The class keeps no mutable state, so the methods can be
 * called in any order.
 */
package iac.smoking.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamUtils {

	private static final Logger LOG = LoggerFactory.getLogger(StreamUtils.class);

	/**
	 * Charset name used only by writeFile(File, Properties).
	 */
	private static final String ISO = "ISO-8859-1";

	/**
	 * Throwing here means even reflective instantiation fails; every member is static.
	 */
	private StreamUtils() {
		throw new IllegalStateException("Utility class");
	}

	// *** CLOSE ***
	public static boolean close(Writer writer) {
		// True only when a non-null writer closed without an exception; null gives false and logs
		// nothing, and the three other close overloads follow the same rule.
		boolean ok = false;
		if (writer != null) {
			try {
				writer.close();
				ok = true;
			} catch (Exception e) {
				LOG.error("close(Writer):error={}", e.getMessage());
			}
		}
		return ok;
	}

	public static boolean close(Reader reader) {
		boolean ok = false;
		if (reader != null) {
			try {
				reader.close();
				ok = true;
			} catch (Exception e) {
				LOG.error("close(Reader):error={}", e.getMessage());
			}
		}
		return ok;
	}

	public static boolean close(InputStream is) {
		boolean ok = false;
		if (is != null) {
			try {
				is.close();
				ok = true;
			} catch (Exception e) {
				LOG.error("close(InputStream):error={}", e.getMessage());
			}
		}
		return ok;
	}

	public static boolean close(OutputStream os) {
		boolean ok = false;
		if (os != null) {
			try {
				os.close();
				ok = true;
			} catch (Exception e) {
				LOG.error("close(OutputStream):error={}", e.getMessage());
			}
		}
		return ok;
	}

	public static boolean writeFile(final File file, final byte[] data) {
		boolean ok = false;
		// If either argument is null, nothing is written and false is returned; an existing file
		// is overwritten, not appended to.
		if ((file != null) && (data != null)) {
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(data);
				ok = true;
			} catch (IOException e) {
				LOG.error("writeFile(File,byte[]):error={}", e.getMessage());
			}
		}
		return ok;
	}

	// Writes the properties sorted by key, one "key = value" per line
	public static boolean writeFile(final File file, final Properties properties) {
		boolean ok = false;
		if (file != null && properties != null) {
			try (PrintWriter writer = new PrintWriter(file, ISO)) {

				// The TreeMap gives ascending String order; keys and values are cast to String, so
				// the Properties must hold only String pairs, and defaults are left out because
				// only entrySet is read.
				final Map<String, String> aux = new TreeMap<>();
				final Iterator<Map.Entry<Object, Object>> iterator = properties.entrySet().iterator();
				while (iterator.hasNext()) {
					final Map.Entry<Object, Object> entry = iterator.next();
					final String key = (String) entry.getKey();
					final String value = (String) entry.getValue();
					aux.put(key, value);
				}

				final Iterator<String> sortIterator = aux.keySet().iterator();
				while (sortIterator.hasNext()) {
					final String key = sortIterator.next();
					final String value = aux.get(key);
					// Each line puts spaces around the equals sign, so key a with value 1 is
					// written as "a = 1".
					writer.println(key + " = " + value);
				}
				ok = true;
			} catch (IOException e) {
				LOG.error("writeFile:error={}", e.getMessage());
			}
		}
		return ok;
	}

	public static boolean writeFile(final File file, final String data) {
		boolean ok = false;
		// Only data is checked before opening; FileWriter encodes with the platform default
		// charset.
		if (data != null) {
			try (FileWriter fw = new FileWriter(file)) {
				fw.write(data);
				ok = true;
			} catch (IOException e) {
				LOG.error("writeFile(File,String):error={}", e.getMessage());
			}
		}
		return ok;
	}

	// *** TO ***
	public static byte[] toByteArray(final File file) {
		byte[] data = null;
		// Any failure, including a missing file, is logged and gives null rather than an empty
		// array.
		try (FileInputStream fis = new FileInputStream(file)) {
			data = StreamUtils.toByteArray(fis);
		} catch (Exception e) {
			LOG.error("toByteArray(File):error={}", e.getMessage());
		}
		return data;
	}

	// *** TO ***
	public static byte[] toByteArray(final InputStream is) {
		byte[] data = null;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (is != null) {
				// Copies in 1 KiB chunks until read returns -1; a null stream gives null, while an
				// empty stream gives a zero-length array.
				final byte[] buffer = new byte[1024];
				int read = 0;
				while ((read = is.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}

				data = out.toByteArray();
			}
		} catch (IOException e) {
			LOG.error("toByteArray(InputStream):error={}", e.getMessage());
		} finally {
			StreamUtils.close(out);
		}
		return data;
	}

	// *** TO ***
	public static Properties toProperties(String path) {
		final Properties properties = new Properties();
		// An existing file wins, otherwise the path is looked up on the classpath; a missing
		// resource yields a null stream, which Properties.load rejects with an exception that is
		// logged, so the result is an empty Properties, as it is for a null or empty path.
		if (StringUtils.isNotEmpty(path)) {
			final File file = new File(path);
			if (file.exists()) {
				try (InputStream is = new FileInputStream(file)) {
					properties.load(is);
				} catch (Exception e) {
					LOG.error("toPropertiesFromFile:error={}", e.getMessage());
				}
			} else {
				try (InputStream is = StreamUtils.class.getClassLoader().getResourceAsStream(path)) {
					properties.load(is);
				} catch (Exception e) {
					LOG.error("toPropertiesFromClasspath:error={}", e.getMessage());
				}
			}
		}
		return properties;
	}

	// *** TO ***
	public static File toFile(final String pathOrClasspath) {
		File file = null;
		try {
			// Null or whitespace-only input gives null without touching the filesystem.
			if (pathOrClasspath != null && pathOrClasspath.trim().length() > 0) {
				file = new File(pathOrClasspath);
				// When nothing is found on disk, the classpath URL is used, which names a real
				// file only for resources that are not inside a jar.
				if (file.exists() == false) {
					final URL url = toURLFromPath(pathOrClasspath);
					file = ((url == null) || (url.getFile() == null)) ? null : new File(url.toURI());
				}
			}
		} catch (Exception e) {
			LOG.error("toFile:error={}", e.getMessage());
		}
		return file;
	}

	// *** TO ***
	public static URL toURLFromPath(final String pathOrClasspath) {
		final String logTrailer = StreamUtils.class.getName() + ":toURLFromPath";
		URL url = null;
		try {
			if (pathOrClasspath != null && pathOrClasspath.trim().length() > 0) {
				final File file = new File(pathOrClasspath);
				// For example "conf/app.properties" present under the working directory gives a
				// file: URL; otherwise the class loader is asked and may return null.
				if (file.exists()) {
					url = file.toURI().toURL();
				} else {
					url = StreamUtils.class.getClassLoader().getResource(pathOrClasspath);
				}
			}

		} catch (Exception e) {
			LOG.error("{}:error={}", logTrailer, e);
		}
		return url;
	}

	// *** TO ***
	public static InputStream toInputStream(String s) {
		// getBytes uses the platform default charset.
		return (s == null) ? null : new ByteArrayInputStream(s.getBytes());
	}

	// *** TO ***
	public static Properties toProperties(final File file) {
		final Properties p = new Properties();
		// Any failure, including a missing file, is logged and leaves the Properties empty.
		try (FileInputStream fis = new FileInputStream(file)) {
			p.load(fis);
		} catch (Exception e) {
			LOG.error("toProperties:error={}", e.getMessage());
		}
		return p;
	}

	// *** TO ***
	public static InputStream toInputStreamFromPath(String pathOrClasspath) {
		final String logTrailer = StreamUtils.class.getName() + ":toInputStreamFromPath";
		InputStream is = null;
		try {
			if (pathOrClasspath != null && pathOrClasspath.trim().length() > 0) {
				final File file = new File(pathOrClasspath);
				// The returned stream is open and the caller must close it; the result is null for
				// blank input or when neither a file nor a resource is found.
				if (file.exists()) {
					is = new FileInputStream(file);
				} else {
					is = StreamUtils.class.getClassLoader().getResourceAsStream(pathOrClasspath);
				}
			}
		} catch (Exception e) {
			LOG.error("{}:error={}", logTrailer, e);
		}
		return is;
	}

	// *** TO ***
	public static Reader toReader(final String s) {
		return ((s != null) ? new StringReader(s) : null);
	}

	// *** FS ***
	public static boolean delete(File file) {
		boolean ok = false;

		try {
			// deleteIfExists treats a missing file as success, so true means the path no longer
			// exists; false comes only from an IOException, such as a non-empty directory.
			Files.deleteIfExists(Paths.get(file.getAbsolutePath(), ""));
			ok = true;
		} catch (IOException e) {
			LOG.error("error={}", e.getMessage());
		}

		return ok;
	}

	// *** FS ***
	public static void writeFile(final File newFile, final InputStream is) {
		// The input stream is neither closed nor reset, so the caller keeps ownership; errors are
		// only logged and no result is returned.
		final byte[] buffer = new byte[1024];
		try (FileOutputStream fos = new FileOutputStream(newFile)) {
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			LOG.error("writeFile:error={}", e.getMessage());
		}
	}

	// *** TO ***
	public static Properties toProperties(final InputStream is) {
		// The stream is read to its end but not closed.
		final Properties p = new Properties();
		try {
			p.load(is);
		} catch (Exception e) {
			LOG.error("toProperties:error={}", e.getMessage());
		}
		return p;
	}

	public static void write(InputStream is, OutputStream os) {
		byte bytes[] = new byte[1024];
		int length = 0;
		try {
			// Stops at -1 end of stream; neither stream is closed or flushed.
			while ((length = is.read(bytes)) >= 0) {
				os.write(bytes, 0, length);
			}
		} catch (Exception e) {
			LOG.error("error={}", e.getMessage());
		}
	}

	public static String toString(final Properties properties) {
		final StringBuilder sb = new StringBuilder();
		if (properties != null) {
			// stringPropertyNames includes defaults and only String pairs; each entry is preceded
			// by a newline, so {b=2, a=1} gives "\na=1\nb=2", and null or empty input gives an
			// empty string.
			final List<String> list = new ArrayList<>(properties.stringPropertyNames());
			Collections.sort(list);
			for (String key : list) {
				sb.append("\n");
				sb.append(key);
				sb.append("=");
				sb.append(properties.getProperty(key));
			}
		}
		return sb.toString();
	}

	// *** TO ***
	public static byte[] toByteArray(OutputStream os) {
		byte[] data = null;
		// Only a ByteArrayOutputStream can be read back, so any other type or null gives null;
		// writeTo copies into a new buffer and leaves the source as it was.
		if (os instanceof ByteArrayOutputStream) {
			try {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				((ByteArrayOutputStream) os).writeTo(baos);
				data = baos.toByteArray();
			} catch (IOException e) {
				LOG.error("toByteArray:error={}", e.getMessage());
			}
		}
		return data;
	}
}
