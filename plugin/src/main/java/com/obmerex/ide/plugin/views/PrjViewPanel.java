package com.obmerex.ide.plugin.views;

import com.obmerex.ide.plugin.views.actions.BaseAction;
import com.obmerex.ide.plugin.views.actions.PrjViewActionGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * The tree of the EMP Project Explorer. Its roots are one PrjViewXMLNode per workspace project
 * whose designFiles folder carries a desc.xml (the root element names the node type, normally
 * "project"). Below them the nodes build their own children from the node descriptions. The
 * context menu comes from the selected node (PrjViewActionGroup), a double-click opens a file node
 * in its editor, and nodes can be dragged into the design editors with LocalSelectionTransfer.
 */
public class PrjViewPanel extends Composite {

	/**
	 * The panel created last and not yet disposed; actions outside the view reach the tree
	 * through it.
	 */
	private static PrjViewPanel prjViewPanel = null;

	private TreeViewer treeViewer = null;

	private PrjViewContentProvider contentProvider = null;

	public PrjViewPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());

		treeViewer = new TreeViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		contentProvider = new PrjViewContentProvider();
		treeViewer.setContentProvider(contentProvider);
		treeViewer.setLabelProvider(new PrjViewLabelProvider());

		// A file node opens in its editor, any other node opens or closes.
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (!(element instanceof PrjViewXMLNode)) return;
				PrjViewXMLNode node = (PrjViewXMLNode) element;
				if (node.obj instanceof IFile) {
					openSelectedResource(node, null);
				} else {
					treeViewer.setExpandedState(node, !treeViewer.getExpandedState(node));
				}
			}
		});

		// Needs getTreeViewer, so it comes after the viewer; it fills the menu from the selected
		// node each time the menu is shown.
		new PrjViewActionGroup(this);

		treeViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE,
				new Transfer[] { LocalSelectionTransfer.getTransfer() },
				new PrjViewDragListener(treeViewer));

		treeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());

		prjViewPanel = this;
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (prjViewPanel == PrjViewPanel.this) prjViewPanel = null;
			}
		});
	}

	/**
	 * The panel of the open Project Explorer, or null when none is open.
	 */
	public static PrjViewPanel getPrjViewPanel() {
		return prjViewPanel;
	}

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Rebuilds the whole tree.
	 */
	public void reload() {
		reload(null);
	}

	/**
	 * Rebuilds the children of a node from the workspace and refreshes it; null rebuilds the
	 * whole tree. Expanded nodes and the selection are kept. A node that this tree does not show
	 * stands for the shown node of the same type and resource; when there is none, nothing shown
	 * changes. Callers outside the UI thread (Ant build listeners) are served later on it. The
	 * whole tree is always rebuilt later on the UI thread, so a project being deleted
	 * (PRE_DELETE) is gone by then.
	 */
	public void reload(final PrjViewXMLNode node) {
		if (isDisposed()) return;
		if (node == null || Display.getCurrent() == null) {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) reloadNode(node);
				}
			});
			return;
		}
		reloadNode(node);
	}

	private void reloadNode(PrjViewXMLNode node) {
		Set expandedKeys = new HashSet();
		Object[] expanded = treeViewer.getExpandedElements();
		for (int i = 0; i < expanded.length; i++) {
			expandedKeys.add(nodeKey(expanded[i]));
		}
		Set selectedKeys = new HashSet();
		List selected = ((IStructuredSelection) treeViewer.getSelection()).toList();
		for (int i = 0; i < selected.size(); i++) {
			selectedKeys.add(nodeKey(selected.get(i)));
		}

		if (node == null) {
			contentProvider.clear();
			treeViewer.refresh();
		} else {
			PrjViewXMLNode shown = contentProvider.findShown(node);
			if (shown == null) return;
			contentProvider.clear(shown);
			treeViewer.refresh(shown);
		}

		// The rebuilt nodes are new objects: expand and select them again by type and resource.
		List newSelection = new ArrayList();
		restoreState(contentProvider.getElements(treeViewer.getInput()), expandedKeys,
				selectedKeys, newSelection);
		if (!newSelection.isEmpty()) treeViewer.setSelection(new StructuredSelection(newSelection));
	}

	private void restoreState(Object[] elements, Set expandedKeys, Set selectedKeys, List newSelection) {
		for (int i = 0; i < elements.length; i++) {
			String key = nodeKey(elements[i]);
			if (selectedKeys.contains(key)) newSelection.add(elements[i]);
			if (expandedKeys.contains(key)) {
				treeViewer.setExpandedState(elements[i], true);
				restoreState(contentProvider.getChildren(elements[i]), expandedKeys, selectedKeys,
						newSelection);
			}
		}
	}

	/**
	 * Type and resource of the node and of each of its ancestors.
	 */
	private static String nodeKey(Object element) {
		StringBuffer key = new StringBuffer();
		Object current = element;
		while (current instanceof PrjViewXMLNode) {
			PrjViewXMLNode node = (PrjViewXMLNode) current;
			Object obj = node.obj;
			key.append(node.getNodeName()).append(':')
				.append(obj instanceof IResource ? ((IResource) obj).getFullPath().toString() : String.valueOf(obj))
				.append('|');
			current = node.getParent();
		}
		return key.toString();
	}

	/**
	 * Selects and reveals the node of a file, expanding the nodes above it. Files that the tree
	 * does not show are ignored.
	 */
	public void setSelectTreeNode(IFile file) {
		if (file == null) return;
		Object[] roots = contentProvider.getElements(treeViewer.getInput());
		for (int i = 0; i < roots.length; i++) {
			PrjViewXMLNode node = contentProvider.walkTo((PrjViewXMLNode) roots[i], file);
			if (node != null) {
				treeViewer.setSelection(new StructuredSelection(node), true);
				return;
			}
		}
	}

	/**
	 * Opens the node's file in the editor its description names (editorId, start page editorIdx).
	 * The action, if given, hears buildFinished once the editor is open.
	 */
	public void openSelectedResource(PrjViewXMLNode node, BaseAction action) {
		if (node == null) return;
		node.openEditor(action);
	}

	/**
	 * Children of PrjViewXMLNodes, built once per node until cleared. The input is the workspace
	 * (one root per EMP project), a project or folder (the children of its node), or a node.
	 */
	static class PrjViewContentProvider implements ITreeContentProvider {

		private Object[] roots = null;

		private Map childrenMap = new IdentityHashMap();

		/** Every node handed out to the viewer, by identity. */
		private Map shownNodes = new IdentityHashMap();

		public Object[] getElements(Object inputElement) {
			if (roots == null) {
				roots = createRoots(inputElement);
				for (int i = 0; i < roots.length; i++) {
					shownNodes.put(roots[i], roots[i]);
				}
			}
			return roots;
		}

		public Object[] getChildren(Object parentElement) {
			if (!(parentElement instanceof PrjViewXMLNode)) return new Object[0];
			Object[] children = (Object[]) childrenMap.get(parentElement);
			if (children == null) {
				PrjViewXMLNode node = (PrjViewXMLNode) parentElement;
				// Each child node adds itself to its parent, so the children built before are
				// dropped first.
				node.getChilds().removeAllElements();
				try {
					children = node.getElements();
				} catch (Exception e) {
					children = new Object[0];
				}
				childrenMap.put(node, children);
				for (int i = 0; i < children.length; i++) {
					shownNodes.put(children[i], children[i]);
				}
			}
			return children;
		}

		public Object getParent(Object element) {
			if (!(element instanceof PrjViewXMLNode)) return null;
			if (roots != null) {
				for (int i = 0; i < roots.length; i++) {
					if (roots[i] == element) return null;
				}
			}
			return ((PrjViewXMLNode) element).getParent();
		}

		public boolean hasChildren(Object element) {
			if (!(element instanceof PrjViewXMLNode)) return false;
			Object[] children = (Object[]) childrenMap.get(element);
			if (children != null) return children.length > 0;
			try {
				return ((PrjViewXMLNode) element).hasChildren();
			} catch (Exception e) {
				return false;
			}
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			clear();
		}

		public void dispose() {
			clear();
		}

		void clear() {
			roots = null;
			childrenMap.clear();
			shownNodes.clear();
		}

		/**
		 * Forgets the children of the node and of all nodes below it.
		 */
		void clear(PrjViewXMLNode node) {
			Object[] children = (Object[]) childrenMap.remove(node);
			if (children == null) return;
			for (int i = 0; i < children.length; i++) {
				shownNodes.remove(children[i]);
				clear((PrjViewXMLNode) children[i]);
			}
		}

		/**
		 * The node itself when it was handed out, else a handed-out node of the same type and
		 * resource, else null.
		 */
		PrjViewXMLNode findShown(PrjViewXMLNode node) {
			if (shownNodes.containsKey(node)) return node;
			for (Iterator it = shownNodes.keySet().iterator(); it.hasNext();) {
				PrjViewXMLNode aNode = (PrjViewXMLNode) it.next();
				if (aNode.obj != null && aNode.obj.equals(node.obj)
						&& aNode.getNodeName() != null && aNode.getNodeName().equals(node.getNodeName())) {
					return aNode;
				}
			}
			return null;
		}

		/**
		 * Goes down from a node to the node of a resource, choosing at each level the child whose
		 * resource is the target or lies deeper on its path. Null when the tree has no node for
		 * it.
		 */
		PrjViewXMLNode walkTo(PrjViewXMLNode from, IResource target) {
			IPath targetPath = target.getFullPath();
			PrjViewXMLNode current = from;
			if (!(current.obj instanceof IResource)
					|| !((IResource) current.obj).getFullPath().isPrefixOf(targetPath)) {
				return null;
			}
			while (current != null) {
				IPath currentPath = ((IResource) current.obj).getFullPath();
				if (currentPath.equals(targetPath)) return current;
				Object[] children = getChildren(current);
				PrjViewXMLNode next = null;
				for (int i = 0; i < children.length; i++) {
					PrjViewXMLNode child = (PrjViewXMLNode) children[i];
					if (!(child.obj instanceof IResource)) continue;
					IPath childPath = ((IResource) child.obj).getFullPath();
					if (childPath.equals(targetPath)) {
						next = child;
						break;
					}
					if (next == null && childPath.segmentCount() > currentPath.segmentCount()
							&& childPath.isPrefixOf(targetPath)) {
						next = child;
					}
				}
				current = next;
			}
			return null;
		}

		private Object[] createRoots(Object input) {
			if (input instanceof IWorkspace) input = ((IWorkspace) input).getRoot();
			if (input instanceof IWorkspaceRoot) {
				List result = new ArrayList();
				IProject[] projects = ((IWorkspaceRoot) input).getProjects();
				for (int i = 0; i < projects.length; i++) {
					PrjViewXMLNode node = projectNode(projects[i]);
					if (node != null) result.add(node);
				}
				return result.toArray();
			}
			if (input instanceof IProject) input = ((IProject) input).getFolder("designFiles");
			if (input instanceof IFolder) {
				IFolder folder = (IFolder) input;
				PrjViewXMLNode node = projectNode(folder.getProject());
				if (node != null) node = walkTo(node, folder);
				// A folder outside the described tree is shown only when it is described itself.
				if (node == null) node = nodeOf(folder);
				if (node == null) return new Object[0];
				return getChildren(node);
			}
			if (input instanceof PrjViewXMLNode) return getChildren(input);
			return new Object[0];
		}

		/**
		 * The root node of an open project whose designFiles folder has a desc.xml.
		 */
		private static PrjViewXMLNode projectNode(IProject project) {
			if (!project.isOpen()) return null;
			IFolder designFiles = project.getFolder("designFiles");
			if (!designFiles.exists()) return null;
			return nodeOf(designFiles);
		}

		private static PrjViewXMLNode nodeOf(IFolder folder) {
			try {
				return PrjViewXMLNode.getNode(folder, null);
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Text and icon of a node. A project's root node shows the project name; other nodes show
	 * their description's name, else their resource's name. The icon comes from the description,
	 * else the workbench's folder or file image.
	 */
	static class PrjViewLabelProvider extends LabelProvider {

		public String getText(Object element) {
			if (!(element instanceof PrjViewXMLNode)) return String.valueOf(element);
			PrjViewXMLNode node = (PrjViewXMLNode) element;
			if (node.getParent() == null && node.obj instanceof IResource) {
				return ((IResource) node.obj).getProject().getName();
			}
			if (node.descNode != null && node.descNode.getAttrValue("name") != null) {
				return node.descNode.getAttrValue("name");
			}
			if (node.obj instanceof IResource) return ((IResource) node.obj).getName();
			return node.getNodeName();
		}

		public Image getImage(Object element) {
			if (!(element instanceof PrjViewXMLNode)) return null;
			PrjViewXMLNode node = (PrjViewXMLNode) element;
			Image image = null;
			try {
				image = node.getImage();
			} catch (Exception e) {
				// a missing icon file: the workbench image below is used
			}
			if (image != null) return image;
			if (node.getParent() == null && node.obj instanceof IResource) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
			}
			if (node.obj instanceof IFile) {
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
			}
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
	}
}
