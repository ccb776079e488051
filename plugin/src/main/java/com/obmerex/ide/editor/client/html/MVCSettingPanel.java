/*
 * Builds a fixed-position form on a white background with a JSP root path field, a business
 * factory name field with a "select" button, and two radio buttons for the session type. Every
 * control is placed with setBounds in pixel coordinates and no layout manager is installed, so
 * moving or resizing one control means editing its bounds by hand. Only the two text fields are
 * kept as fields. The labels and radio buttons exist only as constructor locals, so the chosen
 * session type cannot be read back through this class.
 */
package com.obmerex.ide.editor.client.html;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MVCSettingPanel extends Composite {
	Text bizFactoryName;
	private Text jspRootPath;

	public MVCSettingPanel(Composite parent, int style) {
		super(parent, style);
		this.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		Label label = new Label(this, SWT.NONE);
		// Labels and radio buttons are given white explicitly so they match the white panel
		// background set above.
		label.setBackground(SWTResourceManager.getColor(255, 255, 255));
		label.setText("JSP Root Path:");
		label.setBounds(39, 49, 101, 21);

		final Label bizFactoryNameLabel = new Label(this, SWT.NONE);
		bizFactoryNameLabel.setBackground(SWTResourceManager.getColor(255, 255, 255));
		bizFactoryNameLabel.setText("Biz Factory Name:");
		bizFactoryNameLabel.setBounds(39, 88, 101, 13);

		jspRootPath = new Text(this, SWT.BORDER);
		jspRootPath.setBounds(174, 46, 123, 25);

		bizFactoryName = new Text(this, SWT.BORDER);
		bizFactoryName.setBounds(174, 85, 123, 25);

		Button button = new Button(this, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Pressing the button overwrites the factory name field with the fixed text
				// "demoBiz".
				bizFactoryName.setText("demoBiz");
			}
		});
		button.setText("select");
		button.setBounds(321, 87, 44, 23);

		final Label sessionTypeLabel = new Label(this, SWT.NONE);
		sessionTypeLabel.setBackground(SWTResourceManager.getColor(255, 255, 255));
		sessionTypeLabel.setText("Session Type:");
		sessionTypeLabel.setBounds(40, 130, 88, 13);

		// Both radio buttons have this composite as their parent, so SWT groups them and selecting
		// one clears the other. Neither is selected at start.
		final Button httpSessionButton = new Button(this, SWT.RADIO);
		httpSessionButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
		httpSessionButton.setText("HTTP Session");
		httpSessionButton.setBounds(176, 130, 83, 16);

		final Button empSessionButton = new Button(this, SWT.RADIO);
		empSessionButton.setBackground(SWTResourceManager.getColor(255, 255, 255));
		empSessionButton.setText("EMP Session");
		empSessionButton.setBounds(176, 164, 83, 16);

	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * The empty body performs no subclass check for this Composite subclass.
	 */
	protected void checkSubclass() {
	}
}
