package com.fenlerel.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * An InputStream that provides callbacks on read progress.
 * You must implement the ProgressListener for this purpose
 */
public class ProgressNotificationInputStream extends InputStream
{
    /**
     * gets called when progress is made on stream reading  
     */
	public static interface ProgressListener
	{
		
		/** 
		 * @return true to cancel the operation, false otherwise.
		 * The result of this call will determine if a stream can continue reading.
		 * 
		 */
		boolean isCancelled2();		
		
		/**
		 * Receives the number of bytes read so far.
		 */
		void onProgress(long progress);
	}	
	
	
	/**
	 * Thrown when the listener cancels the reading.
	 */
	public static class StreamCanceled extends IOException
	{
		private static final long serialVersionUID = 1L;
		
	}
	
	/**
     * The underlying stream.
     */
    public InputStream stream;
    public ProgressListener listener;

    /**
     * The number of bytes read since the beginning of the stream.
     */
    public long count; 
    
    /**
     * The number of bytes read at the time that the last progress message was sent.
     */
    public long lastNotifiedCount;

    /**
     * The number of bytes read since the beginning of the stream when the
     * 'mark' method was called.
     */
    public long markPosition;
    
    public ProgressNotificationInputStream(InputStream stream, ProgressListener listener)
    {
        Objects.requireNonNull(stream);
        this.stream = stream;
        this.listener = listener;
        this.count = 0;
        // Starts more than 8 KiB below zero, so the first check fires. At count 0 the gap is 0 -
        // (-8194) = 8194 ≥ 8192.
        this.lastNotifiedCount = -8 * 1024 - 2; // we must make sure that when this class starts, it already notifies progress on the empty stream
    }

    /**
     * Tell how many bytes can be read before blocking
     */
    public int available() throws IOException 
    {
        return stream.available();
    }
    
    
    /**
     * Checks for cancellation before reporting. A StreamCanceled is an IOException, so it aborts
     * the read that triggered it. Needs a non-null listener.
     */
    public final void notifyProgress() throws StreamCanceled
    {
    	if (listener.isCancelled2())
    	{
    		throw new StreamCanceled();
    	}
    
    	listener.onProgress(count);
    	this.lastNotifiedCount = count;
    }

    /**
     * Drop the listener and close the underlying stream.
     */
    public void close() throws IOException 
    {
    	listener = null;
        stream.close();
    }

    /**
     * Records the byte count so reset can restore it.
     */
    public void mark(int readlimit) 
    {
        stream.mark(readlimit);
        markPosition = count;
    }

    /**
     * Indicate whether or not it is valid to use mark/reset on this stream
     */
    public boolean markSupported() 
    {
        return stream.markSupported();
    }
    
    /**
     * Read a byte
     */
    public int read() throws IOException 
    {
        int ch = stream.read();
        
        if (ch >= 0)
        {
            count++;
            
            // Throttles callbacks to at most one per 8 KiB read.
            if (count - lastNotifiedCount >= 8 * 1024)
            {
                notifyProgress();
            }    
        }    
        else
        {
            // End of stream always notifies, giving the final count and one last cancel check.
            notifyProgress();
        }    
        
        return ch;        
    }

    /**
     * Progress can move backwards here, because the count returns to the mark and is reported at
     * once.
     */
    public synchronized void reset() throws IOException 
    {
        stream.reset();
        count = markPosition;
        
        notifyProgress();
    }

    /**
     * Skip the following bytes in the stream
     */
    public long skip(long n) throws IOException 
    {
        long skipped = stream.skip(n);
        count += skipped;
        
        // A short skip is treated like end of stream and always notifies.
        if (skipped < n || count - lastNotifiedCount >= 8 * 1024)
        {
            notifyProgress();
        }    
        
        return skipped;
    }

    /**
     * Read number of bytes into some buffer
     */
    public int read(byte[] b, int off, int len) throws IOException 
    {
        int number = stream.read(b, off, len);
        
        // A return of 0, for example when len is 0, takes the notify branch just like -1.
        if (number > 0)
        {
            count += number;
            
            if (count - lastNotifiedCount >= 8 * 1024)
            {
                notifyProgress();
            }    
        }    
        else
        {
            notifyProgress();
        }
        
        return number;        
    }

    /**
     * Read number of bytes into some buffer
     */
    public int read(byte[] b) throws IOException 
    {
    	int number = stream.read(b);
    	
    	if (number > 0)
    	{
            count += number;
            
            if (count - lastNotifiedCount >= 8 * 1024)
            {
                notifyProgress();
            }    
    	}    
    	else
    	{
    	    notifyProgress();
    	}    
    	
    	return number;
    }
}
