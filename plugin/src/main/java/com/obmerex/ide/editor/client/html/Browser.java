/*
 * Hosts the Windows "Shell.Explorer" OLE control inside an SWT composite so a page can be shown by
 * URL. The constructor creates the control site, activates it in place, wraps it in an
 * OleAutomation and registers one OleListener for the events named by the constants. That listener
 * updates the back, forward, location, size and globalDispatch fields. setUrl drives the control
 * through automation by invoking its Navigate method, and isForwardEnabled reports state the
 * listener recorded.
 */
package com.obmerex.ide.editor.client.html;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.internal.ole.win32.IDispatch;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleControlSite;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.OleListener;
import org.eclipse.swt.ole.win32.Variant;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class Browser extends Composite {
	/**
	 * Field initializers run before the constructor body, so the frame already exists when the
	 * control site is created on it.
	 */
	OleFrame frame = new OleFrame(this, SWT.NONE);
	OleControlSite site;
	OleAutomation auto;

	boolean back, forward;
	Point location, size;
	/**
	 * Holds the address of the dispatch from the first NavigateComplete2 seen while this is zero,
	 * and is cleared when DocumentComplete arrives for that same dispatch.
	 */
	int globalDispatch;
	String html;

	static final int BeforeNavigate2 = 250;
	static final int CommandStateChange = 105;
	static final int DocumentComplete = 259;
	static final int NavigateComplete2 = 252;
	static final int NewWindow2 = 251;
	static final int OnVisible = 254;
	static final int ProgressChange = 108;
	static final int RegisterAsBrowser = 552;
	static final int StatusTextChange = 102;
	static final int TitleChange = 113;
	static final int WindowClosing = 263;
	static final int WindowSetHeight = 267;
	static final int WindowSetLeft = 264;
	static final int WindowSetTop = 265;
	static final int WindowSetWidth = 266;
	
	static final short CSC_NAVIGATEFORWARD = 1;
	static final short CSC_NAVIGATEBACK = 2;
		
	static final int INET_E_DEFAULT_ACTION 			= 0x800C0011;

	static final int URLPOLICY_ALLOW = 0x00;
	static final int URLPOLICY_DISALLOW = 0x03;
	static final int URLZONE_LOCAL_MACHINE = 0x00;
	static final int URLZONE_INTRANET = 0x01;	
	static final int URLACTION_ACTIVEX_MIN = 0x1200;
	static final int URLACTION_ACTIVEX_MAX = 0x13ff;
	static final int URLACTION_JAVA_MIN = 0x1C00;
	static final int URLPOLICY_JAVA_LOW = 0x00030000;
	static final int URLACTION_JAVA_MAX = 0x1cff;
	
	static final int DISPID_AMBIENT_DLCONTROL = -5512;
	static final int DLCTL_DLIMAGES			= 0x00000010;
	static final int DLCTL_VIDEOS				= 0x00000020;
	static final int DLCTL_BGSOUNDS			= 0x00000040;
	static final int DLCTL_NO_SCRIPTS		= 0x00000080;
	static final int DLCTL_NO_JAVA				= 0x00000100;
	static final int DLCTL_NO_RUNACTIVEXCTLS		= 0x00000200;
	static final int DLCTL_NO_DLACTIVEXCTLS	= 0x00000400;
	static final int DLCTL_DOWNLOADONLY		= 0x00000800;
	static final int DLCTL_NO_FRAMEDOWNLOAD	= 0x00001000;
	static final int DLCTL_RESYNCHRONIZE	= 0x00002000;
	static final int DLCTL_PRAGMA_NO_CACHE	= 0x00004000;
	static final int DLCTL_FORCEOFFLINE	= 0x10000000;
	static final int DLCTL_NO_CLIENTPULL 	= 0x20000000;
	static final int DLCTL_SILENT 			= 0x40000000;
	
	static final String ABOUT_BLANK = "about:blank"; //$NON-NLS-1$
	static final String URL_CAB = ".cab"; //$NON-NLS-1$
	static final String URL_DIRECTOR = "http://download.macromedia.com/pub/shockwave/cabs/director/sw.cab"; //$NON-NLS-1$
	static final String URL_JAVA = "http://java.sun.com/products/plugin/autodl/jinstall"; //$NON-NLS-1$
	static final String URL_JAVA_15 = "http://java.sun.com/update"; //$NON-NLS-1$
	static final String PACKAGE_PREFIX = "org.eclipse.swt.browser."; //$NON-NLS-1$

public Browser(Composite parent, int style) {
	super (parent, style);

	// If the control cannot be created, the widget is disposed and SWT.error throws, so the lines
	// below only run with a valid site.
	try {
		site = new OleControlSite(frame, SWT.NONE, "Shell.Explorer"); //$NON-NLS-1$
	} catch (SWTException e) {
		dispose ();
		SWT.error (SWT.ERROR_NO_HANDLES);
	}	
	// In-place activation comes before the automation wrapper is built and before any listener or
	// property call on the site.
	site.doVerb (OLE.OLEIVERB_INPLACEACTIVATE);
	auto = new OleAutomation(site);
	
	// Releases the automation object once; nulling it keeps a later dispose event from freeing it
	// again.
	addListener (SWT.Dispose, new Listener () {
		public void handleEvent (Event e) {
			if (auto != null) auto.dispose ();
			auto = null;
		}
	});
	
	addListener (SWT.Resize, new Listener () {
		public void handleEvent (Event event) {
			// The frame is sized only here, so it follows each resize of this composite.
			frame.setBounds (getClientArea ());
		}
	});
		
	OleListener listener = new OleListener () {
		public void handleEvent (OleEvent event) {
			switch (event.type) {
				case BeforeNavigate2: {
					Variant pathVariant = event.arguments[1];
					String location = pathVariant.getString();
					break;
				}
				case CommandStateChange: {
					boolean enabled = false;
					Variant command = event.arguments[0];
					// The first argument names the command and the second says whether it is
					// enabled; only back and forward are recorded, and other command ids are
					// ignored.
					int type = command.getInt (); 
					command = event.arguments[1];
					enabled = command.getBoolean ();
					switch (type) {
						case CSC_NAVIGATEBACK: back = enabled; break;
						case CSC_NAVIGATEFORWARD: forward = enabled; break;
					}
					break;
				}
				case NavigateComplete2: {
					Variant pDisp = event.arguments[0];
					IDispatch dispatch = pDisp.getDispatch();
					// Only the first dispatch is kept; later NavigateComplete2 events leave it
					// unchanged until DocumentComplete clears it.
					if (globalDispatch == 0) globalDispatch = dispatch.getAddress();
					break;
				}
				case DocumentComplete: {
					Variant pDisp = event.arguments[0];
					IDispatch dispatch = pDisp.getDispatch();
					Variant var = event.arguments[1];
					String url = var.getString();
					Variant pvarargIn = new Variant(auto);
					IDispatch application = pvarargIn.getDispatch();
					// Clearing the stored dispatch lets the next NavigateComplete2 record a new
					// one.
					if (globalDispatch != 0 && dispatch.getAddress() == globalDispatch) {
						globalDispatch = 0;
					}
					break;
				}
				case NewWindow2: {

					break;
				}	
				case ProgressChange: {

					break;
				}
				case StatusTextChange: {

					break;
				}
				case TitleChange: {	

					break;
				}	
				case WindowClosing: {		
					Variant pvarargIn = event.arguments[1];					
					// The second argument is a by-reference cancel flag; writing two zero bytes
					// there leaves the close uncancelled, and the composite is then disposed.
					int pbCancel = pvarargIn.getByRef ();
					COM.MoveMemory (pbCancel, new short [1], 2);					
					dispose ();
					break;
				}
				case WindowSetHeight: {
					// location and size are created on the first move or resize event, and each
					// event sets one coordinate, e.g. WindowSetWidth 640 then WindowSetHeight 480
					// gives size (640, 480).
					if (size == null) size = new Point (0, 0);
					Variant xSize = event.arguments[0];
					size.y = xSize.getInt ();
					break;
				}
				case WindowSetLeft: {
					if (location == null) location = new Point (0, 0);
					Variant xLoc = event.arguments[0];
					location.x = xLoc.getInt ();
					break;
				}
				case WindowSetTop: {
					if (location == null) location = new Point (0, 0);
					Variant yLoc = event.arguments[0];
					location.y = yLoc.getInt ();
					break;
				}
				case WindowSetWidth: {
					if (size == null) size = new Point (0, 0);
					Variant xSize = event.arguments[0];
					size.x = xSize.getInt ();
					break;
				}
			}
			// Every argument variant is disposed after the switch, so no case may keep a Variant
			// from event.arguments beyond this call.
			Variant[] args = event.arguments;
			for (int i = 0; i < args.length; i++) {
				args[i].dispose ();
			}
		}
	};

	site.addEventListener (BeforeNavigate2, listener);
	site.addEventListener (CommandStateChange, listener);
	site.addEventListener (DocumentComplete, listener);
	site.addEventListener (NavigateComplete2, listener);
	site.addEventListener (NewWindow2, listener);
	site.addEventListener (OnVisible, listener);
	site.addEventListener (ProgressChange, listener);
	site.addEventListener (StatusTextChange, listener);
	site.addEventListener (TitleChange, listener);
	site.addEventListener (WindowClosing, listener);
	site.addEventListener (WindowSetHeight, listener);
	site.addEventListener (WindowSetLeft, listener);
	site.addEventListener (WindowSetTop, listener);
	site.addEventListener (WindowSetWidth, listener);

		Variant pVarResult = new Variant(true);
		auto.setProperty(RegisterAsBrowser, pVarResult);
		pVarResult.dispose();
}

/**
 * This empty override turns off SWT's check that forbids subclassing its widgets outside the SWT
 * packages.
 */
protected void checkSubclass () {
}

/**
 * Returns the flag last set by a forward CommandStateChange event; it stays false until such an
 * event arrives.
 */
public boolean isForwardEnabled() {
	checkWidget();
	return forward;
}

public boolean setUrl(String url) {
	checkWidget();
	// A null url throws before any state changes.
	if (url == null) SWT.error (SWT.ERROR_NULL_ARGUMENT);
	html = null;
	// Looks up the dispatch ids of the Navigate method and its URL parameter, so the url is passed
	// as a named argument.
	int[] rgdispid = auto.getIDsOfNames(new String[]{"Navigate", "URL"}); //$NON-NLS-1$ //$NON-NLS-2$
	Variant[] rgvarg = new Variant[1];
	rgvarg[0] = new Variant(url);
	int[] rgdispidNamedArgs = new int[1];
	rgdispidNamedArgs[0] = rgdispid[1];
	Variant pVarResult = auto.invoke(rgdispid[0], rgvarg, rgdispidNamedArgs);
	// Success means the call returned a Variant of type VT_EMPTY; a null result or any other type
	// yields false.
	if (pVarResult != null && pVarResult.getType() == OLE.VT_EMPTY) {
		return true;
	} else {
		return false;
	}
}

}
