package cn.talvizo.jxb.mind.music;

import cn.talvizo.jxb.mind.Exception.EngineMusicException;

import java.util.ArrayList;
import java.util.Hashtable;

public class MusicControl {

	/**
	 * 背景音乐
	 */
	public final static int MUSIC_TYPE_BACKGROUND   = 1;

	/**
	 * 音乐
	 */
	public final static int MUSIC_TYPE_MUSIC        = 0;

	/**
	 * 开场白语音
	 */
	public final static int MUSIC_TYPE_OPENING      = 2;

	/**
	 * 播放列表模式:顺序播放
	 */
	public final static int MUSIC_PLAY_INDEX_SEQUENCY   = 0;

	/**
	 * 播放列表模式:随机播放
	 */
	public final static int MUSIC_PLAY_INDEX_SHUFFLE    = 1;

	/**
	 * 播放列表模式:循环播放
	 */
	public final static int MUSIC_PLAY_INDEX_LOOP       = 2;

	private static MusicFile[]  musicList;

	/*
	 * <type, <subType, ArrayList<MusicFile>>>
	 */
	private Hashtable<Integer, Hashtable<String, ArrayList<MusicFile>>> musics
            = new Hashtable<Integer, Hashtable<String, ArrayList<MusicFile>>>();

	private int   mindHandle;

	public MusicControl(int mindHandle) {
		this.mindHandle = mindHandle;
	}
	
	/**
	 * Groups files by their type string, keeping native order inside each group. An empty array
	 * gives an empty table. A null type would throw, since Hashtable rejects null keys.
	 */
	private Hashtable<String, ArrayList<MusicFile>> classifyMusics(MusicFile[] music) {
		Hashtable<String, ArrayList<MusicFile>> musicOfType = new Hashtable<String, ArrayList<MusicFile>>();
		for (int i = 0; i < music.length; i++) {
			MusicFile m = music[i];
			ArrayList<MusicFile> l = musicOfType.get(m.getType());
			if (l == null) {
				l = new ArrayList<MusicFile>();
				musicOfType.put(m.getType(), l);
			}
			l.add(m);
		}
		return musicOfType;
	}
	
	/**
	 * 取得音乐种类
     *
	 * @param musicType {@link #MUSIC_TYPE_BACKGROUND}
	 * 	                {@link #MUSIC_TYPE_MUSIC}
	 * 	                {@link #MUSIC_TYPE_OPENING}
     *
	 * @return String[]: 音乐种类
	 *
	 * @throws EngineMusicException
	 */
	public String[] getMusicSubTypes(int musicType) throws EngineMusicException {
		Hashtable<String, ArrayList<MusicFile>> musicOfType = getMusicOfType(musicType);
		// Hashtable key order is unspecified, so the sub-types come back in no fixed order.
		return musicOfType.keySet().toArray(new String[0]);
	}

	/**
	 * Only the first call for a type reaches native code. Later calls return the cached table
	 * until clearMusics().
	 */
	private Hashtable<String, ArrayList<MusicFile>> getMusicOfType(int musicType) throws EngineMusicException {
		Hashtable<String, ArrayList<MusicFile>> musicOfType = musics.get(musicType);
		if (musicOfType == null) {
			MusicFile[] music = getMusicOfType0(musicType);
			musicOfType = classifyMusics(music);             // 以种类分类
			musics.put(musicType, musicOfType);
		}
		return musicOfType;
	}
	
	/**
	 * 取得指定种类的音乐列表
     *
	 * @param musicType {@link #MUSIC_TYPE_BACKGROUND}
	 * 	                {@link #MUSIC_TYPE_MUSIC}
	 * 	                {@link #MUSIC_TYPE_OPENING}
	 * @param subType   音乐种类
     *
	 * @return String[]: 音乐名, 没有该种类时为null
	 *
	 * @throws EngineMusicException
	 */
	public String[] getMusicList(int musicType, String subType) throws EngineMusicException {
		Hashtable<String, ArrayList<MusicFile>> musicOfType = musics.get(musicType);
		if (musicOfType == null) {
			musicOfType = getMusicOfType(musicType);
		}
		// Hashtable.get throws on a null subType. An unknown subType leaves the result null.
		ArrayList<MusicFile> l = musicOfType.get(subType);
		String[] music = null;
		if (l != null) {
			music = new String[l.size()];
			for (int i = 0; i < l.size(); i++) {
				music[i] = l.get(i).getName();
			}
		}
		return music;
	}

	/**
	 * 删除已取得的全部音乐种类列表
	 */
	public void clearMusics() {
		musics.clear();
		musicList = null;
	}
	
	/**
	 * 取得播放列表的音乐名
     *
	 * @param musicType {@link #MUSIC_TYPE_BACKGROUND}
	 * 	                {@link #MUSIC_TYPE_MUSIC}
	 * 	                {@link #MUSIC_TYPE_OPENING}
     *
	 * @return String[]: 音乐列表
	 *
	 * @throws EngineMusicException
	 */
	public String[] getPlayList(int musicType) throws EngineMusicException {
		// Entries are newline-separated. split drops trailing empty strings, so "a\nb\n" gives [a,
		// b], while an empty string gives one empty entry.
		return getPlayList0(musicType).split("\n");
	}

	/**
	 * 取得播放模式
     *
	 * @param musicType {@link #MUSIC_TYPE_BACKGROUND}
	 * 	                {@link #MUSIC_TYPE_MUSIC}
	 * 	                {@link #MUSIC_TYPE_OPENING}
     *
	 * @return int: 播放模式 对应{@link #MUSIC_PLAY_INDEX_SEQUENCY},
	 *                      {@link #MUSIC_PLAY_INDEX_SHUFFLE},
	 *                      {@link #MUSIC_PLAY_INDEX_LOOP}
	 *
	 * @throws EngineMusicException
	 */
	public native int getMode(int musicType) throws EngineMusicException;

	/**
	 * 取得指定种类的音乐列表
     *
	 * @param musicType {@link #MUSIC_TYPE_BACKGROUND}
	 * 	                {@link #MUSIC_TYPE_MUSIC}
	 * 	                {@link #MUSIC_TYPE_OPENING}
     *
	 * @throws EngineMusicException
	 */
	private native MusicFile[] getMusicOfType0(int musicType) throws EngineMusicException;
	private native String getPlayList0(int musicType) throws EngineMusicException;
	public native int setMusic(String subtype, int type) ;
	public native int setMusicList(int index, String musicName, int type) ;
}
