/*
 * Builds a two-pane sash: a left pane with a label and a button, and a right side pane whose stack
 * layout switches between a full view (arrow button, horizontal title, list) and a collapsed strip
 * (arrow button, vertical title). The two arrow buttons' listeners share the weights field:
 * collapsing saves the current weights before shrinking the side pane, and expanding restores
 * them. main hosts the panel in a shell to try it out.
 */
package com.swtdesigner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class TestToolPanel extends Composite {
	
	private List list;
	boolean isShow = true;
	/**
	 * Holds the sash's last expanded weights; it starts as 5:1 in the constructor and is
	 * overwritten on each collapse.
	 */
	int[] weights = new int[2];
	int hintWidth;


	public TestToolPanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		final SashForm sashForm = new SashForm(this, SWT.NONE);
		
		final Composite composite_1 = new Composite(sashForm, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite_1.setLayout(gridLayout);
				
		final Label label = new Label(composite_1, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setText("label");

		final Button itemButton = new Button(composite_1, SWT.NONE);
		itemButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		itemButton.setText("button");

		final Composite sideComposite = new Composite(sashForm, SWT.NONE);
		
		final StackLayout stackLayout = new StackLayout();
		// StackLayout shows only topControl, so just one of the two side views is visible at a
		// time.
		sideComposite .setLayout(stackLayout);
		
		final Composite composite_2 = new Composite(sideComposite, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		composite_2.setLayout(gridLayout_1);

		final Button showBackButton = new Button(composite_2, SWT.ARROW | SWT.RIGHT | SWT.FLAT);

		final PalletePanel palletePanel = new PalletePanel(composite_2, SWT.NONE);
		palletePanel.setTitle("工具箱");
		palletePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		list = new List(composite_2, SWT.BORDER);
		GridData gd_list = new GridData(GridData.FILL_BOTH);
		gd_list.horizontalSpan = 2;
		list.setLayoutData(gd_list);

		final Composite backComposite = new Composite(sideComposite, SWT.NONE);
		backComposite.setLayout(new GridLayout());

		final Button backButton = new Button(backComposite, SWT.ARROW | SWT.LEFT | SWT.FLAT);
		backButton.setText("button");
		
		PalletePanel srcPalletePanel = new PalletePanel(backComposite, SWT.NONE);
		srcPalletePanel.setLayoutData(new GridData(GridData.FILL_VERTICAL));		
		srcPalletePanel.setTitle("工具箱");
		srcPalletePanel.setDirection(1);
				
		// collapse the side panel to a narrow vertical strip
		showBackButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e){				
				// The weights are saved before they are replaced, so the back button can restore
				// the exact ratio.
				weights = sashForm.getWeights();
				Point size= sashForm.getSize();
				int[] ws = new int[2];
				// Weights are proportions, so using the pixel width leaves the side pane about 25
				// pixels wide; a 400-pixel sash gives 375:25.
				ws[0] = size.x-25;
				ws[1] = 25;				
				stackLayout.topControl = backComposite;
				sashForm.setWeights(ws);
				// Re-laying out the sash applies the new weights and resizes the side pane, so the
				// stack layout shows its new top control.
				sashForm.layout(true);	
				layout();
			}			
		});
		
		// restore the side panel with the saved weights
		backButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(final SelectionEvent e){
				stackLayout.topControl = composite_2;				
				// backComposite, which holds this button, is only on top after a collapse, so
				// weights still holds the values saved then.
				sashForm.setWeights(weights);
				sashForm.layout(true);		
				layout();
			}			
		});
		// The panel starts expanded with a 5:1 split. setWeights must run after both sash children
		// exist, because SashForm requires one weight per child.
		stackLayout.topControl = composite_2;
		weights[0] = 5;
		weights[1] = 1;		
		sashForm.setWeights(weights);

	}

	public void dispose() {
		super.dispose();
	}

	protected void checkSubclass() {
		// Override empty method to enable subclassesing of SWT components
		// with non-defual constructors
	}

	public static void main(String[] args) {
		final Display display = new Display();
		Shell shell = new Shell(display);
		FillLayout fillLayout = new FillLayout();
		shell.setLayout(fillLayout);
		shell.setText("tool panel test");
		// Any exception from building the panel is printed, and the shell still opens.
		try {
			new TestToolPanel(shell, SWT.NONE);
		}catch(Exception e){
			e.printStackTrace();
		}
		shell.open();
		// This is the usual SWT event loop; it runs until the shell is closed, then the display is
		// released.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
