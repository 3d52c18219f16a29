/*
 * Holds one music entry's subtype key and display name.
 */
package cn.talvizo.jxb.mind.music;

public class MusicFile {

	private String  type;
	private String  name;
	private int     fileId;
	
	public String getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
}
