package unnamed;

import java.io.ByteArrayOutputStream;

public final class RequestTask
  extends Task
{
  private int state;
  private String[] fields;
  private long lastActivity = System.currentTimeMillis();
  private ResultHolder owner;
  // pairs of lower and upper bounds, picked by index
  private final int[] ranges = ByteCodec.splitInts("0,99,13,17,18,22,23,29,30,39,40,49,50,59,60,99", ',');
  
  public RequestTask(ResultHolder owner, String[] fields)
  {
    super(false, true);
    this.fields = fields;
    this.owner = owner;
  }
  
  protected final void sendRequest()
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // This writes into the caller's own array; at least ten slots are needed because slot 9 is
    // read below.
    for (int i = fields.length - 1; i >= 0; i--) {
      if (fields[i] == null) {
        fields[i] = "";
      }
    }
    ByteCodec.writeShort(stream, 24325, true);
    if (fields[0].length() != 0)
    {
      ByteCodec.writeShort(stream, 13825, true);
      ByteCodec.writeShort(stream, 4, false);
      // A non-empty slot 0 must be an integer string or Integer.parseInt throws.
      ByteCodec.writeInt(stream, Integer.parseInt(fields[0]));
    }
    if (fields[1].length() != 0) {
      ByteCodec.writeTaggedString(21505, stream, fields[1]);
    }
    if (fields[2].length() != 0) {
      ByteCodec.writeTaggedString(16385, stream, fields[2]);
    }
    if (fields[3].length() != 0) {
      ByteCodec.writeTaggedString(18945, stream, fields[3]);
    }
    if (fields[4].length() != 0) {
      ByteCodec.writeTaggedString(24065, stream, fields[4]);
    }
    if (fields[5].length() != 0) {
      ByteCodec.writeTaggedString(36865, stream, fields[5]);
    }
    if (fields[6].length() != 0) {
      ByteCodec.writeTaggedString(9730, stream, fields[6]);
    }
    int rangeIndex = 0;
    if (!"".equals(fields[9])) {
      rangeIndex = ByteCodec.parseIndex(fields[9], 0);
    }
    // A parsed index of zero, the default when slot 9 is empty, leaves the range entry out.
    if (rangeIndex != 0)
    {
      ByteCodec.writeShort(stream, 26625, true);
      ByteCodec.writeShort(stream, 4, false);
      ByteCodec.writeShort(stream, ranges[(2 * rangeIndex)], false);
      ByteCodec.writeShort(stream, ranges[(2 * rangeIndex + 1)], false);
    }
    int choice = 0;
    if (!"".equals(fields[7])) {
      choice = ByteCodec.parseIndex(fields[7], 0);
    }
    if (choice != 0)
    {
      ByteCodec.writeShort(stream, 31745, true);
      ByteCodec.writeShort(stream, 1, false);
      ByteCodec.writeByte(stream, choice);
    }
    // This entry is always sent: "1" in slot 8 gives byte 1, any other value gives 0.
    ByteCodec.writeShort(stream, 12290, true);
    ByteCodec.writeShort(stream, 1, false);
    ByteCodec.writeByte(stream, fields[8].equals("1") ? 1 : 0);
    
    DataRecordFrame frame = new DataRecordFrame(link.account.getSessionId(), new byte[0], stream
      .toByteArray());
    link.send(frame);
    // Replies are only parsed in state 1 or 4, so this must be set before any reply is handled.
    state = 1;
  }
  
  protected final synchronized boolean handlePacket(Frame frame)
  {
    // Frames in other states, or of other types, are ignored, though lastActivity is still
    // refreshed below.
    if (((state == 1) || (state == 4)) && ((frame instanceof AltDataRecordFrame)))
    {
      AltDataRecordFrame record = (AltDataRecordFrame)frame;
      
      byte[] payload = record.getPayload();
      int offset = 0;
      // 41985 moves to state 4, which keeps parsing later records; 44545 moves to state 5, the
      // last row, which ends in state 6.
      if (ByteCodec.readShortAt(payload, 0) == 41985) {
        state = 4;
      }
      if (ByteCodec.readShortAt(payload, 0) == 44545) {
        state = 5;
      }
      offset += 2;
      
      // A byte other than 10 at offset 2 sets state -2, which isExpired treats as expired at once.
      if (ByteCodec.readByteAt(payload, 2) == 10)
      {
        offset += 3;
        long id = ByteCodec.readLongAt(payload, 5, false);
        // Offset is now 9, where the four strings begin.
        offset += 4;
        
        String[] texts = new String[4];
        for (int j = 0; j < 4; j++)
        {
          // Each string is a 2-byte length followed by its bytes, so length 3 at offset 9 covers
          // bytes 11 to 13 and moves offset to 14.
          texts[j] = ByteCodec.readStringAt(payload, offset + 2, ByteCodec.readShortAt(payload, offset, false));
          offset += 2 + ByteCodec.readShortAt(payload, offset, false);
        }
        // A zero byte maps to "1" and any other value to "0".
        String flag = ByteCodec.readByteAt(payload, offset) == 0 ? "1" : "0";
        
        offset++;
        int number = ByteCodec.readShortAt(payload, offset, false);
        offset += 2;
        
        String code = ByteCodec.formatByte(ByteCodec.readByteAt(payload, offset));
        offset++;
        
        int value = ByteCodec.readShortAt(payload, offset, false);
        
        // The row uses the same 47-slot layout as LoginTask's array, with names in slots 1 to 3
        // and codes in 10 and 11.
        String[] row = new String[47];
        row[36] = String.valueOf(id);
        row[1] = texts[0];
        // The two parts are always joined, so two empty strings give a single space.
        row[2] = texts[1] + " " + texts[2];
        row[3] = texts[3];
        row[24] = flag;
        row[25] = Integer.toString(number);
        row[11] = code;
        row[10] = Integer.toString(value);
        owner.rows.addElement(row);
        // After the last row, a trailing long is read and dropped, and state 6 marks the task
        // complete.
        if (state == 5)
        {
          offset += 2;
          ByteCodec.readLongAt(payload, offset, false);
          state = 6;
        }
      }
      else
      {
        state = -2;
      }
    }
    // Every frame, even an ignored one, resets the 60 second idle window, and the method always
    // returns false.
    lastActivity = System.currentTimeMillis();
    return false;
  }
  
  /**
   * Codes other than 1, 2 and 3 are ignored here; nothing is passed on to Task.
   */
  public final void handleState(int code)
  {
    switch (code)
    {
    case 1: 
      owner.getHandler().handle(1);
      return;
    // Code 2 also sets state 7, which isComplete accepts.
    case 2: 
      owner.getHandler().handle(2);
      state = 7;
      break;
    case 3: 
      // In state 4, code 3 logs error 159 instead of reaching the handler.
      if (state == 4)
      {
        ErrorLog.send(new ErrorLog(159, 0, true));
        return;
      }
      owner.getHandler().handle(3);
      return;
    }
  }
  
  public final boolean isComplete()
  {
    if ((state == 6) || (state == 7)) {
      return true;
    }
    return false;
  }
  
  public final synchronized boolean isExpired()
  {
    // State -2 expires at once; otherwise the task expires after 60 seconds with no frame.
    if ((state == -2) || (lastActivity + 60000L < System.currentTimeMillis())) {
      return true;
    }
    return false;
  }
}
