/*
 * Loads a form file made of an optional leading text block followed by XML, parses the XML into an
 * XMLNode tree and builds a root visual wrapper for it in the editor. getJSPStringContent later
 * writes the file back out. readJSPHead saves the leading text in jspHeadContent, and
 * getJSPStringContent puts it back in front of the serialized tree. Loading runs loadWMLFile, then
 * loadWMLContent, then readContent, then readJSPHead, then setXMLContent. The main method is a
 * standalone SWT harness that opens one file, runs the event loop, and writes the edited content
 * back to the same file when the window closes.
 */
package com.obmerex.ide.editor.visualJsp;

import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.Element;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.util.xmlloader.XMLLoader;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class VisualKJavaFormFramePanel extends VisualJSPFramePanel {
	
	/**
	 * Text found before the XML prolog or root tag on the last load; it is an empty string when no
	 * marker was found and null before any load.
	 */
	private String jspHeadContent;

	public VisualKJavaFormFramePanel(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Loads the profile and test file from relative paths, so it must be run from a directory that
	 * contains them; the test file is only loaded when the profile parses.
	 */
	public static void main(String[] args){
	 	 Display display = new Display();
        final Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setText("Visual KJava Form");
        VisualKJavaFormFramePanel test = new VisualKJavaFormFramePanel(shell, SWT.BORDER);
        try{
	        String fileName = "profiles/kjavaFormEditorProfile.xml";
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker(new ProfileObjectMaker());
			EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile(fileName);
			if (profile != null){
				test.setEditorProfile(profile);
		        test.loadWMLFile("testKJavaForm.jsp");
		        if (profile.getTitle() != null){
		        	shell.setText(profile.getTitle());
		        }
			}
        }catch (Exception e){
        	e.printStackTrace();
        }
        shell.open();

		while (!shell.isDisposed()){
			if (!display.readAndDispatch())	display.sleep();		
		}

		display.dispose();
		
        // Saving runs after the display is disposed and overwrites the input file; it reads only
        // the model (xmlContent and the saved head), not any widget.
        try{
        	FileWriter fw = new FileWriter("testKJavaForm.jsp");
        	fw.write(test.getJSPStringContent());
        	fw.close();
        }catch (Exception e){
        	e.printStackTrace();
        }
	}
	
	/**
	 * Clears the object names, visual elements and working area before building, so a null node
	 * leaves an empty, redrawn canvas.
	 */
	public void setXMLContent(XMLNode node) throws Exception{
		xmlContent = node;
		resetObjName();
		
		visualElements.clear();
		workingArea.reset();
		if (node == null){
			workingArea.redraw();
			return;
		}
		
		// Registers every panel listener on the new root so that later edits to the tree reach
		// them.
		for (int i = 0; i < listeners.size(); i++){
			xmlContent.addContentChangedListener((ContentChangedListener)listeners.elementAt(i),	null, 0);
		}
				
		// Resets a static flag that all VisualContainerWrapper instances share before the new tree
		// is built.
		VisualContainerWrapper.isLayout = false;
		
		XMLNode headNode = node;
		
		//设置csp trxCode
		if (headNode != null){
			// Only direct children of the root are scanned; a later matching comment overwrites
			// values taken from an earlier one.
			for (int i = 0; i < headNode.getChilds().size(); i++){
				XMLNode aNode = (XMLNode)headNode.getChilds().elementAt(i);
				if (("#comment").equals(aNode.getNodeName())){
					String content  = aNode.getAttrValue("value");
					if (content != null && content.indexOf("htmlTrxCode") != -1){
						// The value is taken between the first two double quotes after the key.
						// For the comment htmlTrxCode="T01" htmlTrxFileName="a.xml", htmlTrxCode
						// becomes T01 and trxFileName becomes a.xml.
						int idx1 = content.indexOf("htmlTrxCode");
						idx1 = content.indexOf('"', idx1);
						int idx2 = content.indexOf('"', idx1 + 1);
						htmlTrxCode = content.substring(idx1 + 1, idx2);
						
						idx1 = content.indexOf("htmlTrxFileName");
						if (idx1 != -1){
							idx1 = content.indexOf('"', idx1);
							idx2 = content.indexOf('"', idx1 + 1);
							trxFileName = content.substring(idx1 + 1, idx2);
						}
					}
				}
			}
		}
		
		// The root's name attribute is recorded under the profile element name when the profile
		// knows the tag, otherwise under the raw tag name.
		Element element = profile.getElement(node.getNodeName());
		if (element != null){
			addObjectName(element.getElementName(), node.getAttrValue("name"));
		}else{
			addObjectName(node.getNodeName(), node.getAttrValue("name"));
		}
		
		VisualContainerWrapper wrapper;
		// When the profile names a wrapper class, it is created by reflection through its
		// no-argument constructor; otherwise a generic container wrapper is used, with the profile
		// element or the default element.
		if(element!=null && element.getWrapperClassType() != null){
			wrapper = (VisualContainerWrapper)Class.forName(element.getWrapperClassType()).newInstance();	
			wrapper.setElement(element);
			wrapper.setXMLNode(node);
		}else{
			wrapper = new VisualContainerWrapper(null, node, profile);	
			if (element != null){
				wrapper.setElement(element);
			}else{
				wrapper.setElement(getDefaultElement());
			}
			
		}
		wrapper.editor = this;
		wrapper.setWrapperOwner(this);
		workingArea.addVisualElement(wrapper);
		visualElements.addElement(wrapper);
		
		beanTreePanel.setRootWrapper(wrapper);
		rootWrapper = wrapper;
		// The root wrapper must be registered and set as rootWrapper before
		// addViewElementToContent builds the child wrappers from the node.
		this.addViewElementToContent(wrapper, node);
		
		setActivateWrapper(wrapper);
		workingArea.redraw();

		rootWrapper.setMoveable(false);
		// Only the first load records the working area's current action, so later reloads do not
		// record again.
		if(isFirst){
			isFirst=false;
			
			workingArea.saveCurrentAction();
		}
	}
	
	
	public void loadWMLFile(String fileName){
		try{
			FileInputStream fi = new FileInputStream(fileName);
			loadWMLContent(fi);
			fi.close();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns without touching the current content when reading fails; parsing starts at the
	 * offset found by readJSPHead, so the head text is kept out of the XML parser.
	 */
	public void loadWMLContent(InputStream in){
		try{
			XMLLoader xmlLoader = new XMLLoader();
			byte[] content = readContent(in);
			if (content == null) return;
			int offset = readJSPHead(content);
			ByteArrayInputStream bi = new ByteArrayInputStream(content, offset, content.length - offset);
			xmlLoader.addObjectMaker(new XMLElementObjectMaker());
			XMLNode node = (XMLNode)xmlLoader.loadXMLContent(bi);
			setXMLContent(node);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void setActivateWrapper(Wrapper wrapper){
		super.setActivateWrapper(wrapper);
		// Table and cell wrappers remove the working area's context menu when they become active.
		if (wrapper instanceof TableWrapper || wrapper instanceof TableCellWrapper){
			workingArea.setMenu(null);
		}
	}

	/**
	 * Serializes with encoding UTF-8 after the head text and returns null if serialization throws.
	 */
	public String getJSPStringContent(){
		try{
			StringBuffer strBuf = new StringBuffer();
			if (jspHeadContent != null){
				strBuf.append(jspHeadContent);
			}
			xmlContent.setEncoding("UTF-8");
			xmlContent.toWMLContent(0, strBuf, false);
			return strBuf.toString();
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Prefers the XML prolog as the split point, then the root tag "<kml". For a file holding a
	 * page directive followed by <?xml ...>, the head is the directive text, and the offset is the
	 * byte index where <?xml begins.
	 */
	private int readJSPHead(byte[] content){
		int offset = this.findString(content, "<?xml".getBytes());
		if (offset != -1){
			jspHeadContent = new String(content, 0, offset);
			return offset; 
		}
		offset = this.findString(content, "<kml".getBytes());
		if (offset != -1){
			jspHeadContent = new String(content, 0, offset);
			return offset;
		}
		jspHeadContent = "";
		return 0;
	}
	
	/**
	 * Plain byte-by-byte search that returns the first start index, or -1 when the pattern is
	 * longer than the source or no match is found.
	 */
	private int findString(byte[] src, byte[] findingBytes){
		if (src.length < findingBytes.length) return -1;
		for (int i = 0; i < src.length - findingBytes.length; i++){
			if (isMatch(src, i, findingBytes)) return i;
		}
		return -1;
	}
	
	private boolean isMatch(byte[] src, int offset, byte[] findingBytes){
		for(int i = 0; i < findingBytes.length; i++){
			if (src[offset + i] != findingBytes[i]) return false;
		}
		return true;
	}
	
	/**
	 * The initial buffer size comes from available(), or 10240 bytes when the stream reports
	 * nothing; the buffer grows until the end of the stream is reached.
	 */
	private byte[] readContent(InputStream in){
		try{
			int len = in.available();
			if (len <= 0){
				len = 10 * 1024;
			}
			byte[] buf = new byte[len];
			int readLen = 0;
			int offset = 0;
			do{
				// The buffer is doubled only when it is full, so every read asks for at least one
				// byte. For example, with available() at 0 the buffer starts at 10240 bytes and
				// grows to 20480 bytes on the next pass.
				if (offset == buf.length){
					byte[] newBuf = new byte[buf.length * 2];
					System.arraycopy(buf, 0, newBuf, 0, offset);
					buf = newBuf;
				}
				readLen = in.read(buf, offset, buf.length - offset);
				if (readLen > 0) offset += readLen;
			}while(readLen != -1);
			// Trims the buffer to the bytes actually read; an I/O failure returns null instead.
			byte[] result = new byte[offset];
			System.arraycopy(buf, 0, result, 0, offset);
			return result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
