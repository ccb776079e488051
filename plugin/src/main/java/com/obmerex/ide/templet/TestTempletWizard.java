/*
 * Sample template wizard with two pages of one text field each. performFinish copies the texts
 * into valuea and valueb and refuses to finish while either is empty; getAntObject then hands them
 * to the template's build.xml as Ant properties a and b. init(node, templetNode) must run before
 * getAntObject, which reads the template id and the project through those two fields.
 */
package com.obmerex.ide.templet;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.ECCIDEPlugin;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

public class TestTempletWizard extends TempletWizard
{
	PageA pagea = null;
	PageB pageb = null;
	String valuea = "";
	String valueb = "";
	
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		
	}

	/**
	 * Any exception while creating the pages is dropped, leaving the wizard with whichever pages
	 * were added before it.
	 */
	public void addPages(){
		try 
		{			
			pagea = new PageA(this);			
			addPage(pagea);

			pageb = new PageB(this);			
			addPage(pageb);
		}
		catch (Exception e)
		{
		}
	}

	static class PageA extends WizardPage
	{
		final TestTempletWizard wizard;
		Text texta = null;
		
		public PageA(TestTempletWizard wizard)
		{
			super("wizardPage");
			this.wizard = wizard;
			this.texta = null;
			setTitle("EMP Application");
			setDescription("Test wizard a");
		}
		
		public void createControl(Composite parent)
		{
			Composite container = new Composite(parent, SWT.NULL);
			setControl(container);
	
			// The container has no layout, so the label and text field are placed with fixed pixel
			// bounds.
			Label label = new Label(container, SWT.NONE);
			label.setText("element a\uff1a");
			label.setBounds(24, 26, 68, 13);
	
			texta = new Text(container, SWT.BORDER);
			texta.setBounds(155, 20, 118, 25);		
		}
		
	}
	
	static class PageB extends WizardPage
	{
		final TestTempletWizard wizard;
		Text textb = null;
		
		public PageB(TestTempletWizard wizard)
		{
			super("wizardPage");
			this.wizard = wizard;
			this.textb = null;
			setTitle("EMP Application");
			setDescription("Test wizard b");
		}
		
		public void createControl(Composite parent)
		{
			Composite container = new Composite(parent, SWT.NULL);
			setControl(container);
	
			Label label = new Label(container, SWT.NONE);
			label.setText("element b\uff1a");
			label.setBounds(24, 26, 68, 13);
	
			textb = new Text(container, SWT.BORDER);
			textb.setBounds(155, 20, 118, 25);		
		}
		
	}

	public boolean performFinish()
	{
		// texta and textb stay null until each page's createControl has run, so both page controls
		// must exist before finish.
		this.valuea = pagea.texta.getText();
		this.valueb = pageb.textb.getText();
		// Returning false keeps the wizard open, so the user must fill both fields.
		if (valuea == null || valuea.length() == 0)
			return false;
		if (valueb == null || valueb.length() == 0)
			return false;
		return true;
	}

	public void init(PrjViewXMLNode node, XMLNode templetNode)
	{
		this.node = node;
		this.templetNode = templetNode;
	}

	public AntObject getAntObject()
	{
		// The script is looked up as templets/<id>/build.xml under the plugin's directory, using
		// the template node's id attribute.
		String antPath = ECCIDEPlugin.getDir("/templets/" + this.templetNode.getAttrValue("id"));
		antPath = antPath +"/build.xml";
		AntObject antObj = new AntObject(antPath,null,"template",this.node.getProject(),null);
		antObj.setProperty("a",this.valuea);
		antObj.setProperty("b",this.valueb);
		return antObj;
	}

}
