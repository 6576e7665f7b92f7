package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Date;

public final class UpdateTask
  extends Task
{
  private String[] values;
  private Date lastSentAt;
  private int okCount;
  private int failCount;
  
  public UpdateTask(String[] values)
  {
    super(false, true);
    // The caller's array is used as given, not copied.
    this.values = values;
  }
  
  protected final void sendRequest()
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    ByteArrayOutputStream extraStream = new ByteArrayOutputStream();
    ByteCodec.writeShort(stream, 3130, false);
    ByteCodec.writeTaggedString(340, stream, values[1], false);
    ByteCodec.writeTaggedString(320, stream, values[37], false);
    ByteCodec.writeTaggedString(330, stream, values[38], false);
    ByteCodec.writeTaggedString(531, stream, values[12], false);
    ByteCodec.writeTaggedString(600, stream, values[22], false);
    ByteCodec.writeTaggedString(400, stream, values[4], false);
    ByteCodec.writeTaggedString(800, stream, values[43], false);
    ByteCodec.writeTaggedString(430, stream, values[19], false);
    ByteCodec.writeTaggedString(450, stream, values[21], false);
    ByteCodec.writeTaggedString(650, stream, values[9], false);
    // Only slot 3 passes through TextCodec.encode before being written.
    ByteCodec.writeTaggedString(350, stream, TextCodec.encode(values[3]), false);
    String date;
    String[] parts;
    // The date is sent only when slot 13 is non-null; "7.4.1990" is written after tag 570 and
    // length 6 as year, month, day: 1990, 4, 7.
    if ((date = values[13]) != null)
    {
      if ((parts = ByteCodec.split(date, '.')).length == 3)
      {
        ByteCodec.writeShort(stream, 570, false);
        ByteCodec.writeShort(stream, 6, false);
        // Each part must be numeric or Integer.parseInt throws.
        ByteCodec.writeShort(stream, Integer.parseInt(parts[2]), false);
        ByteCodec.writeShort(stream, Integer.parseInt(parts[1]), false);
        ByteCodec.writeShort(stream, Integer.parseInt(parts[0]), false);
      }
      else
      {
        // Text that doesn't split into three parts, such as the "" LoginTask stores for a zero
        // year, sends all zeros.
        ByteCodec.writeShort(stream, 570, false);
        ByteCodec.writeShort(stream, 6, false);
        ByteCodec.writeShort(stream, 0, false);
        ByteCodec.writeShort(stream, 0, false);
        ByteCodec.writeShort(stream, 0, false);
      }
    }
    ByteCodec.writeShort(stream, 380, false);
    ByteCodec.writeShort(stream, 1, false);
    // Slot 11 is converted by ByteCodec.toCode into the single byte sent.
    ByteCodec.writeByte(stream, ByteCodec.toCode(values[11]));
    DataRecordFrame frame = new DataRecordFrame(link.account.getSessionId(), 2000, new byte[0], stream
      .toByteArray());
    link.send(frame);
    ByteCodec.writeShort(extraStream, 3130, false);
    
    // The number comes from NumberParser.parse and is sent plus 99, and the text is whatever
    // follows the first two characters; the "60" placeholder leaves the text empty.
    int code1 = NumberParser.parse(values[39]);
    String text1 = "";
    if (values[39].length() > 2) {
      text1 = values[39].substring(2);
    }
    ByteCodec.writeNamedValue(extraStream, text1, code1 + 99);
    
    int code2 = NumberParser.parse(values[40]);
    String text2 = "";
    if (values[40].length() > 2) {
      text2 = values[40].substring(2);
    }
    ByteCodec.writeNamedValue(extraStream, text2, code2 + 99);
    
    int code3 = NumberParser.parse(values[41]);
    String text3 = "";
    if (values[41].length() > 2) {
      text3 = values[41].substring(2);
    }
    ByteCodec.writeNamedValue(extraStream, text3, code3 + 99);
    
    int code4 = NumberParser.parse(values[42]);
    String text4 = "";
    if (values[42].length() > 2) {
      text4 = values[42].substring(2);
    }
    ByteCodec.writeNamedValue(extraStream, text4, code4 + 99);
    
    frame = new DataRecordFrame(link.account.getSessionId(), 2000, new byte[0], extraStream
      .toByteArray());
    link.send(frame);
    // The stamp is taken only after both sends; isExpired reads it, so calling that earlier throws
    // NullPointerException.
    lastSentAt = new Date();
  }
  
  protected final boolean handlePacket(Frame frame)
  {
    boolean handled = false;
    if ((frame instanceof AltDataRecordFrame))
    {
      AltDataRecordFrame record = (AltDataRecordFrame)frame;
      if (record.code != 2010) {
        return false;
      }
      DataInputStream in = ByteCodec.openStream(record.getPayload());
      try
      {
        // Other reply types are skipped and leave handled false.
        switch (ByteCodec.readUnsignedShort(in))
        {
        case 3135: 
          // Status 10 counts as success; any other status counts as failure, which expires the
          // task.
          if (in.readByte() != 10)
          {
            failCount += 1;
            break;
          }
          handled = true;
          okCount += 1;
          break;
        }
      }
      catch (Exception e)
      {
        ErrorLog.log();
      }
    }
    return handled;
  }
  
  public final boolean isComplete()
  {
    if (okCount > 0) {
      return true;
    }
    return false;
  }
  
  public final boolean isExpired()
  {
    // One failed reply expires the task at once, even within the 5 second window.
    if ((lastSentAt.getTime() + 5000L < System.currentTimeMillis()) || (failCount > 0)) {
      return true;
    }
    return false;
  }
  
  public final int getProgress()
  {
    // Progress is all or nothing: 100 after the first success, 0 before.
    if (okCount > 0) {
      return 100;
    }
    return 0;
  }
  
  public final void handleState(int code)
  {
    // Codes 1 and 3 are swallowed here; all other codes go on to Task.handleState.
    switch (code)
    {
    case 1: 
    case 3: 
      return;
    }
    super.handleState(code);
  }
}
