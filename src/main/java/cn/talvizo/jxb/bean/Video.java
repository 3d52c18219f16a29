/*
 * Serializable bean describing one video: string fields for display text, identifiers, counts and
 * start and end times, plus a list of type labels, each read and written through a plain getter
 * and setter. Because it implements Serializable, it can be written with Java serialization, for
 * example as a Serializable Intent extra.
 */
package cn.talvizo.jxb.bean;

import java.io.Serializable;
import java.util.List;

public class Video implements Serializable {
	private String img_url;
	private String id;
	private String slogan;
	private String name;
	private String video_id;
	private String director;
	private String introduction;
	private String starring;
	/**
	 * Counts are held as strings, for example "12", so readers must parse them before using them
	 * as numbers.
	 */
	private String praise_cnt;
	private String click_cnt;
	/**
	 * Kept by reference: setType stores the caller's list and getType returns that same list, so a
	 * change made through either is seen by both. For serialization to succeed, the list's own
	 * class must be Serializable, as ArrayList is.
	 */
	private List<String> type;
	/**
	 * Start and end times stay raw strings; no format is checked or parsed here.
	 */
	private String time_began;
	private String time_end;
	
	
	public String getTime_began() {
		return time_began;
	}
	public void setTime_began(String time_began) {
		this.time_began = time_began;
	}
	public String getTime_end() {
		return time_end;
	}
	public void setTime_end(String time_end) {
		this.time_end = time_end;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setVideo_id(String video_id) {
		this.video_id = video_id;
	}
	public void setDirector(String director) {
		this.director = director;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public void setStarring(String starring) {
		this.starring = starring;
	}
	public void setPraise_cnt(String praise_cnt) {
		this.praise_cnt = praise_cnt;
	}
	public void setClick_cnt(String click_cnt) {
		this.click_cnt = click_cnt;
	}
	public void setType(List<String> type) {
		this.type = type;
	}
	public String getImg_url() {
		return img_url;
	}
	public String getId() {
		return id;
	}
	public String getSlogan() {
		return slogan;
	}
	public String getName() {
		return name;
	}
	public String getVideo_id() {
		return video_id;
	}
	public String getDirector() {
		return director;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getStarring() {
		return starring;
	}
	public String getPraise_cnt() {
		return praise_cnt;
	}
	public String getClick_cnt() {
		return click_cnt;
	}
	public List<String> getType() {
		return type;
	}
	
	
}
