/*
 * Serves as the MIDlet entry point: it loads the string table from /lng, reads version and site
 * URL from application properties, and runs one MainCanvas on its own thread.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GMidlet extends MIDlet { 
    static GMidlet instance = null;
    static MainCanvas canvas = null;
    public static String version = "0.0.0";
	public static String siteUrl = null;
	
    public GMidlet() {
        try { 
            StringTable.load("/lng");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
		
		// checkLicense always yields true, since isEnabled always returns true.
		valid = checkLicense();
		
        version = getAppProperty("MIDlet-Version");
        if (version == null) {
            version = "1.0.0";
        }
		
		readSiteUrl();
    }
	
	public final void readSiteUrl() {
		siteUrl = getAppProperty( "SiteURL" );
	}
	
	/**
	 * platformRequest returns true when the MIDlet must exit before the request can be handled, so
	 * the app then destroys itself. A thrown exception sets MainCanvas.bExit instead.
	 */
	public final void openSiteUrl() {
		if (siteUrl != null) {
			boolean wap = false;
			try {
				wap = platformRequest( siteUrl );
				Thread.sleep(100);
				MainCanvas.bExit = false;
			} catch (Exception e) {
				MainCanvas.bExit = true;
			}
			if (wap)
				destroyApp(true);
		}
	}
    public final void startApp() {
        // Only the first start creates the canvas and its thread. Later starts show the same
        // canvas and resume it.
        if (instance == null) {
            instance = this;
            canvas = new MainCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            (new Thread(canvas)).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.resume();
        }
    }

    public final void pauseApp() {
        if (!canvas.paused) {
            canvas.pause();
        }
    }

    public final void destroyApp(final boolean unconditional) {
        MainCanvas.clearRepaint();
        instance = null;
        canvas = null;
        notifyDestroyed();
    }
	
    private static boolean isEnabled() {
        return true;
    }
	
    private boolean checkLicense() { 
		if (!isEnabled() && !isEnabled() && !isEnabled() && !isEnabled() && !isEnabled())
			return false;
		return true;
    }
	static boolean valid = false;
}
