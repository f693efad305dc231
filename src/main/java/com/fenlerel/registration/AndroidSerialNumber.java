/*
 * KeyValidator subclass that derives a device serial and keeps the inherited key records in two
 * files. saveState reads them from the private file ".mssnDatabase", or else from the .nomedia
 * file on external storage, and saveRecord writes both. getDeviceId2 takes the first usable source
 * in this order: phone device id, IMEI from a radio config file, MAC address digits, a stored
 * preference, then eight random digits. checkExtra hashes the serial once and compares key hashes
 * with that cached value.
 */
package com.fenlerel.registration;

import android.content.SharedPreferences;
import android.os.Environment;

import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.util.Pair;
import com.fenlerel.util.net.NetworkUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

public final class AndroidSerialNumber extends KeyValidator
{
    public static class CannotGetIMEIException extends RuntimeException
    {
        CannotGetIMEIException(String message)
        {
            super(message);
        }
    }

    /**
     * A negative value means the hash has not been computed; checkExtra then fills it on its next
     * call.
     */
    private int cachedHash;
    /**
     * When true, the files store the marker "IMEI" in place of the serial, and each load derives
     * the serial again from the device.
     */
    private boolean usesImei;
    private String serialNumber;

    public AndroidSerialNumber()
    {
        cachedHash = -1;
        serialNumber = null;
    }

    /**
     * For a package "a.b" the path is <external storage>/Android/data/.a.b/.nomedia, with a dot
     * before the package name.
     */
    public static File getSerialFile()
    {
        return new File((new StringBuilder())
            .append(Environment.getExternalStorageDirectory().getPath())
            .append("/Android/data/")
            .append(".")
            .append(BaseApplication.get().getPackageName())
            .append("/.nomedia").toString());
    }

    /**
     * Keeps only ASCII digits, in order: "35-12 AB9" becomes "35129".
     */
    private static String digitsOnly(String s)
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c >= '0' && c <= '9')
                stringbuffer.append(c);
        }

        return stringbuffer.toString();
    }

    /**
     * Layout: an int count, then for each record seven unsigned bytes and an int value (11 bytes
     * each), then an optional UTF serial. An IOException in the record part leaves records null,
     * while a failure after the records keeps them. Both streams are closed on every path.
     */
    private void readSerialFile(FileInputStream stream)
    {
        DataInputStream in = null;
        records = null;
        try
        {
            in = new DataInputStream(stream);
            int i = in.readInt();
            records = new Vector<Record>(i, 3);
            for(int j = 0; j < i; j++)
            {
                Record record = new Record();
                record.byte0 = (short)(in.readByte() & 0xff);
                record.byte1 = (short)(in.readByte() & 0xff);
                record.byte2 = (short)(in.readByte() & 0xff);
                record.group.bytes[0] = (short)(in.readByte() & 0xff);
                record.group.bytes[1] = (short)(in.readByte() & 0xff);
                record.group.bytes[2] = (short)(in.readByte() & 0xff);
                record.group.bytes[3] = (short)(in.readByte() & 0xff);
                record.value = in.readInt();
                records.addElement(record);
            }

            try
            {
                serialNumber = in.readUTF();
                if(serialNumber != null)
                {
                    // The marker means the serial was never stored as a number, so it is derived
                    // again from the device.
                    if(serialNumber.equals("IMEI"))
                    {
                        Pair<String, Boolean> pair = getDeviceId2();
                        serialNumber = pair.first;
                        usesImei = pair.second;
                    } else
                    {
                        // A stored serial equal to the current phone id, which must contain at
                        // least one digit, is also treated as IMEI-based, so the next write stores
                        // the marker.
                        String s = DialogUtils.getPhoneDeviceId();
                        if(s != null && digitsOnly(s).length() == 0)
                            s = null;
                        if(s != null && serialNumber.equals(s))
                            usesImei = true;
                    }
                }
            }
            catch(Exception exception)
            {
                // the serial number after the records is optional, the records read so far are kept
            }
        }
        catch(IOException ioexception)
        {
            records = null;
        }
        finally
        {
            if(in != null)
                try
                {
                    in.close();
                }
                catch(IOException exception) { }
            if(stream != null)
                try
                {
                    stream.close();
                }
                catch(IOException exception) { }
        }
        return;
    }

    /**
     * Writes the same layout that readSerialFile reads. Null entries are skipped and left out of
     * the count, so the count always matches the records that follow.
     */
    private synchronized void writeSerialFile(FileOutputStream stream)
    {
        DataOutputStream out = null;
        try
        {
            out = new DataOutputStream(stream);
            int i = 0;
            for(int j = 0; j < records.size(); j++)
                if(records.elementAt(j) != null)
                    i++;

            out.writeInt(i);
            for(int l = 0; l < records.size(); l++)
                if(records.elementAt(l) != null)
                {
                    KeyValidator.Record record = records.elementAt(l);
                    out.writeByte(record.byte0 & 0xff);
                    out.writeByte(record.byte1 & 0xff);
                    out.writeByte(record.byte2 & 0xff);
                    out.writeByte(record.group.bytes[0] & 0xff);
                    out.writeByte(record.group.bytes[1] & 0xff);
                    out.writeByte(record.group.bytes[2] & 0xff);
                    out.writeByte(record.group.bytes[3] & 0xff);
                    out.writeInt(record.value);
                }

            // When serialNumber is null nothing follows the records, which the reader accepts.
            if(serialNumber != null)
                if(usesImei)
                    out.writeUTF("IMEI");
                else
                    out.writeUTF(serialNumber);
            out.close();
            stream.close();
        }
        catch(IOException ioexception)
        {
            if(out != null)
                try
                {
                    out.close();
                }
                catch(IOException exception1) { }
            if(stream != null)
                try
                {
                    stream.close();
                }
                catch(IOException exception2) { }
            // On any write error the private ".mssnDatabase" file is deleted, whichever stream was
            // being written.
            BaseApplication.get().deleteFile(".mssnDatabase");
        }
    }

    /**
     * The Boolean is true only when the serial came from the phone id or from the IMEI file.
     * Candidates without digits are dropped, and the first candidate that survives is reduced to
     * its digits. A MAC address "00:1A:2B:3C:4D:5E" becomes "0012345".
     */
    public static Pair<String, Boolean> getDeviceId2()
    {
        String serial = DialogUtils.getPhoneDeviceId();
        if(serial != null && digitsOnly(serial).length() == 0)
            serial = null;
        boolean deviceIdFromPhone = serial != null;
        if(serial == null)
        {
            serial = readImei();
            if(serial != null && digitsOnly(serial).length() == 0)
                serial = null;
            if(serial != null)
                deviceIdFromPhone = true;
        }
        if(serial == null)
            serial = NetworkUtils.getMacAddress();
        (new StringBuilder("Device id is |")).append(serial).append("|");
        if(serial != null)
            serial = digitsOnly(serial);
        if(serial == null || serial.length() == 0)
        {
            // Mode 0 opens the preferences privately. A missing "deviceId" entry gives "", which
            // falls through to a random id.
            SharedPreferences sharedpreferences = BaseApplication.get().getSharedPreferences("com.fenlerel.office.rs", 0);
            serial = sharedpreferences.getString("deviceId", "");
        }
        if(serial == null || serial.length() == 0)
        {
            serial = generateRandomId();
        }
        return new Pair<String, Boolean>(serial, deviceIdFromPhone);
    }

    /**
     * Eight decimal digits from a Random seeded with the current time, so two calls within the
     * same millisecond give the same id.
     */
    private static String generateRandomId()
    {
        StringBuilder stringbuilder = new StringBuilder();
        Random random = new Random(System.currentTimeMillis());
        for(int i = 0; i < 8; i++)
            stringbuilder.append(random.nextInt(10));

        return stringbuilder.toString();
    }

    /**
     * Scans lines up to the first one starting with "IMEI" and returns its digits, so "IMEI=123"
     * gives "123". A missing file, no such line or any error gives null.
     */
    private static String readImei()
    {
        String result = null;
        String fileName = "/data/misc/radio/imei.conf";
        BufferedReader reader = null;
        FileInputStream stream = null;
        try
        {
        	stream = new FileInputStream(fileName);
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while (((line = reader.readLine()) != null) && !line.startsWith("IMEI"))
            {
            }
            
            if (line != null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("Getting IMEI from ").append(fileName).append(". Read line = ").append(line);
                result = digitsOnly(line);
            }
        }      
        catch (Throwable e)
        {
        }
        finally
        {
	        if (reader != null)
	        {
	        	try
	        	{
	        		reader.close();
	        	}
	        	catch (Throwable e1)
	        	{
	        	}
	        }
	        
	        if (stream != null)
	        {
	        	try
	        	{
	        		stream.close();
	        	}
	        	catch (Throwable e1)
	        	{
	        	}
	        }
        }
        
        return result;
    }

    public final boolean hasSerialNumber()
    {
        return serialNumber != null;
    }

    @Override
    final boolean checkExtra(int hash)
    {
        // The hash is computed once per instance, on the first check, from getDeviceSerial; every
        // later call compares against the cached value.
        if (cachedHash < 0)
        {
        	String id = getDeviceSerial();
        	if (id.length() <= 0)
        		throw new CannotGetIMEIException("Cannot access phone IMEI or MAC address. Please start your Wi-Fi.");
        	
        	cachedHash = RegistrationCodes.hashString(id);
        }
        
        return hash == cachedHash;
    }

    // Loads the records from the private file, falling back to the file on external storage.
    @Override
    final synchronized void saveState()
    {
        // Reset first so that the external file is tried when the private file is missing or fails
        // while its records are read.
        records = null;

        try
        {
            readSerialFile(BaseApplication.get().openFileInput(".mssnDatabase"));
        }
        catch(FileNotFoundException e1)
        {
        }

        if (records == null)
        {
            File file = getSerialFile();
            if (file.exists())
            {
                try
                {
                    FileInputStream in = new FileInputStream(file);
                    readSerialFile(in);
                }
                catch(FileNotFoundException e1)
                {
                }
            }
        }
    }

    @Override
    final synchronized void saveRecord()
    {
        // Nothing is written until records have been loaded. The external file is written first
        // and the private file second, and a failure in one does not stop the other.
        if(records != null)
        {
            File file = getSerialFile();
            File parentDir = file.getParentFile();
            parentDir.mkdirs();
            // The old file is deleted before a fresh stream is opened; writeSerialFile closes each
            // stream it is given.
            file.delete();
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(file);
                writeSerialFile(out);
            }
            catch(Throwable e) { }
            
            try
            {
                out = BaseApplication.get().openFileOutput(".mssnDatabase", 0);
                writeSerialFile(out);
            }
            catch(Throwable e) { }
        }
    }

    @Override
    public final String getDeviceId()
    {
        return getDeviceSerial();
    }

    public final String getDeviceSerial()
    {
        // An empty or missing serial is derived once, cached together with usesImei and saved
        // through saveRecord, which writes only when records are loaded.
        String s = serialNumber;
        if(s == null || s.length() == 0)
        {
            Pair<String, Boolean> pair = getDeviceId2();
            s = pair.first;
            boolean flag = pair.second;
            serialNumber = s;
            usesImei = flag;
            saveRecord();
            (new StringBuilder("Filtered device Id is |")).append(s).append("|");
        }
        return s;
    }
}
