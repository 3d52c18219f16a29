/*
 * Parsed history records, null unless HistoryDataRequest saw errorCode 200.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.network.BaseResponse;

import java.util.ArrayList;

public class HistoryDataResponse extends BaseResponse{

    public ArrayList<TrainingResult> data;

}
