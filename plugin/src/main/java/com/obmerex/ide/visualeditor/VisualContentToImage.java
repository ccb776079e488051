/*
 * Builds a tree of visual wrappers from flow XML without showing it on screen and renders that
 * tree into an image file. Loading runs loadXMLFile, then loadXMLContent, which parses the XML
 * with XMLLoader, then setXMLContent, which merges the flow with a referenced common flow, creates
 * the root wrapper and recurses through the children. The profile must be set with
 * setFlowEditorProfile, and the common flow with setCommonFlowNode when the flow's parent names a
 * refFlowId, before any content is loaded. saveToImageFile posts the rendering to the SWT display
 * thread and returns at once; isImageOK blocks another thread until that rendering has finished.
 * The remaining editing methods of VisualEditorInterface do nothing or return fixed values.
 */
package com.obmerex.ide.visualeditor;

import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * 显示XML内容的可视化组件
 */
public class VisualContentToImage implements VisualEditorInterface {
	/**
	 * Every wrapper created, in creation order: the root first, then its descendants depth-first;
	 * getVisualElementNamed searches it.
	 */
	private Vector visualElements = new Vector();

	protected EditorProfile flowProfile;

	protected XMLNode commonFlowNode;
	private VisualElementWrapper rootWrapper;
	/**
	 * Completion flag for the image render; it is cleared when a render is posted and set by
	 * imageOK.
	 */
	private boolean imageOk = false;

	public void setFlowEditorProfile(EditorProfile profile) {
		flowProfile = profile;
	}

	public void setXMLContent(XMLNode node) throws Exception {
		try {
			// The profile element chosen by the node name decides which wrapper class to use; any
			// exception from the lookup, merge or wrapper creation is printed and not rethrown.
			Element element = flowProfile.getElement(node.getNodeName());
			XMLNode flowNode = mergeCommonFlow(node);

			VisualElementWrapper wrapper;
			if (element.getWrapperClassType() == null) {
				wrapper = new VisualElementWrapper(null, flowNode, flowProfile);
			} else {
				// A profile-named wrapper class is built through its no-argument constructor, so
				// its element and node must be set afterwards; the root is given no parent.
				wrapper = (VisualElementWrapper) Class.forName(element.getWrapperClassType()).newInstance();
				wrapper.setElement(element);
				wrapper.setXMLNode(flowNode);
			}
			wrapper.editor = this;
			visualElements.addElement(wrapper);
			// The root wrapper is what getRootElement returns and what saveToImageFile paints and
			// uses for the image size.
			rootWrapper = wrapper;

			wrapper.getRectangle();

			addViewElementToContent(wrapper, flowNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private XMLNode mergeCommonFlow(XMLNode flowNode) {
		// The reference id is read from the flow node's parent, not from the flow node itself.
		String refFlowId = flowNode.getParent().getAttrValue("refFlowId");

		if (refFlowId == null || (refFlowId.trim().length() == 0)) {
			return flowNode;
		}

		XMLNode refFlowSource = commonFlowNode.findChildNode(refFlowId);
		// When the id does not match any child of the common flow, the flow is used unchanged.
		XMLNode refFlow = refFlowSource == null ? null : (XMLNode) refFlowSource.clone();

		if (refFlow == null) {
			return flowNode;
		}

		// Each ExtendedAction in the referenced flow is matched by extendId against the local
		// flow. On a match, the local action keeps its other children, swaps its transitions for
		// the referenced action's transitions and takes that action's place in the copy. With no
		// match, the referenced action is added to the local flow.
		for (int i = 0; i < refFlow.getChilds().size(); i++) {
			XMLNode extendedAction = (XMLNode) refFlow.getChilds().elementAt(i);
			if ("ExtendedAction".equals(extendedAction.getNodeName())) {
				XMLNode eAction = flowNode.findChildNodeWithAttrValue(
						"ExtendedAction",
						"extendId",
						extendedAction.getAttrValue("extendId"));

				if (eAction != null) {
					eAction.getParent();

					for (int j = 0; j < eAction.getChilds().size(); j++) {
						XMLNode node = (XMLNode) eAction.getChilds().elementAt(j);
						if ("transition".equals(node.getNodeName())) {
							eAction.getChilds().remove(node);
							// Stepping back after a removal keeps the index on the element that
							// moved into the freed slot; children [t1, a, t2] leave [a] after two
							// removals.
							j--;
						}
					}

					for (int j = 0; j < extendedAction.getChilds().size(); j++) {
						XMLNode node = (XMLNode) extendedAction.getChilds().elementAt(j);
						if ("transition".equals(node.getNodeName())) {
							eAction.getChilds().addElement(node);
						}
					}
					refFlow.replaceNode(extendedAction, eAction);
				}else{
					flowNode.add(extendedAction);
					
				}
			}
		}

		// The merged copy of the referenced flow becomes the content to display, not the local
		// flow node.
		return refFlow;
	}

	public void saveToImageFile(String fileName, int imageType) {
		final String fn = fileName;
		imageOk = false;
		final Object lock = this;
		// SWT images and GCs must be used on the display thread, so rendering is posted there and
		// this method returns before the file is written.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				Image image = null;
				GC gc = null;
				Rectangle rect = null;
				try {
					image = new Image(Display.getDefault(), rootWrapper.width, rootWrapper.height);
					gc = new GC(image);
					gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					rect = getRootElement().getRectangle();
					// The root is moved to 0,0 for the duration of the paint so it draws at the
					// image origin; finally puts back the rectangle read just before.
					getRootElement().setBounds(0, 0, rect.width, rect.height);
					gc.fillRectangle(0, 0, rect.width, rect.height);
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					// Black border one pixel in from the right and bottom edges; the clip set next
					// keeps the painting inside it.
					gc.drawRectangle(0, 0, rect.width - 2, rect.height - 2);
					gc.setClipping(1, 1, rect.width - 4, rect.height - 4);
					getRootElement().paintControl(gc, 0, 0);
					ImageLoader imageLoader = new ImageLoader();
					imageLoader.data = new ImageData[1];
					imageLoader.data[0] = image.getImageData();
					// Saves the image in BMP format.
					imageLoader.save(fn, SWT.IMAGE_BMP);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (rect != null) {
						getRootElement().setBounds(rect);
					}
					if (gc != null) {
						gc.dispose();
					}
					if (image != null) {
						image.dispose();
					}
				}
				// Called after finally, even when rendering failed, so a thread waiting in
				// isImageOK is always released.
				imageOK();
			}
		});

	}

	synchronized public void imageOK() {
		imageOk = true;
		notifyAll();
	}

	/**
	 * Waits in 10-second slices and checks the flag again after each; interruptions are ignored.
	 * It must run on a thread other than the display thread, because the render it waits for runs
	 * there.
	 */
	synchronized public void isImageOK() {
		while (!imageOk) {
			try {
				wait(10000);
			} catch (Exception e) {
			}
		}
	}

	public VisualElementWrapper getActivateVisualElement() {
		return null;
	}

	public VisualElementWrapper getRootElement() {
		return rootWrapper;
	}

	public void loadXMLContent(InputStream in) throws Exception {

		try {
			XMLLoader xmlLoader = new XMLLoader();

			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) xmlLoader.loadXMLContent(in);
			setXMLContent(node);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	public void loadXMLFile(String xmlFileName) {
		try {
			FileInputStream fi = new FileInputStream(xmlFileName);
			try {
				loadXMLContent(fi);
			} finally {
				fi.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Recursively creates wrappers for all child nodes known to the profile
	private void addViewElementToContent(VisualElementWrapper wrapper, XMLNode node) {
		// Child nodes whose names the profile does not know are skipped along with their whole
		// subtree.
		Vector childs = node.getChilds();
		for (int i = 0; i < childs.size(); i++) {
			XMLNode aNode = (XMLNode) childs.elementAt(i);
			Element element = flowProfile.getElement(aNode.getNodeName());
			if (element != null) {
				VisualElementWrapper aWrapper = null;
				if (element.getWrapperClassType() == null) {
					aWrapper = new VisualElementWrapper(wrapper, aNode, flowProfile);
				} else {
					try {
						aWrapper = (VisualElementWrapper) Class.forName(element.getWrapperClassType()).newInstance();
						aWrapper.setElement(element);
						aWrapper.setParent(wrapper);
						aWrapper.setXMLNode(aNode);
					} catch (Exception e) {
						e.printStackTrace();
						// If the wrapper class cannot be created, that node and its subtree are
						// skipped and the loop moves on to the next sibling.
						continue;
					}
				}
				aWrapper.editor = this;
				visualElements.addElement(aWrapper);
				addViewElementToContent(aWrapper, aNode);
			}
		}
	}

	public void showStateMessage(String msg) {
	}

	public void showPosition(Rectangle resizeRect) {
	}

	/*******************************************
	 * implements VisualEditorInterface
	 *******************************************/

	public VisualElementWrapper getVisualElement(int x, int y) {
		// No hit-testing here: every position returns null.
		return null;
	}

	public VisualElementWrapper addNewElement(
			VisualElementWrapper groupWrapper,
			Element element,
			int x,
			int y) {
		return null;
	}

	public void doLink(VisualElementWrapper src, VisualElementWrapper dst) {
	}

	public void removeElement(VisualElementWrapper wrapper) {
	}

	public void setActivateWrapper(Wrapper wrapper) {
	}

	public void adjustTabOrder(VisualElementWrapper wrapper, int order) {
	}

	public void deleteActivateComponent() {
	}

	public void deleteWrapper(Wrapper wrapper) {
	}

	/* (非 Javadoc)
	 * @see com.obmerex.ide.visualeditor.VisualEditorInterface#doInsert(com.obmerex.ide.editorprofile.Element)
	 */
	public void doInsert(Element element) {
	}

	/* (非 Javadoc)
	 * @see com.obmerex.ide.visualeditor.VisualEditorInterface#cancelCurrentAction()
	 */
	public void cancelCurrentAction() {
	}

	public EditorProfile getEditorProfile() {
		return flowProfile;
	}

	public String getRootPath() {
		return null;
	}

	public boolean isValidName(String name) {
		return true;
	}

	public VisualElementWrapper getVisualElementNamed(String name) {
		int size = visualElements.size();
		if (size == 0) {
			return null;
		}

		// Searches from the newest wrapper back, so when several share a name the last one created
		// wins.
		for (int i = size - 1; i >= 0; i--) {
			VisualElementWrapper wrapper = (VisualElementWrapper) visualElements.elementAt(i);
			if (name.equals(wrapper.getAttrValue("name"))) {
				return wrapper;
			}
		}

		return null;
	}

	/* (非 Javadoc)
	 * @see com.obmerex.ide.visualeditor.VisualEditorInterface#getXResolution()
	 */
	public double getXResolution() {
		return 0;
	}
	public double getYResolution() {
		return 0;
	}

	public void updateContent() {
		
	}

	public void setItemEnable(int item, boolean value) {
		
	}
	
	public String getStringContent(){
		return null;
	}

	public void setCommonFlowNode(XMLNode commonFlowNode) {
		this.commonFlowNode = commonFlowNode;
	}
}
