/*
 * Streams a file's bytes through native methods. Every read, seek, position query, open and close
 * goes to native code, while the Java side keeps a descriptor, handle, position and size in
 * fields. The constructor opens the file, the single-byte and array reads all funnel into read0,
 * and skip and reset are both seeks with different whence values.
 */
package cn.talvizo.jxb.mind.engine;

import java.io.IOException;
import java.io.InputStream;

/**
 * 内存文件读取流
 *
 */
public class ResourceInputStream extends InputStream {

	private static final int SEEK_CUR = 0;
	private static final int SEEK_END = 2;
	private static final int SEEK_SET = 1;

	private int curPos;

	private int fileDescriptor;
	private int mindHandle;
	private int totalSize;

	@Override
	public int read() throws IOException {
		byte[] buf = new byte[1];
		// Masking with 0xFF turns a signed byte into 0..255, so byte -1 becomes 255 and data never
		// collides with the -1 end-of-stream result.
		return this.read(buf) == -1 ? -1 : buf[0] & 0xFF;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return this.read(buffer, 0,buffer.length);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		return this.read0(buffer, byteOffset, byteCount);
	}

	private native int read0(byte[] buffer, int byteOffset, int byteCount) throws IOException;	
	
	@Override
	public long skip(long byteCount) throws IOException {
		return this.seek(byteCount, SEEK_CUR);
	}

	@Override
	public int available() throws IOException {
		this.curPos = this.getPosition();		
		return this.totalSize-this.curPos ;
	}

	@Override
	public void close() throws IOException {
		this.close0();
		this.fileDescriptor = 0;
		this.curPos = 0;
		this.totalSize = 0;
	}	
	
	@Override
	public synchronized void reset() throws IOException {
		this.seek(0, SEEK_SET);
	}	

	public ResourceInputStream(String fileName, int mindHandle)
			throws IOException {
		// mindHandle is stored before open is called, so the field is already set when the native
		// open runs.
		this.mindHandle=mindHandle;		
		this.fileDescriptor = this.open(fileName);
	}

	private native int getPosition() throws IOException;
	private native int open(String fileName) throws IOException;
	private native void close0() throws IOException;
	private native long seek(long offset, int whence) throws IOException;
	

}
