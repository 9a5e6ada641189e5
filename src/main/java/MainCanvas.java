/*
 * Drives a J2ME game's menus, screens and saved settings on a fixed 176×220 full-screen canvas.
 * The run() loop ticks about every 75 ms and turns raw key callbacks into per-frame pressed, held
 * and released bit masks. It then calls updateScene() for the current scene number and repaints
 * through paint() and drawScene() whenever a step sets repaintNeeded. Each scene is a pair of
 * update and draw methods that share static state: sceneStep 0 sets the scene up and later steps
 * handle input, and switchScene() resets the step so a new scene starts with its set-up. Settings,
 * ten high scores and optional saved-game bytes travel through one RecordStore record, and images
 * are cut from packed resource files.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * Most state is static, so the scene methods work without an instance; the instance fields
 * remember menu positions and where the in-game menu should return to.
 */
public final class MainCanvas extends GameCanvas implements Runnable, CommandListener
{
	
	// Bit masks produced by keyMask()
	public static final int
	KEY_UP			= 1,
	KEY_DOWN		= 1 << 1,
	KEY_LEFT		= 1 << 2,
	KEY_RIGHT		= 1 << 3,
	KEY_SOFT_LEFT	= 1 << 4,
	KEY_SOFT_RIGHT	= 1 << 5,
	KEY_SEND		= 1 << 6,
	KEY_ACTION		= 1 << 7,
	
	KEY_NUM1		= 1 << 8,
	KEY_NUM2		= 1 << 9,
	KEY_NUM3		= 1 << 10,
	KEY_NUM4		= 1 << 11,
	KEY_NUM5		= 1 << 12,
	KEY_NUM6		= 1 << 13,
	KEY_NUM7		= 1 << 14,
	KEY_NUM8		= 1 << 15,
	KEY_NUM9		= 1 << 16,
	KEY_NUM0		= 1 << 17,
	KEY_STAR		= 1 << 18,
	KEY_POUND		= 1 << 19;
	/**
	 * Byte length of the buffer allocated for each packed resource, indexed by image type;
	 * loadImage() reads at most this many bytes, so any offset plus length it receives must fall
	 * inside it.
	 */
	private static final int[] IMAGE_SIZES = new int[]
	{
			37334, 8614, 10929, 28195, 39426
	};
	/**
	 * Keys that went from up to down since the previous sample; recomputed in paint() when a
	 * repaint happens, or in run() when none does.
	 */
	private static int pressedKeys = 0;
	/**
	 * Keys that went from down to up since the previous sample.
	 */
	private static int releasedKeys = 0;
	/**
	 * Current key as set by the key callbacks; keyPressed() replaces it outright, so one key is
	 * tracked at a time.
	 */
	private static int heldKeys = 0;
	/**
	 * Snapshot of heldKeys taken at the previous sample, used for the edge detection above.
	 */
	private static int prevHeldKeys = 0;
	/**
	 * Keys released before any sample saw them held; a non-zero value makes the next sample clear
	 * heldKeys after reporting the press.
	 */
	private static int releasedMask = 0;
	/**
	 * While above zero, keyPressed() and keyRepeated() drop input; run() lowers it by one each
	 * frame.
	 */
	private static int inputLock = 0;
	/**
	 * Scene number dispatched by updateScene() and drawScene(); -1 ends the run() loop.
	 */
	private static int scene = 0;
	/**
	 * Progress inside the current scene; 0 means not set up yet, and drawScene() draws nothing
	 * while it is 0.
	 */
	private static int sceneStep = 0;
	boolean paused = false;
	static boolean repaintNeeded = false;
	private static String leftSoftLabel = null;
	private static String rightSoftLabel = null;
	/**
	 * Set when the canvas is hidden; while set, scenes stop updating, drawPauseOverlay() shows its
	 * box and resumeGame() waits for a key.
	 */
	static boolean suspended = false;
	private static byte[] imageBuffer;
	/**
	 * Image type whose pack is currently held in imageBuffer; -1 means no pack is loaded.
	 */
	private static int currentImageId = -1;
	static String numericInput = "";
	/**
	 * Becomes true once numericInput matches the target string in updateCodeEntry(); nothing in
	 * this class sets it back.
	 */
	static boolean inputMode = false;
	public static int unlockedLevel = 0;
	static Random random = new Random();
	static GameScreen gameScreen;
	static boolean soundEnabled = true;
	static boolean vibrationEnabled = true;
	static boolean hasSavedGame = false;
	/**
	 * Saved-game bytes, written to and read from the record store only while hasSavedGame is true.
	 */
	static byte[] savedGame = {0};
	/**
	 * Milliseconds left on the loading countdown; it keeps falling below zero, and drawLoading()
	 * uses those negative values to blink its prompt.
	 */
	public static int timerCount;
	public static Image background;
	public static Image imgScrollArrows;
	public static Image imgSelector;
	public static Image imgDivider;
	public static Image imgLogo;
	/**
	 * Rendered labels of the list on screen, with selectedItem as the index into it.
	 */
	static BitmapFont[] items;
	static int selectedItem;
	static BitmapFont titleLabel;
	/**
	 * Rendered lines of the current text page; drawRecords() temporarily points this at other
	 * arrays.
	 */
	static BitmapFont[] textLines;
	static int textScroll = 0;
	/**
	 * Lines per page, computed lazily by drawItemListPaged() from the font height; 0 means not
	 * computed yet.
	 */
	static int linesPerPage = 0;
	static BitmapFont leftSoftFont;
	static BitmapFont rightSoftFont;
	int menuSelectedItem = 0;
	static String[] menuItems;
	/**
	 * Scene that was active when openOptions() ran, or -1 when options and help were reached from
	 * the main menu; those screens use the sign to choose where to go back to.
	 */
	int settingsReturnMode = -1;
	/**
	 * sceneStep of the interrupted scene, restored together with settingsReturnMode.
	 */
	int settingsSelectedItem = -1;
	String settingsReturnLeftLabel = null;
	String settingsReturnRightLabel = null;
	int settingsModeIndex = 0;
	/**
	 * In-game menu entries; updateMenuChoice() treats index 0 as return, 1 as options, 2 as help
	 * and any other index as leaving the game.
	 */
	static String[] pauseMenuItems =
	{
			StringTable.texts[11],
			StringTable.texts[3],
			StringTable.texts[4],
			StringTable.texts[6]
	};
	/**
	 * Entry picked in the level list: 0 with a saved game means the first entry, otherwise
	 * levelChoice - 1 is the level index handed to GameScreen.
	 */
	int levelChoice = 0;
	static String[] levelItems = null;
	static String[] DIFFICULTY_LABELS = new String[]
	{
			StringTable.texts[81],
			StringTable.texts[82],
			StringTable.texts[83]
	};
	int optionsIndex = 0;
	static String[] optionsItems = null;
	/**
	 * Y of the divider under screen titles; the title text is drawn bottom-aligned one pixel above
	 * it.
	 */
	static final int TITLE_Y = BitmapFont.lineHeightOf(0) + 2;
	/**
	 * Top ten scores in descending order, with recordTimes holding each score's time in
	 * milliseconds at the same index; a score of 0 marks an empty slot.
	 */
	static int[] recordScores = new int[10];
	static long[] recordTimes = new long[recordScores.length];
	static BitmapFont[] recordMonthLabels = new BitmapFont[recordScores.length];
	static BitmapFont[] recordScoreLabels = new BitmapFont[recordScores.length];
	/**
	 * Twelve month labels indexed by Calendar.MONTH, which runs from 0 to 11.
	 */
	static final String[] monthNames =
	{
			"\u042f\u043d\u0432\u0430\u0440\u044f", "\u0424\u0435\u0432\u0440\u0430\u043b\u044f",
			"\u041c\u0430\u0440\u0442\u0430", "\u0410\u043f\u0440\u0435\u043b\u044f", "\u041c\u0430\u044f",
			"\u0418\u044e\u043d\u044f", "\u0418\u044e\u043b\u044f", "\u0410\u0432\u0433\u0443\u0441\u0442\u0430",
			"\u0421\u0435\u043d\u0442\u044f\u0431\u0440\u044f", "\u041e\u043a\u0442\u044f\u0431\u0440\u044f",
			"\u041d\u043e\u044f\u0431\u0440\u044f", "\u0414\u0435\u043a\u0430\u0431\u0440\u044f"
	};
	/**
	 * Cleared just before GMidlet.instance.openSiteUrl() in updateSiteLink(); if it is true when
	 * that call returns, the link notice screens follow, otherwise the main menu comes straight
	 * back.
	 */
	static boolean bExit = false;
	MainCanvas()
	{
		// Passing false keeps the keyPressed and keyReleased callbacks, which the key sampling
		// here depends on.
		super(false);
		setFullScreenMode(true);
		paused = false;
		// Builds the main menu labels and queues the title scene; the title is set up by the first
		// run() frame.
		init();
	}
	protected final void hideNotify()
	{
		// pause() must run before suspended is set, because pause() does nothing once suspended is
		// true.
		pause();
		suspended = true;
	}
	protected final void showNotify()
	{
		resume();
	}
	
	/**
	 * Clears paused but leaves suspended as it is, so after the canvas shows again the game still
	 * waits in resumeGame() for a key. Music resumes only for scenes 1 and above other than the
	 * game (3) and the in-game menu (10), and not while suspended.
	 */
	public final void resume()
	{
		if (paused)
		{
			paused = false;
			repaintNeeded = true;
		}
		if (SoundManager.isSoundEnabled() && scene >= 1 && scene != 0x03 && scene != 0x0A)
		{
			if (suspended)
			{
				return;
			}
			SoundManager.resumePlayback();
		}
	}
	
	public final void pause()
	{
		// Stops music and vibration once; a repeated call, or a call while suspended, changes
		// nothing.
		if (!paused)
		{
			if (suspended)
			{
				return;
			}
			SoundManager.stopPlayback();
			SoundManager.stopVibrate();
			paused = true;
		}
	}
	
	public static void clearRepaint()
	{
		repaintNeeded = false;
	}
	
	// Translates a raw key code into one of the KEY_* bit masks
	private static int keyMask(int keyCode)
	{
		switch (keyCode)
		{
			// Several raw codes share a mask: -11, -8 and -7 all become KEY_SOFT_RIGHT. Unknown
			// codes give 0, so they set no bit.
			case -11:
				return KEY_SOFT_RIGHT;
			case -10:
				return KEY_SEND;
			case -8:
				return KEY_SOFT_RIGHT;
			case -7:
				return KEY_SOFT_RIGHT;
			case -6:
				return KEY_SOFT_LEFT;
			case -5:
				return KEY_ACTION;
			case -4:
				return KEY_RIGHT;
			case -3:
				return KEY_LEFT;
			case -2:
				return KEY_DOWN;
			case -1:
				return KEY_UP;
			case Canvas.KEY_POUND:
				return KEY_POUND;
			case Canvas.KEY_STAR:
				return KEY_STAR;
			case Canvas.KEY_NUM0:
				return KEY_NUM0;
			case Canvas.KEY_NUM1:
				return KEY_NUM1;
			case Canvas.KEY_NUM2:
				return KEY_NUM2;
			case Canvas.KEY_NUM3:
				return KEY_NUM3;
			case Canvas.KEY_NUM4:
				return KEY_NUM4;
			case Canvas.KEY_NUM5:
				return KEY_NUM5;
			case Canvas.KEY_NUM6:
				return KEY_NUM6;
			case Canvas.KEY_NUM7:
				return KEY_NUM7;
			case Canvas.KEY_NUM8:
				return KEY_NUM8;
			case Canvas.KEY_NUM9:
				return KEY_NUM9;
			default:
				return 0x00;
		}
	}
	protected final void keyPressed(int keyCode)
	{
		if (inputLock > 0)
		{
			return;
		}
		// Replaces heldKeys with the single new key. If it is a soft key already held at the last
		// sample, pressedKeys and prevHeldKeys are cleared so the next sample reports it as a new
		// press. Example: prevHeldKeys is KEY_SOFT_LEFT and soft-left comes again; prevHeldKeys
		// becomes 0, so the next pressedKeys contains KEY_SOFT_LEFT.
		heldKeys = keyMask(keyCode);
		if ((heldKeys & (prevHeldKeys & (KEY_SOFT_LEFT | KEY_SOFT_RIGHT))) != 0)
		{
			pressedKeys = 0;
			prevHeldKeys = 0;
		}
	}
	protected final void keyRepeated(int keyCode)
	{
		if (inputLock > 0)
		{
			return;
		}
		heldKeys = keyMask(keyCode);
	}
	protected final void keyReleased(int keyCode)
	{
		// A key already seen held at the last sample just has its bit cleared. Otherwise its press
		// has not been sampled, so heldKeys keeps it and releasedMask records it; the next sample
		// reports the press and then clears heldKeys. A tap of the action key inside one 75 ms
		// frame still gives one frame with KEY_ACTION in pressedKeys.
		int keyPressed = prevHeldKeys & keyMask(keyCode);
		if (keyPressed != 0)
		{
			heldKeys &= ~keyMask(keyCode);
		}
		else
		{
			releasedMask |= keyMask(keyCode);
		}
	}
	
	// While suspended, any key press resumes the game
	private void resumeGame()
	{
		// After any key while suspended, it resumes and yields fifty times so other threads can
		// run. It then restarts music track 0 under the same scene rule as resume() and clears
		// every key mask, so the waking key has no effect in the scene. Repaint is requested each
		// frame while suspended so the overlay stays up.
		if (suspended)
		{
			if (pressedKeys != 0)
			{
				suspended = false;
				resume();
				for (int i = 0; i < 50; i++)
				{
					Thread.yield();
				}
				if (SoundManager.isSoundEnabled() && scene >= 1 && scene != 0x03 && scene != 0x0A)
				{
					SoundManager.play(0);
				}
				releasedKeys = pressedKeys = heldKeys = 0;
			}
			repaintNeeded = true;
		}
	}
	
	private static void drawPauseOverlay(Graphics g)
	{
		if (!suspended)
		{
			return;
		}
		// The overlay is a white rounded box across the screen from y 90, sized for two lines of
		// the small bold system font plus 16 pixels, with one text line ending at y 110 and the
		// next starting at y 112.
		g.setClip(0, 0, 176, 220);
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		int h = font.getHeight();
		g.setColor(0xFFFFFF);
		g.fillRoundRect(4, 90, 168, h * 2 + 16, 8, 8);
		g.setColor(0x1F82);
		g.drawRoundRect(4, 90, 168, h * 2 + 16, 8, 8);
		g.setFont(font);
		g.setColor(0xFCD305);
		g.drawString(StringTable.texts[46], 88, 110, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(0x1F82);
		g.drawString(StringTable.texts[0], 88, 112, Graphics.TOP | Graphics.HCENTER);
	}
	
	public final void run()
	{
		scene = 0;
		sceneStep = 0;
		// frameTime first measures the whole previous frame for updateScene(), and is then reused
		// for the time spent in the current frame.
		long frameStart = System.currentTimeMillis();
		long frameTime = 0;
		while (scene != -1)
		{
			if (inputLock > 0)
			{
				inputLock--;
			}
			frameTime = System.currentTimeMillis() - frameStart;
			frameStart = System.currentTimeMillis();
			// While paused the loop only yields, so nothing updates or draws until resume() clears
			// paused.
			if (!paused)
			{
				repaintNeeded = false;
				resumeGame();
				if (!suspended)
				{
					updateScene((int) frameTime);
				}
				// When a repaint happens, paint() samples the keys. Otherwise the same sampling is
				// done here, so pressedKeys and releasedKeys refresh in either case.
				if (repaintNeeded)
				{
					repaintNeeded = false;
					repaint();
					serviceRepaints();
				}
				else
				{
					pressedKeys = ~prevHeldKeys & heldKeys;
					releasedKeys = prevHeldKeys & ~heldKeys;
					prevHeldKeys = heldKeys;
					if (releasedMask != 0)
					{
						heldKeys = 0;
					}
					releasedMask = 0;
				}
				Thread.yield();
				Thread.yield();
				try
				{
					frameTime = System.currentTimeMillis() - frameStart;
					// Pads each frame to 75 ms: a frame that took 30 ms sleeps 45 ms, and one that
					// took 80 ms does not sleep.
					if (frameTime < 75)
					{
						Thread.sleep(75 - frameTime);
					}
					continue;
				}
				catch (Exception e2)
				{
					continue;
				}
			}
			Thread.yield();
		}
		// Reached once a scene sets -1; state is written to the record store before the
		// application is destroyed.
		saveState();
		Thread.yield();
		GMidlet.instance.destroyApp(true);
	}
	
	// Splits text into lines no wider than maxWidth pixels
	private static String[] wrapText(String text, int maxWidth, int fontSize)
	{
		// A null text gives null rather than an empty array.
		if (text == null)
		{
			return null;
		}
		// Initial capacity guess from the width of '0'. With maxWidth 164 and a '0' 8 pixels wide,
		// 164 / 8 = 20 characters per line, so a 100-character text starts with room for 5 lines.
		Vector v = new Vector(text.length() / (maxWidth / BitmapFont.charAdvance('0', fontSize)), 10);
		int lineWidth = 0;
		int wordStart = 0;
		int wordEnd = 0;
		int charIdx = 0;
		char[] charArray = text.toCharArray();
		byte[] charWidths = new byte[charArray.length];
		// Width cache for this call, split by the high and low byte of each char so that only the
		// 256-entry pages in use get allocated. A cached 0 means not looked up yet, so zero-width
		// characters are measured again each time. Widths must fit in a signed byte.
		byte[][] staticCharWidths = new byte[256][];
		for (int i = 0; i < charArray.length; i++)
		{
			char tempCh = charArray[i];
			int hi = tempCh >> 8;
			int lo = tempCh & 0xFF;
			if (staticCharWidths[hi] == null)
			{
				staticCharWidths[hi] = new byte[256];
			}
			byte[] widths = staticCharWidths[hi];
			if (widths[lo] == 0)
			{
				widths[lo] = (byte) BitmapFont.charAdvance(tempCh, fontSize);
			}
			charWidths[i] = widths[lo];
		}
		// wordStart is where the pending line begins, wordEnd the last space seen in it, and
		// lineWidth its width so far.
		while (charIdx < charArray.length)
		{
			char tempCh = charArray[charIdx];
			if (tempCh == '\n')
			{
				v.addElement(new String(charArray, wordStart, charIdx - wordStart));
				wordEnd = ++charIdx;
				wordStart = charIdx;
				lineWidth = 0;
				continue;
			}
			if (tempCh == ' ')
			{
				wordEnd = charIdx;
			}
			lineWidth += charWidths[charIdx];
			// Example with every character 5 pixels wide and maxWidth 20 on "aaa bbb": the space
			// at index 3 brings the width to 20, so "aaa" is emitted, wordStart moves to 4 and the
			// width restarts at 0. "bbb" is emitted after the loop.
			if (lineWidth >= maxWidth)
			{
				// A space exists in the pending line, so the break goes there and the space itself
				// is dropped.
				if (wordEnd != wordStart)
				{
					v.addElement(new String(charArray, wordStart, wordEnd - wordStart));
					wordStart = ++wordEnd;
				}
				else
				{
					// punctuation is kept on the current line
					if (charIdx + 1 < charArray.length)
					{
						if (charArray[charIdx] == '.')
						{
							charIdx++;
							continue;
						}
						if (charArray[charIdx] == ',')
						{
							charIdx++;
							continue;
						}
						if (charArray[charIdx] == '!')
						{
							charIdx++;
							continue;
						}
						if (charArray[charIdx] == '?')
						{
							charIdx++;
							continue;
						}
						if (charArray[charIdx] == ')')
						{
							charIdx++;
							continue;
						}
						if (charArray[charIdx] == ';')
						{
							charIdx++;
							continue;
						}
						if (charArray[charIdx] == ':')
						{
							charIdx++;
							continue;
						}
					}
					// No space to break at, so the word is cut before the overflowing character,
					// which then starts the next line.
					v.addElement(new String(charArray, wordStart, charIdx - wordStart));
					wordStart = charIdx;
					wordEnd = charIdx;
				}
				lineWidth = 0;
				// Re-measures the carried part from wordStart through the current character so the
				// next line starts at its true width.
				for (int i = wordStart; i <= charIdx; i++)
				{
					lineWidth += charWidths[i];
				}
				charIdx++;
				continue;
			}
			charIdx++;
		}
		// Flushes the last line; a text ending in a newline adds no empty line after it.
		if (wordStart < text.length())
		{
			v.addElement(new String(charArray, wordStart, charArray.length - wordStart));
		}
		String[] temp = new String[v.size()];
		for (int k = 0; k < temp.length; k++)
		{
			temp[k] = (String) v.elementAt(k);
		}
		v.removeAllElements();
		return temp;
	}
	
	public final void paint(Graphics g)
	{
		// Samples key edges for this frame, then draws only when not paused. The clip is reset to
		// the whole screen first because draw helpers narrow it.
		pressedKeys = ~prevHeldKeys & heldKeys;
		releasedKeys = prevHeldKeys & ~heldKeys;
		prevHeldKeys = heldKeys;
		if (g != null)
		{
			g.setClip(0, 0, 176, 220);
			g.clipRect(0, 0, 176, 220);
			if (!paused)
			{
				drawScene(g);
				drawPauseOverlay(g);
			}
		}
		if (releasedMask != 0)
		{
			heldKeys = 0;
		}
		releasedMask = 0;
	}
	
	private static final void loadState()
	{
		RecordStore db = null;
		DataInputStream dis = null;
		try
		{
			db = RecordStore.openRecordStore("tim", true);
			if (db.getNumRecords() > 0)
			{
				byte[] record = db.getRecord(1);
				dis = new DataInputStream(new ByteArrayInputStream(record));
				// The store can be closed before parsing because the record bytes are already in
				// memory.
				db.closeRecordStore();
				readState(dis);
				dis.close();
			}
			else
			{
				db.closeRecordStore();
			}
			saveState();
			return;
		}
		catch (Exception e) {}
	}
	
	public static final void saveState()
	{
		// Serialises first, then deletes and recreates the store so that it holds one record.
		// After a successful delete the new store is empty and addRecord() is used. Failures at
		// any step are ignored without notice.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try
		{
			writeState(dos);
			byte[] data = bos.toByteArray();
			dos.close();
			String name = "tim";
			try
			{
				RecordStore.deleteRecordStore(name);
			}
			catch (Exception e)
			{}
			RecordStore writeDb = RecordStore.openRecordStore(name, true);
			if (writeDb != null)
			{
				if (writeDb.getNumRecords() > 0)
				{
					writeDb.setRecord(1, data, 0, data.length);
				}
				else
				{
					writeDb.addRecord(data, 0, data.length);
				}
				writeDb.closeRecordStore();
			}
			return;
		}
		catch (Exception e) {}
	}
	
	private static boolean hasResource(byte[] buffer, String name)
	{
		// True when the resource opened and was read. The buffer is filled as a side effect, and
		// loadImage() relies on that.
		return readResource(buffer, name, 0) >= 0;
	}
	
	public static int readResource(byte[] buffer, String name, int skipBytes)
	{
		// Opens the absolute path "/" + name through the String class, skips skipBytes, then reads
		// until the buffer is full or the stream ends. Returns the byte count, which can be below
		// buffer.length, or -1 when opening or reading throws, which includes a missing resource.
		int result = 0;
		try
		{
			InputStream inputStream = name.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
			while (skipBytes > 0)
			{
				skipBytes -= inputStream.skip(skipBytes);
			}
			int pos = 0;
			while (pos < buffer.length && (result = inputStream.read(buffer, pos, buffer.length - pos)) >= 0)
			{
				pos += result;
			}
			inputStream.close();
			return pos;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
	
	// Images are cut out of the packed resource file "d<imageType>"
	public static final Image loadImage(int offset, int length, int imageType)
	{
		// One pack is cached at a time: a different type drops the old buffer and rereads, so
		// callers load all images of one pack before switching. The hasResource() result is
		// ignored; with no pack the buffer stays zeroed, createImage() throws and null is
		// returned.
		if (currentImageId != imageType)
		{
			imageBuffer = null;
			imageBuffer = new byte[IMAGE_SIZES[imageType]];
			hasResource(imageBuffer, new StringBuffer().append("d").append(imageType).toString());
			currentImageId = imageType;
		}
		try
		{
			return Image.createImage(imageBuffer, offset, length);
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("E loadImage2: ").append(offset).append("|").append(length).toString());
		}
		return null;
	}
	
	public final void commandAction(Command command, Displayable displayable)
	{
		// Returns whatever the command; commands have no effect on this canvas.
		if (displayable != null && displayable.equals(this) && command != null)
		{
			return;
		}
	}
	
	private final void init()
	{
		loadMenuItems();
		enterScene(0);
	}
	
	private static void enterScene(int newScene)
	{
		switchScene(newScene, null, null);
	}
	
	private static void switchScene(int newScene, String leftLabel, String rightLabel)
	{
		// Resetting sceneStep to 0 makes the target's update method run its set-up branch on the
		// next frame, and drawScene() skips drawing until then.
		scene = newScene;
		sceneStep = 0;
		repaintNeeded = true;
		setSoftLabels(leftLabel, rightLabel);
	}
	
	private static void loadMenuItems()
	{
		// With GMidlet.siteUrl set, the menu gains an extra entry at index 5 and the last entry
		// moves to 6; updateMainMenu() undoes this shift when mapping a selection to a scene.
		if (GMidlet.siteUrl != null)
		{
			menuItems = new String[7];
			menuItems[5] = StringTable.texts[13];
			menuItems[6] = StringTable.texts[5];
		}
		else
		{
			menuItems = new String[6];
			menuItems[5] = StringTable.texts[5];
		}
		menuItems[0] = StringTable.texts[1];
		menuItems[1] = StringTable.texts[2];
		menuItems[2] = StringTable.texts[3];
		menuItems[3] = StringTable.texts[4];
		menuItems[4] = StringTable.texts[7];
	}
	private static void writeState(DataOutputStream dos) throws IOException
	{
		// Record layout: vibration flag, difficulty int, ten pairs of score int and time long,
		// saved-game flag, then length and bytes only when that flag is true. readState() must
		// read the same fields in the same order. Sound is not stored; it is chosen on the title
		// screen at each launch.
		dos.writeBoolean(vibrationEnabled);
		dos.writeInt(GameScreen.difficulty);
		for (int i = 0; i < recordScores.length; i++)
		{
			dos.writeInt(recordScores[i]);
			dos.writeLong(recordTimes[i]);
		}
		dos.writeBoolean(hasSavedGame);
		if (hasSavedGame)
		{
			dos.writeInt(savedGame.length);
			for (int i = 0; i < savedGame.length; i++)
			{
				dos.writeByte(savedGame[i]);
			}
		}
	}
	private static void readState(DataInputStream dis) throws IOException
	{
		vibrationEnabled = dis.readBoolean();
		GameScreen.difficulty = dis.readInt();
		for (int i = 0; i < recordScores.length; i++)
		{
			recordScores[i] = dis.readInt();
			recordTimes[i] = dis.readLong();
		}
		hasSavedGame = dis.readBoolean();
		// With no saved game this becomes an empty array, not null.
		savedGame = new byte[hasSavedGame ? dis.readInt() : 0];
		for (int i = 0; i < savedGame.length; i++)
		{
			savedGame[i] = dis.readByte();
		}
	}
	private final void updateScene(int dt)
	{
		// Only the scenes listed here update; any other number, including -1, does nothing here,
		// and -1 also ends the run() loop.
		switch (scene)
		{
			case 0:
				updateTitle();
				return;
			case 1:
				updateLoading(dt, pressedKeys);
				return;
			case 2:
				updateMainMenu(pressedKeys);
				return;
			case 3:
				updateGame(dt, pressedKeys, heldKeys, releasedKeys);
				return;
			case 4:
				updateLevelSelect();
				return;
			case 5:
				updateOptions();
				return;
			case 6:
				updateRecords();
				return;
			case 7:
				updateHelp();
				return;
			case 8:
				updateCodeEntry();
				return;
			case 9:
				updateExitConfirm();
				return;
			case 0x0A:
				updateMenuChoice();
				return;
			case 0x0D:
				updateSiteLink();
				break;
			case 0x0E:
				updateSiteOffer();
				return;
			case 0x16:
				updateNewGameConfirm();
				return;
			default:
				break;
		}
	}
	private final void drawScene(Graphics g)
	{
		if (sceneStep == 0)
		{
			return;
		}
		switch (scene)
		{
			case 0:
				drawTitle(g);
				break;
			case 1:
				drawLoading(g);
				break;
			case 2:
				drawMainMenu(g);
				break;
			case 3:
				drawGame(g);
				break;
			case 4:
				drawLevelSelect(g);
				break;
			case 5:
				drawOptions(g);
				break;
			case 6:
				drawRecords(g);
				break;
			case 7:
				drawHelp(g);
				break;
			case 8:
				drawCodeEntry(g);
				break;
			case 9:
				drawExitConfirm(g);
				break;
			case 0x0A:
				drawMenuChoice(g);
				break;
			case 0x0D:
				drawSiteLink(g);
				break;
			case 0x0E:
				drawSiteOffer(g);
				break;
			case 0x16:
				drawNewGameConfirm(g);
				break;
			default:
				break;
		}
		// Soft-key labels are drawn last so they sit on top of the scene.
		if (sceneStep != 0)
		{
			drawSoftLabels(g);
		}
	}
	
	public static void setSoftLabels(String leftText, String rightText)
	{
		// Releases the old label fonts and builds new ones in font 1; a null text leaves that
		// corner empty.
		if (leftSoftFont != null)
		{
			leftSoftFont.clear();
		}
		leftSoftFont = null;
		if (rightSoftFont != null)
		{
			rightSoftFont.clear();
		}
		rightSoftFont = null;
		leftSoftLabel = leftText;
		rightSoftLabel = rightText;
		if (leftSoftLabel != null)
		{
			leftSoftFont = new BitmapFont(leftSoftLabel, 1);
		}
		if (rightSoftLabel != null)
		{
			rightSoftFont = new BitmapFont(rightSoftLabel, 1);
		}
		repaintNeeded = true;
	}
	private static void drawSoftLabels(Graphics g)
	{
		// Left label sits at the bottom-left corner and right label at the bottom-right corner of
		// the 176×220 screen.
		g.setClip(0, 0, 176, 220);
		if (leftSoftLabel != null && leftSoftFont != null)
		{
			leftSoftFont.draw(g, 1, 219, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (rightSoftLabel != null && rightSoftFont != null)
		{
			rightSoftFont.draw(g, 175, 219, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
	
	private void resetSelection()
	{
		// Marks that no scene waits to be resumed, so help and options then go back to the main
		// menu.
		settingsReturnMode = -1;
		settingsSelectedItem = -1;
	}
	public final void showMenu()
	{
		// Drops the game screen and returns to the main menu with nothing to resume.
		gameScreen = null;
		repaintNeeded = true;
		resetSelection();
		switchScene(2, StringTable.texts[41], null);
	}
	public final void openOptions()
	{
		// Saves the current scene, step and soft labels so updateMenuChoice() can restore them
		// without running their set-up again, then shows the in-game menu at its first entry.
		settingsReturnMode = scene;
		settingsSelectedItem = sceneStep;
		settingsReturnLeftLabel = leftSoftLabel;
		settingsReturnRightLabel = rightSoftLabel;
		settingsModeIndex = 0;
		switchScene(0x0A, StringTable.texts[41], null);
	}
	private static void updateTitle()
	{
		// Step 0 loads the title image and the saved state. Afterwards left soft, 5 or action
		// starts with sound, right soft starts without it, and both lead to scene 1.
		if (sceneStep == 0)
		{
			background = loadImage(5828, 1155, 0);
			repaintNeeded = true;
			sceneStep++;
			titleLabel = new BitmapFont(StringTable.texts[61], 1);
			setSoftLabels(StringTable.texts[44], StringTable.texts[45]);
			loadState();
			return;
		}
		if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_RIGHT | KEY_SOFT_LEFT)) != 0)
		{
			if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
			{
				soundEnabled = true;
			}
			else
			{
				soundEnabled = false;
			}
			switchScene(1, null, null);
			titleLabel = null;
			repaintNeeded = true;
		}
	}
	private static void updateLoading(int dt, int keys)
	{
		// Step 0 loads the splash image and starts a 3000 ms countdown. Step 1 creates the sound
		// system, applies the title-screen choice and falls into the countdown in the same frame.
		// Once the countdown reaches zero, any key goes to the main menu and drops the splash
		// image for garbage collection.
		if (sceneStep == 0)
		{
			background = null;
			background = loadImage(6983, 21694, 0);
			timerCount = 3000;
			repaintNeeded = true;
			sceneStep++;
			return;
		}
		if (sceneStep == 1)
		{
			SoundManager.create();
			if (soundEnabled)
			{
				SoundManager.enableSound();
				SoundManager.play(0);
			}
			else
			{
				SoundManager.disableSound();
			}
			titleLabel = new BitmapFont(StringTable.texts[0], 1);
			repaintNeeded = true;
			sceneStep++;
		}
		timerCount -= dt;
		if (timerCount > 0)
		{
			return;
		}
		repaintNeeded = true;
		if (keys != 0)
		{
			switchScene(2, StringTable.texts[41], null);
			background = null;
			System.gc();
		}
	}
	private final void updateMainMenu(int keys)
	{
		if (sceneStep == 0)
		{
			// Images are loaded only when missing and then kept in static fields; the pack 0
			// images come before the pack 1 logo, so each pack is read at most once here.
			SoundManager.play(0);
			if (background == null)
			{
				background = loadImage(28677, 7994, 0);
			}
			if (imgScrollArrows == null)
			{
				imgScrollArrows = loadImage(36671, 178, 0);
			}
			if (imgSelector == null)
			{
				imgSelector = loadImage(36849, 377, 0);
			}
			if (imgDivider == null)
			{
				imgDivider = loadImage(37226, 108, 0);
			}
			setItems(menuItems, menuSelectedItem);
			setSoftLabels(StringTable.texts[41], null);
			if (imgLogo == null)
			{
				imgLogo = loadImage(0, 8614, 1);
			}
			repaintNeeded = true;
			sceneStep++;
			return;
		}
		updateMenuSelection();
		if ((keys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
		{
			int selected = selectedItem;
			menuSelectedItem = selectedItem;
			// without a site link the menu has no entry 5
			if (selected >= 5 && GMidlet.siteUrl == null)
			{
				selected++;
			}
			// After the shift, entries map to scenes 0 → 4, 1 → 6, 2 → 5, 3 → 7, 4 → 8, 5 → 13 and
			// 6 → 14. Without a site link, index 5 becomes 6.
			switch (selected)
			{
				case 0:
					switchScene(4, StringTable.texts[41], StringTable.texts[42]);
					break;
				case 1:
					switchScene(6, null, StringTable.texts[42]);
					break;
				case 2:
					switchScene(5, StringTable.texts[43], StringTable.texts[42]);
					break;
				case 3:
					switchScene(7, null, StringTable.texts[42]);
					break;
				case 4:
					switchScene(8, null, StringTable.texts[42]);
					break;
				case 5:
					switchScene(13, null, null);
					break;
				case 6:
					switchScene(0x0E, StringTable.texts[44], StringTable.texts[45]);
					break;
				default:
					break;
			}
			repaintNeeded = true;
		}
	}
	private final void updateGame(int dt, int keysPressed, int keysHeld, int keysReleased)
	{
		// Step 0 stops menu music and builds the GameScreen. A positive levelChoice selects level
		// index levelChoice - 1, while 0 leaves the index as GameScreen has it. Later frames hand
		// the frame time and key masks to the game and request a repaint.
		if (sceneStep == 0)
		{
			SoundManager.stopPlayback();
			gameScreen = new GameScreen(this);
			if (levelChoice > 0)
			{
				GameScreen.levelIndex = levelChoice - 1;
			}
			sceneStep++;
			repaintNeeded = true;
			return;
		}
		if (gameScreen != null)
		{
			gameScreen.handleInput(dt, keysPressed, keysHeld, keysReleased);
			repaintNeeded = true;
		}
	}
	private static void drawTitle(Graphics g)
	{
		g.setColor(0x5A0000);
		g.fillRect(0, 0, 176, 220);
		if (background != null)
		{
			g.drawImage(background, 88, 55, Graphics.VCENTER | Graphics.HCENTER);
		}
		if (titleLabel != null)
		{
			titleLabel.draw(g, 88, 110, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	private static void drawLoading(Graphics g)
	{
		if (background != null)
		{
			g.drawImage(background, 88, 110, Graphics.VCENTER | Graphics.HCENTER);
		}
		// blinking prompt once loading time has passed
		if (timerCount < 0 && timerCount % 1000 > -300 && titleLabel != null)
		{
			// Java's % keeps the sign, so timerCount % 1000 runs from 0 down to -999 and the
			// prompt shows while it is above -300: visible at -250, hidden at -1400.
			titleLabel.draw(g, 88, 202, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
	private final void drawMainMenu(Graphics g)
	{
		drawBackground(g);
		// The list fills the space between the logo and y 200, below which the soft labels sit.
		int y = 2;
		if (imgLogo != null)
		{
			g.drawImage(imgLogo, 88, 2, Graphics.TOP | Graphics.HCENTER);
			y = 2 + imgLogo.getHeight();
			y += 2;
		}
		drawItems(g, y, 200);
	}
	private static void drawGame(Graphics g)
	{
		g.setClip(0, 0, 176, 220);
		if (gameScreen != null)
		{
			gameScreen.paint(g);
		}
	}
	private static void setItems(String[] labels, int initialSelection)
	{
		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				items[i] = null;
			}
			items = null;
		}
		items = new BitmapFont[labels.length];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = new BitmapFont(labels[i], 0);
		}
		// The selection is not range-checked here; updateMenuSelection() resets an out-of-range
		// value to 0.
		selectedItem = initialSelection;
	}
	private static void updateMenuSelection()
	{
		if (items == null)
		{
			return;
		}
		if (selectedItem < 0 || selectedItem >= items.length)
		{
			selectedItem = 0;
		}
		// Up or 2 moves up and down or 8 moves down, stopping at the ends without wrapping; up
		// wins when both are pressed.
		if ((pressedKeys & (KEY_UP | KEY_NUM2)) != 0)
		{
			if (selectedItem > 0)
			{
				selectedItem--;
				repaintNeeded = true;
				return;
			}
		}
		else if ((pressedKeys & (KEY_DOWN | KEY_NUM8)) != 0 && selectedItem < items.length - 1)
		{
			selectedItem++;
			repaintNeeded = true;
		}
	}
	private static void drawItems(Graphics g, int y, int h)
	{
		drawItemsPage(g, y, h);
	}
	private static void drawItemsPage(Graphics g, int y, int h)
	{
		if (items == null)
		{
			return;
		}
		int lineHeight = items[0].getHeight() + 1;
		// Rows that fit between y and h, capped at the item count; the leftover height is then
		// split above and below the block.
		int visibleItems = (h - y + 1) / lineHeight;
		if (visibleItems > items.length)
		{
			visibleItems = items.length;
		}
		y += (h - y - (lineHeight * visibleItems - 1)) / 2;
		// Keeps the selection near the middle, then clamps so the last page is full. With 13
		// items, 10 visible and selection 12, the start is 12 - 5 = 7; 7 + 10 ≥ 13 moves it to 3,
		// showing items 3 to 12.
		int startIdx = Math.max(0, selectedItem - visibleItems / 2);
		if (startIdx + visibleItems >= items.length)
		{
			startIdx = items.length - visibleItems;
		}
		int halfHeight = items[0].getHeight() / 2;
		for (int i = 0; i < visibleItems; i++)
		{
			items[i + startIdx].draw(g, 88, y, Graphics.TOP | Graphics.HCENTER);
			if (i + startIdx == selectedItem)
			{
				// Selector images go on both sides of the selected label, each a quarter of the
				// selector width away from the text.
				int w = items[i + startIdx].getTextWidth() / 2 + imgSelector.getWidth() / 4;
				g.drawImage(imgSelector, 88 - w, y + halfHeight, Graphics.VCENTER | Graphics.RIGHT);
				g.drawImage(imgSelector, 88 + w, y + halfHeight, Graphics.VCENTER | Graphics.LEFT);
			}
			y += lineHeight;
		}
		boolean canScrollUp = startIdx > 0;
		boolean canScrollDown = startIdx >= 0 && startIdx < items.length - visibleItems;
		drawScrollArrows(g, canScrollUp, canScrollDown);
	}
	private static void drawScrollArrows(Graphics g, boolean scrollUp, boolean scrollDown)
	{
		drawScrollArrowsAt(g, scrollUp, scrollDown, 220);
	}
	// The arrow image holds both arrows side by side; one half is clipped when only one direction applies
	private static void drawScrollArrowsAt(Graphics g, boolean canScrollUp, boolean canScrollDown, int height)
	{
		if (!canScrollUp && !canScrollDown || imgScrollArrows == null)
		{
			return;
		}
		int bottom = height - 1;
		int y;
		// On the full screen the arrows sit at least 20 pixels above the bottom edge, above the
		// soft-key labels.
		if (height == 220)
		{
			y = bottom - Math.max(20, imgScrollArrows.getHeight());
		}
		else
		{
			y = bottom - imgScrollArrows.getHeight();
		}
		if (canScrollUp && canScrollDown)
		{
			g.drawImage(imgScrollArrows, 88, y, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		// For one direction, the clip is half the image wide and centred at x 88, and the image is
		// shifted so its left half (up) or right half (down) falls inside. The clip is reset
		// afterwards because later drawing expects the full screen.
		int e = imgScrollArrows.getWidth() / 2;
		g.setClip(88 - e / 2, y, e, imgScrollArrows.getHeight());
		g.drawImage(imgScrollArrows, 88 - e / 2 - (canScrollUp ? 0 : e), y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 176, 220);
	}
	public static void clearItems()
	{
		// Drops the title and the text lines; the record columns live in their own arrays and are
		// untouched.
		titleLabel = null;
		if (textLines != null)
		{
			for (int i = 0; i < textLines.length; i++)
			{
				textLines[i] = null;
			}
			textLines = null;
		}
	}
	public static void setText(String title, String text)
	{
		// Wraps to 164 pixels in font 1, leaving 6 pixels at each side of the screen, and resets
		// scrolling so the page size is recomputed at the next draw.
		clearItems();
		if (title != null)
		{
			titleLabel = new BitmapFont(title, 0);
		}
		String[] temp = wrapText(text, 164, 1);
		textLines = new BitmapFont[temp.length];
		for (int i = 0; i < textLines.length; i++)
		{
			textLines[i] = new BitmapFont(temp[i], 1);
		}
		textScroll = 0;
		linesPerPage = 0;
	}
	static void scrollList(BitmapFont[] fontList, int pageSize)
	{
		// Moves a page at a time, doing nothing when the whole list fits on the first page. With
		// 25 lines and pages of 10, textScroll goes 0, 10, 20 and stops. Until the first draw sets
		// linesPerPage, the page size passed in is 0 and nothing moves.
		if (fontList == null)
		{
			return;
		}
		if (textScroll == 0 && textScroll + pageSize >= fontList.length)
		{
			return;
		}
		if ((pressedKeys & (KEY_UP | KEY_NUM2)) != 0)
		{
			textScroll -= pageSize;
			if (textScroll < 0)
			{
				textScroll = 0;
				return;
			}
			repaintNeeded = true;
			return;
		}
		if ((pressedKeys & (KEY_DOWN | KEY_NUM8)) != 0 && textScroll + pageSize < fontList.length)
		{
			textScroll += pageSize;
			repaintNeeded = true;
		}
	}
	private final void drawHeader(Graphics g)
	{
		drawBackground(g);
		drawTitleLabel(g);
	}
	private static void drawTitleLabel(Graphics g)
	{
		if (titleLabel != null)
		{
			titleLabel.draw(g, 88, TITLE_Y - 1, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(imgDivider, 88, TITLE_Y, Graphics.TOP | Graphics.HCENTER);
		}
	}
	private void drawHelp(Graphics g)
	{
		drawLabelList(g);
	}
	private final void drawLabelList(Graphics g)
	{
		if (sceneStep == 0)
		{
			return;
		}
		drawHeader(g);
		// Text starts one title line below the divider, centred, since align 1 equals
		// Graphics.HCENTER.
		drawItemList(g, 88, TITLE_Y + BitmapFont.lineHeightOf(0) + 4, 200, 1);
	}
	private static void drawItemList(Graphics g, int x, int y, int bottom, int align)
	{
		drawItemListPaged(g, x, y, bottom, align, 220);
	}
	public static void drawItemListPaged(Graphics g, int defaultX, int y, int bottom, int align, int h)
	{
		// Page size is fixed at the first draw after a reset, from the first line's height, so
		// columns drawn with the same arguments line up. The block is centred between y and
		// bottom, and a list shorter than a page moves down by half of its unused rows. Only the
		// horizontal bits of align are kept, combined with TOP.
		if (textLines != null && textLines[0] != null)
		{
			int lineHeight = textLines[0].getHeight() + 1;
			if (linesPerPage == 0)
			{
				linesPerPage = (bottom - y + 1) / lineHeight;
			}
			int lineY = y + (bottom - y - linesPerPage * lineHeight + 1 >> 1);
			if (textLines.length < linesPerPage)
			{
				lineY += (linesPerPage - textLines.length) * lineHeight / 2;
			}
			int i = textScroll;
			int visibleCount = 0;
			for (; i < textLines.length && visibleCount < linesPerPage; i++, visibleCount++)
			{
				if (textLines[i] != null)
				{
					textLines[i].draw(g, defaultX, lineY, Graphics.TOP | (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT) & align);
				}
				lineY += lineHeight;
			}
			boolean canScrollUp = textScroll > 0;
			boolean canScrollDown = textScroll >= 0 && textScroll < textLines.length - linesPerPage;
			drawScrollArrowsAt(g, canScrollUp, canScrollDown, h);
			return;
		}
	}
	private final void updateHelp()
	{
		if (sceneStep == 0)
		{
			setText(StringTable.texts[4], StringTable.texts[66]);
			setSoftLabels(null, StringTable.texts[42]);
			sceneStep++;
			return;
		}
		scrollList(textLines, linesPerPage);
		// Right soft returns to the in-game menu when a scene waits to be resumed, else to the
		// main menu.
		if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
		{
			clearItems();
			switchScene(settingsReturnMode < 0 ? 2 : 10, StringTable.texts[41], null);
		}
	}
	private static void updateExitConfirm()
	{
		if (sceneStep == 0)
		{
			setText(StringTable.texts[5], StringTable.texts[62]);
			setSoftLabels(StringTable.texts[44], StringTable.texts[45]);
			sceneStep++;
			return;
		}
		scrollList(textLines, linesPerPage);
		// Confirming stops music and sets scene -1, which ends run() and saves the state; right
		// soft goes back to the main menu.
		if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
		{
			SoundManager.stopPlayback();
			clearItems();
			switchScene(-1, null, null);
		}
		if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
		{
			clearItems();
			switchScene(2, StringTable.texts[41], null);
		}
	}
	private void drawExitConfirm(Graphics g)
	{
		drawLabelList(g);
	}
	private static void updateCodeEntry()
	{
		if (sceneStep == 0)
		{
			// The page combines three texts with GMidlet.version; numericInput starts empty on
			// each visit.
			setText(StringTable.texts[7], new StringBuffer().append(StringTable.texts[67]).append("\n").append(StringTable.texts[68]).append(GMidlet.version).append("\n").append(StringTable.texts[70]).toString());
			setSoftLabels(null, StringTable.texts[42]);
			sceneStep++;
			numericInput = "";
			return;
		}
		scrollList(textLines, linesPerPage);
		if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
		{
			clearItems();
			switchScene(2, StringTable.texts[41], null);
		}
		// any digit key
		if (!inputMode && (pressedKeys & 0x3FF00) != 0)
		{
			// 0x3FF00 covers bits 8 to 17, KEY_NUM1 to KEY_NUM0. One digit is taken per frame,
			// checked from 0 upward, and 2 or 8 also page the text through scrollList() in the
			// same frame.
			if ((pressedKeys & KEY_NUM0) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("0").toString();
			}
			else if ((pressedKeys & KEY_NUM1) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("1").toString();
			}
			else if ((pressedKeys & KEY_NUM2) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("2").toString();
			}
			else if ((pressedKeys & KEY_NUM3) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("3").toString();
			}
			else if ((pressedKeys & KEY_NUM4) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("4").toString();
			}
			else if ((pressedKeys & KEY_NUM5) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("5").toString();
			}
			else if ((pressedKeys & KEY_NUM6) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("6").toString();
			}
			else if ((pressedKeys & KEY_NUM7) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("7").toString();
			}
			else if ((pressedKeys & KEY_NUM8) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("8").toString();
			}
			else if ((pressedKeys & KEY_NUM9) != 0)
			{
				numericInput = new StringBuffer().append(numericInput).append("9").toString();
			}
			// Matching StringTable.texts[72] exactly sets inputMode. A wrong entry of the target's
			// length stays until one more digit makes it too long, which empties it.
			if (numericInput.length() > StringTable.texts[72].length())
			{
				numericInput = "";
			}
			else if (numericInput.equals(StringTable.texts[72]))
			{
				inputMode = true;
			}
			repaintNeeded = true;
		}
	}
	private void drawCodeEntry(Graphics g)
	{
		drawLabelList(g);
		if (inputMode)
		{
			g.setColor(0xFF0000);
			g.drawRect(5, 5, 166, 210);
			g.drawString(StringTable.texts[71], 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	private final void updateMenuChoice()
	{
		if (sceneStep == 0)
		{
			sceneStep++;
			repaintNeeded = true;
			setItems(pauseMenuItems, settingsModeIndex);
			return;
		}
		updateMenuSelection();
		if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
		{
			settingsModeIndex = selectedItem;
			switch (settingsModeIndex)
			{
				case 0:
					// back to the interrupted scene
					scene = settingsReturnMode;
					// Setting scene and sceneStep directly, not through switchScene(), resumes the
					// interrupted scene where it was instead of setting it up again.
					sceneStep = settingsSelectedItem;
					resetSelection();
					repaintNeeded = true;
					setSoftLabels(settingsReturnLeftLabel, settingsReturnRightLabel);
					return;
				case 1:
					switchScene(5, StringTable.texts[41], StringTable.texts[42]);
					return;
				case 2:
					switchScene(7, null, StringTable.texts[42]);
					return;
				// Any further entry frees the game and returns to the main menu with nothing to
				// resume.
				default:
					gameScreen.releaseResources();
					gameScreen = null;
					repaintNeeded = true;
					resetSelection();
					switchScene(2, StringTable.texts[41], null);
					break;
			}
		}
	}
	private final void drawMenuChoice(Graphics g)
	{
		// During a game this draws the game, then a 110-pixel band from y 55 with the menu inside
		// it. Without a game only the title and the list are drawn.
		if (gameScreen != null)
		{
			gameScreen.paint(g);
			g.setClip(0, 0, 176, 220);
			drawBorderBars(g, 55, 110);
			drawItemsPage(g, 55, 165);
			return;
		}
		drawTitleLabel(g);
		drawItems(g, TITLE_Y, 180);
	}
	private static void drawBorderBars(Graphics g, int y1, int height)
	{
		g.setColor(0x5A0000);
		g.fillRect(0, y1, 176, height);
		if (imgDivider != null)
		{
			// Dividers are centred on the band's top and bottom edges: one ends half a divider
			// below the top, the other starts half a divider above the bottom.
			int halfHeight = imgDivider.getHeight() / 2;
			g.drawImage(imgDivider, 0, y1 + halfHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(imgDivider, 0, y1 + height - halfHeight, Graphics.LEFT | Graphics.TOP);
		}
	}
	private final void updateLevelSelect()
	{
		if (sceneStep == 0)
		{
			sceneStep++;
			levelChoice = 0;
			titleLabel = new BitmapFont(StringTable.texts[1], 0);
			// with a saved game the list starts with a "continue" entry
			if (hasSavedGame)
			{
				// Fourteen entries: the first entry plus 13 level names from texts 14 to 26.
				levelItems = new String[14];
				levelItems[0] = StringTable.texts[11];
				for (int i = 0; i < 13; i++)
				{
					levelItems[1 + i] = StringTable.texts[14 + i];
				}
			}
			else
			{
				levelItems = new String[13];
				for (int i = 0; i < 13; i++)
				{
					levelItems[i] = StringTable.texts[14 + i];
				}
			}
			setItems(levelItems, levelChoice);
			setSoftLabels(StringTable.texts[41], StringTable.texts[42]);
			return;
		}
		int previous = selectedItem;
		updateMenuSelection();
		// When the highlight moves, the left soft label is hidden for locked levels. With
		// unlockedLevel 2 and no saved game, item 3 maps to level 4, and 4 - 1 > 2, so it is
		// locked.
		if (previous != selectedItem)
		{
			int level = selectedItem;
			if (!hasSavedGame)
			{
				level++;
			}
			if (level - 1 > unlockedLevel)
			{
				setSoftLabels(null, StringTable.texts[42]);
			}
			else
			{
				setSoftLabels(StringTable.texts[41], StringTable.texts[42]);
			}
		}
		if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
		{
			switchScene(2, StringTable.texts[41], null);
			return;
		}
		if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
		{
			levelChoice = selectedItem;
			if (!hasSavedGame)
			{
				levelChoice++;
			}
			if (levelChoice - 1 > unlockedLevel)
			{
				return;
			}
			// Item 0 with a saved game starts at once; picking a level while a game is saved goes
			// through confirmation in scene 22 first.
			if (hasSavedGame && selectedItem >= 1)
			{
				switchScene(0x16, StringTable.texts[44], StringTable.texts[45]);
			}
			else
			{
				switchScene(3, null, null);
			}
			repaintNeeded = true;
		}
	}
	private final void drawLevelSelect(Graphics g)
	{
		drawListScreen(g);
	}
	private final void drawListScreen(Graphics g)
	{
		drawBackground(g);
		drawTitleLabel(g);
		drawItems(g, TITLE_Y + BitmapFont.lineHeightOf(0) + 2, 200);
	}
	private static void drawBackground(Graphics g)
	{
		if (background != null)
		{
			// Tiles the background across the screen width from the top.
			for (int x = 0; x < 176; x += background.getWidth())
			{
				g.drawImage(background, x, 0, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	private static void updateNewGameConfirm()
	{
		if (sceneStep == 0)
		{
			setText(StringTable.texts[12], StringTable.texts[60]);
			setSoftLabels(StringTable.texts[44], StringTable.texts[45]);
			sceneStep++;
			return;
		}
		scrollList(textLines, linesPerPage);
		if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
		{
			// Confirming clears the saved-game flag and starts the game with the levelChoice
			// already set; right soft goes back to the level list.
			clearItems();
			hasSavedGame = false;
			switchScene(3, null, null);
		}
		if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
		{
			clearItems();
			switchScene(4, StringTable.texts[41], null);
		}
	}
	private final void drawNewGameConfirm(Graphics g)
	{
		drawLabelList(g);
	}
	private final void updateOptions()
	{
		if (sceneStep == 0)
		{
			sceneStep++;
			repaintNeeded = true;
			optionsIndex = 0;
			titleLabel = new BitmapFont(StringTable.texts[3], 0);
			// The difficulty entry exists only when options were opened from the main menu; from
			// the in-game menu the list has two entries.
			optionsItems = new String[settingsReturnMode < 0 ? 3 : 2];
			refreshOptionLabels();
			return;
		}
		updateMenuSelection();
		if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
		{
			optionsIndex = selectedItem;
			switch (selectedItem)
			{
				case 0:
					soundEnabled = !soundEnabled;
					if (soundEnabled)
					{
						SoundManager.enableSound();
						SoundManager.play(0);
						break;
					}
					SoundManager.stopPlayback();
					SoundManager.disableSound();
					break;
				case 1:
					vibrationEnabled = !vibrationEnabled;
					if (vibrationEnabled)
					{
						SoundManager.vibrate();
						break;
					}
					SoundManager.stopVibrate();
					break;
				case 2:
					// Cycles 0, 1, 2, 0 over the three difficulty labels.
					if (++GameScreen.difficulty >= DIFFICULTY_LABELS.length)
					{
						GameScreen.difficulty = 0;
					}
					break;
				default:
					break;
			}
			// Labels are rebuilt so the list shows the new value, and optionsIndex keeps the
			// cursor on the changed entry.
			refreshOptionLabels();
		}
		if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
		{
			if (settingsReturnMode < 0)
			{
				switchScene(2, StringTable.texts[41], null);
				return;
			}
			// From the in-game menu, music is stopped before going back to scene 10.
			SoundManager.stopPlayback();
			switchScene(0x0A, StringTable.texts[41], null);
		}
	}
	private void refreshOptionLabels()
	{
		if (optionsItems != null)
		{
			// Each entry is a caption text followed by texts[9] when the setting is on or
			// texts[10] when off.
			optionsItems[0] = new StringBuffer().append(StringTable.texts[8]).append(StringTable.texts[soundEnabled ? 9 : 10]).toString();
			optionsItems[1] = new StringBuffer().append(StringTable.texts[84]).append(StringTable.texts[vibrationEnabled ? 9 : 10]).toString();
			if (optionsItems.length >= 3)
			{
				optionsItems[2] = new StringBuffer().append(StringTable.texts[85]).append(DIFFICULTY_LABELS[GameScreen.difficulty]).toString();
			}
			setItems(optionsItems, optionsIndex);
			repaintNeeded = true;
		}
	}
	private final void drawOptions(Graphics g)
	{
		drawListScreen(g);
	}
	private static void updateRecords()
	{
		switch (sceneStep)
		{
			case 0:
				{
					// Step 0 builds three parallel columns, step 1 shows and scrolls them, and
					// step 2 asks whether to clear them.
					clearItems();
					textLines = new BitmapFont[recordMonthLabels.length];
					titleLabel = new BitmapFont(StringTable.texts[2], 0);
					Calendar calendar = Calendar.getInstance();
					for (int i = 0; i < recordMonthLabels.length; i++)
					{
						recordMonthLabels[i] = null;
						recordScoreLabels[i] = null;
						if (recordScores[i] > 0)
						{
							calendar.setTime(new Date(recordTimes[i]));
							int month = calendar.get(Calendar.MONTH);
							int day = calendar.get(Calendar.DAY_OF_MONTH);
							// The day goes in textLines and the month in recordMonthLabels with
							// four leading spaces, so it sits to the right of the day in the same
							// left-aligned column.
							textLines[i] = new BitmapFont(new StringBuffer().append("").append(day).toString(), 1);
							recordMonthLabels[i] = new BitmapFont(new StringBuffer().append("    ").append(monthNames[month]).toString(), 1);
							String s = new StringBuffer().append("").append(recordScores[i]).toString();
							// Scores are zero-padded to five digits, so 42 becomes 00042; longer
							// scores are kept as they are.
							while (s.length() < 5)
							{
								s = new StringBuffer().append("0").append(s).toString();
							}
							recordScoreLabels[i] = new BitmapFont(s, 1);
						}
						else
						{
							// Empty slots get placeholders; textLines[i] stays null and
							// drawItemListPaged() skips it.
							recordMonthLabels[i] = new BitmapFont("--", 1);
							recordScoreLabels[i] = new BitmapFont("---", 1);
						}
					}
					textScroll = 0;
					linesPerPage = 0;
					setSoftLabels(StringTable.texts[86], StringTable.texts[42]);
					sceneStep++;
					repaintNeeded = true;
					return;
				}
			case 1:
				scrollList(textLines, linesPerPage);
				if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
				{
					clearItems();
					setText(StringTable.texts[65], StringTable.texts[63]);
					setSoftLabels(StringTable.texts[44], StringTable.texts[45]);
					sceneStep++;
				}
				if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
				{
					clearItems();
					switchScene(2, StringTable.texts[41], null);
					return;
				}
				break;
			case 2:
				// confirm clearing the records
				if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
				{
					setSoftLabels(StringTable.texts[86], StringTable.texts[42]);
					// Returning to step 0 rebuilds the columns from the cleared arrays on the next
					// frame.
					sceneStep = 0;
					for (int i = 0; i < recordScores.length; i++)
					{
						recordScores[i] = 0;
						recordTimes[i] = 0L;
					}
					// Clearing also drops the saved game and writes everything to the record store
					// at once.
					hasSavedGame = false;
					saveState();
				}
				if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
				{
					setSoftLabels(StringTable.texts[86], StringTable.texts[42]);
					clearItems();
					sceneStep = 0;
				}
				break;
			default:
				break;
		}
	}
	private void drawRecords(Graphics g)
	{
		switch (sceneStep)
		{
			case 1:
				{
					drawHeader(g);
					// Draws three columns by pointing textLines at each array in turn. They share
					// textScroll and linesPerPage, so rows stay aligned, and textLines is restored
					// because scrolling and clearItems() work on it.
					BitmapFont[] tmp = textLines;
					drawItemList(g, 4, TITLE_Y + BitmapFont.lineHeightOf(0) + 4, 200, Graphics.LEFT);
					textLines = recordMonthLabels;
					drawItemList(g, 4, TITLE_Y + BitmapFont.lineHeightOf(0) + 4, 200, Graphics.LEFT);
					textLines = recordScoreLabels;
					drawItemList(g, 172, TITLE_Y + BitmapFont.lineHeightOf(0) + 4, 200, Graphics.RIGHT);
					textLines = tmp;
					return;
				}
			case 2:
				drawLabelList(g);
				break;
			default:
				break;
		}
	}
	static void recordScore(int score)
	{
		// Inserts into the descending list, shifting lower entries down and dropping the last. A
		// tie goes after existing equal scores: with 500, 300, 0 and so on, a new 300 lands at
		// index 2. A score not above any stored one is not kept, and nothing is saved here.
		for (int i = 0; i < recordScores.length; i++)
		{
			if (recordScores[i] < score)
			{
				for (int j = recordScores.length - 1; j > i; j--)
				{
					recordScores[j] = recordScores[j - 1];
					recordTimes[j] = recordTimes[j - 1];
				}
				recordScores[i] = score;
				recordTimes[i] = Calendar.getInstance().getTime().getTime();
				return;
			}
		}
	}
	private static void updateSiteLink()
	{
		switch (sceneStep)
		{
			case 0:
				bExit = false;
				GMidlet.instance.openSiteUrl();
				if (!bExit)
				{
					switchScene(2, StringTable.texts[41], null);
					return;
				}
				sceneStep++;
				return;
			// Step 1 sets up the notice and falls through, so the same frame already handles
			// scrolling.
			case 1:
				setText(null, StringTable.texts[58]);
				setSoftLabels(null, StringTable.texts[47]);
				sceneStep++;
				repaintNeeded = true;
				// falls through
			case 2:
				scrollList(textLines, linesPerPage);
				if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
				{
					clearItems();
					sceneStep++;
					return;
				}
				break;
			case 3:
				// Step 3 rereads GMidlet.siteUrl before showing it.
				GMidlet.instance.readSiteUrl();
				setText(StringTable.texts[13], new StringBuffer().append(StringTable.texts[59]).append(GMidlet.siteUrl).toString());
				setSoftLabels(null, StringTable.texts[42]);
				sceneStep++;
				repaintNeeded = true;
				return;
			case 4:
				scrollList(textLines, linesPerPage);
				if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
				{
					clearItems();
					// Main menu set-up replaces the null soft labels passed here.
					switchScene(2, null, null);
				}
				break;
			default:
				break;
		}
	}
	private final void drawSiteLink(Graphics g)
	{
		drawLabelList(g);
	}
	private final void drawSiteOffer(Graphics g)
	{
		drawLabelList(g);
	}
	private static void updateSiteOffer()
	{
		if (sceneStep == 0)
		{
			// Sets GMidlet.siteUrl from the string table before asking; confirming opens scene 13
			// and right soft goes to scene 9.
			GMidlet.siteUrl = StringTable.texts[101];
			setText(StringTable.texts[65], StringTable.texts[100]);
			setSoftLabels(StringTable.texts[44], StringTable.texts[45]);
			sceneStep++;
			repaintNeeded = true;
			return;
		}
		scrollList(textLines, linesPerPage);
		repaintNeeded = true;
		if ((pressedKeys & (KEY_NUM5 | KEY_ACTION | KEY_SOFT_LEFT)) != 0)
		{
			switchScene(13, null, null);
		}
		if ((pressedKeys & KEY_SOFT_RIGHT) != 0)
		{
			switchScene(9, StringTable.texts[44], StringTable.texts[45]);
		}
	}
}
