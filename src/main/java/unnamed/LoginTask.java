/*
 * Asks the server for one record by sending the numeric id held in fields[0], then fills a 47-slot
 * string array from several typed reply blocks. Only records with code 2010 are read; each starts
 * with an unsigned short block type, and each of the types 200 to 250 that parses fully adds one
 * to readyCount. Once five blocks have counted, handlePacket passes the array to the manager, and
 * renames the matching client when the id equals the account name. The finished flag keeps this
 * hand-off to a single time. isExpired reads startedAt, which sendRequest sets, so sendRequest has
 * to run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Date;

public final class LoginTask
  extends Task
{
  private boolean finished;
  private Date startedAt;
  private int readyCount;
  private ClientManager manager;
  private String accountName;
  private String[] fields = new String[47];
  
  public LoginTask(String id, String accountName, ClientManager manager)
  {
    super(false, true);
    this.accountName = accountName;
    finished = false;
    readyCount = 0;
    // Slot 0 holds the id; sendRequest parses it with Long.parseLong, so a non-numeric id throws
    // there.
    fields[0] = id;
    this.manager = manager;
  }
  
  protected final void sendRequest()
  {
    byte[] request = new byte[6];
    ByteCodec.putShort(request, 0, 1202, false);
    ByteCodec.putLong(request, 2, Long.parseLong(fields[0]), false);
    DataRecordFrame frame = new DataRecordFrame(link.account.getSessionId(), 2000, new byte[0], request);
    link.send(frame);
    // The stamp is taken after sending; isExpired measures its 10 second window from here and
    // would throw NullPointerException if called before sendRequest.
    startedAt = new Date();
  }
  
  protected final synchronized boolean handlePacket(Frame frame)
  {
    boolean handled = false;
    if ((frame instanceof AltDataRecordFrame)) {
      AltDataRecordFrame record = (AltDataRecordFrame)frame;
      // Any other record code is left for another task and counts toward nothing.
      if (record.code != 2010) {
        return false;
      }
      DataInputStream in = ByteCodec.openStream(record.getPayload());
      try
      {
        int type = ByteCodec.readUnsignedShort(in);
        // The byte after the block type is read and dropped.
        in.readByte();
        String first;
        String last;
        switch (type)
        {
        case 200: 
          fields[1] = ByteCodec.readString(in);
          first = ByteCodec.readString(in);
          last = ByteCodec.readString(in);
          fields[37] = first;
          fields[38] = last;
          // The full name is set only if either part is non-empty, so "Ann" and "" give "Ann "
          // with a trailing space, while two empty parts leave slot 2 unchanged (null if never
          // set).
          if ((first.length() != 0) || (last.length() != 0)) {
            fields[2] = (first + " " + last);
          }
          fields[3] = ByteCodec.readString(in);
          fields[4] = ByteCodec.readString(in);
          fields[5] = ByteCodec.readString(in);
          fields[6] = ByteCodec.readString(in);
          fields[7] = ByteCodec.readString(in);
          fields[8] = ByteCodec.readString(in);
          fields[9] = ByteCodec.readString(in);
          readyCount += 1;
          handled = true;
          break;
        case 210: 
          // Five strings go into slots 14 to 18 inclusive.
          for (int slot = 14; slot <= 18; slot++) {
            fields[slot] = ByteCodec.readString(in);
          }
          // skipped: one string and one short
          ByteCodec.readString(in);
          ByteCodec.readUnsignedShort(in);
          fields[19] = ByteCodec.readString(in);
          fields[20] = ByteCodec.readString(in);
          fields[21] = ByteCodec.readString(in);
          readyCount += 1;
          handled = true;
          break;
        case 220: 
          int code = ByteCodec.readUnsignedShort(in);
          // A zero code is stored as an empty string rather than "0".
          fields[10] = (code != 0 ? Integer.toString(code) : "");
          fields[11] = ByteCodec.formatByte(in.readByte());
          fields[12] = ByteCodec.readString(in);
          
          int year = ByteCodec.readUnsignedShort(in);
          byte month = in.readByte();
          byte day = in.readByte();
          // The date is kept as day.month.year, so year 1990, month 4, day 7 gives "7.4.1990"; a
          // zero year means no date and gives "".
          fields[13] = (year != 0 ? day + "." + month + "." + year : "");
          in.readByte();
          in.readByte();
          in.readByte();
          
          ByteCodec.readUnsignedShort(in);
          fields[43] = ByteCodec.readString(in);
          fields[44] = ByteCodec.readString(in);
          readyCount += 1;
          handled = true;
          break;
        case 230: 
          fields[22] = ByteCodec.readString(in);
          readyCount += 1;
          handled = true;
          break;
        case 240: 
          // Only four slots, 39 to 42, exist for these entries, so the count is capped at 4; a
          // zero or negative count byte runs no iterations.
          int count = Math.min(in.readByte(), 4);
          for (int slot = 0; slot < count; slot++)
          {
            int prefix = 0;
            String text = "";
            try
            {
              // The stored number is reduced by 100, so 105 becomes 5; if this read fails, prefix
              // stays 0 and text stays "", which stores "60".
              prefix = ByteCodec.readUnsignedShort(in) - 100;
              text = ByteCodec.readString(in);
            }
            catch (Exception e)
            {
              ErrorLog.log();
            }
            // Blank text or a raw number below 100 stores "60" in place of a formatted entry.
            if ((text.trim().length() == 0) || (prefix < 0)) {
              fields[(39 + slot)] = "60";
            } else {
              fields[(39 + slot)] = (ByteCodec.formatPrefix(prefix) + text);
            }
          }
          fields[23] = "not_null";
          readyCount += 1;
          handled = true;
          break;
        case 250: 
          readyCount += 1;
          handled = true;
        }
      }
      catch (Exception e)
      {
        // A block that fails part way is not counted, because readyCount is only raised at the end
        // of each case; the completion check below still runs.
        ErrorLog.log();
        System.out.println(e.getMessage());
      }
      // More blocks may arrive after completion; finished makes sure setFields and the rename
      // happen only once.
      if ((isComplete()) && (!finished))
      {
        manager.setFields(fields);
        if (fields[0].equals(accountName))
        {
          ClientEntry client = link.account.getClient(fields[0]);
          if (client != null) {
            client.setName(fields[1]);
          }
        }
        finished = true;
      }
    }
    return (handled);
  }
  
  public final synchronized boolean isComplete()
  {
    // enough reply blocks have arrived
    if (readyCount >= 5) {
      return true;
    }
    return false;
  }
  
  public final synchronized boolean isExpired()
  {
    if (startedAt.getTime() + 10000L < System.currentTimeMillis()) {
      return true;
    }
    return false;
  }
}
