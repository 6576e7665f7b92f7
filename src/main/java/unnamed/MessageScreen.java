/*
 * Shows one chat's message history on a canvas and, when setting 4 enables it, overlays a shared
 * fast-type editor with an optional on-screen keyboard at the bottom of the screen. Commands, menu
 * actions, keys and touches all come back to this object, which sends them to the editor while
 * fastTypeOn is set and the editor exists, and otherwise to the history list or to chat-level
 * actions. New messages enter through appendMessage, which lays each one out from the static token
 * list that loadTemplates builds from setting 27. Static state (editor, parts, worker,
 * fastTypeCommand) is shared by every screen, so loadTemplates must run before appendMessage for
 * layout templates to take effect.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import jimm.Jimm;

/**
 * Acts as its own canvas listener, command listener and menu listener, so every callback set up in
 * the constructor and in setupCommands lands in this class.
 */
public final class MessageScreen extends TextArea implements
 ScreenCallback, CommandListener, ItemListener {
/**
 * Single editor shared by all chat screens; null until initEditor runs and again after
 * clearEditor, so every use outside fast-type paths checks it first.
 */
public static TextInput editor;
/**
 * True while keys and touches go to the editor; set by fire, by tapping the input row and by
 * inserts, and checked together with editor != null almost everywhere.
 */
public boolean fastTypeOn;
public ClientEntry context;
/**
 * Filled from the editor in updateText only while fast typing is on.
 */
public String text;
/**
 * One MessageItem per appended message, indexed by the group number that counter gave it;
 * appendMessage adds to it while holding its lock.
 */
Vector items;
/**
 * Group number for the next message; appendMessage adds one item and increments this once per
 * call, so in this code it stays equal to items.size().
 */
private int counter;

/**
 * Creates a new instance of MessageScreen
 */
    public MessageScreen(final String id, final ClientEntry c) {
	super(id, (byte) 0);
	text = "";
	items = new Vector();
	counter = 0;

	// The fast-type command is built once, by the first screen constructed; on screens 128 pixels
	// wide or less it is the shared back command itself, which commandAction relies on by testing
	// backCommand first in fast-type mode.
	if (MessageScreen.fastTypeCommand == null) {
	    if (ScreenInfo.getWidth() <= 128) {
		MessageScreen.fastTypeCommand = NoteStorage.backCommand;
	    } else {
		// A CANCEL or a BACK command, chosen by preference; the priority is 2.
		MessageScreen.fastTypeCommand = new Command(Localizer
		 .localize("84"), Jimm.preferCancel() ? Command.CANCEL : Command.BACK, 2);
	    }
	}

	// Setting 4 equal to 1 creates or reuses the shared editor now, which also shrinks this screen
	// to leave room for it.
	if (CharsetRegistry.getSetting(4) == 1) {
	    initEditor();
	}

	setFontStyle(Font.STYLE_PLAIN);

	// Setting values 0, 1 and 2 map to the MIDP font sizes small, medium and large.
	// Other values keep the current size.
	switch (CharsetRegistry.getSetting(10)) {
	    case 0:
		setFontSize(Font.SIZE_SMALL);

		break;

	    case 1:
		setFontSize(Font.SIZE_MEDIUM);

		break;

	    case 2:
		setFontSize(Font.SIZE_LARGE);

		break;
	}

	// context must be set before initLayout and setupCommands, because later callbacks read it
	// without null checks.
	context = c;
	initLayout();
	canvasListener = this;
	setupCommands();
    }

    /**
     * Creates the shared editor on first need and then sizes this screen to the space above one
     * editor row and either the soft keys or the keyboard popup; for example height 320, row 20
     * and soft keys 30 give a height of 270.
     */
    public final void initEditor() {
	if (MessageScreen.editor == null) {
	    MessageScreen.editor = new TextInput(this);
	}

	setSize(-1, ScreenInfo.getHeight() - TextInput.getRowHeight()
	 - (MessageScreen.editor.popup == null
	 ? getSoftKeyHeight() : MessageScreen.editor.popup.height));
    }

    /**
     * The next initEditor call then builds a new editor.
     */
    static void clearEditor() {
	MessageScreen.editor = null;
    }
    private static TranslationWorker worker;

    /**
     * Puts the menu on soft key 1 and the fast-type command on soft key 2, and re-registers this
     * screen as the command listener.
     */
    public final void setupCommands() {
	setSoftCommand(NoteStorage.menuCommand, 1);
	setSoftCommand(MessageScreen.fastTypeCommand, 2);
	commandListener = this;
    }

    /**
     * Without an editor the whole client height is used; with one, the soft key height is added to
     * the height the parent computes.
     */
    public final int getContentHeight() {
	if (MessageScreen.editor == null) {
	    return getClientHeight();
	}

	return super.getContentHeight() + getSoftKeyHeight();
    }

    /**
     * Chooses among three soft key layouts: select/back for an external popup, send/menu when keys
     * are active, and menu/clear otherwise.
     */
    public final void setMenuState(final boolean isExternal,
     final boolean keysActive) {
	if (isExternal) {
	    setSoftCommand(NoteStorage.selectCommand, 1);
	    setSoftCommand(NoteStorage.backCommand, 2);
	} else if (keysActive) {
	    setSoftCommand(NoteStorage.menuCommand, 2);
	    setSoftCommand(NoteStorage.sendCommand, 1);
	} else {
	    setSoftCommand(NoteStorage.menuCommand, 1);
	    setSoftCommand(NoteStorage.clearCommand, 2);
	}

	commandListener = this;
    }
    private static Command fastTypeCommand;

    public final boolean isBusy() {
	return super.isBusy();
    }

    /**
     * Skipped while updating is set, so appendMessage can add many segments without a repaint
     * after each.
     */
    public final void repaintEditor() {
	if (updating) {
	    return;
	}

	super.repaintEditor();
    }

    /**
     * Marks the layout dirty before resizing so the parent recomputes it for the editor space.
     */
    public final void onShow() {
	if (CharsetRegistry.getSetting(4) == 1) {
	    layoutDirty = true;
	    initEditor();
	}
    }

    public final void refresh() {
	repaintEditor();
    }
    private static Vector parts = new Vector();

    public static void resetColors() {
    }

    /**
     * Paints the background and history, then, with an editor present, the input line, composing
     * text, pending character, caret, character table and finally the keyboard popup on top.
     */
    public final void paint(final Graphics g) {
	g.setColor(Drawing.colors[2]);
	g.fillRect(0, 0, ScreenInfo.getWidth(), ScreenInfo.getHeight());

	super.paint(g);

	if (MessageScreen.editor != null) {
	    final TextInput input = MessageScreen.editor;
	    final int height = ScreenInfo.getHeight();
	    // The input line sits above the popup or the soft keys; for example height 320, font 16
	    // and popup 120 give bottom 300 and top 180.
	    final int bottom = height - TextInput.fontHeight - 4;
	    final int top;

	    if (input.popup != null) {
		top = bottom - input.popup.height;
	    } else {
		top = bottom - input.canvas.getSoftKeyHeight();
	    }

	    // The clip is saved so it can be narrowed to the input line and restored before the table
	    // is drawn.
	    final int clipX = g.getClipX();
	    final int clipY = g.getClipY();
	    final int clipWidth = g.getClipWidth();
	    final int clipHeight = g.getClipHeight();

	    // input line
	    g.setColor(16777215);
	    g.fillRect(0, top, TextInput.width, TextInput.fontHeight + 4);
	    g.setColor(0);
	    g.setClip(0, top, TextInput.width, TextInput.fontHeight + 4);
	    // Shifting by scrollX scrolls long text sideways inside the clipped line; the shift is
	    // undone before the table is painted.
	    g.translate(input.scrollX, 0);

	    if (input.text.length() > 0) {
		// Text is split at the caret; during word prediction the part after the caret is shifted
		// right by the composing text's width so the composing word fits between the two parts.
		final String before = input.text.toString().substring(0, input.caretPos);
		final String after = input.text.toString().substring(input.caretPos);

		Drawing.drawString(g, Drawing.font, before, 0,
		 top + 2 + TextInput.fontHeight, Graphics.BOTTOM | Graphics.LEFT);

		if (after.length() > 0) {
		    Drawing.drawString(g, Drawing.font, after,
		     TextInput.threadRunning
		     ? input.prefixWidth + Drawing.font.stringWidth(input.composing.toString())
		     : input.prefixWidth,
		     top + 2 + TextInput.fontHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
	    }

	    // The composing word is underlined and drawn at the caret position.
	    if (TextInput.threadRunning) {
		if (input.composing.length() > 0) {
		    g.drawLine(input.prefixWidth, top + 2 + TextInput.fontHeight,
		     input.prefixWidth + Drawing.font.stringWidth(input.composing.toString()),
		     top + 2 + TextInput.fontHeight);
		    Drawing.drawString(g, Drawing.font, input.composing.toString(),
		     input.prefixWidth, top + 2 + TextInput.fontHeight, Graphics.BOTTOM | Graphics.LEFT);
		}
	    } else if (input.pendingChar != '\0') {
		g.setColor(255);
		Drawing.drawString(g, Drawing.font,
		 new Character(input.pendingChar).toString(),
		 input.prefixWidth, top + 2 + TextInput.fontHeight, Graphics.BOTTOM | Graphics.RIGHT);
	    }

	    // caret
	    if (input.composing.length() == 0 && input.cursorVisible
	     && input.canvas.fastTypeOn && input.pendingChar == '\0') {
		// The caret is drawn only when nothing is composing or pending and fast typing is on; at
		// caret 0 it sits at x = 1.
		g.drawLine(input.caretPos > 0 ? input.prefixWidth : 1, top + 2,
		 input.caretPos > 0 ? input.prefixWidth : 1,
		 top + 2 + TextInput.fontHeight);
	    }

	    g.translate(-input.scrollX, 0);
	    g.setClip(clipX, clipY, clipWidth, clipHeight);

	    // character table
	    if (!input.typing) {
		int x = TextInput.width - TextInput.tableWidth + 2;
		final int y = height - input.canvas.getSoftKeyHeight()
		 - TextInput.tableHeight - TextInput.fontHeight + 2;

		g.setColor(6579300);
		g.fillRect(x - 2, y - 2, TextInput.tableWidth,
		 TextInput.tableHeight + TextInput.fontHeight);
		g.setColor(0);
		g.drawRect(x - 2, y - 2, TextInput.tableWidth,
		 TextInput.tableHeight + TextInput.fontHeight);
		g.setColor(16777215);
		g.drawRect(x, y + TextInput.fontHeight,
		 TextInput.tableWidth - 4, TextInput.tableHeight - 4);

		int i = 0;

		while (true) {
		    final char c = TextInput.recentChars[i];

		    if (i == input.symbolIndex) {
			g.setColor(3158064);
			g.fillRect(x, y, TextInput.fontHeight, TextInput.fontHeight - 1);
			g.setColor(16777215);
		    }

		    TextInput.drawCell(g, x, y, c);

		    // Leaving after cell 5 keeps a divider from being drawn past the last recent
		    // character.
		    if (i == 5) {
			break;
		    }

		    x += TextInput.fontHeight;
		    g.drawLine(x, y + TextInput.fontHeight, x,
		     y + TextInput.fontHeight + TextInput.tableHeight - 4);
		    i++;
		}

		int cellX = TextInput.width - TextInput.tableWidth + 2;
		int cellY = y + TextInput.fontHeight;

		g.drawLine(cellX, cellY, TextInput.width - 3, cellY);

		int j = 0;

		// Body cells are 39 characters in rows of 6, so 7 rows with 3 cells in the last. Body cell
		// j is selected when symbolIndex is j + 6.
		while (j < 39) {
		    final char c = input.symbolChars[j];

		    if (j == input.symbolIndex - 6) {
			g.setColor(3158064);
			g.fillRect(cellX + 1, cellY + 1,
			 TextInput.fontHeight - 1, TextInput.fontHeight - 1);
			g.setColor(16777215);
		    }

		    TextInput.drawCell(g, cellX, cellY, c);
		    j++;

		    // Every sixth body cell starts a new row at the table's left edge, with a horizontal
		    // divider.
		    if (j % 6 == 0) {
			cellX = TextInput.width - TextInput.tableWidth + 2;
			cellY += TextInput.fontHeight;
			g.drawLine(cellX, cellY, TextInput.width - 3, cellY);

			continue;
		    }

		    cellX += TextInput.fontHeight;
		}
	    }

	    if (MessageScreen.editor.popup != null) {
		MessageScreen.editor.popup.paint(g);
	    }
	}
    }

    /**
     * With an editor present the history never draws a focus highlight, because hasFocus is forced
     * to 0.
     */
    protected final void paintItem(final Graphics g, final int index, int y, final int hasFocus) {
	super.paintItem(g, index, y, (MessageScreen.editor == null ? hasFocus : 0));
    }

    /**
     * Returns false to skip the input area when the keyboard popup is showing; in fast-type mode
     * it draws a mode label at the screen bottom instead of the parent's input line.
     */
    public final boolean paintInput(final Graphics g, final int mode,
     int y, final int editorState, final int left,
     final int right) {
	if (fastTypeOn && (MessageScreen.editor != null)
	 && (MessageScreen.editor.popup != null)) {
	    return false;
	}

	if (fastTypeOn) {
	    y = ScreenInfo.getHeight();

	    String first;

	    // Mode 3 shows digits; the others show a letter sample, Latin when altMode is set and
	    // Cyrillic otherwise, in lower case for mode 1, upper case for mode 0 and capitalized for
	    // mode 2; any other mode leaves the label empty.
	    if (MessageScreen.editor.inputMode == 3) {
		first = "123";
	    } else {
		final StringBuffer buffer = new StringBuffer();

		if (MessageScreen.editor.altMode) {
		    if (MessageScreen.editor.inputMode == 1) {
			buffer.append(" abc");
		    } else if (MessageScreen.editor.inputMode == 0) {
			buffer.append(" ABC");
		    } else if (MessageScreen.editor.inputMode == 2) {
			buffer.append(" Abc");
		    }
		} else {
		    if (MessageScreen.editor.inputMode == 1) {
			buffer.append(' ').append('\u0430')
			 .append('\u0431').append('\u0432');
		    } else if (MessageScreen.editor.inputMode == 0) {
			buffer.append(' ')
			 .append(TextCodec.toUpperCase('\u0430'))
			 .append(TextCodec.toUpperCase('\u0431'))
			 .append(TextCodec.toUpperCase('\u0432'));
		    } else if (MessageScreen.editor.inputMode == 2) {
			buffer.append(' ')
			 .append(TextCodec.toUpperCase('\u0430'))
			 .append('\u0431').append('\u0432');
		    }
		}

		first = buffer.toString();
	    }

	    return super.paintInputLabel(g, mode, y, editorState, left, right, first);
	}

	// With an editor present, the parent's input is drawn at the screen bottom rather than at the
	// given y.
	return super.paintInput(g, mode,
	 (MessageScreen.editor == null ? y
	 : ScreenInfo.getHeight()), editorState, left, right);
    }

    /**
     * Sends a navigation action through the parent's key handler as a type 3 event with key code
     * 0.
     */
    public final void scrollTo(final int action) {
	super.handleKey(0, 3, action);
    }

    public final void updateText() {
	if (fastTypeOn) {
	    text = MessageScreen.editor.getText();
	}

	super.updateText();
    }

    /**
     * In fast-type mode the input sits at the screen height, less the caption height and any popup
     * height.
     */
    protected final int getInputY() {
	if (!fastTypeOn) {
	    return super.getInputY();
	}

	int result = ScreenInfo.getHeight();

	result -= getCaptionHeight();

	if (MessageScreen.editor != null) {
	    result -= (MessageScreen.editor.popup == null ? 0 :
	     MessageScreen.editor.popup.height);
	}

	return result;
    }

    public final void onHide() {
	if (fastTypeOn) {
	    MessageScreen.editor.finishInput();
	}

	super.onHide();
    }

    /**
     * The editor width is updated before input is finished and the popup repositioned, so both use
     * the new screen width.
     */
    public final void onResize() {
	if (MessageScreen.editor != null) {
	    TextInput.width = ScreenInfo.getWidth();
	    MessageScreen.editor.finishInput();
	    MessageScreen.editor.repositionPopup();
	}

	updateLayout();
	updateScrollBar();
    }

    public final void setSize(final int width, final int height) {
	super.setSize(width, height);
	updateLayout();
	updateScrollBar();
    }

    /**
     * Any command first clears the chat's modified flag; then editor commands are handled in
     * fast-type mode, and chat-level commands otherwise.
     */
    public final void commandAction(final Command command,
     final Displayable displayable) {
	if (context.modified) {
	    context.setModified(false);
	}

	if (fastTypeOn && (MessageScreen.editor != null)) {
	    if (command == NoteStorage.backCommand) {
		MessageScreen.editor.finishInput();
	    } else if (command == NoteStorage.clearCommand) {
		MessageScreen.editor.handleKey(-8, 3, 0);
	    } else if (command == NoteStorage.menuCommand) {
		final MenuBuilder menuBuilder = new MenuBuilder(this);

		// Send is listed only when hints are off, because with hints on setMenuState puts send on
		// a soft key.
		if (!TextInput.hintsEnabled) {
		    menuBuilder.addItem("93", null, (byte) -10);
		}

		menuBuilder.addItem("301", null, (byte) -5);
		menuBuilder.addItem("119", null, (byte) -1);
		menuBuilder.addItem("FastType", null, (byte) -6);

		if (!NoteStorage.isInsertDisabled()) {
		    menuBuilder.addItem("396", null, (byte) -8);
		    menuBuilder.addItem("419", null, (byte) -9);
		}

		menuBuilder.addItem("528", null, (byte) -12);
		menuBuilder.addItem("230", null, (byte) -4);
		menuBuilder.addItem("340", null, (byte) -7);
		menuBuilder.addItem("523", null, (byte) -11);
		menuBuilder.addItem("168", null, (byte) -3);
		menuBuilder.addItem("87", null, (byte) -2);
		menuBuilder.listener = this;
		Jimm.setDisplay(menuBuilder);
	    } else if (command == NoteStorage.sendCommand) {
		// The editor is cleared only when sendMessage reports success; exceptions are swallowed,
		// and input is finished in every case.
		try {
		    if (NoteStorage.sendMessage(MessageScreen.editor.getText(), context)) {
			MessageScreen.editor.setText("");
		    }
		} catch (Exception ignored) {
		}

		MessageScreen.editor.finishInput();
	    } else if (command == NoteStorage.selectCommand) {
		MessageScreen.editor.handleKey(0, 3, FIRE);
	    }
	} else if (command == MessageScreen.fastTypeCommand) {
	    context.leaveChat();
	    Jimm.getContactList().activate();
	} else if (command == NoteStorage.menuCommand) {
	    // Chat-menu item IDs run from 100 to 117 here; the fast-type menu uses negative IDs, and
	    // runAction handles both.
	    final MenuBuilder menuBuilder = new MenuBuilder(this);
	    menuBuilder.addItem("301", null, (byte) 100);
	    menuBuilder.addItem("339", null, (byte) 101);
	    menuBuilder.addItem("529", null, (byte) 117);

	    if (context.findCapability(7) != -1) {
		menuBuilder.addItem("272", null, (byte) 106);
	    }

	    if (context.supports(4)) {
		menuBuilder.addItem("281", null, (byte) 102);
		menuBuilder.addItem("225", null, (byte) 103);
	    }

	    if (!NoteStorage.isInsertDisabled()) {
		menuBuilder.addItem("396", null, (byte) 105);
		menuBuilder.addItem("419", null, (byte) 104);
	    }

	    menuBuilder.addItem("299", null, (byte) 107);
	    menuBuilder.addItem("220", null, (byte) 108);

	    if (context.findCapability(7) != -1) {
		menuBuilder.addItem("436", null, (byte) 110);
	    }

	    if ((context.events.firstIndex() != -1)
		    || context.hasEvents()) {
		menuBuilder.addItem("561", null, (byte) 109);
	    }

	    menuBuilder.addItem("209", null, (byte) 111);
	    menuBuilder.addItem("111", null, (byte) 112);
	    menuBuilder.addItem("18", null, (byte) 113);

	    // Message-level items depend on the focused message: storing needs flag bit 0x8000000, and
	    // applying colors needs the scheme marker in the message's text, found through the low 24
	    // bits of its flags.
	    final int currentIndex = getCurrentGroup();

	    if (currentIndex != -1) {
		final MessageItem item = (MessageItem) items
		 .elementAt(currentIndex);
		boolean isStorageCopyAllow = ((item.flags & 0x8000000) != 0);

		if (isStorageCopyAllow) {
		    menuBuilder.addItem("278", null, (byte) 115);
		}

		final boolean isColorCopyAllow = ((getCurrentText(
		 (item.flags & 0xffffff), false)
		 .indexOf("%COLOR%SCHEME%") != -1));

		if (isColorCopyAllow) {
		    menuBuilder.addItem("131", null, (byte) 114);
		}
	    }

	    menuBuilder.addItem("222", null, (byte) 116);
	    menuBuilder.listener = this;
	    Jimm.setDisplay(menuBuilder);
	}
    }

    /**
     * Dispatches menu picks; every ID except 115 and 116 closes the menu first.
     */
    public final void runAction(final MenuBuilder menuBuilder, final byte commandId) {
	if ((commandId != 115) && (commandId != 116)) {
	    menuBuilder.close();
	}

	switch (commandId) {
	    case -36:
		Jimm.setReturnScreen(this);

		final Dictionary d = TextInput.getDictionary();
		d.appendMode = true;

		// Lists the dictionary's words with appendMode set, so the pick is added to the
		// dictionary.
		final String[] list = new String[d.words.size()];
		d.words.copyInto(list);
		NoteStorage.showList(list, d);

		break;

	    case -35:
		final Dictionary dict = TextInput.getDictionary();

		// Opens a file browser at the root for the dictionary; any failure is ignored and the menu
		// stays closed.
		try {
		    final FaqFetchTask faqFetchTask = new FaqFetchTask();
		    faqFetchTask.owner = dict;
		    faqFetchTask.fileMode = true;
		    Jimm.setReturnScreen(ChatStore.current);
		    faqFetchTask.open("/");
		} catch (final Exception ignored) {
		}

		break;

	    case -34:
		Jimm.setReturnScreen(this);

		final Dictionary dictionary = TextInput.getDictionary();
		dictionary.appendMode = false;

		// A 450-character free text box whose back, OK and apply commands go to the dictionary,
		// with appendMode cleared.
		final TextBox inputForm = new TextBox("", "", 450, TextField.ANY);
		inputForm.addCommand(NoteStorage.backCommand);
		inputForm.addCommand(NoteStorage.cmdOk);
		inputForm.addCommand(NoteStorage.applyCommand);
		inputForm.setCommandListener(dictionary);

		Jimm.setDisplay(inputForm);

		break;

	    case -33:
		final TextInput input = MessageScreen.editor;

		// toggles word prediction
		if (TextInput.threadRunning = !TextInput.threadRunning) {
		    try {
			TextInput.dictionary = new Dictionary();
			new Thread(input).start();
		    } catch (final OutOfMemoryError ignored) {
			TextInput.threadRunning = false;
		    }
		} else {
		    TextInput.dictionary = null;
		    input.composing.setLength(0);
		    input.candidates.removeAllElements();
		    input.postEvent(null);
		}

		// hintsEnabled becomes true once a popup exists and is never cleared here; it then decides
		// whether send appears on a soft key.
		TextInput.hintsEnabled |= (input.popup != null);
		input.canvas.setMenuState(false, TextInput.hintsEnabled);
		// The menu's hiding closed the editor: it opens again, as after a template.
		fastTypeOn = true;
		input.activate();

		break;

	    case -12:
		MessageScreen.editor.setText(new TextCodec()
		 .transliterate(MessageScreen.editor.getText()));

		break;

	    case -11:
		new MessageBuilder().open(MessageScreen.editor, this);

		break;

	    case -10:
		try {
		    if (NoteStorage.sendMessage(MessageScreen.editor.getText(), context)) {
			MessageScreen.editor.setText("");
		    }
		} catch (final Exception ignored) {
		}

		MessageScreen.editor.finishInput();

		break;

	    case -9:
	    // -9 asks NoteStorage for one insert text and -8 for the other, through the boolean
	    // argument.
	    case -8:
		if (!NoteStorage.isInsertDisabled()) {
		    MessageScreen.editor.insert(NoteStorage.getInsertText(commandId == -9));
		}

		break;

	    case -7:
		NoteStorage.storeText(MessageScreen.editor.getText());

		break;

	    case -6:
		// Reuses the open menu as a compact submenu: the first item toggles prediction, labeled by
		// the current mode code, and the dictionary items appear only when a dictionary exists.
		menuBuilder.compact = true;
		menuBuilder.clear();
		menuBuilder.addItem(Localizer
		 .localize(TextInput.getModeCode()), null, (byte) -33);

		if (TextInput.getDictionary() != null) {
		    menuBuilder.addItem("110", null, (byte) -34);
		    menuBuilder.addItem("233", null, (byte) -36);
		    menuBuilder.addItem("22", null, (byte) -35);
		}

		menuBuilder.rebuild();
		Jimm.setDisplay(menuBuilder);

		break;

	    case -5:
		MenuOpener.openSmiles(MessageScreen.editor, this);

		break;

	    case -4:
		MessageScreen.editor.setText(new TextCodec()
		 .untransliterate(MessageScreen.editor.getText()));

		break;

	    case -3:
		MessageScreen.editor.setText("");

		break;

	    case -2:
		MessageScreen.editor.finishInput();

		break;

	    case -1:
		// Opens the full-screen text message editor with the current editor text; the return
		// screen brings the user back here.
		Jimm.setReturnScreen(this);
		Jimm.setDisplay(new TextMessage((byte) 4,
		 context.contact, MessageScreen.editor.getText()).create());

		break;

	    case 100:
		// With the shared editor present, smileys go straight into it; otherwise a new editor is
		// opened and the smileys command forwarded to it.
		if (MessageScreen.editor != null) {
		    MenuOpener.openSmiles(MessageScreen.editor, this);
		} else {
		    NoteStorage.openEditor(context, null).commandAction(NoteStorage.smilesCommand, null);
		}

		break;

	    case 101:
		if (MessageScreen.editor != null) {
		    new MessageBuilder().open(MessageScreen.editor, this);
		} else {
		    NoteStorage.openEditor(context, null).commandAction(NoteStorage.templatesCommand, null);
		}

		break;

	    case 102:
		// Sets the chat state and sends the request over the profile's connection; an ErrorLog
		// thrown by send is handed to ErrorLog.send and the caption icon is refreshed anyway.
		context.setState(5, 0);
		final AccountListForm form = new AccountListForm(4, context, true, "");
		final ActionTask task = new ActionTask(form);
		try {
		    context.profile.getConnection().send(task);
		} catch (ErrorLog e) {
		    ErrorLog.send(e);
		}
		updateCaptionIcon();

		break;

	    case 103:
		context.setState(5, 0);
		NoteStorage.showRequest(10001, context,
		 "420", null);
		updateCaptionIcon();

		break;

	    case 104:
	    case 105:
		// 104 and 105 pass different flags to getInsertText; with the shared editor the text is
		// inserted and fast typing resumes, and otherwise a new editor opens prefilled.
		if (MessageScreen.editor != null) {
		    MessageScreen.editor.insert(NoteStorage
		     .getInsertText(commandId == 104));

		    fastTypeOn = true;
		    MessageScreen.editor.activate();
		} else {
		    Jimm.setDisplay(NoteStorage.openEditor(context, NoteStorage
		     .getInsertText(commandId == 104)).create());
		}

		break;

	    case 106:
		new ContactSearch(1, context).start(null);

		break;

	    case 107:
		new ClientManager().open(context.profile,
		 context.uin, context.contact);

		break;

	    case 108:
		new ChatExporter().export(context);

		break;

	    case 109:
		context.clearEvents();

		break;

	    case 110:
		NoteStorage.openContactInfo(context);

		break;

	    case 111:
		context.profile.getChats()
		 .openHistory(context.uin, context.contact);

		break;

	    case 112:
		new TemplateLoader(this, context.contact,
		 context.profile.getSessionId()).show();

		break;

	    case 113:
		ChatHelper.showStatus(context);

		break;

	    case 114:
		// Parses the scheme that buildColorScheme writes: skip the 14-character marker and its
		// newline, then read 27 six-digit hex values one separator apart; for example
		// "ffffff\n000000" gives offsets 0 and 7, and any value that fails to parse becomes 0.
		final MessageItem item =
		 (MessageItem) items.elementAt(getCurrentGroup());

		final String scheme = this.getCurrentText(
		 item.flags & 0xffffff, false);

		// A null text returns before setLargeScreen is updated.
		if (scheme == null) {
		    return;
		}

		final String color = scheme.substring(scheme
		 .indexOf("%COLOR%SCHEME%") + 14 + 1,
		 scheme.length());

		try {
		    String part;
		    int offset = 0;
		    final int[] copy = new int[27];

		    for (int i = 0; i < 27; i++) {
			if (i > 0) {
			    offset++;
			}

			try {
			    part = color.substring(offset, offset + 6);
			    copy[i] = Integer.parseInt(part, 16);
			} catch (final Exception e) {
			    copy[i] = 0;
			}

			offset += 6;
		    }

		    // The whole color table is replaced at once and then applied.
		    Drawing.colors = copy;
		    NoteStorage.applyColors();
		} catch (final Exception ignored) {
		}

		CharsetRegistry.setLargeScreen(
		 ChatCanvas.getDisplayCanvas().getHeight() > 64);

		break;

	    case 115:
		NoteStorage.storeText(this.getCurrentText(((MessageItem) items
		 .elementAt(getCurrentGroup())).flags & 0xffffff, false));

		break;

	    case 116:
		NoteStorage.showList(MenuOpenerSource.getItems(), new CommandTask(this));

		break;

	    case 117:
		// Shows the decoded display name, trimmed and with newlines turned into spaces, in a
		// message builder.
		final String info =
		 ByteCodec.decode(context.profile.getChats()
		 .getDisplayName(context.uin).trim()
		 .replace('\n', ' '));

		final MessageBuilder msgBuilder = new MessageBuilder();
		msgBuilder.lines.addElement(info);
		msgBuilder.show();

		break;

	    default:
		break;
	}
    }

    /**
     * Non-typical mode uses colors 8 and 9, typical mode 10 and 17; appendMessage always passes
     * true for headers and passes isCustom for the body, so only custom bodies use 10 and 17.
     */
    static int pickColor(final boolean incoming,
     final boolean typicalMode) {
	if (!typicalMode) {
	    return (incoming ? Drawing.colors[8]
	     : Drawing.colors[9]);
	}

	return (incoming ? Drawing.colors[10]
	 : Drawing.colors[17]);
    }

    /**
     * In fast-type mode keys go to the editor with their mapped game action; otherwise to the
     * history list.
     */
    public final void keyAction(final int keyCode, final int type) {
	if (fastTypeOn && (MessageScreen.editor != null)) {
	    MessageScreen.editor.handleKey(keyCode, type,
	     Drawing.keyToAction(keyCode, true));
	} else {
	    super.keyAction(keyCode, type);
	}
    }

    /**
     * Key codes are compared with the characters '*', '#' and '0'.
     */
    protected final boolean handleKey(final int keyCode, final int type, final int action) {
	// '*', '#' and '0' are consumed here so the list does not act on them. onKeyEvent handles
	// them.
	return keyCode == '*'
	 || keyCode == '#'
	 || keyCode == '0'
	 || super.handleKey(keyCode, type, action);
    }

    public final void onSelectionChanged(final ChatCanvas view) {
    }

    /**
     * Fire resumes fast typing when the shared editor exists; without it, a full editor opens for
     * this chat.
     */
    public final void onFire(final ChatCanvas view) {
	if (MessageScreen.editor != null) {
	    if (!fastTypeOn) {
		fastTypeOn = true;
		MessageScreen.editor.activate();
	    }
	} else {
	    Jimm.setDisplay(NoteStorage.openEditor(context, null).create());
	}
    }

    /**
     * A tap in the caption opens the layout menu; the rest of the screen is split by the editor
     * geometry when setting 4 is non-zero.
     */
    public final void pointerPressed(final int dx, final int dy) {
	if (dy < getCaptionHeight()) {
	    new MenuLayout(this, context.profile);

	    return;
	}

	if (CharsetRegistry.getSetting(4) != 0) {
	    // softkeys is the top of the popup or soft key area, and restrict is one editor row above
	    // it; for example height 320, popup 120 and row 20 give 200 and 180, so the input row
	    // covers y from 180 to 200.
	    int softkeys = ScreenInfo.getHeight();

	    if ((MessageScreen.editor != null)
	     && (MessageScreen.editor.popup != null)) {
		softkeys -= MessageScreen.editor.popup.height;
	    } else {
		softkeys -= getSoftKeyHeight();
	    }

	    final int restrict = softkeys
	     - TextInput.getRowHeight();

	    if (!fastTypeOn && (MessageScreen.editor != null)
	     && (dy > restrict) && (dy < softkeys)) {
		fastTypeOn = true;
		MessageScreen.editor.activate();

		return;
	    }

	    if (fastTypeOn && (MessageScreen.editor != null)) {
		if (MessageScreen.editor.popup != null) {
		    // Touches below the popup top go to the keyboard or caret; a PopupTask is scheduled
		    // 100 ms later for each of them.
		    if (dy > softkeys) {
			final TextInput input = MessageScreen.editor;

			Jimm.getTimer().schedule(
			 new PopupTask(input.popup), 100L);

			final int h = input.getFreeHeight();

			// Below the free height plus one font height lies the keyboard; the font-high band
			// just above it positions the caret.
			if (dy >= h) {
			    if (dy > (h + TextInput.fontHeight)) {
				// on-screen keyboard
				if (input.popup != null) {
				    input.popup.preview.key = null;

				    if (input.popup.pressedKey != null) {
					input.popup.pressedKey.pressed = false;
				    }

				    SuggestionGroup target = null;
				    final int screenWidth = ScreenInfo.getWidth();
				    int rowY = ScreenInfo.getHeight();

				    // Keyboard rows are stacked upward from the screen bottom, each rowHeight
				    // tall; target stays null when no row is hit.
				    for (int i = input.popup.groups.length - 1; i >= 0; i--) {
					target = input.popup.groups[i];
					rowY -= input.popup.rowHeight;

					if (SuggestionPopup.hitTest(dx, dy, 0, screenWidth, rowY,
					 input.popup.rowHeight)) {
					    break;
					}

					target = null;
				    }

				    if (target != null) {
					int keyX = target.x;
					final int count = target.keys.length;

					for (int i = 0; i < count; i++) {
					    final Suggestion cand = target.keys[i];

					    if (SuggestionPopup.hitTest(dx, dy, keyX, cand.width,
					     dy, 0)) {
						final String value = TextCodec.normalize(cand.label);
						final boolean flip = cand.pressed;
						boolean service = false;

						// Labels are normalized before being compared with the service key names;
						// any label matching none is typed as text.
						if (value.equals("lng")) {
						    if (SuggestionPopup.language
						     .equals("ru")) {
							SuggestionPopup.language = "en";
						    } else {
							SuggestionPopup.language = "ru";
						    }

						    if (input.popup.currentLayout
						     != input.popup.symbolLayout) {
							input.popup
							 .setLanguage(SuggestionPopup.language);
						    }

						    service = true;
						} else if (value.equals("123".toLowerCase())) {
						    // The 123 key toggles between the symbol layout (layout 2) and the
						    // layout for the current language.
						    if (cand.pressed) {
							cand.pressed = false;
							input.popup
							 .setLanguage(SuggestionPopup.language);
						    } else {
							cand.pressed = true;
							input.popup
							 .setLayout((byte) 2);
						    }

						    service = true;
						} else if (value.equals("SHT".toLowerCase())) {
						    // From shift states 0 and 1, pressing toggles between 0 and 2; from
						    // any other state it sets 1. After a typed key, state 2 falls back to
						    // 0, so it lasts one character.
						    if ((input.popup.shiftState == 0)
						     || (input.popup.shiftState == 1)) {
							cand.pressed = !cand.pressed;
							input.popup.shiftState
							 = ((byte) (cand.pressed ? 2 : 0));
						    } else {
							input.popup.shiftState = 1;
						    }

						    service = true;
						} else if (value.equals("BKSP".toLowerCase())) {
						    input.popup.input
						     .handleKey(-8, 3, -1);

						    final String rest = input.popup.input
						     .text.toString()
						     .replace('\u206f', '\n');
						    final int offset = rest.length();
						    final char car = (offset != 0 ?
						     rest.charAt(offset - 1) : ' ');
						    input.popup
						     .onCharTyped(car, offset == 0);
						    service = true;
						} else if (value.equals("ETR".toLowerCase())) {
						    input.popup.input
						     .insert("\n");
						    service = true;
						} else if (value.equals("SPC".toLowerCase())) {
						    // Space leaves the symbol layout for the language layout and releases
						    // the 123 key.
						    input.popup.input
						     .insert(" ");
						    input.popup.onCharTyped(' ', false);

						    if (input.popup.currentLayout
						     == input.popup.symbolLayout) {
							input.popup
							 .setLanguage(SuggestionPopup.language);
						    }

						    SuggestionPopup.setKeyState("123",
						     input.popup.keyStates[1], false);
						    service = true;
						} else if (value.equals(":)"
						 .toLowerCase())) {
						    MenuOpener.openSmiles(input.popup.input,
						     input.popup.input.canvas);
						    service = true;
						} else if (value.equals("RGT".toLowerCase())) {
						    input.popup.input.canvas.nextChat();
						    service = true;
						} else if (value.equals("LFT".toLowerCase())) {
						    input.popup.input.canvas.previousChat();
						    service = true;
						} else if (value.equals("<-".toLowerCase())) {
						    input.popup.input
						     .handleKey(0, 3, LEFT);
						    service = true;
						} else if (value.equals("->".toLowerCase())) {
						    input.popup.input
						     .handleKey(0, 3, RIGHT);
						    service = true;
						} else if (value.equals("MDL".toLowerCase())) {
						    input.popup.input.caretPos = 0;
						    input.popup.input.text
						     .setLength(0);
						    input.popup.input.composing
						     .setLength(0);
						    input.popup.input.finishInput();
						    service = true;
						}

						if (!service) {
						    input.popup.input
						     .insert(input.popup.applyShift(value));

						    if (input.popup.shiftState == 2) {
							input.popup.shiftState = 0;
							SuggestionPopup.setKeyState("SHT",
							 input.popup.keyStates[1], false);
						    }
						}

						// MDL, LFT and RGT closed the editor with its keyboard.
						if (input.popup == null) {
						    return;
						}

						// The press highlight moves to this key only if it was not pressed before
						// and is not pressed after the service handling.
						if (!cand.pressed && !flip) {
						    if (input.popup.pressedKey
						     != null) {
							input.popup.pressedKey
							 .pressed = false;
						    }

						    input.popup.pressedKey = cand;
						    cand.pressed = true;

						    // show enlarged key preview
						    if (!service) {
							input.popup.preview.key = cand;
							input.popup.preview.width
							 = Drawing.font.stringWidth("WWW");
							// The preview is centered at keyX minus half the key width and clamped
							// to the screen; for example keyX 10 and width 30 give -5, clamped to
							// 0.
							input.popup.preview.x
							 = Math.min(screenWidth
							 - input.popup.preview.width - 1,
							 Math.max(((keyX << 1) - cand.width) / 2, 0));
							input.popup.preview.height
							 = 3 * Drawing.font.getHeight() / 2;
							// The preview is one and a half font heights tall and centered on the
							// top edge of the row above the touched one.
							input.popup.preview.y
							 = rowY - input.popup.rowHeight
							 - input.popup.preview.height / 2;
						    }
						}

						input.popup.input.canvas.repaintEditor();

						return;
					    }

					    keyX += cand.width;
					}

					// A touch inside a row but on no key is consumed without effect.
					return;
				    }

				    return;
				}
			    } else {
				// move caret to the touched position
				final int d = dx
				 - (input.prefixWidth + input.scrollX);

				if (d != 0) {
				    int index = input.caretPos;
				    final int stepHit = d / Math.abs(d) * 3;
				    int stepMiss = stepHit;
				    final int size = input.text.length();
				    final String refer = input.text.toString();
				    int dist = 0;

				    while (true) {
					if (((index += stepMiss) < 0) || (index > size)) {
					    index -= stepMiss;

					    if ((stepMiss -= stepHit) == 0) {
						break;
					    }
					}

					final int htest = dx
					 - (Drawing.font.stringWidth(refer.substring(0, index))
					 + input.scrollX);

					if (htest == 0) {
					    break;
					}

					if ((d * htest) >= 0) {
					    continue;
					}

					index -= stepMiss;

					if ((stepMiss -= stepHit) == 0) {
					    index += dist >= htest ? 0 : stepHit;

					    break;
					}

					dist = htest;
				    }

				    // Touches within 3 pixels of either screen edge move the caret one more
				    // character, to reach text scrolled out of view.
				    if (dx <= 3) {
					index = Math.max(0, index - 1);
				    } else if (dx >= (ScreenInfo.getWidth() - 3)) {
					index = Math.min(size, index + 1);
				    }

				    input.caretPos = index;
				    input.updateScroll();

				    return;
				}
			    }
			}

			return;
		    }

		    // With the popup up, a touch in the input row opens the full text message editor; any
		    // other touch above the popup ends fast typing.
		    if (dy > restrict) {
			Jimm.setReturnScreen(this);
			Jimm.setDisplay(new TextMessage((byte) 4,
			 context.contact, MessageScreen.editor.getText()).create());

			return;
		    }

		    MessageScreen.editor.finishInput();

		    return;
		}

		if (dy > getSoftKeyHeight()) {
		    super.pointerPressed(dx, dy);
		}

		// Without a popup, touches in the input row still open the full editor and the rest end
		// fast typing, after the history has had the touch if it is below the soft key height.
		if (dy > restrict) {
		    Jimm.setReturnScreen(this);
		    Jimm.setDisplay(new TextMessage((byte) 4,
		     context.contact, MessageScreen.editor.getText()).create());

		    return;
		}

		MessageScreen.editor.finishInput();

		return;
	    }
	}

	super.pointerPressed(dx, dy);
    }

    public final void pointerDragged(final int dx, final int dy) {
	if (CharsetRegistry.getSetting(4) != 0) {
	    if (fastTypeOn && (MessageScreen.editor != null)
	     && (MessageScreen.editor.popup != null)) {
		// Drags go to the editor's pointer handler first while the popup shows; unhandled ones
		// fall through to the history.
		if (MessageScreen.editor.handlePointer(dx, dy)) {
		    return;
		}
	    }
	}

	super.pointerDragged(dx, dy);
    }

    public final void pointerReleased(final int dx, final int dy) {
	if (CharsetRegistry.getSetting(4) != 0) {
	    if (fastTypeOn && (MessageScreen.editor != null)
	     && (MessageScreen.editor.popup != null)) {
		if (MessageScreen.editor.handlePointer(dx, dy)) {
		    return;
		}
	    }
	}

	super.pointerReleased(dx, dy);
    }

    public final boolean paintSoftKeys(final Graphics g, final int top,
     final int width, final int height) {
	// The keyboard popup covers the soft key area, so soft keys are not painted while it shows.
	if (fastTypeOn && (MessageScreen.editor != null)
	 && (MessageScreen.editor.popup != null)) {
	    return false;
	}

	return super.paintSoftKeys(g, top, width, height);
    }

    public final void onKeyEvent(final ChatCanvas view,
     final int keyCode, final int type, final int action) {
	// Type 3 events handle the special keys: -8 opens a list, '#' inserts text, '*' opens history
	// and '0' shows details of the focused message.
	if (type == 3) {
	    switch (keyCode) {
		case -8:
		    NoteStorage.showList(MenuOpenerSource.getItems(), new CommandTask2(this));

		    return;

		case KEY_POUND:
		    if (!NoteStorage.isInsertDisabled()) {
			if (MessageScreen.editor != null) {
			    // The shared editor gets getInsertText(true), while a newly opened editor is
			    // prefilled with getInsertText(false).
			    MessageScreen.editor.insert(NoteStorage.getInsertText(true));

			    fastTypeOn = true;
			    MessageScreen.editor.activate();

			    return;
			}

			Jimm.setDisplay(NoteStorage.openEditor(context, NoteStorage.getInsertText(false)).create());
		    }

		    return;

		case KEY_STAR:
		    context.profile.getChats()
		     .openHistory(context.uin, context.contact);

		    return;

		case KEY_NUM0:
		    final ChatStore chat = context.profile.getChats();
		    final String uin = context.uin;
		    final String contact = context.contact;
		    // Details come from the screen the chat store holds for this chat's uin and its
		    // focused message; with nothing focused, nothing is shown.
		    final MessageScreen screen = chat.getScreen(uin);
		    final int index = screen.getCurrentGroup();

		    if (index != -1) {
			final MessageItem item = (MessageItem) screen.items.elementAt(index);
			NoteStorage.showDetails(item.isIncoming(),
			 MessageBuilderHelper.formatTime(true, true, item.time),
			 item.isIncoming() ? contact : chat.owner.getNick(),
			 chat.getDisplayName(uin), true);
		    }

		    return;

		default:
		    break;
	    }
	}

	try {
	    // Only type 1 events switch chats: LEFT selects the previous chat and RIGHT the next;
	    // exceptions are swallowed.
	    if (type != 1) {
		return;
	    }

	    switch (action) {
		case LEFT:
		    // Left moves to the previous chat and right to the next; any other action is ignored.
		    final String previous = Jimm.getContactList().getNextChat(false);
		    context.profile.getChats().selectChat(previous);

		    return;

		case RIGHT:
		    final String next = Jimm.getContactList().getNextChat(true);
		    context.profile.getChats().selectChat(next);

		    break;

		default:
		    return;
	    }
	} catch (final Exception ignored) {
	}
    }

    /**
     * Prefixes the localized ID and a space to the text, then adds it as a local notice through
     * sendText.
     */
    public final synchronized void sendMessage(final String id, final String text, final Glyph icon) {
	String raw = Localizer.localize(id);
	raw += " ";
	raw += text;

	this.sendText(raw, icon);
    }

    /**
     * Adds event 3 only when the screen is not busy, logs when boolean setting 28 or client flag
     * 128 is set, and appends the text as an incoming message from a localized sender with no icon
     * anchor.
     */
    public final synchronized void sendText(final String text, final Glyph icon) {
	if (!super.isBusy()) {
	    context.addEvent(3);
	}

	final long timestamp = MessageBuilderHelper.currentTime(false);
	final String data = Localizer.localize(text);
	final String sender = Localizer.localize("361");

	if ((CharsetRegistry.getBoolean(28))
	 || context.hasFlag(128)) {
	    ChatHelper.logMessage(context, data, (byte) 0,
	     sender, timestamp);
	}

	this.appendMessage(sender, data, "", timestamp, true, false, icon, 0L);
    }

    /**
     * Splits the layout from setting 27 into literal strings and Integer indexes into the 13 token
     * names, matched without regard to case. For example "%NICK: %MSG" gives "", 7, ": ", 12. Text
     * after the last token is dropped; with no tokens at all, the whole layout becomes one
     * literal.
     */
    public static void loadTemplates() {
	final String layout = CharsetRegistry.getString(27);
	final String[] templates = ByteCodec.split("[B],[/B],[I],[/I],[O],[/O],%PIC,%NICK,%HOUR,%MIN,%SEC,%BR,%MSG", ',');
	int token;
	final Vector result = new Vector();
	final StringBuffer current = new StringBuffer();
	final int size = layout.length();

	for (int i = 0; i < size; i++) {
	    current.append(layout.charAt(i));

	    // Characters are checked one at a time, so a token is recognized at its last character and
	    // the literal before it is whatever preceded it.
	    if ((token = MessageScreen.indexOfTemplate(current.toString(), templates)) >= 0) {
		if (current.length() > 0) {
		    result.addElement(current.toString().substring(0,
			current.length() - templates[token].length()));
		}

		result.addElement(new Integer(token));
		current.delete(0, current.length());
	    }
	}

	if (result.size() == 0) {
	    result.addElement(current.toString());
	}

	MessageScreen.parts = result;
    }

    /**
     * Returns the first token name found anywhere in the upper-cased text, or -1 for null or empty
     * text.
     */
    private static int indexOfTemplate(
     final String text, final String[] templates) {
	if ((text == null) || (text.length() == 0)) {
	    return -1;
	}

	final String check = text.toUpperCase();

	for (int i = 0; i < templates.length; i++) {
	    if (check.indexOf(templates[i]) >= 0) {
		return i;
	    }
	}

	return -1;
    }

    /**
     * Lays out one message by walking the parts list and adds its MessageItem, scrolling to it
     * when it is outgoing or focus was near the end.
     */
    public final void appendMessage(final String who, final String text, String dataStamp,
     long time, final boolean incoming, final boolean noSeconds,
     final Glyph icon, final long iconId) {
	// updating stays set until endUpdate; repaintEditor does nothing during this time.
	updating = true;

	int chunkLen = 0;
	// A time of 0 marks a custom entry. It skips template literals and gets a bold body.
	final boolean isCustom = (time == 0L);

	synchronized (items) {
	    boolean st = incoming;
	    int bold = 0;
	    final String[] timeParts =
	     ByteCodec.split(MessageBuilderHelper.formatTime(!noSeconds, true, time), ':');

	    for (int i = 0; i < MessageScreen.parts.size(); i++) {
		final Object scan = MessageScreen.parts.elementAt(i);

		if (MessageScreen.parts.elementAt(i) instanceof Integer) {
		    final int val = ((Integer) scan).intValue();

		    // tags 2..5 are always applied, the rest only in the current state
		    if (!((val > 5) | (val < 2))
		     || !((st ^ incoming) | (val != 12) & (val != 6) & isCustom)) {
			switch (val) {
			    case 0:
				bold = 1;

				break;

			    case 1:
				bold = 0;

				break;

			    case 2:
				st = true;

				break;

			    case 3:
			    case 5:
				st = incoming;

				break;

			    case 4:
				st = false;

				break;

			    case 6:
				// The picture gets its own line; a non-zero iconId maps to that line's index in
				// the anchors.
				if (icon != null) {
				    if (lines.isEmpty()) {
					lines.addElement(new TextLine());
				    }

				    TextLine line = (TextLine) lines.lastElement();
				    line.group = counter;

				    if (line.segments.size() > 0) {
					startLine(counter);
					line = (TextLine) lines.lastElement();
				    }

				    final TextSegment picture = new TextSegment();
				    picture.icon = icon;
				    picture.text = "";
				    line.addSegment(picture);

				    if (iconId != 0L) {
					final int last = lines.size() - 1;
					getAnchors().put(new Long(iconId), new Integer(last));
				    }
				}

				break;

			    case 7:
				if (who != null) {
				    addPart(who,
				     MessageScreen.pickColor(incoming, true),
				     counter, bold, false);
				}

				break;

			    case 8:
			    case 9:
			    case 10:
				// Tokens 8, 9 and 10 take the hour, minute and second fields; a missing field
				// throws and is skipped.
				final int field = val - 8;

				try {
				    addPart(timeParts[field],
				     MessageScreen.pickColor(incoming, true),
				     counter, bold, false);
				} catch (final Exception ignored2) {
				}

				break;

			    case 11:
				startLine(counter);

				break;

			    case 12:
				// chunkLen records the length of the text already in this group before the body is
				// added, and is stored in the MessageItem.
				final String chunk = extractText(0, false, counter);
				chunkLen = 0;

				if (chunk != null) {
				    chunkLen = extractText(0, false,
				     counter).length();
				}

				int markBold = bold;

				// The body is bold when [B] is active or the entry is custom, and plain otherwise.
				if (bold != 1) {
				    if (isCustom) {
					markBold = 1;
				    } else {
					markBold = 0;
				    }
				}

				addPart(text, MessageScreen.pickColor(incoming,
				 isCustom), counter, markBold, true);

				break;

			    default:
				break;
			}
		    }
		} else if ((MessageScreen.parts.elementAt(i) instanceof String)
		 && !(st ^ incoming) && !isCustom) {
		    addPart((String) scan, pickColor(incoming, true),
		     counter, bold, false);
		}
	    }

	    boolean hasExtra = false;

	    // dataStamp must be non-null; a link in the text or a non-empty stamp marks the item as
	    // having extra data.
	    if ((ByteCodec.findLink(text) != null)
	     || (dataStamp.length() > 0)) {
		hasExtra = true;
	    }

	    items.addElement(new MessageItem(incoming, time, chunkLen, hasExtra));
	}

	counter++;

	final int currentIndex = getCurrentGroup();

	// After adding, items.size() - 2 is the previous last item; for example with 10 items, a focus
	// of 8 or more follows the new message.
	if (!incoming || (currentIndex >= (items.size() - 2))) {
	    scrollToLine(getLineCount() - 1);
	    focusGroup(counter - 1);
	}

	endUpdate();
    }

    /**
     * Body text goes through formatted rendering and ends its line; header parts are added as
     * plain text on the current line.
     */
    private void addPart(final String value, final int color,
     final int group, final int style, final boolean body) {
	if (body) {
	    MenuOpener.addFormatted(this, value, style, color, group);
	} else {
	    this.addText(value, color, style, group);
	}

	if (body) {
	    this.startLine(group);
	}
    }

    /**
     * Builds the worker's rules once, only when boolean setting 49 is on; the worker is stored
     * before parsing, so later calls return early.
     */
    public static void loadDictionary() {
	if ((MessageScreen.worker != null)
	 || !CharsetRegistry.getBoolean(49)) {
	    return;
	}

	final TranslationWorker p = new TranslationWorker();
	MessageScreen.worker = p;

	final String[] bag = ByteCodec.split(ByteCodec.readResource("/sboltun.mind"), '\n');
	final StringBuffer buf = new StringBuffer();

	// entries come in pairs: pattern line, answers line
	for (int j = 0; j < (bag.length - 1); j += 2) {
	    buf.append(ByteCodec.decode(bag[j].trim()));

	    final TranslationRule r = new TranslationRule();
	    // After the decoded pattern is trimmed its last character is dropped; a final '.', '?' or
	    // '!' then becomes the ending and is removed, and any other character leaves the ending
	    // '.'.
	    buf.deleteCharAt(buf.length() - 1);

	    int test = buf.length() - 1;
	    char chara = buf.charAt(test);
	    r.ending = ((byte) chara);

	    switch (chara) {
		case '.':
		case '?':
		case '!':
		    buf.deleteCharAt(test);

		    break;

		default:
		    r.ending = ((byte) '.');
	    }

	    test = 0;
	    chara = buf.charAt(test);
	    buf.deleteCharAt(test);
	    // The first character is the kind: '(' and '{' split the rest into normalized words, '['
	    // keeps it as one word, and any other kind sets no words.
	    r.kind = ((byte) chara);

	    switch (chara) {
		case '(':
		case '{':
		    r.words = ByteCodec.split(buf.toString(), ' ');

		    for (test = 0; test < r.words.length; test++) {
			r.words[test] = TextCodec.normalize(r.words[test]);
		    }

		    break;

		case '[':
		    r.words = new String[] { buf.toString() };

		    break;

		default:
	    }

	    r.answers = ByteCodec.split(ByteCodec
	     .decode(bag[j + 1]), ';');
	    p.rules.addElement(r);
	    buf.setLength(0);
	}

	System.out.println("LOADED=" + p.rules.size());
    }

    /**
     * Queues a normalized job for the worker when it has rules; a thread starts only when this job
     * is the only one queued, and later jobs wait in the queue.
     */
    public static void predict(final String what, final ClientEntry ref) {
	if ((MessageScreen.worker == null) || !CharsetRegistry.getBoolean(49)) {
	    return;
	}

	final TranslationWorker w = MessageScreen.worker;

	if (w.rules.size() != 0) {
	    final TranslationJob job = new TranslationJob();
	    job.text = TextCodec.normalize(what.trim());
	    job.client = ref;

	    synchronized (w.queue) {
		w.queue.addElement(job);

		// start the worker only for the first queued job
		if (w.queue.size() <= 1) {
		    new Thread(w).start();
		}
	    }
	}
    }

    public final void updateCaptionIcon() {
	// Profile state 0 clears the caption icon; any other state shows icon 14.
	if (context.profile.state == 0) {
	    setCaptionIcon(null);
	} else {
	    setCaptionIcon(ChatCanvasText.icons.get(14));
	}
    }

    /**
     * Selects this chat, registers this screen as listener, return screen and current chat screen,
     * and then shows it.
     */
    public final void openChat() {
	context.profile.getChats().selectChat(context.uin);

	this.commandListener = this;
	Jimm.setReturnScreen(this);
	ChatStore.current = this;
	super.activate();
    }

    /**
     * Writes the marker line and then the 27 colors as six hex digits separated by newlines, the
     * format the apply-colors menu item parses.
     */
    public static String buildColorScheme() {
	final StringBuffer result = new StringBuffer();

	result.append("%COLOR%SCHEME%\n");

	final StringBuffer buf = new StringBuffer();

	for (int i = 0; i < 27; i++) {
	    buf.setLength(0);

	    if (i > 0) {
		buf.append("\n");
	    }

	    // OR-ing in 0x01000000 forces seven hex digits, and dropping the first keeps leading
	    // zeros; for example 0x00ff00 gives "100ff00" and then "00ff00".
	    final String color = Integer.toHexString(
	     (Drawing.colors[i] | 0x01000000)).substring(1);
	    buf.append(color);
	    result.append(buf.toString());
	}

	return result.toString();
    }

    static ClientEntry getContext(final MessageScreen form) {
	return form.context;
    }
}
