package com.evvevex.homedisk.utils.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mpatric.mp3agic.BufferTools;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.NoSuchTagException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * ID3 information of one song: the ID3v2 text frames (title TIT2, artist TPE1, album artist TPE2,
 * album TALB), the ID3v2 cover picture (APIC) and the ID3v1 tag at the end of the file.
 * <p>
 * The tags are read with mp3agic's tag classes straight from the file's bytes. Its Mp3File is not
 * used because its constructor refuses a file in which it finds no valid MPEG frames.
 */
public class MusicInfo {
	private static final int ID3V2_HEADER_LENGTH = 10;

	/**
	 * Keys are only TIT2, TPE1, TPE2 and TALB, each present only when its text is non-blank.
	 */
	private Map<String, FrameInfo> frameInfos = new HashMap<String, FrameInfo>();
	private SongIDv3_1 songIDv3_1 = new SongIDv3_1();
	private Bitmap musicBmp = null;

	/**
	 * Downloads the song at url (http:// or file://) to a temporary file and reads its tags.
	 *
	 * @return 0 when at least one tag was read, 1 when the file holds no ID3 tag, -1 when the file
	 *         could not be downloaded or read
	 */
	public int parseMusicByUrl(String url) {
		File file = null;
		try {
			// A new temporary file for each call, deleted in the finally block below.
			file = File.createTempFile("music", ".mp3");
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				in.close();
				out.close();
			}
			// An IOException from parseFile also turns into -1.
			return parseFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			// Deleted whether parsing worked or not.
			if (file != null)
				file.delete();
		}
	}

	private int parseFile(File file) throws IOException {
		boolean found = false;
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long fileLength = raf.length();
			// ID3v2 at the start: a 10-byte header whose last 4 bytes give the tag size
			// (synchsafe, header and footer not counted).
			if (fileLength >= ID3V2_HEADER_LENGTH) {
				byte[] header = new byte[ID3V2_HEADER_LENGTH];
				raf.readFully(header);
				if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
					// Adds room for the optional 10-byte footer. Example: size bytes 00 00 02 01
					// carry 7 bits each, so 2*128+1 = 257 and 277 bytes are read.
					long tagLength = ID3V2_HEADER_LENGTH * 2
							+ BufferTools.unpackSynchsafeInteger(header[6], header[7], header[8], header[9]);
					// Capped at the file length, so a cut-off tag is read as far as the file goes.
					byte[] tag = new byte[(int) Math.min(tagLength, fileLength)];
					// The factory parses from the header onwards, so reading starts again at 0.
					raf.seek(0);
					raf.readFully(tag);
					try {
						readID3v2(ID3v2TagFactory.createTag(tag));
						// Counted as found even when every frame turns out blank.
						found = true;
					} catch (NoSuchTagException e) {
					} catch (UnsupportedTagException e) {
						e.printStackTrace();
					} catch (InvalidDataException e) {
						e.printStackTrace();
					}
				}
			}
			// ID3v1: the last 128 bytes, starting with "TAG".
			if (fileLength >= ID3v1Tag.TAG_LENGTH) {
				byte[] tag = new byte[ID3v1Tag.TAG_LENGTH];
				raf.seek(fileLength - ID3v1Tag.TAG_LENGTH);
				raf.readFully(tag);
				try {
					ID3v1Tag id3v1 = new ID3v1Tag(tag);
					// Blank fields become null.
					songIDv3_1.songName = emptyToNull(id3v1.getTitle());
					songIDv3_1.artist = emptyToNull(id3v1.getArtist());
					songIDv3_1.album = emptyToNull(id3v1.getAlbum());
					found = true;
				} catch (NoSuchTagException e) {
				}
			}
		} finally {
			raf.close();
		}
		// 0 if either tag was read, 1 if neither was.
		return found ? 0 : 1;
	}

	private void readID3v2(ID3v2 id3v2) {
		putFrame("TIT2", id3v2.getTitle());
		putFrame("TPE1", id3v2.getArtist());
		putFrame("TPE2", id3v2.getAlbumArtist());
		putFrame("TALB", id3v2.getAlbum());
		byte[] image = id3v2.getAlbumImage();
		if (image != null)
			musicBmp = BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	private void putFrame(String frameId, String content) {
		content = emptyToNull(content);
		if (content != null)
			frameInfos.put(frameId, new FrameInfo(content));
	}

	private static String emptyToNull(String s) {
		if (s == null || s.trim().length() == 0)
			return null;
		return s.trim();
	}

	public Map<String, FrameInfo> getFrameInfos() {
		return frameInfos;
	}

	/** The ID3v1 fields; never null, its fields are null when the file has no ID3v1 tag. */
	public SongIDv3_1 getSongIDv3_1() {
		return songIDv3_1;
	}

	/** The cover picture of the ID3v2 tag, or null. */
	public Bitmap getMusicBmp() {
		return musicBmp;
	}

	/** The ID3v1 tag at the end of the file. */
	public static class SongIDv3_1 {
		private String songName;
		private String artist;
		private String album;

		public String getSongName() {
			return songName;
		}

		public String getArtist() {
			return artist;
		}

		public String getAlbum() {
			return album;
		}
	}
}
