/*
 * Splash composite that shows the plugin logo with the IDE and core version strings drawn onto the
 * image. showWindow sizes and places the owning shell, starts this object as a thread that closes
 * the shell after two seconds, and runs the event loop until the shell is gone; a click on the
 * image closes it sooner. The image is disposed once the loop ends.
 */
package com.obmerex.ide.plugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class FlashWindow extends Composite implements Runnable
{
    Shell shell;
    private Display display;
    private Image image;
    
    /**
     * Runs on a separate thread: it waits two seconds, then disposes the shell through asyncExec,
     * since SWT widgets may only be touched on the display thread. The isDisposed check covers a
     * shell already closed by a click. An interrupted sleep is printed and the shell still closes.
     */
    public void run()
    {
        try
        {
            Thread.sleep(2000L);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        
        display.asyncExec(new Runnable() {
            public void run()
            {
                if(shell.isDisposed())
                    return;
                shell.dispose();
            }
        });
    }

    public FlashWindow(Composite parent, int style, String versionId, String coreVersionId)
    {
        super(parent, style);
        shell = parent.getShell();
        display = shell.getDisplay();
        Label label = new Label(this, SWT.NULL);
        label.addMouseListener(new MouseAdapter(){
          public void mouseUp(MouseEvent e){
              shell.dispose();
          }
      });

        // The logo is loaded from the plugin bundle, so ECCIDEPlugin's shared instance must exist.
        image = new Image(null, ECCIDEPlugin.getFile("icons/IDE-Logo1.JPG"));
        label.setImage(image);

        // The version text is drawn into the image itself, so it appears as part of the picture
        // shown by the label.
        GC gc = new GC(image);
        gc.drawString(new StringBuffer("IDE: ").append(versionId).toString(), 245, 170, true);
        gc.drawString(new StringBuffer("EMP: ").append(coreVersionId).toString(), 245, 180, true);
        gc.dispose();

        setLayout(new FillLayout());
    }

    public void dispose()
    {
        super.dispose();
    }

    protected void checkSubclass()
    {
        //Disable the check that prevents subclassing of SWT components
    }

    /**
     * Standalone launch for viewing the splash with empty version strings.
     */
    public static void main(String argv[])
    {
        Display display = Display.getCurrent();
        if(display == null)
            display = Display.getDefault();
        Shell shell = new Shell(display, SWT.NULL);
        shell.setLayout(new FillLayout());
        FlashWindow window = new FlashWindow(shell, SWT.NULL, "","");
        window.showWindow();
    }

    /**
     * Blocks the caller in an event loop until the shell is disposed. The shell is centered
     * horizontally and placed one third down, e.g. a 1920x1080 display puts it at (747, 286). The
     * thread is started before shell.open, and its two-second delay begins at that point.
     */
    public void showWindow()
    {
        Rectangle rect = display.getBounds();
        shell.setLocation((rect.width - 425) / 2, (rect.height - 222) / 3);
        shell.setSize(425, 222);
        Thread thread = new Thread(this);
        thread.start();
        shell.open();

        while (!shell.isDisposed())
            if (!display.readAndDispatch())
                display.sleep();
        // The image is released only after the loop ends, once nothing can paint it.
        image.dispose();
    }
}
