/*
 * Wizard with a single GenProfilePage that registers a Java action class as a new element in the
 * service-flow editor profile of each project the user picks. performFinish reads the id, label,
 * attribute names and projects from the page. For each project it either adds the element to a
 * catalog, makes it an allowed child of the flow element and saves the profile, or shows a notice
 * that the id already exists. The compilation unit given to the constructor supplies the catalog
 * name and the implementation class.
 */
package com.obmerex.ide.popup.actions;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ElementAttribute;
import com.obmerex.ide.editorprofile.ElementCatalog;
import com.obmerex.ide.editorprofile.ElementChild;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class EMPGenProfileWizard extends Wizard {

	ICompilationUnit javaFile;

	public EMPGenProfileWizard(ICompilationUnit javaFile) {

		this.javaFile = javaFile;
	}

	GenProfilePage page;

	public void addPages() {

		// An exception while creating the page is swallowed, and then no page is added.
		try {

			page = new GenProfilePage(javaFile);
			addPage(page);
		} catch (Exception e) {

		}
	}

	/**
	 * Returning null means there is never a Next page, so the wizard has only the one page.
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}

	public boolean performFinish() {

		String actionId = page.getActionId();
		String actionName = page.getActionName();
		// Each attribute name becomes an attribute whose ID and name are both that string.
		String[] attrs = page.getAttrs();
		String[] prjs = page.getSelectProjects();
		// Without an action id or a chosen project nothing is written, and the dialog stays open.
		if (actionId.length() == 0 || prjs.length == 0)
			return false;

		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// Each project is handled on its own. An exception is reported for that project and the
		// loop continues.
		boolean failed = false;
		for (int i = 0; i < prjs.length; i++) {

			try {
				IProject prj = workspace.getRoot().getProject(prjs[i]);
				EditorProfile profile = IDEProfile.getEditorProfile(prj, IDEConstance.SRV_FLOW_PRF);
				// If the id already exists in the profile, only an information dialog is shown and
				// nothing is saved for that project.
				Element e = profile.getElement(actionId);
				if (e == null) {
					String prjName = javaFile.getResource().getProject()
							.getName();
					// The catalog is named after the project that holds the Java file, not the
					// target project, and it is created and added if it is missing.
					ElementCatalog catalog = profile
							.getElementCatalog(prjName);
					if (catalog == null) {
						catalog = new ElementCatalog();
						catalog.setCatalogName(prjName);
						profile.addElementCatalog(catalog);
					}

					Element element = new Element();
					element.setElementName(actionId);
					element.setLabel(actionName);
					// The implementation class is the fully qualified name of the first top-level
					// type in the unit.
					element.setImplClass(javaFile.getTypes()[0]
							.getFullyQualifiedName());
					element
							.setWrapperClassType("com.obmerex.ide.editor.visualflow.ActionElementWrapper");
					element.setVisualType("Label");
					element.setIconName("/images/newElement.gif");

					for (int w = 0; w < attrs.length; w++) {

						String str = attrs[w];
						ElementAttribute attr = new ElementAttribute();
						attr.setAttrID(str);
						attr.setAttrName(str);
						element.addAttribute(attr);
					}
					catalog.addElement(element);

					// register the new action as an allowed child of "flow"
					ElementCatalog sFlowCata = profile
							.getElementCatalog("Flow");
					Element flow = sFlowCata.getElement("flow");
					Vector schilds = flow.getAllowedChilds().getObjects();
					boolean exsit = false;
					// Existing children are matched by id, so the same action is never listed
					// twice; a new entry allows any count.
					for (int j = 0; j < schilds.size(); j++) {
						ElementChild schild = (ElementChild) schilds
								.elementAt(j);
						String sname = schild.getChildElementId();
						if (sname.equals(actionId)) {
							exsit = true;
							break;
						}
					}
					if (!exsit) {
						ElementChild child = new ElementChild();
						child.setChildElementId(actionId);
						child.setAllowCount("*");
						flow.addChild(child);
					}

					// The profile is saved only on this path, after the element and the child
					// entry are in place.
					IDEProfile.saveEditorProfile(prj, IDEConstance.SRV_FLOW_PRF);
				} else {
					MessageDialog.openInformation(null, "自动生成Profile", "ID为："
							+ actionId + "的Action在" + prj.getName()
							+ "项目中已经定义");
				}
			} catch (Exception e) {
				// Projects handled before a failure stay saved, and the later projects are still
				// processed.
				failed = true;
				MessageDialog.openError(null, "自动生成Profile", prjs[i] + ": "
						+ e.toString());
			}
		}

		// Returns false if any project failed, so the dialog stays open.
		return !failed;
	}

	/**
	 * Uses Wizard's default, which allows finishing only when every page is complete.
	 */
	public boolean canFinish() {
		return super.canFinish();
	}
}
