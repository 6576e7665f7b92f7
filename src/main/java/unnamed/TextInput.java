package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

public final class TextInput implements Runnable {
    static short tapTimeout = 700;
    private static Hashtable keyMap;
    public static boolean hintsEnabled = true;
    final char[] symbolChars = new char[]{46, 44, 39, 63, 33, 34, 45, 40, 41, 64, 47, 58, 95, 59, 43, 38, 37, 42, 61, 60, 62, '\u00a3', '\u20ac', 36, '\u00a5', '\u00a4', 91, 93, 123, 125, 92, 126, 94, '\u00bf', '\u00a7', 35, 124, '\n', 96};
    // Line breaks are kept as U+206F inside this buffer
    StringBuffer text;
    long lastKeyTime;
    boolean ready = true;
    long timeMark = 0L;
    private int lastKey = 0;
    boolean altMode = false;
    byte inputMode = 1;
    byte tapCount = 0;
    byte symbolIndex = 0;
    boolean typing = true;
    boolean cursorVisible = true;
    char pendingChar = '\u0000';
    int caretPos = 0;
    static int width = 0;
    int scrollX = 0;
    int prefixWidth = 0;
    static int fontHeight;
    static int tableWidth = 0;
    static int tableHeight = 0;
    public MessageScreen canvas;
    public SuggestionPopup popup;
    private TimerTask blinkTask;
    static char[] recentChars;
    static Dictionary dictionary;
    static boolean threadRunning = false;
    StringBuffer composing = new StringBuffer();
    Vector candidates = new Vector();
    private Object pendingEvent;
    private final Object lock = new Object();
    private Vector candidateSlots = new Vector();
    private boolean candidatesFresh;

    public TextInput(MessageScreen canvas) {
        this.canvas = canvas;
        loadKeyMap();
        if(recentChars == null) {
            recentChars = new char[6];
            System.arraycopy(this.symbolChars, 0, recentChars, 0, 6);
        }

        fontHeight = Drawing.font.getHeight();
        this.text = new StringBuffer();
        this.lastKeyTime = System.currentTimeMillis();
        if(width == 0) {
            width = ScreenInfo.getWidth();
        }

        if(tableHeight == 0 && tableWidth == 0) {
            tableWidth = fontHeight * 6 + 4;
            tableHeight = fontHeight * 7 + 4;
        }

    }

    // Reads lines of the form <key>=<chars> [<alt chars>]; TIMEOUT=<ms> sets the multi-tap delay
    private static void loadKeyMap() {
        if(keyMap == null) {
            keyMap = new Hashtable();
            String content;
            if((content = ByteCodec.decode(ByteCodec.readResource("/keychars.txt"))).length() > 1) {
                String[] lines = ByteCodec.split(content, '\n');

                try {
                    int lineCount = lines.length;

                    int start;
                    for(int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                        String line;
                        if(!(line = new StringBuffer().append(lines[lineIndex]).append(' ').toString()).trim().startsWith("//") && line.trim().length() != 0) {
                            int state = 0;
                            int lineLength = line.length();
                            start = 0;
                            int keyCode = 0;
                            boolean hasFirst = false;
                            int slashCount = 0;
                            String firstChars = null;

                            for(int pos = 0; pos < lineLength; ++pos) {
                                char ch;
                                switch(state) {
                                case 0:
                                    switch(ch = line.charAt(pos)) {
                                    case 48:
                                    case 49:
                                    case 50:
                                    case 51:
                                    case 52:
                                    case 53:
                                    case 54:
                                    case 55:
                                    case 56:
                                    case 57:
                                        break;
                                    case 61:
                                        try {
                                            keyCode = Integer.parseInt(line.substring(start, pos).trim());
                                        } catch (Exception e) {
                                            ;
                                        }

                                        if(keyCode == 0
                                                && !line.substring(Math.max(0, start - 7), pos).trim().equals("TIMEOUT")) {
                                            throw new Exception(new StringBuffer("Line(").append(lineIndex + 1).append(") syntax error (keychars.txt): ").append(line.substring(start, pos)).toString());
                                        }

                                        start = pos + 1;
                                        state = 1;
                                        break;
                                    case 67:
                                        state = 2;
                                        break;
                                    default:
                                        ++start;
                                    }
                                    break;
                                case 1:
                                    if((ch = line.charAt(pos)) == 32 || ch == 10 || ch == 13 || pos == lineLength - 1) {
                                        if(pos == lineLength - 1) {
                                            ++pos;
                                        }

                                        if(start == pos) {
                                            throw new Exception(new StringBuffer("Line(").append(lineIndex + 1).append("): syntax error (keychars.txt)").toString());
                                        }

                                        if(keyCode == 0) {
                                            try {
                                                tapTimeout = Short.parseShort(line.substring(start, pos).trim());
                                                pos = lineLength;
                                            } catch (Exception e) {
                                                throw new Exception(new StringBuffer("Line(").append(lineIndex + 1).append(") syntax error (keychars.txt): ").append(line.substring(start, pos)).toString());
                                            }
                                        } else if(!hasFirst) {
                                            firstChars = expandTokens(line.substring(start, pos));
                                            start = pos + 1;
                                            hasFirst = true;
                                        } else if(hasFirst) {
                                            if(firstChars == null) {
                                                throw new Exception(new StringBuffer("Line(").append(lineIndex + 1).append(") syntax error (keychars.txt): ").append(line.substring(start, pos)).toString());
                                            }

                                            String altChars = expandTokens(line.substring(start, pos));
                                            keyMap.put(new Integer(keyCode), new String[]{firstChars, altChars});
                                            pos = lineLength;
                                        }
                                    } else if(ch == 47 && ++slashCount > 1) {
                                        if(firstChars == null) {
                                            throw new Exception(new StringBuffer("Line(").append(lineIndex + 1).append(") syntax error (keychars.txt): ").append(line.substring(start, pos)).toString());
                                        }

                                        keyMap.put(new Integer(keyCode), new String[]{firstChars});
                                        pos = lineLength;
                                    }
                                    break;
                                case 2:
                                    if((ch = line.charAt(pos)) == 48) {
                                        hintsEnabled = false;
                                        pos = lineLength;
                                    } else if(ch == 47 && ++slashCount > 1) {
                                        pos = lineLength;
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    public static Dictionary getDictionary() {
        return dictionary;
    }

    final int getFreeHeight() {
        int height = ScreenInfo.getHeight() - fontHeight - 4;
        if(this.popup != null) {
            height -= this.popup.height;
        } else {
            height -= this.canvas.getSoftKeyHeight();
        }
        return height;
    }

    public final boolean handlePointer(int pointX, int pointY) {
        if(this.popup.pressedKey != null) {
            this.popup.pressedKey.pressed = false;
            if(this.popup.pressedKey == this.popup.preview.key) {
                this.popup.preview.key = null;
            }

            this.popup.input.canvas.refresh();
        }
        int top = this.getFreeHeight();
        if(pointY < top) {
            return false;
        } else if(pointY > top + fontHeight) {
            if(this.popup == null) {
                return false;
            } else {
                if(this.popup.pressedKey != null) {
                    this.popup.pressedKey.pressed = false;
                    if(this.popup.pressedKey == this.popup.preview.key) {
                        this.popup.preview.key = null;
                    }

                    this.popup.input.canvas.refresh();
                }

                this.popup.preview.key = null;
                if(this.popup.pressedKey != null) {
                    this.popup.pressedKey.pressed = false;
                }

                SuggestionGroup group = null;
                int width = ScreenInfo.getWidth();
                int rowY = ScreenInfo.getHeight();

                for(int i = this.popup.groups.length - 1; i >= 0; --i) {
                    group = this.popup.groups[i];
                    rowY -= this.popup.rowHeight;
                    if(SuggestionPopup.hitTest(pointX, pointY, 0, width, rowY, this.popup.rowHeight)) {
                        break;
                    }

                    group = null;
                }

                if(group != null) {
                    int keyX = group.x;
                    int count = group.keys.length;

                    for(int i = 0; i < count; ++i) {
                        Suggestion item = group.keys[i];
                        String label;
                        if(SuggestionPopup.hitTest(pointX, pointY, keyX, item.width, pointY, 0) && !(label = TextCodec.normalize(item.label)).equals("123".toLowerCase()) && !label.equals("SHT".toLowerCase())) {
                            this.popup.pressedKey = item;
                            item.pressed = true;
                            this.popup.preview.key = item;
                            this.popup.preview.width = Drawing.font.stringWidth("WWW");
                            this.popup.preview.x = Math.min(width - this.popup.preview.width - 1, Math.max(((keyX << 1) - item.width) / 2, 0));
                            this.popup.preview.height = 3 * Drawing.font.getHeight() / 2;
                            this.popup.preview.y = rowY - this.popup.rowHeight - this.popup.preview.height / 2;
                            this.popup.input.canvas.refresh();
                            return true;
                        }

                        keyX += item.width;
                    }
                    return true;
                }

                return true;
            }
        } else {
            return true;
        }
    }

    private void cycleCandidate(int direction) {
        int size = this.candidates.size();
        if(size > 0) {
            int found = -1;
            byte[] current = ByteCodec.encode(TextCodec.normalize(this.composing.toString()));

            for(int i = size - 1; i >= 0; --i) {
                byte[] candidate = (byte[])this.candidates.elementAt(i);
                boolean equal = false;
                if(candidate.length == current.length) {
                    equal = true;

                    for(int j = candidate.length - 1; j >= 0; --j) {
                        if(candidate[j] != current[j]) {
                            equal = false;
                            break;
                        }
                    }
                }

                if(equal) {
                    found = i;
                    break;
                }
            }

            if(found >= 0) {
                int next;
                if((next = found + direction) < 0) {
                    next = size - 1;
                } else {
                    next %= size;
                }

                this.appendComposing(ByteCodec.decode((byte[])this.candidates.elementAt(next)));
            }
        }
    }

    private boolean deleteWordAt(int direction) {
        if(this.caretPos == 0 && direction > 0) {
            return true;
        } else if(direction == 0) {
            return true;
        } else if(!isLetter(this.text.charAt(this.caretPos - Math.max(0, direction)))) {
            return true;
        } else {
            synchronized(this.text) {
                final String oldText = this.text.toString();
                int length;
                int end;
                if(direction > 0) {
                    length = this.text.length();
                    end = this.caretPos;

                    for(int pos = this.caretPos; pos < length && isLetter(oldText.charAt(pos)); ++pos) {
                        end = pos + 1;
                    }

                    this.text.setLength(0);
                    this.text.append(oldText.substring(0, this.caretPos - 1));
                    if(end < length) {
                        this.text.append(oldText.substring(end));
                    }

                    try {
                        this.appendComposing(oldText.substring(this.caretPos - 1, end));
                    } catch (Exception e) {
                        ;
                    }
                } else {
                    int start = this.caretPos;

                    for(int pos = this.caretPos - 1; pos >= 0 && isLetter(oldText.charAt(pos)); --pos) {
                        start = pos;
                    }

                    this.text.setLength(0);
                    if(start > 0) {
                        this.text.append(oldText.substring(0, start));
                    }

                    if(this.caretPos + 1 < oldText.length()) {
                        this.text.append(oldText.substring(this.caretPos + 1));
                    }

                    try {
                        this.appendComposing(oldText.substring(start, this.caretPos + 1));
                    } catch (Exception e) {
                        ;
                    }
                }

                if((length = this.composing.length()) > 0) {
                    if(direction < 0) {
                        this.caretPos -= length;
                    }

                    this.caretPos -= direction;
                }

                this.caretPos = Math.max(0, Math.min(this.text.length(), this.caretPos));
                this.updateScroll();
                this.postEvent(new Object());
            }

            return false;
        }
    }

    private void refreshCandidates() {
        if(this.composing.length() != 0) {
            synchronized(this.candidateSlots) {
                this.candidateSlots.removeAllElements();
                int altIndex;
                if(!this.altMode) {
                    altIndex = 0;
                } else {
                    altIndex = 1;
                }

                int length = this.composing.length();
                this.candidateSlots.setSize(length);
                Enumeration entries = keyMap.elements();

                while(entries.hasMoreElements()) {
                    String[] keyTexts = (String[])entries.nextElement();
                    String keyText = keyTexts[Math.min(altIndex, keyTexts.length - 1)];

                    for(int i = 0; i < length; ++i) {
                        if(this.candidateSlots.elementAt(i) == null && keyText.indexOf(TextCodec.normalize(this.composing.charAt(i))) != -1) {
                            this.candidateSlots.setElementAt(keyText, i);
                        }
                    }
                }

            }
        }
    }

    private void commitComposing() {
        String word = this.composing.toString();
        this.composing.setLength(0);
        if(this.text.length() == 0 && !this.canvas.context.modified) {
            this.canvas.context.setModified(true);
        }

        this.insert(word);
        if(this.candidatesFresh && CharsetRegistry.getBoolean(7)) {
            dictionary.learn(word);
        }

        this.updateInputMode(word.charAt(0));
        this.candidates.removeAllElements();
        this.postEvent("");
        this.updateScroll();
    }

    public static String getModeCode() {
        return threadRunning ? "143" : "142";
    }

    private void appendComposing(String value) {
        if(this.composing.length() == 0) {
            this.composing.append(value);
        } else if(this.composing.length() == 1 && value.length() == 1) {
            char ch = value.charAt(0);
            if(this.inputMode == 2 || this.inputMode == 0) {
                ch = TextCodec.toUpperCase(ch);
            }

            this.composing.setCharAt(0, ch);
        } else {
            this.composing.setLength(value.length());

            for(int i = 0; i < this.composing.length(); ++i) {
                char ch = this.composing.charAt(i);

                if(ch != TextCodec.normalize(ch)) {
                    this.composing.setCharAt(i, TextCodec.toUpperCase(value.charAt(i)));
                } else {
                    this.composing.setCharAt(i, value.charAt(i));
                }
            }
        }

        this.updateScroll();
    }

    public final void run() {
        try {
            while(threadRunning && this.canvas.fastTypeOn) {
                while(this.pendingEvent == null) {
                    if(!threadRunning || !this.canvas.fastTypeOn) {
                        return;
                    }

                    try {
                        synchronized(this.lock) {
                            if(this.pendingEvent == null) {
                                this.lock.wait();
                            }
                        }
                    } catch (Exception e) {
                        ;
                    }
                }

                synchronized(this.lock) {
                    boolean done = true;
                    if(this.pendingEvent instanceof String) {
                        String keyChars;
                        if((keyChars = this.pendingEvent.toString()) != null) {
                            String firstSlot = null;
                            int length = this.composing.length();
                            this.candidateSlots.setSize(Math.max(length - 1, 0));
                            if(keyChars.length() > 0) {
                                this.candidateSlots.addElement(keyChars);
                                firstSlot = (String)this.candidateSlots.elementAt(0);
                            }

                            this.candidatesFresh = true;
                            if(length > 0) {
                                synchronized(this.candidates) {
                                    int firstLength = firstSlot.length();
                                    boolean mismatch = false;

                                    for(int i = 0; i < firstLength; ++i) {
                                        Vector words;
                                        if((words = dictionary.lookup(firstSlot.charAt(i), length)) != null) {
                                            int count = words.size();

                                            for(int j = 0; j < count; ++j) {
                                                String word;
                                                int wordLength = (word = ByteCodec.decode((byte[])words.elementAt(j))).length();

                                                for(int k = 0; k < wordLength; ++k) {
                                                    if(((String)this.candidateSlots.elementAt(k)).indexOf(word.charAt(k)) == -1) {
                                                        mismatch = true;
                                                        break;
                                                    }
                                                }

                                                if(mismatch) {
                                                    mismatch = false;
                                                } else {
                                                    if(this.candidatesFresh) {
                                                        this.candidatesFresh = false;
                                                        this.candidates.removeAllElements();
                                                    }

                                                    this.candidates.addElement(words.elementAt(j));
                                                }
                                            }
                                        }
                                    }
                                }

                                if(this.candidatesFresh) {
                                    int keyCharCount = keyChars.length();
                                    String prefix = TextCodec.normalize(this.composing.toString()).substring(0, length - 1);
                                    this.candidates.removeAllElements();

                                    for(int i = 0; i < keyCharCount; ++i) {
                                        this.candidates.addElement(ByteCodec.encode(new StringBuffer().append(prefix).append(keyChars.charAt(i)).toString()));
                                    }
                                }
                            }

                            if(this.candidates.size() > 0) {
                                this.appendComposing(ByteCodec.decode((byte[])this.candidates.elementAt(0)));
                            }

                            if((this.inputMode == 0 || this.inputMode == 2) && length > 0) {
                                this.composing.setCharAt(0, TextCodec.toUpperCase(this.composing.charAt(0)));
                                if(this.inputMode == 0) {
                                    this.composing.setCharAt(length - 1, TextCodec.toUpperCase(this.composing.charAt(length - 1)));
                                }
                            }
                        }
                    } else if(this.pendingEvent instanceof Integer) {
                        done = this.deleteWordAt(((Integer)this.pendingEvent).intValue());
                    } else {
                        this.refreshCandidates();
                    }

                    if(done) {
                        this.pendingEvent = null;
                    }
                }
            }

        } catch (Exception e) {
            String message = new StringBuffer("FTThread: ").append(e.getMessage()).append(": ").append(e.toString()).toString();
            if(this.pendingEvent != null) {
                message = new StringBuffer().append(message).append("\n").append(this.pendingEvent.toString()).toString();
            }

            System.out.println(message);
        }
    }

    final void postEvent(Object event) {
        try {
            synchronized(this.lock) {
                this.pendingEvent = event;
                this.lock.notify();
            }
        } catch (Exception e) {
            ;
        }
    }

    private static String expandTokens(String value) {
        value = value.trim();
        value = TextCodec.replace(value, "SPACE", " ");
        value = TextCodec.replace(value, "SYMBOLS", "\t");
        value = TextCodec.replace(value, "ALTWIN", "\u000b");
        value = TextCodec.replace(value, "SMILES", "\f");
        value = TextCodec.replace(value, "SHIFT", "\n");
        return value;
    }

    public final void activate() {
        this.canvas.setMenuState(false, hintsEnabled);
        this.blinkTask = new CursorBlinkTask(this);
        Jimm.getTimer().schedule(this.blinkTask, 0L, 250L);
        this.updateScroll();
        this.inputMode = 2;
        this.canvas.setSize(-1, ScreenInfo.getHeight() - (fontHeight + 4) - (this.popup == null ? this.canvas.getSoftKeyHeight() : this.popup.height));
        if(this.text.length() != 0 && !this.canvas.context.modified) {
            this.canvas.context.setModified(true);
        }

        if(Jimm.hasPointerEvents()) {
            if(this.popup == null) {
                this.canvas.setMenuState(false, true);
                this.popup = new SuggestionPopup(this);
                this.repositionPopup();
            }
        }

        this.canvas.activate();
        (new Thread(this)).start();
    }

    public final void finishInput() {
        if(this.typing) {
            this.popup = null;
            this.canvas.fastTypeOn = false;
            this.canvas.setupCommands();
            if(this.blinkTask != null) {
                this.blinkTask.cancel();
            }

            this.blinkTask = null;
        } else {
            this.typing = true;
            this.canvas.setMenuState(false, hintsEnabled);
        }

        this.canvas.repaintEditor();
        if(this.canvas.context.modified) {
            this.canvas.context.setModified(false);
        }

        this.canvas.text = this.text.toString();
        this.canvas.setSize(-1, ScreenInfo.getHeight() - (fontHeight + 4) - (this.popup == null ? this.canvas.getSoftKeyHeight() : this.popup.height));
    }

    public static int getRowHeight() {
        return fontHeight + 4;
    }

    final void updateScroll() {
        StringBuffer prefix = new StringBuffer();
        prefix.append(this.text.toString().substring(0, this.caretPos));
        if(!threadRunning && this.pendingChar != 0) {
            prefix.append(this.pendingChar);
        }

        int caretX = this.prefixWidth = Drawing.font.stringWidth(prefix.toString());
        int endX = caretX + Drawing.font.stringWidth(this.composing.toString());
        if(endX + this.scrollX <= 0) {
            if(this.scrollX < 0) {
                while(endX + this.scrollX <= 0) {
                    this.scrollX += width;
                }
            }
        } else if(endX + this.scrollX >= width) {
            this.scrollX = width - 1 - endX;
        } else if(endX != this.prefixWidth && this.prefixWidth + this.scrollX < 0 && endX + this.scrollX < width && endX - this.prefixWidth < width) {
            this.scrollX += width - endX - this.scrollX;
        }

        this.scrollX = Math.min(0, this.scrollX);
    }

    public final void setText(String value) {
        this.text.setLength(0);
        this.text.append(value.replace('\n', '\u206f'));
        this.caretPos = this.text.toString().length();
        this.tapCount = 0;
        this.pendingChar = 0;
        this.updateScroll();
    }

    public final String getText() {
        return this.text.toString().replace('\u206f', '\n');
    }

    public final void insert(String value) {
        if(!threadRunning) {
            this.commitPending();
        }

        if(value.length() > 0) {
            this.text.insert(this.caretPos, value.replace('\n', '\u206f'));
            this.caretPos += value.length();
        }

        this.updateScroll();
    }

    static void drawCell(Graphics graphics, int x, int y, char ch) {
        if(ch == 10) {
            graphics.drawLine(x + fontHeight - 2, y + 2, x + fontHeight - 2, y + 7);
            graphics.drawLine(x + 2, y + 7, x + fontHeight - 2, y + 7);
            graphics.drawLine(x + 2, y + 7, x + 5, y + 9);
            graphics.drawLine(x + 2, y + 7, x + 5, y + 5);
        } else {
            Drawing.drawString(graphics, Drawing.font, (new Character(ch)).toString(), x + fontHeight / 2, y + fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private static boolean isDigitKey(int key) {
        return key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9;
    }

    private void updateInputMode(char ch) {
        if(this.inputMode == 2) {
            if(isLetter(ch)) {
                this.inputMode = 1;
            }
        } else {
            boolean sentenceStart;
            if(sentenceStart = this.caretPos > 1 && isSentenceEnd(this.text.charAt(this.caretPos - 2)) && ch == 32) {
                sentenceStart = 3 != this.inputMode;
            }

            if(sentenceStart) {
                this.inputMode = 2;
            }
        }

    }

    public final boolean handleKey(int keyCode, int type, final int gameAction) {
        boolean suppressStateReset = false;
        if(type == 3) {
            if(gameAction != 0x100001 && gameAction != 0x100000) {
                if(gameAction == 0x100003) {
                    this.commitPending();
                    this.finishInput();
                } else if(this.typing) {
                    if(this.inputMode == 3 && isDigitKey(keyCode)) {
                        this.pendingChar = (char)keyCode;
                        this.commitPending();
                        this.lastKeyTime = System.currentTimeMillis();
                        this.lastKey = 0;
                        this.canvas.repaintEditor();
                        return false;
                    }

                    if(!threadRunning) {
                        if(keyCode == this.lastKey && System.currentTimeMillis() - this.lastKeyTime < tapTimeout) {
                            ++this.tapCount;
                        } else {
                            this.tapCount = 0;
                            if(this.pendingChar != 0) {
                                this.commitPending();
                                suppressStateReset = true;
                            }

                            this.updateScroll();
                        }
                    }

                    this.lastKey = keyCode;
                    int handled = 1;
                    if((keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) && this.composing.length() > 0) {
                        int direction = 0;
                        if(TextCodec.upper(this.lookupKeyText(keyCode)).indexOf(' ') < 0) {
                            if(keyCode == Canvas.KEY_STAR) {
                                direction = 1;
                            } else {
                                direction = -1;
                            }
                        }

                        if((handled = direction == 0 ? 1 : 0) == 0) {
                            this.cycleCandidate(direction);
                        }
                    } else {
                        int action;
                        this.lastKeyTime = System.currentTimeMillis();
                        String keyText;
                        if((keyText = this.lookupKeyText(keyCode)) == null) {
                            action = 0;
                        } else {
                            if(this.tapCount >= keyText.length()) {
                                this.tapCount = 0;
                            }

                            char mappedChar;
                            if((mappedChar = keyText.charAt(this.tapCount)) == '\t') {
                                action = 2;
                            } else if(mappedChar == '\n') {
                                action = 1;
                            } else if(mappedChar == '\u000b') {
                                action = 5;
                            } else if(mappedChar == '\f') {
                                action = 6;
                            } else {
                                this.pendingChar = mappedChar;
                                if(this.inputMode == 0 || this.inputMode == 2) {
                                    this.pendingChar = TextCodec.toUpperCase(this.pendingChar);
                                }

                                this.updateScroll();
                                action = 4;
                            }
                        }

                        switch(action) {
                        case 0:
                            handled = 0;
                            break;
                        case 1:
                            // Shift cycles the letter case modes and the alternative layout
                            if(this.inputMode == 1) {
                                this.inputMode = 2;
                                this.pendingChar = TextCodec.toUpperCase(this.pendingChar);
                            } else if(this.inputMode == 2) {
                                this.inputMode = 0;
                            } else if(this.inputMode == 3) {
                                this.inputMode = 1;
                            } else {
                                if(this.altMode) {
                                    this.inputMode = 3;
                                    this.altMode = false;
                                } else {
                                    this.inputMode = 1;
                                    this.altMode = true;
                                }

                                this.commitPending();
                            }
                            break;
                        case 2:
                            this.typing = false;
                            this.canvas.setMenuState(true, hintsEnabled);
                            this.pendingChar = 0;
                            break;
                        case 4:
                            if(threadRunning) {
                                this.commitPending();
                                this.postEvent(this.lookupKeyText(keyCode));
                                this.updateScroll();
                            }
                            break;
                        case 5:
                            Jimm.setReturnScreen(this.canvas);
                            Jimm.setDisplay(new TextMessage((byte)4, this.canvas.context.contact, this.getText()).create());
                            break;
                        case 6:
                            MenuOpener.openSmiles(this, this.canvas);
                        }
                    }

                    if(handled != 0) {
                        this.canvas.repaintEditor();
                        return false;
                    }
                }
            } else {
                this.commitPending();
                this.canvas.scrollTo(gameAction);
            }
        }

        if(keyCode == -8) {
            this.tapCount = 0;
            if(this.composing.length() == 0) {
                this.commitPending();
                if(this.text.length() > 0 && this.caretPos > 0) {
                    this.text.deleteCharAt(this.caretPos - 1);
                    --this.caretPos;
                    boolean sentenceStart = this.caretPos == 0;
                    if(this.caretPos > 1) {
                        char previous = this.text.charAt(this.caretPos - 1);
                        char beforePrevious = this.text.charAt(this.caretPos - 2);
                        sentenceStart |= previous == 32 && isSentenceEnd(beforePrevious);
                    }

                    if(sentenceStart && this.inputMode != 3) {
                        this.inputMode = 2;
                    }
                }
            } else {
                this.composing.setLength(this.composing.length() - 1);
                if(this.composing.length() > 0) {
                    this.postEvent(this.candidateSlots.elementAt(Math.max(this.candidateSlots.size() - 2, 0)));
                } else {
                    this.candidateSlots.removeAllElements();
                    this.candidates.removeAllElements();
                }
            }

            this.updateScroll();
        } else if(keyCode == -50) {
            this.altMode = !this.altMode;
            this.commitPending();
        } else if(keyCode == -10) {
            MenuOpener.openSmiles(this, this.canvas);
        } else if(isDigitKey(keyCode) && this.typing) {
            // Holding a key enters its digit
            if(this.lastKey == keyCode && System.currentTimeMillis() - this.lastKeyTime >= 500L) {
                this.pendingChar = (char)keyCode;
                if(this.composing.length() > 0) {
                    this.composing.setCharAt(this.composing.length() - 1, this.pendingChar);
                    this.pendingChar = 0;
                } else {
                    this.commitPending();
                }

                this.lastKeyTime = System.currentTimeMillis();
                this.lastKey = 0;
            }
        } else if(gameAction == Canvas.LEFT) {
            if(!this.typing) {
                --this.symbolIndex;
                if(this.symbolIndex < 0) {
                    this.symbolIndex = 44;
                }
            } else {
                if(this.caretPos > 0 && !suppressStateReset && this.composing.length() == 0) {
                    --this.caretPos;
                    if(threadRunning) {
                        this.postEvent(new Integer(-1));
                    }
                } else if(this.composing.length() > 0) {
                    int length = this.composing.length();
                    this.commitComposing();
                    this.caretPos -= length;
                }

                this.updateScroll();
            }
        } else if(gameAction == Canvas.RIGHT) {
            if(!this.typing) {
                ++this.symbolIndex;
                if(this.symbolIndex >= 45) {
                    this.symbolIndex = 0;
                }
            } else {
                if(this.composing.length() > 0) {
                    this.commitComposing();
                } else if(!suppressStateReset) {
                    int length = this.text.length();
                    if(this.caretPos < length) {
                        ++this.caretPos;
                        if(threadRunning) {
                            this.postEvent(new Integer(1));
                        }
                    } else if(threadRunning && this.caretPos == length && length > 0 && this.text.charAt(length - 1) != 32) {
                        this.insert(" ");
                    }
                }

                this.updateScroll();
            }
        } else if(gameAction == Canvas.FIRE) {
            if(type == 3) {
                if(this.typing) {
                    this.commitPending();

                    try {
                        if(NoteStorage.sendMessage(this.getText(), this.canvas.context)) {
                            this.setText("");
                        }
                    } catch (Exception e) {
                        ;
                    }

                    this.finishInput();
                } else {
                    // The first six entries of the symbol table are the recently used symbols
                    if(this.symbolIndex > 5) {
                        this.pendingChar = this.symbolChars[this.symbolIndex - 6];
                    } else {
                        this.pendingChar = recentChars[this.symbolIndex];
                    }

                    int position = recentChars.length - 1;

                    for(int i = recentChars.length - 1; i >= 0; --i) {
                        if(recentChars[i] == this.pendingChar) {
                            position = i;
                        }
                    }

                    for(int i = position; i > 0; --i) {
                        recentChars[i] = recentChars[i - 1];
                    }

                    recentChars[0] = this.pendingChar;
                    if(this.pendingChar == 10) {
                        this.pendingChar = '\u206f';
                    }

                    this.commitPending();
                    this.typing = true;
                    this.canvas.setMenuState(false, hintsEnabled);
                    this.symbolIndex = 0;
                }

                this.updateScroll();
            }
        } else if(gameAction == Canvas.UP) {
            if(!this.typing) {
                if(this.symbolIndex > 5) {
                    this.symbolIndex = (byte)(this.symbolIndex - 6);
                } else {
                    this.symbolIndex = (byte)(this.symbolIndex + 42);
                }

                while(this.symbolIndex >= 45) {
                    --this.symbolIndex;
                }
            } else if(this.composing.length() > 0) {
                this.cycleCandidate(-1);
            } else {
                this.caretPos = 0;
                this.updateScroll();
            }
        } else if(gameAction == Canvas.DOWN) {
            if(!this.typing) {
                if(this.symbolIndex < 42) {
                    this.symbolIndex = (byte)(this.symbolIndex + 6);
                } else {
                    this.symbolIndex = (byte)(this.symbolIndex - 42);
                }

                while(this.symbolIndex >= 45) {
                    --this.symbolIndex;
                }
            } else if(this.composing.length() > 0) {
                this.cycleCandidate(1);
            } else {
                this.caretPos = this.text.length();
                this.updateScroll();
            }
        }

        this.canvas.repaintEditor();
        return false;
    }

    public final void updateSuggestions() {
        if(this.popup != null) {
            this.popup.update();
        }

    }

    public final void repositionPopup() {
        this.canvas.setSize(-1, ScreenInfo.getHeight() - (fontHeight + 4 + (this.popup == null ? this.canvas.getSoftKeyHeight() : this.popup.height)));
    }

    private String lookupKeyText(int code) {
        String[] entries = (String[])keyMap.get(new Integer(code));
        int altIndex = !this.altMode ? 0 : 1;
        if(entries == null) {
            return null;
        } else {
            return entries[Math.min(altIndex, entries.length - 1)];
        }
    }

    final void commitPending() {
        if(this.pendingChar == 0) {
            if(this.composing.length() > 0) {
                this.commitComposing();
            }

        } else {
            boolean composingActive = this.composing.length() > 0 || threadRunning;
            if(composingActive) {
                if(this.pendingChar != 32) {
                    char normalized = TextCodec.normalize(this.pendingChar);
                    this.composing.append(normalized);
                    this.pendingChar = 0;
                    return;
                }

                if(this.composing.length() > 0) {
                    this.commitComposing();
                }
            }

            if(this.text.length() == 0) {
                this.text.append(this.pendingChar);
                if(!this.canvas.context.modified) {
                    this.canvas.context.setModified(true);
                }
            } else {
                this.text.insert(this.caretPos, this.pendingChar);
            }

            ++this.caretPos;
            this.updateInputMode(this.pendingChar);
            this.pendingChar = 0;
            this.updateScroll();
        }
    }

    private static boolean isLetter(char key) {
        char normalized;
        return (normalized = TextCodec.normalize(key)) >= 'a' && normalized <= 'z' || normalized >= 1072 && normalized <= 1105 || normalized == 1105;
    }

    static boolean isSentenceEnd(char key) {
        return key == 46 || key == 33 || key == 63;
    }
}
