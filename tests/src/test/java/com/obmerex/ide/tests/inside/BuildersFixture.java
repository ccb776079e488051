package com.obmerex.ide.tests.inside;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;

/** Projects and UI steps of the builders' and wizards' checks. */
final class BuildersFixture {
    private BuildersFixture() {}

    /**
     * An EMP project that is also an "ECC MCI" project, as the older actions want it: EMP support
     * through Projects.emp, then the project settings file of the older layout, ECCMCIProject.xml,
     * at the root (IDEPluginAction enables the Build* actions only when it is there).
     */
    static IProject eccProject(String name) throws Exception {
        IProject p = Projects.emp(name);
        IFile settings = p.getFile("designFiles/commons/EMPPrj.xml");
        p.getFile("ECCMCIProject.xml").create(settings.getContents(), true, null);
        return p;
    }

    static IFile write(IProject p, String path, String text) throws Exception {
        return EditorsFixture.write(p.getFile(path), text, "UTF-8");
    }

    /** Right-click > action, as the workbench does it: selectionChanged on the selection, then run. */
    static Action select(IObjectActionDelegate delegate, Object... selected) throws Exception {
        Action a = new Action() {};
        UI.sync(() -> {
            delegate.selectionChanged(a, new StructuredSelection(selected));
            return null;
        });
        return a;
    }

    /** File > New > wizard of plugin.xml, on the selection; returns the open dialog's shell. */
    static Shell openNewWizard(String id, Object selected) throws Exception {
        INewWizard wizard = UI.sync(() -> (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
                .findWizard(id).createWizard());
        UI.async(() -> {
            wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selected));
            new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), (IWizard) wizard).open();
        });
        return UI.waitForDialog(null, 30_000);
    }

    /** Types the value into the text field that follows the label starting with the given text. */
    static void type(Shell shell, String label, String value) throws Exception {
        UI.sync(() -> {
            List<Control> all = UI.all(shell);
            for (int i = 0; i < all.size(); i++)
                if (all.get(i) instanceof Label && ((Label) all.get(i)).getText().replace("&", "").startsWith(label))
                    for (int j = i + 1; j < all.size(); j++)
                        if (all.get(j) instanceof Text) {
                            ((Text) all.get(j)).setText(value);
                            return null;
                        }
            throw new AssertionError("no text field after '" + label + "' in " + shell.getText());
        });
    }

    /** Waits until the dialog is closed; on time-out, fails with the texts of the dialogs then open, and closes them. */
    static void waitClosed(Shell shell, long ms) throws Exception {
        try {
            UI.waitFor(() -> {
                try {
                    return UI.sync(shell::isDisposed);
                } catch (Exception e) {
                    return false;
                }
            }, ms, "the dialog to close");
        } catch (AssertionError e) {
            String open = UI.sync(() -> {
                StringBuilder b = new StringBuilder();
                for (Shell s : Display.getDefault().getShells())
                    if (!s.isDisposed() && s.getParent() != null) {
                        b.append("[").append(s.getText());
                        for (Control c : UI.all(s))
                            if (c instanceof Label || c instanceof Text) b.append(" | ").append(c instanceof Label ? ((Label) c).getText() : ((Text) c).getText());
                        b.append("] ");
                    }
                for (Shell s : Display.getDefault().getShells())
                    if (!s.isDisposed() && s.getParent() != null) s.close();
                return b.toString();
            });
            throw new AssertionError("the dialog did not close; open: " + open);
        }
    }

    static void refresh(IProject p) throws CoreException {
        p.refreshLocal(IResource.DEPTH_INFINITE, null);
    }

}
