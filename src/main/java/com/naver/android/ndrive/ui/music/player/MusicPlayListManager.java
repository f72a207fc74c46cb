/*
 * Holds one process-wide playlist of MusicData with a cursor, playIndex, that callers move through
 * getCurrent, next, previous and setPlayIndex. After getMusicDataToPlay returns a track, later
 * additions go to the front of the list and reset the cursor to 0; clearItems, or any removal that
 * empties the list, switches back to appending. The repeat mode is read from SettingsPreferences
 * at construction and written back by setRepeatType, and it decides how next and hasNext behave.
 * Items are matched either by resource number or by comparing the path of the stored music URI
 * with a media item's data string.
 */
package com.naver.android.ndrive.ui.music.player;

import android.content.Context;
import android.net.Uri;

import com.naver.android.base.utils.apache.commons.lang3.StringUtils;
import com.naver.android.ndrive.data.model.MediaData;
import com.naver.android.ndrive.data.model.music.MusicPropStat;
import com.naver.android.ndrive.prefs.SettingsPreferences;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <PRE>
 *     재생목록을 저장하는 클래스이다.
 * </PRE>
 */
public class MusicPlayListManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile MusicPlayListManager instance;
    private static final String TAG = MusicPlayListManager.class.getSimpleName();

    public static final int REPEAT_TYPE_NONE   = 0; // 전곡 1회 재생
    public static final int REPEAT_TYPE_ONE    = 1; // 한곡 반복
    public static final int REPEAT_TYPE_TOTAL  = 2; // 전곡 반복
    public static final int REPEAT_TYPE_RANDOM = 3;

    private final ArrayList<MusicData> musicPlayList;
    /**
     * Zero-based cursor into musicPlayList; getCurrent and getMusicDataToPlay clamp it to the last
     * index instead of assuming it stays in range.
     */
    private int playIndex = 0;
    private int repeatType = REPEAT_TYPE_NONE;
    private boolean isDownloadMusic = false;
    private boolean isPlaying = false;

    /**
     * True appends new items to the end; false inserts them at the front. getMusicDataToPlay sets
     * it to false, and it is set back to true when the list is cleared or emptied by a removal.
     */
    private boolean addMusicToListBack = true;

    private Context context;

    private MusicPlayListManager(Context context) {
        this.context = context;
        musicPlayList = new ArrayList<MusicData>();
        // Restores the repeat mode that setRepeatType last saved, so it carries over to a new
        // instance.
        repeatType = SettingsPreferences.getInstance(context).getMusicPlayerRepeat();
    }

    public static MusicPlayListManager getInstance(Context context) {
        if (instance == null) {
            // The null check only matters on first creation; once the instance exists, the
            // argument is ignored.
            if (context == null) {
                throw new IllegalArgumentException();
            }
            synchronized (MusicPlayListManager.class) {
                if (instance == null) {
                    // Keeps the application context rather than the one passed in, because the
                    // instance lives as long as the process.
                    instance = new MusicPlayListManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void addItem(MusicData musicData) {
        if(addMusicToListBack) {
            musicPlayList.add(musicData);

        } else {
            // In front-insert mode, the new item becomes index 0 and the cursor moves onto it.
            musicPlayList.add(0, musicData);
            playIndex = 0;
        }
    }

    public void addItems(ArrayList<MusicData> musicData) {
        if(addMusicToListBack) {
            musicPlayList.addAll(musicData);
        } else {
            // The whole batch goes in front, keeping its order, and the cursor lands on its first
            // element.
            musicPlayList.addAll(0, musicData);
            playIndex = 0;
        }
    }

    public void clearItems() {
        playIndex = 0;
        musicPlayList.clear();
        addMusicToListBack = true;
    }

    public MusicData getCurrent() {
        MusicData musicData = null;

        if(musicPlayList.isEmpty()) {
            musicData = null;
        } else {
            // This clamps a cursor left past the end after the list shrank, e.g. size 3 and
            // playIndex 5 gives 2, so it changes playIndex as a side effect.
            if(musicPlayList.size() <= playIndex) {
                playIndex = musicPlayList.size() - 1;
            }

            musicData = musicPlayList.get(playIndex);
        }

        return musicData;
    }

    // 재생을 시작한 뒤에는 새로 추가되는 곡을 목록 앞쪽에 넣는다.
    public MusicData getMusicDataToPlay() {
        MusicData musicData = null;

        if(musicPlayList.isEmpty()) {
            musicData = null;
        } else {
            // From this point on, addItem and addItems insert at the front.
            addMusicToListBack = false;

            if(musicPlayList.size() <= playIndex) {
                playIndex = musicPlayList.size() - 1;
            }

            musicData = musicPlayList.get(playIndex);
        }

        return musicData;
    }

    public MusicData previous() {
        MusicData musicData = null;

        if(musicPlayList.isEmpty()) {
            musicData = null;
        } else {
            if(playIndex > 0) {
                --playIndex;
            } else {
                // Stepping back from the first item wraps to the last one.
                playIndex = musicPlayList.size() - 1;
            }

            musicData = musicPlayList.get(playIndex);
        }

        return musicData;
    }

    public MusicData next(boolean isUserTouch) {
        MusicData musicData = null;

        if(musicPlayList.isEmpty()) {
            musicData = null;
        } else {
            // Under REPEAT_TYPE_ONE, only an automatic advance returns the same track; a
            // user-triggered skip still moves on.
            if (!isUserTouch && repeatType == REPEAT_TYPE_ONE) {
                // 반복옵션이,한곡반복일때는. 그대로 같은 음악을 다시 리턴해준다.
                musicData = musicPlayList.get(playIndex);

            } else {
                // This wraps to the start whatever the repeat type, e.g. size 4 with playIndex 3
                // gives 0; callers use hasNext to decide whether to advance at all.
                if(musicPlayList.size() == playIndex + 1) {
                    // 리스트에서 가장 마지막 인덱스 일경우 재생 목록의 처음으로 이동함.
                    playIndex = 0;
                } else {
                    ++playIndex;
                }

                musicData = musicPlayList.get(playIndex);
            }
        }

        return musicData;
    }

    public boolean hasNext() {
        boolean isNext = false;

        // REPEAT_TYPE_NONE gives true unless the cursor is on the last index; ONE and TOTAL always
        // give true; RANDOM and any other value give false. With an empty list under NONE, 0
        // differs from playIndex + 1, so the result is true.
        switch (repeatType) {
            case REPEAT_TYPE_NONE:
                if(musicPlayList.size() != playIndex + 1)
                    isNext = true;

                break;
            case REPEAT_TYPE_ONE:
            case REPEAT_TYPE_TOTAL:
                isNext = true;
                break;
            default:
                break;
        }

        return isNext;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
        // The mode is persisted so that the constructor picks it up next time.
        SettingsPreferences.getInstance(context).setMusicPlayerRepeat(repeatType);
    }

    public int getItemCount() {
        return musicPlayList.size();
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int index) {
        // An index at or past the end falls back to 0; a negative index is stored as given.
        if(index < musicPlayList.size()) {
            playIndex = index;
        } else {
            playIndex = 0;
        }
    }

    public void removeItem(int index) {
        if(musicPlayList.size() > index) {
            // This keeps the cursor on the same track when an earlier item is removed. If the
            // current track itself is removed, the cursor moves to the one before it. Example:
            // with playIndex 2, removing 1 or 2 gives 1, while removing 3 leaves 2. At playIndex
            // 0, the cursor stays at 0.
            if(playIndex >= index && playIndex > 0) {
                --playIndex;
            }

            musicPlayList.remove(index);
        }

        // An emptied list goes back to append mode, as clearItems does.
        if(musicPlayList.size() == 0) {
            addMusicToListBack = true;
        }
    }

    public void removeItem(MusicPropStat musicPropStat) {
        int index = 0;
        for (Iterator<MusicData> iterator = musicPlayList.iterator(); iterator.hasNext(); ) {
            MusicData tmpData = iterator.next();
            // Only the first item with a matching resource number is removed, and the cursor is
            // adjusted with the same rule as removal by position.
            if(tmpData.getResourceNo() == musicPropStat.getResourceNo()) {
                if(playIndex >= index && playIndex > 0) {
                    --playIndex;
                }

                iterator.remove();
                break;
            }
            ++index;
        }

        if(musicPlayList.size() == 0) {
            addMusicToListBack = true;
        }
    }

    public void removeItem(MediaData mediaData) {
        int index = 0;
        for (Iterator<MusicData> iterator = musicPlayList.iterator(); iterator.hasNext(); ) {
            MusicData tmpData = iterator.next();
            // Only the path part of the stored URI is compared with the media item's data string.
            Uri tmpUri = Uri.parse(tmpData.getMusicUri());
            if(StringUtils.equals(tmpUri.getPath(), mediaData.getData())) {
                if(playIndex >= index && playIndex > 0) {
                    --playIndex;
                }

                iterator.remove();
                break;
            }
            ++index;
        }

        if(musicPlayList.size() == 0) {
            addMusicToListBack = true;
        }
    }

    public boolean containMusicList(MusicPropStat musicPropStat) {
        boolean isContain = false;

        for (Iterator<MusicData> iterator = musicPlayList.iterator(); iterator.hasNext(); ) {
            MusicData tmpData = iterator.next();

            if(tmpData.getResourceNo() == musicPropStat.getResourceNo()) {
                isContain = true;
                break;
            }
        }

        return isContain;
    }

    public boolean containMusicList(MediaData mediaData) {
        boolean isContain = false;

        for (Iterator<MusicData> iterator = musicPlayList.iterator(); iterator.hasNext(); ) {
            MusicData tmpData = iterator.next();
            Uri tmpUri = Uri.parse(tmpData.getMusicUri());

            if(StringUtils.equals(tmpUri.getPath(), mediaData.getData())) {
                isContain = true;
                break;
            }
        }

        return isContain;
    }

    public int getMusicIndex(MusicPropStat musicPropStat) {
        // The result is one-based, so a match in the third element returns 3, and no match returns
        // -1; unlike playIndex, it is not zero-based.
        int index = 1;
        boolean isContain = false;

        for (Iterator<MusicData> iterator = musicPlayList.iterator(); iterator.hasNext(); ) {
            MusicData tmpData = iterator.next();

            if(tmpData.getResourceNo() == musicPropStat.getResourceNo()) {
                isContain = true;
                break;
            }

            index++;
        }

        if(!isContain) {
            index = -1;
        }

        return index;
    }

    public int getMusicIndex(MediaData mediaData) {
        int index = 1;
        boolean isContain = false;

        for (Iterator<MusicData> iterator = musicPlayList.iterator(); iterator.hasNext(); ) {
            MusicData tmpData = iterator.next();
            Uri tmpUri = Uri.parse(tmpData.getMusicUri());

            if(StringUtils.equals(tmpUri.getPath(), mediaData.getData())) {
                isContain = true;
                break;
            }

            index++;
        }

        if(!isContain) {
            index = -1;
        }

        return index;
    }

    public boolean isPlayMusic(MusicPropStat musicPropStat) {
        boolean isPlay = false;
        // Because it goes through getCurrent, this can clamp playIndex as a side effect.
        MusicData musicData = getCurrent();

        if(musicData != null && musicData.getResourceNo() == musicPropStat.getResourceNo()) {
            isPlay = true;
        }

        return isPlay;
    }

    public boolean isPlayMusic(MediaData mediaData) {
        boolean isPlay = false;
        MusicData musicData = getCurrent();

        if(musicData != null) {
            Uri tmpUri = Uri.parse(musicData.getMusicUri());

            if(StringUtils.equals(tmpUri.getPath(), mediaData.getData())) {
                isPlay = true;
            }
        }

        return isPlay;
    }

    public boolean getIsDownloadMusic() {
        return isDownloadMusic;
    }

    public void setIsDownloadMusic(boolean downloadMusic) {
        isDownloadMusic = downloadMusic;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
