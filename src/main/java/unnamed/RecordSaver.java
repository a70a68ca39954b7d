/*
 * Keeps an int array as a single record in a named record store. writeInts packs the array into
 * the byte buffer and save writes it out. load reads the first record into the buffer and unpacks
 * it. clearRecords zeroes the buffer and then saves it.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordSaver
{
  private String recordName;
  private byte[] data;
  
  public RecordSaver(String name)
  {
    recordName = name;
  }
  
  public final int[] readInts() {
    if (data == null) {
      return null;
    }
    int[] out = new int[data.length / 4];
    for (int i = 0; i < data.length; i += 4) {
      out[(i / 4)] = ByteReader.readBigEndian(data, i, 4);
    }
    return out;
  }
  
  public final void writeInts(int[] src) {
    data = new byte[src.length * 4];
    for (int i = 0; i < data.length; i += 4) {
      // Each int is written low byte first: 0x01020304 becomes 04 03 02 01.
      data[i] = ((byte)(src[(i / 4)] & 0xFF));
      data[(i + 1)] = ((byte)(src[(i / 4)] >>> 8 & 0xFF));
      data[(i + 2)] = ((byte)(src[(i / 4)] >>> 16 & 0xFF));
      data[(i + 3)] = ((byte)(src[(i / 4)] >>> 24 & 0xFF));
    }
  }
  
  public final int[] load() {
    transfer(0);
    return readInts();
  }
  
  public final void save() {
    transfer(1);
  }
  
  public final void clearRecords() {
    transfer(2);
  }
  
  // mode: 0 = load, 1 = save, 2 = clear and save
  private void transfer(int mode) {
    RecordStore records = null;
    try {
      if (mode == 2) {
        // Clearing needs a buffer from writeInts or load; it keeps the buffer's length and zeroes
        // its contents.
        for (int i = 0; i < data.length; i++) {
          data[i] = 0;
        }
        mode = 1;
      }
      records = RecordStore.openRecordStore(recordName, true);
      
      RecordEnumeration enumeration = records.enumerateRecords(null, null, false);
      
      // Only the first record is used, and saving deletes it and adds a new one. When the store
      // has no record, every mode adds the buffer as the first record.
      if (enumeration.hasNextElement()) {
        int id = enumeration.nextRecordId();
        if (mode == 0) {
          data = records.getRecord(id);
        } else if (mode == 1) {
          records.deleteRecord(id);
          records.addRecord(data, 0, data.length);
        }
      }
      else {
        records.addRecord(data, 0, data.length);
      }
      enumeration.destroy();
    }
    catch (Exception ex) {
      // Failures are only printed, so load then unpacks whatever the buffer already held.
      System.out.println("Exception: error: SaveDocument() " + ex);
    }
    finally {
      try {
        records.closeRecordStore();
      }
      catch (Exception ex) {
      }
    }
  }
}
