// Stand-in for the app's servers (the publisher's download hosts, unreachable here): one small HTTP server on
// 127.0.0.1 that answers what the app asks of them, every answer computed from the request. The server setting
// (system property fiftylanguages.server, read by HttpUtils.getServerUrl) sends the app's requests here.
// Downloads: the lesson audio archives, the vocabulary images and audio, the alphabet files, the bilingual lesson
// archives, single lesson sentences and anthems, and single pictures; zips are built on request with the entry names
// the app looks up after unzipping. A sound is a short silent MP3; a picture is one solid shape on white, its colour
// and shape picked by its name. Unknown paths get 404.
// Each kind of request is a Route under a path prefix (see start()); other services add their own prefixes.
package com.miletor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ServerStandIn {

	/** One kind of request under a path prefix: the reply body computed from the rest of the path, or null for 404. */
	public interface Route {
		byte[] answer(String rest, HttpExchange exchange) throws IOException;
	}

	// The phrase book: 100 lessons of 20 sentences (<CODE>-B0001.mp3 ... B2000.mp3), in ten archives of ten lessons.
	private static final int LESSONS = 100;
	private static final int SENTENCES_PER_LESSON = 20;
	private static final int LESSONS_PER_ARCHIVE = 10;
	// The vocabulary: topics x01..x42 (the highest topic id the code names, DatabaseAccessor.getRandomTopics) and
	// words 0001..1000 (tblTopicIds.image, tblWordIds.image; the audio has the same names ending in .mp3).
	private static final int TOPICS = 42;
	private static final int WORDS = 1000;
	private static final List<String> DENSITIES = Arrays.asList("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi");
	private static final int PICTURE_SIZE_MDPI = 48;
	private static final long ENTRY_TIME = 946684800000L;
	// The pictures' colours; with four shapes they make 48 pictures, and names one apart in their last digit
	// (0001, 0002) differ in both.
	private static final int[] COLOURS = { 0xD32F2F, 0xF57C00, 0xFBC02D, 0x388E3C, 0x00897B, 0x0097A7, 0x1976D2,
			0x303F9F, 0x7B1FA2, 0xC2185B, 0x5D4037, 0x546E7A };

	private static final Pattern LESSON_ARCHIVE = Pattern.compile("([A-Z]{2})(\\d\\d)\\.zip");
	private static final Pattern VOCABULARY_AUDIO = Pattern.compile("([A-Z]{2})mp3\\.zip");
	private static final Pattern VOCABULARY_IMAGES = Pattern.compile("images_([a-z]+)\\.zip");
	private static final Pattern SENTENCE = Pattern.compile("[A-Z]{2}/SOUND/(\\d{4})\\.mp3");
	private static final Pattern ANTHEM = Pattern.compile("\\d+\\.mp3");
	// <NATIVE><TARGET>-all.zip holds lessons 001..100; <NATIVE><TARGET>-NN0.zip holds the ten lessons up to NN0.
	private static final Pattern BILINGUAL = Pattern.compile("([A-Z]{4})-(all|(\\d\\d)0)\\.zip");
	// <CODE>-<count>-audios.zip holds 01.mp3...; <CODE>-<count>x<pictures>-images.zip holds 01a.png, 01b.png...
	private static final Pattern ALPHABET_AUDIOS = Pattern.compile("[A-Z]{2}-(\\d{1,3})-audios\\.zip");
	private static final Pattern ALPHABET_IMAGES = Pattern.compile("[A-Z]{2}-(\\d{1,3})x(\\d{1,2})-images\\.zip");
	private static final Pattern PICTURE = Pattern.compile("[\\w-]+\\.(png|jpg)");

	private static HttpServer server;
	private static ExecutorService executor;

	/** Starts the server on 127.0.0.1 at a free port (once) and returns its base URL, e.g. http://127.0.0.1:40123. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			executor = Executors.newCachedThreadPool();
			server.setExecutor(executor);
			// Lesson audio archives: FiftyLangTRM, ChooseLearningAndNativeLanguage (/50languages/), ChooseNativeLanguage.
			route("/50languages/soundzip/", ServerStandIn::lessonArchive);
			route("/soundzip/", ServerStandIn::lessonArchive);
			// Vocabulary audio: FiftyLangTRM, ChooseLearningAndNativeLanguage, Constants; ChooseNativeLanguage; MainMenu.
			route("/50languages/vocabulary/", ServerStandIn::vocabularyAudio);
			route("/vocabulary/", ServerStandIn::vocabularyAudio);
			route("/courses/vocabulary/", ServerStandIn::vocabularyAudio);
			route("/voc_images/", ServerStandIn::vocabularyImages);
			route("/audio/", ServerStandIn::sentence);
			route("/anthems/", ServerStandIn::anthem);
			// The database's download rows: tblLessonFileUrls, tblAlphabetInfo (src/main/db/20-downloads.sql).
			route("/50languages/lessons/", ServerStandIn::bilingualLessons);
			route("/50languages/alphabet/", ServerStandIn::alphabet);
			route("/images/", ServerStandIn::picture);
			route("/fifty_language/sp.php", PushKeyStandIn::answer);
			PlacesStandIn.routes(ServerStandIn::route);
			route("/api_sec/", AccountsStandIn::answer);
			route("/did_you_know/", DidYouKnowStandIn::page);
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** Answers the requests whose path starts with prefix. */
	private static void route(final String prefix, final Route route) {
		server.createContext(prefix, exchange -> {
			try {
				byte[] body = route.answer(exchange.getRequestURI().getPath().substring(prefix.length()), exchange);
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
						exchange.getResponseHeaders().set("Content-Type", contentType(exchange.getRequestURI().getPath()));
					}
					exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
	}

	private static String contentType(String path) {
		if (path.endsWith(".zip"))
			return "application/zip";
		if (path.endsWith(".mp3"))
			return "audio/mpeg";
		if (path.endsWith(".png"))
			return "image/png";
		if (path.endsWith(".jpg"))
			return "image/jpeg";
		return "application/octet-stream";
	}

	/** <CODE>NN.zip (NN 01..10): the sentences of lessons of block NN, <CODE>-B####.mp3. */
	private static byte[] lessonArchive(String rest, HttpExchange exchange) throws IOException {
		Matcher m = LESSON_ARCHIVE.matcher(rest);
		if (!m.matches())
			return null;
		int archive = Integer.parseInt(m.group(2));
		if (archive < 1 || archive > LESSONS / LESSONS_PER_ARCHIVE)
			return null;
		int perArchive = LESSONS_PER_ARCHIVE * SENTENCES_PER_LESSON;
		List<String> names = new ArrayList<String>();
		for (int i = (archive - 1) * perArchive + 1; i <= archive * perArchive; i++)
			names.add(String.format(Locale.ENGLISH, "%s-B%04d.mp3", m.group(1), i));
		return zip(names, silentMp3());
	}

	/** <CODE>mp3.zip: x01.mp3... for the topics, 0001.mp3... for the words. */
	private static byte[] vocabularyAudio(String rest, HttpExchange exchange) throws IOException {
		if (!VOCABULARY_AUDIO.matcher(rest).matches())
			return null;
		return zip(vocabularyNames(".mp3"), silentMp3());
	}

	/** images_<density>.zip: x01.jpg... for the topics, 0001.jpg... for the words, sized for the density. */
	private static byte[] vocabularyImages(String rest, HttpExchange exchange) throws IOException {
		Matcher m = VOCABULARY_IMAGES.matcher(rest);
		if (!m.matches() || !DENSITIES.contains(m.group(1)))
			return null;
		float[] scales = { 0.75f, 1f, 1.5f, 2f, 3f, 4f };
		int size = Math.round(PICTURE_SIZE_MDPI * scales[DENSITIES.indexOf(m.group(1))]);
		return zip(vocabularyNames(".jpg"), name -> picture(name, "jpg", size));
	}

	private static List<String> vocabularyNames(String extension) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= TOPICS; i++)
			names.add(String.format(Locale.ENGLISH, "x%02d%s", i, extension));
		for (int i = 1; i <= WORDS; i++)
			names.add(String.format(Locale.ENGLISH, "%04d%s", i, extension));
		return names;
	}

	/** <CODE>/SOUND/####.mp3: one sentence of the phrase book. */
	private static byte[] sentence(String rest, HttpExchange exchange) {
		Matcher m = SENTENCE.matcher(rest);
		if (!m.matches())
			return null;
		int index = Integer.parseInt(m.group(1));
		return index >= 1 && index <= LESSONS * SENTENCES_PER_LESSON ? silentMp3() : null;
	}

	/** <country id>.mp3: a national anthem. */
	private static byte[] anthem(String rest, HttpExchange exchange) {
		return ANTHEM.matcher(rest).matches() ? silentMp3() : null;
	}

	/** <NATIVE><TARGET>-all.zip or -NN0.zip: the bilingual lessons <NATIVE><TARGET>###.mp3. */
	private static byte[] bilingualLessons(String rest, HttpExchange exchange) throws IOException {
		Matcher m = BILINGUAL.matcher(rest);
		if (!m.matches())
			return null;
		int first = 1;
		int last = LESSONS;
		if (m.group(3) != null) {
			int part = Integer.parseInt(m.group(3));
			if (part < 1 || part > LESSONS / LESSONS_PER_ARCHIVE)
				return null;
			first = (part - 1) * LESSONS_PER_ARCHIVE + 1;
			last = part * LESSONS_PER_ARCHIVE;
		}
		List<String> names = new ArrayList<String>();
		for (int i = first; i <= last; i++)
			names.add(String.format(Locale.ENGLISH, "%s%03d.mp3", m.group(1), i));
		return zip(names, silentMp3());
	}

	/** The alphabet: one sound per letter (01.mp3...), or pictures a, b, c... per letter (01a.png...). */
	private static byte[] alphabet(String rest, HttpExchange exchange) throws IOException {
		List<String> names = new ArrayList<String>();
		Matcher m = ALPHABET_AUDIOS.matcher(rest);
		if (m.matches()) {
			for (int i = 1; i <= Integer.parseInt(m.group(1)); i++)
				names.add(String.format(Locale.ENGLISH, "%02d.mp3", i));
			return zip(names, silentMp3());
		}
		m = ALPHABET_IMAGES.matcher(rest);
		if (m.matches() && Integer.parseInt(m.group(2)) <= 26) {
			for (int i = 1; i <= Integer.parseInt(m.group(1)); i++)
				for (int p = 0; p < Integer.parseInt(m.group(2)); p++)
					names.add(String.format(Locale.ENGLISH, "%02d%c.png", i, (char) ('a' + p)));
			return zip(names, name -> picture(name, "png", PICTURE_SIZE_MDPI));
		}
		return null;
	}

	/** <name>.png or .jpg: a single picture. */
	private static byte[] picture(String rest, HttpExchange exchange) throws IOException {
		Matcher m = PICTURE.matcher(rest);
		return m.matches() ? picture(rest, m.group(1), PICTURE_SIZE_MDPI) : null;
	}

	/** The content of a zip entry, computed from its name. */
	private interface Content {
		byte[] of(String name) throws IOException;
	}

	/** A zip of the named entries, each holding content. */
	private static byte[] zip(List<String> names, byte[] content) throws IOException {
		return zip(names, name -> content);
	}

	/** A zip of the named entries, each holding its content; the same request always gives the same bytes. */
	private static byte[] zip(List<String> names, Content content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : names) {
			ZipEntry entry = new ZipEntry(name);
			entry.setTime(ENTRY_TIME);
			zip.putNextEntry(entry);
			zip.write(content.of(name));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** Half a second of silence: 14 MPEG-1 Layer III frames (32 kbit/s, 32 kHz, mono) with no audio data. */
	private static byte[] silentMp3() {
		byte[] frame = new byte[144];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x18;
		frame[3] = (byte) 0xC0;
		byte[] sound = new byte[frame.length * 14];
		for (int i = 0; i < sound.length; i += frame.length)
			System.arraycopy(frame, 0, sound, i, frame.length);
		return sound;
	}

	/** A square picture, size pixels wide, as PNG or JPEG: one solid shape on white, picked by the picture's name. */
	private static byte[] picture(String name, String format, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, size, size);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int n = Math.floorMod(name.hashCode(), COLOURS.length * 4);
		graphics.setColor(new Color(COLOURS[n % COLOURS.length]));
		int margin = size / 8;
		int far = size - margin;
		switch ((n / COLOURS.length + n) % 4) {
		case 0:
			graphics.fillOval(margin, margin, far - margin, far - margin);
			break;
		case 1:
			graphics.fillRect(margin, margin, far - margin, far - margin);
			break;
		case 2:
			graphics.fillPolygon(new int[] { size / 2, far, margin }, new int[] { margin, far, far }, 3);
			break;
		default:
			graphics.fillPolygon(new int[] { size / 2, far, size / 2, margin }, new int[] { margin, size / 2, far, size / 2 }, 4);
		}
		graphics.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, format, bytes);
		return bytes.toByteArray();
	}
}
