/*
 * Modal dialog editor for a self-defined MVC node: the text box shows the node's first child as
 * XML, and OK parses the edited text and makes it the node's only child. editObject blocks in its
 * own event loop until the shell is disposed. It then returns the wrapper after OK or null after
 * Cancel. Invalid XML keeps the dialog open with an error message. As a content listener it only
 * sets the changed flag.
 */
package com.obmerex.ide.editor.visualmvc;

import com.obmerex.ide.editor.ContentChangedEvent;
import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.objectEditor.ObjectEditor;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 自定义可视化MVC元素的输入编辑框</BR>
 */
public class SelfDefNodeEditor implements ObjectEditor, ContentChangedListener {

	/**
	 * Return value of editObject, set by the OK and Cancel handlers before the event loop ends.
	 */
	Object result = null;

	Wrapper editWrapper;

	XMLNode node = null;

	private Text text = null;

	/**
	 * Starts true and is only ever set to true here, so isChanged reports true.
	 */
	private boolean changed = true;

	public Object editObject(final Wrapper wrapper, Shell parent, String title) {
		editWrapper = wrapper;
		node = (XMLNode) wrapper.getWrappedObject();
		final Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setLayout(new GridLayout());

		if (title != null)
			shell.setText(title);
		Composite editorPanel = new Composite(shell, SWT.NONE);
		editorPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
		editorPanel.setLayout(new GridLayout(1, true));
		Label label = new Label(editorPanel, SWT.NONE);
		label.setText("自定义MVC元素");
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		text = new Text(editorPanel, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		try {
			// If rendering the first child throws a RuntimeException, the text box starts empty.
			StringBuffer strBuf = new StringBuffer();
			node.getFirstNode().toXMLContent(1, strBuf);
			text.setText(strBuf.toString());
		} catch (RuntimeException ex) {

		}

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		final Button button = new Button(composite, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The shell closes only when the text is empty or parses. result becomes the
				// wrapper in both outcomes, and a later Cancel sets it back to null.
				if (editSelfDefNode(node)) {
					shell.dispose();
				} else {
					MessageDialog.openError(shell, "ERROR",
							"自定义节点不符合XML格式规范！");
				}
				result = editWrapper;
			}
		});
		GridData gridData_2 = new GridData();
		gridData_2.horizontalAlignment = SWT.END;
		gridData_2.widthHint = 120;
		button.setText("OK");
		button.setLayoutData(gridData_2);

		Button button_1 = new Button(composite, SWT.NONE);
		button_1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
				result = null;
			}
		});
		button_1.setText("Cancel");
		GridData gridData_3 = new GridData();
		gridData_3.horizontalAlignment = SWT.END;
		gridData_3.widthHint = 120;
		button_1.setLayoutData(gridData_3);

		// Centers a 680 by 400 shell horizontally and places it a third of the way down. On a 1920
		// by 1080 display, x = (1920 - 680) / 2 = 620 and y = (1080 - 400) / 3 = 226.
		Rectangle rect = parent.getDisplay().getBounds();
		rect.x = (rect.width - 680) / 2;
		rect.y = (rect.height - 400) / 3;
		rect.width = 680;
		rect.height = 400;
		shell.setBounds(rect);
		shell.open();
		Display display = parent.getDisplay();
		// This local event loop keeps editObject blocking until OK or Cancel disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Empty text counts as success and leaves the node unchanged. Otherwise the node's children
	 * are replaced by the parsed element only when parsing succeeds.
	 */
	final boolean editSelfDefNode(XMLNode node) {
		String nodeText = text.getText();
		if (nodeText == null || nodeText.length() == 0) {
			return true;
		}
		XMLNode aNode = parseXMLNode(nodeText);
		if (aNode != null) {
			node.removeAllChilds();
			node.add(aNode);
			return true;
		}
		return false;

	}

	/**
	 * Parses the text with DOM with external entities and external DTD loading turned off. It
	 * takes the document's element child as root and converts it to an XMLNode; parser and IO
	 * errors give null.
	 */
	private XMLNode parseXMLNode(String source) {
		try {
			StringReader reader = new StringReader(source);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止解析外部实体和外部DTD
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(reader);
			Document document = builder.parse(inputSource);
			NodeList nodeList = document.getChildNodes();
			short nodeType = 0;
			Node rootNode = null;
			int len = nodeList.getLength();
			// If several children are walked, rootNode ends as the last element seen.
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					nodeType = nodeList.item(i).getNodeType();
					switch (nodeType) {
					case Node.ELEMENT_NODE:
						rootNode = nodeList.item(i);
						break;
					case Node.DOCUMENT_NODE: {
						System.out.println("DOCUMENT_NODE");
						break;
					}
					}

				}

			}
			XMLLoader loader = new XMLLoader();
			loader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode) loader.convertNodeToObject(rootNode);
			return node;
		} catch (FactoryConfigurationError e) {
			return null;
		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Any content change marks the editor changed.
	 */
	public void contentChanged(ContentChangedEvent event) {
		changed = true;
	}
}
