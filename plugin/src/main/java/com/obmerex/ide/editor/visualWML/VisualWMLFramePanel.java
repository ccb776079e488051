/*
 * Loads a WML document into the visual editor inherited from the JSP frame panel and writes it
 * back out. Loading reads the whole stream into bytes and takes the encoding from the first
 * charset or encoding token. Everything before the XML declaration or the wml tag is kept as a raw
 * head, and the rest is parsed into an XMLNode tree that setXMLContent turns into wrappers under
 * one root. getJSPStringContent later joins the kept head with the tree serialized as WML. Head
 * and encoding are shared between load and save, so saving reflects the last load.
 */
package com.obmerex.ide.editor.visualWML;

import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.Wrapper;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualJsp.TableCellWrapper;
import com.obmerex.ide.editor.visualJsp.TableWrapper;
import com.obmerex.ide.editor.visualJsp.VisualContainerWrapper;
import com.obmerex.ide.editor.visualJsp.VisualJSPFramePanel;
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

public class VisualWMLFramePanel extends VisualJSPFramePanel {
    /**
     * Raw text found before the XML declaration or wml tag on the last load, prepended unchanged
     * on save; empty when neither marker was found, null before any load.
     */
    private String jspHeadContent;

    public VisualWMLFramePanel(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Stand-alone harness: opens a shell, loads a profile and a sample file from relative paths,
     * runs the SWT event loop, and writes the content to a file once the window closes.
     */
    public static void main(String[] args) {
        Display display = new Display();

        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());

        shell.setText("Visual WML");

        VisualWMLFramePanel test = new VisualWMLFramePanel(shell, SWT.BORDER);

        try {
            String fileName = "profiles/wmlEditorProfile.xml";
            XMLLoader xmlLoader = new XMLLoader();
            xmlLoader.addObjectMaker(new ProfileObjectMaker());

            EditorProfile profile = (EditorProfile) xmlLoader.loadXMLFile(fileName);

            // Without a profile nothing is loaded and the shell keeps its default title.
            if (profile != null) {
                test.setEditorProfile(profile);
                test.loadWMLFile("testWML.wml");

                if (profile.getTitle() != null) {
                    shell.setText(profile.getTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        shell.open();

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        display.dispose();

        // Serialization runs only after the event loop ends, so the file holds the document as it
        // was when the window closed.
        try {
            FileWriter fw = new FileWriter("testVisualWML.wml");
            fw.write(test.getJSPStringContent());
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole document: names, visual elements and the working area are cleared first
     * so nothing from a previous document survives. A null node leaves an empty, redrawn canvas
     * and skips the listener registration below.
     */
    public void setXMLContent(XMLNode node) throws Exception {
        xmlContent = node;
        resetObjName();
        visualElements.clear();
        workingArea.reset();

        if (node == null) {
            workingArea.redraw();
            return;
        }

        // Each registered listener is attached to the new root so edits to the tree reach it.
        for (int i = 0; i < listeners.size(); i++) {
            xmlContent.addContentChangedListener((ContentChangedListener) listeners.elementAt(i),
                null, 0);
        }

        // Static field on the wrapper class, so this setting applies to every wrapper, not just
        // this panel's.
        VisualContainerWrapper.isLayout = false;

        // Scans comment children of head for htmlTrxCode and htmlTrxFileName; each value is the
        // text between the first two double quotes after its key. For a comment holding
        // htmlTrxCode="T1" htmlTrxFileName="a.trx", htmlTrxCode becomes T1 and trxFileName a.trx.
        // A later matching comment overwrites earlier values.
        XMLNode headNode = node.getChild("head");

        if (headNode != null) {
            for (int i = 0; i < headNode.getChilds().size(); i++) {
                XMLNode aNode = (XMLNode) headNode.getChilds().elementAt(i);

                if ("#comment".equals(aNode.getNodeName())) {
                    String content = aNode.getAttrValue("value");

                    if ((content != null) && (content.indexOf("htmlTrxCode") != -1)) {
                        int idx1 = content.indexOf("htmlTrxCode");
                        idx1 = content.indexOf('"', idx1);

                        int idx2 = content.indexOf('"', idx1 + 1);
                        htmlTrxCode = content.substring(idx1 + 1, idx2);
                        // The file-name key is searched from the start of the comment, not from
                        // where the code value ended.
                        idx1 = content.indexOf("htmlTrxFileName");

                        if (idx1 != -1) {
                            idx1 = content.indexOf('"', idx1);
                            idx2 = content.indexOf('"', idx1 + 1);
                            trxFileName = content.substring(idx1 + 1, idx2);
                        }
                    }
                }
            }
        }

        // The object name is registered under the profile's element name when the tag is known,
        // otherwise under the raw tag name.
        Element element = profile.getElement(node.getNodeName());

        if (element != null) {
            addObjectName(element.getElementName(), node.getAttrValue("name"));
        } else {
            addObjectName(node.getNodeName(), node.getAttrValue("name"));
        }

        VisualContainerWrapper wrapper;

        // A profile-specified wrapper class is created reflectively through its no-argument
        // constructor and must be a VisualContainerWrapper, otherwise the cast fails and the
        // exception reaches the caller. Without one, a plain container wrapper is used, with the
        // default element for tags the profile lacks.
        if ((element != null) && (element.getWrapperClassType() != null)) {
            wrapper = (VisualContainerWrapper) Class.forName(element.getWrapperClassType())
                                                    .newInstance();
            wrapper.setElement(element);
            wrapper.setXMLNode(node);
        } else {
            wrapper = new VisualContainerWrapper(null, node, profile);

            if (element != null) {
                wrapper.setElement(element);
            } else {
                wrapper.setElement(getDefaultElement());
            }
        }

        // The same wrapper becomes the root in the canvas, the element list, the bean tree and
        // rootWrapper before the node is handed to addViewElementToContent under it.
        wrapper.editor = this;
        wrapper.setWrapperOwner(this);
        workingArea.addVisualElement(wrapper);
        visualElements.addElement(wrapper);
        beanTreePanel.setRootWrapper(wrapper);
        rootWrapper = wrapper;

        addViewElementToContent(wrapper, node);

        setActivateWrapper(wrapper);
        workingArea.redraw();
        rootWrapper.setMoveable(false);

        // Only while isFirst is set does this record the current action; the flag is cleared so
        // later loads skip it.
        if (isFirst) {
            isFirst = false;
            workingArea.saveCurrentAction();
        }
    }

    /**
     * Failures are printed and swallowed, so callers get no signal that nothing was loaded.
     */
    public void loadWMLFile(String fileName) {
        try {
            FileInputStream fi = new FileInputStream(fileName);
            loadWMLContent(fi);
            fi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: encoding and head are read from the raw bytes before parsing, and only bytes
     * from the head offset on reach the XML loader. For content "HEAD<?xml ...", the offset is 4,
     * "HEAD" is kept as the head and parsing starts at "<?xml".
     */
    public void loadWMLContent(InputStream in) {
        try {
            XMLLoader xmlLoader = new XMLLoader();

            byte[] content = readContent(in);

            // readContent returns null only after an I/O failure.
            if (content == null) {
                return;
            }

            readJSPEncoding(content);
            System.out.println("jspEncoding:" + encoding);

            int offset = readJSPHead(content);
            ByteArrayInputStream bi = new ByteArrayInputStream(content, offset,
                    content.length - offset);

            xmlLoader.addObjectMaker(new XMLElementObjectMaker());

            XMLNode node = (XMLNode) xmlLoader.loadXMLContent(bi);
            setXMLContent(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the inherited activation, tables and table cells get no context menu in the working
     * area.
     */
    public void setActivateWrapper(Wrapper wrapper) {
        super.setActivateWrapper(wrapper);

        if ((wrapper instanceof TableWrapper) || (wrapper instanceof TableCellWrapper)) {

            workingArea.setMenu(null);
        }
    }

    /**
     * With no document loaded the call fails inside the try, the error is printed and null is
     * returned; the encoding from the last load is applied before serializing.
     */
    public String getJSPStringContent() {
        try {
            StringBuffer strBuf = new StringBuffer();

            if (jspHeadContent != null) {
                strBuf.append(jspHeadContent);
            }

            xmlContent.setEncoding(encoding);
            xmlContent.toWMLContent(0, strBuf, false);

            return strBuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The XML declaration takes priority over the wml tag; the returned offset is where parsing
     * starts and everything before it becomes the head, decoded with the platform default charset.
     * With neither marker the head is empty and parsing starts at byte 0.
     */
    private int readJSPHead(byte[] content) {
        int offset = findString(content, "<?xml".getBytes());

        if (offset != -1) {
            jspHeadContent = new String(content, 0, offset);

            return offset;
        }

        offset = findString(content, "<wml>".getBytes());

        if (offset != -1) {
            jspHeadContent = new String(content, 0, offset);

            return offset;
        }

        jspHeadContent = "";

        return 0;
    }

    /**
     * The initial buffer is sized from available(), or 10 KB when that reports nothing; it grows
     * until the end of the stream, and the bytes read are returned.
     */
    private byte[] readContent(InputStream in) {
        try {
            int readLen;
            int len = in.available();

            if (len <= 0) {
                len = 10 * 1024;
            }

            byte[] buf = new byte[len];

            int offset = 0;

            do {
                // Doubling when full keeps the loop correct: a read into zero remaining space
                // would return 0, never -1.
                if (offset == buf.length) {
                    byte[] newBuf = new byte[buf.length * 2];
                    System.arraycopy(buf, 0, newBuf, 0, offset);
                    buf = newBuf;
                }
                readLen = in.read(buf, offset, buf.length - offset);
                // Only positive counts advance the offset; -1 ends the loop and 0 simply retries.
                if (readLen > 0) offset += readLen;
            } while (readLen != -1);

            // Copied to an exact-length array so callers see only the bytes actually read.
            byte[] result = new byte[offset];
            System.arraycopy(buf, 0, result, 0, offset);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A charset token anywhere in the bytes wins over an encoding token; with neither, the
     * inherited encoding stays unchanged. For bytes encoding="UTF-8", the offset lands just past
     * the 8-letter keyword and getQuotedString yields UTF-8.
     */
    private void readJSPEncoding(byte[] content) {
        int offset = findString(content, "charset".getBytes());

        if (offset != -1) {
            offset += 7;
            encoding = getQuotedString(content, offset);

            return;
        }

        offset = findString(content, "encoding".getBytes());

        if (offset != -1) {
            offset += 8;
            encoding = getQuotedString(content, offset);
        }
    }

    /**
     * Skips any run of quotes, spaces and equals signs from offset, then collects bytes up to the
     * next such delimiter. For  = "UTF-8" the space, equals sign, space and quote are skipped and
     * UTF-8 is returned.
     */
    private String getQuotedString(byte[] content, int offset) {
        byte[] buf = new byte[20];

        while ((content[offset] == '\"') || (content[offset] == ' ') ||
                (content[offset] == '=')) {
            offset++;
        }

        int idx = 0;

        while (true) {
            byte value = content[offset++];

            if ((value == '\"') || (value == ' ') || (value == '=')) {
                return new String(buf, 0, idx);
            }

            buf[idx++] = value;
        }
    }

    /**
     * Byte-for-byte search returning the first start index where findingBytes matches, or -1; case
     * matters and callers build patterns with the platform default charset.
     */
    protected int findString(byte[] src, byte[] findingBytes) {
        if (src.length < findingBytes.length) {
            return -1;
        }

        for (int i = 0; i < (src.length - findingBytes.length); i++) {
            if (isMatch(src, i, findingBytes)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The caller keeps offset plus the pattern length within src.
     */
    private boolean isMatch(byte[] src, int offset, byte[] findingBytes) {
        for (int i = 0; i < findingBytes.length; i++) {
            if (src[offset + i] != findingBytes[i]) {
                return false;
            }
        }

        return true;
    }
}
