/*
 * Keeps a growable list of records keyed by three shorts, each stamped with the day it was added,
 * plus a separate set of keys with the day they were last set. Days are whole days since the Unix
 * epoch: System.currentTimeMillis divided by 86,400,000, so 172,800,000 ms gives day 2. Subclasses
 * implement onUpdated, which setKeys calls after storing the new keys.
 */
package app.activation;

import java.util.Vector;

public abstract class DayRecordStore
{
    public static class Record
    {
        public short key1, key2, key3;
        public int day;
        public LicenseKeyDecoder.KeyBuffer info = new LicenseKeyDecoder.KeyBuffer();
    }

    public Vector<Record> records;
    public short key1;
    public short key2;
    public short key3;
    public short key4;
    public short key5;
    public int lastDay;
    public short[] values;
    public boolean dirty;

    public abstract void onUpdated();

    public int addRecord(short key1, short key2, short key3)
    {
        Record record = new Record();
        record.key1 = key1;
        record.key2 = key2;
        record.key3 = key3;

        // 24*60*60*1000
        record.day = (int)(System.currentTimeMillis() / 86400000L);

        // The list is created on first add, with capacity 3 growing by 3; findRecord treats a
        // missing list as empty.
        if (this.records == null)
            this.records = new Vector<>(3, 3);

        this.records.addElement(record);

        // The index is the new size minus one, so the first record added returns 0.
        return(this.records.size() - 1);
    }

    public int findRecord(short key1, short key2, short key3)
    {
        int count;

        if (this.records == null)
            return(-1);

        count = this.records.size();
        // Linear scan: when key triples repeat, the first match wins, null slots are skipped, and
        // -1 means not found.
        for(int i = 0; i < count; i++)
        {
            if(this.records.elementAt(i) != null)
            {
                Record record = (Record)this.records.elementAt(i);

                if ((record.key1 == key1) &&
                    (record.key2 == key2) &&
                    (record.key3 == key3))
                {
                    return(i);
                }
            }
        }

        return(-1);
    }

    /**
     * Only key1, key2 and lastDay change here before the subclass is notified; key3 to key5 and
     * values keep their contents.
     */
    public synchronized void setKeys(short key1, short key2)
    {
        this.key1 = key1;
        this.key2 = key2;
        this.lastDay = (int)(System.currentTimeMillis() / 86400000L); // 24*60*60*1000

        onUpdated();
    }
}
