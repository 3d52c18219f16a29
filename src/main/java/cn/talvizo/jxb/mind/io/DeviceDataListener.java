package cn.talvizo.jxb.mind.io;

/**
 * 数据接收接口
 */
public interface DeviceDataListener {
    /**
     * 取数据回调
     * @param buffer 数据缓冲区
     * @param offset 数据起始位置
     * @param len 数据长度
     */
    public int onDataReceived(byte[] buffer,int offset,int len);
}
