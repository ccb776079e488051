package com.obmerex.ide.plugin.wizards;

import com.obmerex.emp.ide.componentwizard.EMPActionWizardPage;
import com.obmerex.emp.ide.componentwizard.EMPComponentWizard;
import com.obmerex.emp.ide.componentwizard.TypeModel;
import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.plugin.views.PrjViewXMLNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Creates an MCI service component: the component wizard of the project explorer for model type
 * 13 (service profile, designFiles/commons/serviceProfile.xml). On finish TypeModel writes a Java
 * class extending EMPService into the project's source folder and runs the Ant target
 * "compliercomponent", which enters the class in the service profile.
 */
public class NewMCIServiceComponentWizard extends EMPComponentWizard {
	private IProject project = null;

	/**
	 * The project of the selected element; without one, the first open project of the
	 * workspace, whose name the page shows.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		if (selection != null && selection.size() == 1) {
			Object obj = selection.getFirstElement();
			if (obj instanceof PrjViewXMLNode)
				project = ((PrjViewXMLNode) obj).getProject();
			else if (obj instanceof IResource)
				project = ((IResource) obj).getProject();
			else if (obj instanceof IJavaElement)
				project = ((IJavaElement) obj).getJavaProject().getProject();
		}
		if (project == null) {
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			for (int i = 0; i < projects.length && project == null; i++) {
				if (projects[i].isOpen())
					project = projects[i];
			}
		}
	}

	public void addPages() {
		addPage(new EMPActionWizardPage(new TypeModel(project, IDEConstance.SRV_SVC_PRF)));
	}
}
