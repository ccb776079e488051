/*
 * Base for template wizards: init stores the project view node and the template node, which
 * getAntObject then uses to build the Ant run for the template.
 */
package com.obmerex.ide.templet;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;

public abstract class TempletWizard extends Wizard implements INewWizard
{
	public IProject project = null;
	public XMLNode templetNode = null;
	public PrjViewXMLNode node=null;
	/**
	 * 这个WIZARD使用之前一定先调此方法
	 * @param node
	 * @param templetNode
	 */
	public abstract void init(PrjViewXMLNode node ,XMLNode templetNode);
	public abstract AntObject getAntObject();
}
