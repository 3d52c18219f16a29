/*
 * Plain data holder for one stored push notification, written and read column by column by
 * PushMsgDao.
 */
package cn.talvizo.jxb;

/**
 * Entity mapped to table "PUSH_MSG": one stored notification message. time is the arrival time in
 * milliseconds.
 */
public class PushMsg {

    /**
     * Null until the row is inserted; PushMsgDao.updateKeyAfterInsert then sets it to the new row
     * id.
     */
    private Long id;
    private String msgId;
    private String title;
    private String ticker;
    private String body;
    /**
     * Boxed so that a missing time stays null and is stored as SQL NULL rather than 0.
     */
    private Long time;

    public PushMsg() {
    }

    /**
     * Argument order matches the column order that PushMsgDao.readEntity reads from the cursor.
     */
    public PushMsg(Long id, String msgId, String title, String ticker, String body, Long time) {
        this.id = id;
        this.msgId = msgId;
        this.title = title;
        this.ticker = ticker;
        this.body = body;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
