package cn.talvizo.jxb.bean;

/**
 * One follower row. type is the server's state: 0 is a request still waiting for an answer, any
 * other value a follower already bound. time is the binding time as the server sends it.
 */
public class FollowerInfo {
	public String iconUrl;
	public String name;
	public String userId;
	public int type;
	public String time;

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
