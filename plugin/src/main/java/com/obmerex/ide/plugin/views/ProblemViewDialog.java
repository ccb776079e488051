/*
 * Shows a dialog with an optional system icon, a wrapped message and a single OK button, plus a
 * "Detail" toggle that reveals a scrollable text area holding longer detail text. The
 * four-argument constructor turns an icon code into an SWT system image and picks the detail text.
 * createDialogArea builds the widgets and keeps the button, text, its layout data and the
 * container in fields. showDetailMessage and hideDetailMessage then resize those widgets, so they
 * can only run after the dialog area exists. The shell switches between 500x200 when collapsed and
 * 500x400 when expanded.
 */
package com.obmerex.ide.plugin.views;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProblemViewDialog extends Dialog {
	
	/**
	 * Whether the detail pane is expanded; the Detail button's listener reads it to choose between
	 * show and hide.
	 */
	boolean showDetail = false;
	/**
	 * Set at the end of createDialogArea and relaid out by show/hide; null before the dialog area
	 * is built.
	 */
	private Composite container;

	/**
	 * Icon codes for the four-argument constructor's switch, which matches the literal values, so
	 * ERROR (2) selects SWT.ICON_ERROR.
	 */
	public final static int ERROR = 2;
	public final static int INFORMATION = 0;
	public final static int QUESTION = 3;
	public final static int WARNING = 1;

	private String message;

	private String detailMessage;

	private Image image;

	private Text text;

	private Button button;

	/**
	 * Layout data of the detail text; its heightHint is 0 at creation, 160 when shown and 5 after
	 * hiding.
	 */
	private GridData textGridData;

	/**
	 * Leaves image, message and detail null, so the dialog has no icon, an empty label and the
	 * text "No detail Infos!".
	 */
	public ProblemViewDialog(Shell parentShell) {
		super(parentShell);
	}

	public ProblemViewDialog(Shell parentShell, int imageType, String message,
			String detailMessage) {
		super(parentShell);
		// A code outside 0..3 matches no case and leaves image null, so no icon label is added and
		// the message takes the first grid cell.
		switch (imageType) {
		case 0:
			this.image = getSWTImage(SWT.ICON_INFORMATION);
			break;
		case 1:
			this.image = getSWTImage(SWT.ICON_WARNING);
			break;
		case 2:
			this.image = getSWTImage(SWT.ICON_ERROR);
			break;
		case 3:
			this.image = getSWTImage(SWT.ICON_QUESTION);
			break;
		}
		this.message = message;
		// Detail text shorter than two characters counts as absent: for "" or "x" the detail pane
		// repeats the message.
		if (detailMessage == null || detailMessage.length()<=1)
			this.detailMessage = message;
		else
			this.detailMessage = detailMessage;
	}

	protected Control createDialogArea(Composite parent) {
		// Two columns: the icon and message share the first row, while the button composite and
		// the detail text each span both columns below.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 10;
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		if (this.image != null) {
			Label imageLabel = new Label(container, SWT.NONE);
			imageLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
			imageLabel.setImage(this.image);
		}

		Label messageLabel = new Label(container, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(GridData.GRAB_VERTICAL
				| GridData.FILL_HORIZONTAL));
        messageLabel.setText(message != null ? message : "");
		
		// Right-aligned composite across both columns, so the Detail button sits on its own row at
		// the right edge.
		Composite composite = new Composite(container, SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.horizontalSpan = 2;
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout());
		button = new Button(composite, SWT.NONE);
		button.setLayoutData(new GridData());
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (!showDetail)
					showDetailMessage();
				else
					hideDetailMessage();
			}
		});
		button.setText("Detail >>");
		text = new Text(container, SWT.BORDER | SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL);
		textGridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING
				| GridData.FILL_HORIZONTAL);
		// A zero height hint, together with setVisible(false), keeps the hidden text from taking
		// space in the collapsed layout.
		textGridData.heightHint = 0;
		textGridData.horizontalSpan = 2;
		text.setLayoutData(textGridData);
		// Text fallback order is detail, then message, then a fixed notice.
		if (detailMessage != null) {
			text.setText(detailMessage);
		} else if (this.message != null) {
			text.setText(this.message);
		} else {
        	text.setText("No detail Infos!"); 
        } 
		text.setVisible(false);
		this.container = container;
		return container;
	}

	/**
	 * The height hint is set before setSize and layout(true), so the relayout sizes the text at
	 * 160 pixels inside a 500x400 shell.
	 */
	final void showDetailMessage() {
		showDetail = true;
		text.setVisible(true);
		button.setText("Detail <<");
		textGridData.heightHint = 160;
		getShell().setSize(500, 400);
		container.layout(true);
		getShell().layout(true);
	}

	final void hideDetailMessage() {
		showDetail = false;
		text.setVisible(false);
		// After hiding, the text keeps a 5-pixel hint rather than the initial 0, and the shell
		// returns to the collapsed 500x200.
		textGridData.heightHint = 5;
		button.setText("Detail >>");
		getShell().setSize(500, 200);
		container.layout(true);
		getShell().layout(true);
	}

	/**
	 * A single default button with id 0, the id JFace uses for OK, so pressing it closes the
	 * dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, 0, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Matches the collapsed size that hideDetailMessage restores.
	 */
	protected Point getInitialSize() {
		return new Point(500, 200);
	}

	/**
	 * Runs from the constructor, before the dialog's shell exists, so getShell() is null and the
	 * lookup falls back to the parent shell, then the current display.
	 */
	private Image getSWTImage(final int imageID) {
		Shell shell = getShell();
		if (shell == null)
			shell = getParentShell();
		final Display display;
		if (shell == null)
			display = Display.getCurrent();
		else
			display = shell.getDisplay();

		// system images must be fetched on the UI thread
		final Image[] image = new Image[1];
		// syncExec blocks until the runnable finishes, so image[0] is filled when it returns; the
		// one-element array lets the anonymous class write the result.
		display.syncExec(new Runnable() {
			public void run() {
				image[0] = display.getSystemImage(imageID);
			}
		});
		return image[0];
	}
}
