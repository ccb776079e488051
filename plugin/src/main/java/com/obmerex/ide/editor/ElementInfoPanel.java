package com.obmerex.ide.editor;

import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Read-only summary of an Element: its icon and bold name, a Java icon beside the implementing
 * class, and documentation across both columns.
 */
public class ElementInfoPanel extends Composite {
	private Text text;
	Text classLabel;
	Label elementName;
	Label imagelabel;

	public ElementInfoPanel(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		this.setLayout(gridLayout);
		
		imagelabel=new Label(this, SWT.NONE);
		imagelabel.setLayoutData(new GridData());
		
		elementName = new Label(this, SWT.NONE);
		elementName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		elementName.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData());
		label.setImage(ResourceManager.getPluginImage(ECCIDEPlugin.getDefault(), "icons/java.gif"));
		
		// A read-only Text rather than a Label, so the class name can be selected and copied.
		classLabel = new Text(this, SWT.READ_ONLY);
		classLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// Documentation fills the remaining space. WRAP and V_SCROLL handle long text.
		text = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		new Label(this, SWT.NONE);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * element must not be null, and its name and document must not be null either, because SWT's
	 * setText rejects null; an element without implementation class (a built-in one) shows an empty
	 * class. Each call replaces all shown values, so nothing from a previous element remains.
	 */
	public void setElement(Element element) {
		this.elementName.setText(element.getElementName());
		this.classLabel.setText(element.getImplClass() == null ? "" : element.getImplClass());
		this.imagelabel.setImage(element.getImage());
		this.text.setText(element.getDocument());
		
	}

}
