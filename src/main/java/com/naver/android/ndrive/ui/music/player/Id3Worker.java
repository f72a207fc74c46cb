/*
 * Reads the title, artist and lyrics of a local MP3 file from its ID3 tags and hands them to a
 * listener. doWork parses the file with mp3agic and prefers an ID3v2 tag over an ID3v1 tag. From
 * the ID3v2 tag it decodes the TIT2, TPE1 and USLT frames by hand, while the ID3v1 tag supplies
 * only title and artist. Each frame's text is decoded with a charset that its encoding byte
 * declares or that is guessed from a byte order mark, with an EUC-KR decoding test as the last
 * guess. Empty titles and artists are replaced by localized placeholders, and notifyCompleted then
 * delivers the three values through the handler or directly.
 */
package com.naver.android.ndrive.ui.music.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;
import com.naver.android.base.log.NLog;
import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.base.worker.Worker;
import com.nhn.android.works.drive.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class Id3Worker extends Worker {

    /**
     * CHARSET_UTF_16 names the little-endian form, which is what a FF FE byte order mark selects.
     */
    public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
    public static final String CHARSET_UTF_16 = "UTF-16LE";
    public static final String CHARSET_UTF_16BE = "UTF-16BE";
    public static final String CHARSET_UTF_8 = "UTF-8";
    public static final String CHARSET_EUC_KR = "EUC-KR";

    /**
     * Values 0 to 3 match the encoding byte that opens an ID3v2 text frame, and 4 is an extra
     * index used only for the EUC-KR guess. All five also serve as positions in characterSets.
     */
    public static final int TEXT_ENCODING_ISO_8859_1 = 0;
    public static final int TEXT_ENCODING_UTF_16 = 1;
    public static final int TEXT_ENCODING_UTF_16BE = 2;
    public static final int TEXT_ENCODING_UTF_8 = 3;
    public static final int TEXT_ENCODING_EUC_KR = 4;

    private static final String TAG = Id3Worker.class.getSimpleName();

    /**
     * The order must stay in step with the TEXT_ENCODING_* constants, because those values are
     * used directly as indexes into this array.
     */
    private static final String[] characterSets = new String[] {
            CHARSET_ISO_8859_1,
            CHARSET_UTF_16,
            CHARSET_UTF_16BE,
            CHARSET_UTF_8,
            CHARSET_EUC_KR
    };

    private final Context context;

    private final String filepath;

    /**
     * Set through setListener; while it is null, notifyCompleted drops the results.
     */
    private OnId3WorerListener listener;

    public Id3Worker(Context context, String filepath) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
        this.filepath = filepath;
    }

    @Override
    protected void doWork() {
        // Only paths ending in .mp3 are parsed; any other path returns without calling the
        // listener.
        if (isMp3()) {
            String lyrics = null;
            String title = null;
            String artist = null;
            try {
                Mp3File mp3File = new Mp3File(filepath);
                // When both tags exist the ID3v2 tag wins. The ID3v1 branch reads no lyrics, so
                // lyrics stays null there.
                if (mp3File.hasId3v2Tag()) {
                    ID3v2 id3Tag = mp3File.getId3v2Tag();
                    Map<String, ID3v2FrameSet> map = id3Tag.getFrameSets();

                    lyrics = getLyrics(map);
                    title = getTitle(map);
                    artist = getArtist(map);
                } else if (mp3File.hasId3v1Tag()) {
                    ID3v1 id3Tag = mp3File.getId3v1Tag();
                    title = id3Tag.getTitle();
                    artist = id3Tag.getArtist();
                }

                // This covers a null from a missing or undecodable frame as well as an empty
                // string.
                if (StringUtils.isEmpty(title))
                    title = context.getString(R.string.music_no_info_album);

                if (StringUtils.isEmpty(artist))
                    artist = context.getString(R.string.music_no_info_artist);

                notifyCompleted(lyrics, title, artist);

            } catch (UnsupportedTagException e) {
                NLog.e(TAG, e, e.toString());
            } catch (InvalidDataException e) {
                NLog.e(TAG, e, e.toString());
            } catch (IOException e) {
                NLog.e(TAG, e, e.toString());
            }
        }
    }

    @Override
    protected void cancelWork() {

    }

    private boolean isMp3() {
        // The extension check ignores case, so "Song.MP3" passes; a null or empty path fails.
        return !StringUtils.isEmpty(filepath) && filepath.toLowerCase().endsWith(".mp3");
    }

    /**
     * Only the first USLT frame is decoded, because the loop breaks after one. Any failure inside,
     * such as an empty frame or a bad offset, is logged and gives null.
     */
    private String getLyrics(Map<String, ID3v2FrameSet> map) throws IOException {
        String result = null;
        try {
            if (map.containsKey("USLT")) {
                ID3v2FrameSet set = map.get("USLT");
                for (ID3v2Frame frame : set.getFrames()) {
                    byte[] bData = frame.getData();

                    byte[] bCharLyrics = new byte[4];
                    // For single-byte encodings the lyrics text follows the descriptor's zero
                    // terminator; otherwise it starts at byte 8. A frame too short for that makes
                    // this size negative, and the catch below turns that into a null result.
                    int start = 8;
                    // Example with encoding 0 and data 0,'k','o','r','d',0,'x': start scans from
                    // 4, stops on the zero at index 5 and then moves to 6, so the lyrics are the
                    // single byte 'x'.
                    if (bData[0] == TEXT_ENCODING_ISO_8859_1 || bData[0] == TEXT_ENCODING_UTF_8) {
                        start = 4;
                        while (start < bData.length && bData[start] != 0) {
                            start++;
                        }
                        start++;
                    }
                    byte[] bLyrics = new byte[bData.length - start];
                    System.arraycopy(bData, 0, bCharLyrics, 0, 4);
                    System.arraycopy(bData, start, bLyrics, 0, bLyrics.length);

                    String id3charset = IOUtils.toString(bCharLyrics, textEncodingForBytesFromBOM(bCharLyrics));
                    // The lyrics charset is guessed from the lyrics bytes alone; the encoding byte
                    // in bData[0] is not used for this.
                    result = IOUtils.toString(bLyrics, textEncodingForBytesFromBOM(bLyrics));
                    break;
                }
            }
        } catch (Exception e) {
            NLog.d(TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * Returns the first TIT2 frame's text, or null if the frame is absent or decoding fails. A
     * zero-length frame makes the array size -1 and lands in the catch.
     */
    private String getTitle(Map<String, ID3v2FrameSet> map) throws IOException {
        String result = null;
        try {
            if (map.containsKey("TIT2")) {
                ID3v2FrameSet set = map.get("TIT2");
                for (ID3v2Frame frame : set.getFrames()) {
                    byte[] bData = frame.getData();

                    // Byte 0 of a text frame holds the declared encoding. UTF-16BE and UTF-8 are
                    // used as declared; otherwise the charset is guessed from the remaining bytes.
                    byte[] bLyrics = new byte[bData.length - 1];
                    System.arraycopy(bData, 1, bLyrics, 0, bLyrics.length);

                    result = IOUtils.toString(bLyrics, declaredOrGuessedCharset(bData[0], bLyrics));
                    NLog.d(TAG, "title == " + result);
                    break;
                }
            }
        } catch (Exception e) {
            NLog.d(TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * Returns the first TPE1 frame's text, or null when the frame is absent or cannot be decoded.
     */
    private String getArtist(Map<String, ID3v2FrameSet> map) throws IOException {
        String result = null;
        try {
            if (map.containsKey("TPE1")) {
                ID3v2FrameSet set = map.get("TPE1");
                for (ID3v2Frame frame : set.getFrames()) {
                    byte[] bData = frame.getData();

                    // Same layout as TIT2: byte 0 gives the encoding and the rest is decoded
                    // the same way as the title.
                    byte[] bLyrics = new byte[bData.length - 1];
                    System.arraycopy(bData, 1, bLyrics, 0, bLyrics.length);

                    result = IOUtils.toString(bLyrics, declaredOrGuessedCharset(bData[0], bLyrics));
                    NLog.d(TAG, "artist == " + result);
                    break;
                }
            }
        } catch (Exception e) {
            NLog.d(TAG, e.toString(), e);
        }
        return result;
    }

    /**
     * Detects the character set from a byte order mark, falling back to a EUC-KR decoding check.
     *
     * @param value the bytes to inspect, must not be null
     * @return the matching character set name, {@code "EUC-KR"} if the bytes decode as EUC-KR,
     * otherwise {@code "ISO-8859-1"}; never null
     */
    private String textEncodingForBytesFromBOM(byte[] value) {
        // Example: bytes FE FF 00 41 give index 2 and so "UTF-16BE"; bytes 41 42, with no mark, go
        // to checkUseDecoder.
        int characterSetIndex = TEXT_ENCODING_ISO_8859_1;

        if (value.length >= 2 && value[0] == (byte) 0xFF && value[1] == (byte) 0xFE) {
            characterSetIndex = TEXT_ENCODING_UTF_16;
        } else if (value.length >= 2 && value[0] == (byte) 0xFE && value[1] == (byte) 0xFF) {
            characterSetIndex = TEXT_ENCODING_UTF_16BE;
        } else if (value.length >= 3 && value[0] == (byte) 0xEF && value[1] == (byte) 0xBB
                && value[2] == (byte) 0xBF) {
            characterSetIndex = TEXT_ENCODING_UTF_8;
        } else {
            // Without a byte order mark the result is EUC-KR or ISO-8859-1, never a UTF name.
            characterSetIndex = checkUseDecoder(value);
        }

        return characterSets[characterSetIndex];
    }

    /**
     * Encoding bytes 2 and 3 index characterSets directly. Bytes 0 and 1, and any other value,
     * fall through to the byte-order-mark guess, so a frame declared ISO-8859-1 can still come
     * back as EUC-KR.
     */
    private String declaredOrGuessedCharset(byte encoding, byte[] text) {
        if (encoding == TEXT_ENCODING_UTF_16BE || encoding == TEXT_ENCODING_UTF_8) {
            return characterSets[encoding];
        }
        return textEncodingForBytesFromBOM(text);
    }

    /**
     * Returns TEXT_ENCODING_EUC_KR if the whole buffer decodes as EUC-KR without error, else
     * TEXT_ENCODING_ISO_8859_1. A fresh decoder reports malformed input by throwing, which sends
     * the result to the fallback. Plain ASCII and an empty array both decode, so they come back as
     * EUC-KR.
     */
    private int checkUseDecoder(byte[] bytes) {
        int result = TEXT_ENCODING_ISO_8859_1;
        try {
            Charset charset = Charset.forName(CHARSET_EUC_KR);
            CharsetDecoder decoder = charset.newDecoder();
            decoder.decode( ByteBuffer.wrap( bytes ) );
            result = TEXT_ENCODING_EUC_KR;
        } catch (CharacterCodingException e) {
        }

        return result;
    }

    private void notifyCompleted(final String lyrics, final String title, final String artist) {
        // Results are dropped when isCanceled() reports true or no listener is set.
        if (isCanceled() || listener == null)
            return;

        // With a handler the callback is posted to the handler's thread and runs later; without
        // one it runs on the calling thread.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(lyrics, title, artist);
                }
            });

        } else {
            listener.onComplete(lyrics, title, artist);
        }
    }

    public interface OnId3WorerListener {
        void onComplete(String lyrics, String title, String artist);
    }

    public void setListener(OnId3WorerListener listener) {
        this.listener = listener;
    }
}
