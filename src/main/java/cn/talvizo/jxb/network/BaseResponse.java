/*
 * Fields BaseRequest fills for each reply: outcome, error code, message.
 */
package cn.talvizo.jxb.network;

public class BaseResponse {
    public Result result;
    public String errorMessage;
    public int errorCode;
    public enum Result {
        SUCCESS, ERROR
    }
}
