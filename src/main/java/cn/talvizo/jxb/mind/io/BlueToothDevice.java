/*
 * Sends data to the sensor over a UartService writer in chunks of at most 20 bytes, and reports
 * connection from that writer's state. connect opens nothing itself; it only runs the shared
 * connectionStateChange(true) logic, and the baud argument is unused.
 */
package cn.talvizo.jxb.mind.io;

import android.bluetooth.BluetoothProfile;
import android.util.Log;

import cn.talvizo.jxb.UartService;
import cn.talvizo.jxb.mind.Exception.EngineSensorException;
import cn.talvizo.jxb.mind.Exception.InvalidSensorStateException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;

public class BlueToothDevice extends PsychologyDevice<UartService> {

    private static final String TAG= BlueToothDevice.class.getName();
    /**
     * Attempts allowed per chunk before write gives up with an IOException.
     */
    private final int MAX_WRITE_FAILURES =8;

    public BlueToothDevice(int mindHandle) {
        super(mindHandle);
    }

    @Override
    public boolean checkConnectionStatus() {
        // The state is logged; only STATE_CONNECTED counts as connected.
        Log.v(TAG, "Current connection status: "+writer.getConnectState());
        if (writer.getConnectState() == BluetoothProfile.STATE_CONNECTED)
            return true;
        return false;
    }

    @Override
    public void connect(int boundrate) throws EngineSensorException, InvalidSensorStateException {
        connectionStateChange(true);
    }


    @Override
    public void close() {
        // Only logs; the writer and its connection are left as they are.
        Log.d("Device","close bt device.");
    }

    @Override
    public int write(byte[] buf) throws IOException {
        // Splits buf into full 20-byte chunks plus a shorter tail. For 45 bytes that is 2 full
        // chunks and a 5-byte tail, sent as [0,20), [20,40) and [40,45), and write returns 45. For
        // 40 bytes it is exactly 2 chunks. An empty array sends nothing and returns 0.
        int length= buf.length;
        int fullPackageCount= length/20;
        int remainder= length% 20;
        int numberOfPackages;
        int bytesWritten=0;
        int start=0;
        int writeFailed=0;

        if (remainder ==0){
            numberOfPackages= fullPackageCount;
        }else{
            numberOfPackages = fullPackageCount+1;
        }

        for (int i=0; i< numberOfPackages; i++){
            // Each chunk is tried up to 8 times with a 6 ms pause after each failure; start
            // advances only after a full chunk succeeds, so a retry resends the same bytes.
            for (writeFailed=0; writeFailed< MAX_WRITE_FAILURES; writeFailed++) {
                try {
                    if (i== fullPackageCount){
                        //最后一个不定长包
                        writer.writeRXCharacteristic(Arrays.copyOfRange(buf, start, start+ remainder));
                        // start is not advanced here because the tail is always the last chunk.
                        bytesWritten= start+ remainder;
                    }else {
                        //20字节定长包
                        writer.writeRXCharacteristic(Arrays.copyOfRange(buf, start, start+ 20));
                        bytesWritten= start+20;
                        start+=20;
                    }
                    break;
                } catch (IOException e) {
                    // 写入失败，稍后重试
                }
                try {
                    // Reached only after a failed write, because a success breaks out first. An
                    // interrupt ends the retries and stays set.
                    Thread.sleep(6);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Write interrupted");
                }
            }
            if (writeFailed== MAX_WRITE_FAILURES)
                throw new IOException("Write Failed!");
        }
        return bytesWritten;
    }
}
