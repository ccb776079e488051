package com.obmerex.ide.plugin;

import com.obmerex.ide.builder.BuildProblemObject;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Rows of the Build problem view. Column 0 shows the type icon of the entry, columns 1 to 4
 * the description, project, folder and location (BuildProblemObject.getText). The icons
 * belong to BuildProblemObject and are shared, so they are never disposed here.
 */
public class BuilderProblemTableLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	public BuilderProblemTableLabelProvider() {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0 && element instanceof BuildProblemObject)
			return ((BuildProblemObject) element).getImage();
		return null;
	}

	/**
	 * An entry that is not a BuildProblemObject shows its text in the description column.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof BuildProblemObject)
			return ((BuildProblemObject) element).getText(columnIndex);
		if (columnIndex == 1 && element != null)
			return element.toString();
		return "";
	}

	/**
	 * Tells the viewers to refresh. Problems are also reported from build threads; the viewer
	 * can only be refreshed in the UI thread, so such a call is passed to the workbench display.
	 */
	public void fireLabelProviderChanged(final LabelProviderChangedEvent event) {
		if (Display.getCurrent() == null && PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (!display.isDisposed()) {
				display.asyncExec(new Runnable() {
					public void run() {
						fireChanged(event);
					}
				});
			}
			return;
		}
		super.fireLabelProviderChanged(event);
	}

	private void fireChanged(LabelProviderChangedEvent event) {
		super.fireLabelProviderChanged(event);
	}
}
