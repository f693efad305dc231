/*
 * Turns an encrypted input stream into plain bytes through a Cipher. Any pendingBytes are returned
 * first, unchanged. After them, each read pulls ciphertext from the wrapped stream and passes it
 * through cipher.update. Once input runs out, doFinal is called once and the stream then ends.
 * Mark and reset are not supported. Skipping goes through the same read path with a null buffer.
 */
package crypto;

import com.fenlerel.android.ui.Debug;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class DecryptingInputStream extends FilterInputStream
{
	public byte buffer[];
	public byte[] pendingBytes;
	/**
	 * Position inside pendingBytes; that phase ends when it reaches pendingBytes.length.
	 */
	public int bufferOffset;
	/**
	 * Set after doFinal, so that later reads at end of input return -1.
	 */
	public boolean finished;
	public final Cipher cipher;

	/**
	 * A static scratch buffer shared by every instance, used as the output target while skipping.
	 */
	public static byte[] skipBuffer = new byte[2048];

	public DecryptingInputStream(InputStream in, Cipher c, byte[] pendingBytes)
	{
		super(in);
		cipher = c;
		this.pendingBytes = pendingBytes;
	}

	@Override
	public boolean markSupported()
	{
		return false;
	}

	@Override
	public int read() throws IOException
	{
		if (buffer == null)
			buffer = new byte[4096];
		if (read(buffer, 0, 1) == -1)
			return -1;
		// The mask turns byte -1 into 255, so it can't be mistaken for end of stream.
		return buffer[0] & 0xff;
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException();
	}

	@Override
	public long skip(long byteCount) throws IOException
	{
		if (byteCount <= 0)
			return 0;
		long toSkip = byteCount;
		while (toSkip > 0)
		{
			// A null buffer tells read to skip the wrapped input instead of copying it. For
			// example, skip(5000) asks for 2048, 2048 and then 904.
			int skipped = read(null, 0, (int) Math.min(skipBuffer.length, toSkip));
			if (skipped < 0)
				break;
			toSkip -= skipped;
		}
		return byteCount - toSkip;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException
	{
		if (pendingBytes != null && bufferOffset < pendingBytes.length)
		{
			int loc;
			// Example: with 10 pending bytes and len 4, the call returns 4 and bufferOffset
			// becomes 4. A later call with len 8 returns the last 6.
			if (pendingBytes.length - bufferOffset <= len)
			{
				loc = pendingBytes.length - bufferOffset;
				if (buf != null)
					System.arraycopy(pendingBytes, bufferOffset, buf, off, loc);
				bufferOffset = pendingBytes.length;

				return (loc > 0) ? loc : -1;
			}

			if (buf != null)
				System.arraycopy(pendingBytes, bufferOffset, buf, off, len);
			loc = len;
			bufferOffset += len;

			return (loc > 0) ? loc : -1;
		}
		int b, l;
		byte blockBuf[];
		if (buf == null)
		{
			// skipping: the input is skipped and a shared scratch buffer stands in for the output
			buf = skipBuffer;
			l = (int) in.skip(len);
			Debug.check(off == 0 && len <= buf.length);
		}
		else
		{
			l = in.read(buf, off, len);
		}
		blockBuf = buf;
		final int blockSize = blockBuf.length;
		if (buffer == null)
			buffer = new byte[buf.length];
		if (l > 0)
		{
			if (buffer.length < blockBuf.length) {
				buffer = new byte[blockBuf.length];
			}
			final int b1 = l / buffer.length, b2 = l % buffer.length;
			int inOff = off, outOff = off;
			try
			{
				for (b = 0; b < b1; b++)
				{
					int c = cipher.update(blockBuf, inOff, l, buffer);
					System.arraycopy(buffer, 0, blockBuf, outOff, c);
					outOff += c;
					inOff += blockSize;
				}
				if (b2 > 0) {
					int c = cipher.update(blockBuf, inOff, b2, buffer);
					System.arraycopy(buffer, 0, blockBuf, outOff, c);
					outOff += c;
				}
				outOff -= off;
			} catch (ShortBufferException e)
			{
				throw Debug.newAssertionError(e);
			}
			// If the cipher produced no output yet, the method reads again rather than returning
			// 0.
			return (outOff > 0) ? outOff : read(buf, off, len);
		}
		else if (finished)
			return -1;
		// Reached when the wrapped stream returned no bytes; doFinal flushes whatever output the
		// cipher still holds.
		b = 0;
		try
		{
			byte[] fin = cipher.doFinal();
			if (fin != null)
			{
				System.arraycopy(fin, 0, blockBuf, off, fin.length);
				b = off + fin.length;
			}
			b = b - off;
			finished = true;
		}
		catch (IllegalBlockSizeException x)
		{
			throw Debug.newAssertionError(x);
		}
		catch (BadPaddingException x)
		{
			throw Debug.newAssertionError(x);
		}
		// Returns -1 when doFinal yielded no bytes.
		return b > 0 ? b : -1;
	}
}
