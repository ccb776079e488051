/*
 * Edits a list of "templateFlow" entries kept under a "flows" child of a transaction XML node,
 * showing each entry as a table row and its body in a source viewer. CreateComposite must run
 * before init, because init builds the viewer inside tcps widgets. init then calls initContent,
 * which loads the stored entries into the table and selects the first. After that, add, del and
 * sel keep the table rows, the XML children and curENode in step, and each row's data holds its
 * XMLNode. Bodies are stored Base64-encoded as node values: setSourceView decodes a body into the
 * viewer, and the text listener re-encodes edits into curENode through saveCurDoc while isdirty is
 * true.
 */
package com.obmerex.ide.editor.template;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.visualflow.VisualFlowFramePanel;
import com.obmerex.ide.plugin.editors.TemplatePublicEditor;
import com.swtdesigner.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.FileEditorInput;


public class TPFProvider implements ITPFCpsEditor  {

	public TPFComposite tcps;						//编辑组件
	public StyledText styledText;
	public AnnotationRulerColumn annotationRulerColumn;
	public SourceViewer sourceViewer;
	public VisualFlowFramePanel visualFlowFramePanel = null;
	
	public TPFConfig tpc;							//配置
	
	public static final Color TEXT_COLOR = new Color(Display.getCurrent(),new RGB(0,0,0));
	/**
	 * Loaded once in the static block. timg marks rows whose ref is anything but "FlowObject",
	 * rimg marks "FlowObject" rows, and bimg is used by ListLabelProvider.
	 */
	public static final Image bimg, timg, rimg;
	
	public XMLNode trans = null;					//对应源文件节点
	public XMLNode flows = null;					//flows
	public XMLNode datas = null;					//数据
	public XMLNode curENode = null;				//当前编辑节点
	/**
	 * Kept false while setSourceView swaps the document, so the text listener does not write
	 * freshly loaded text back into curENode. It is true afterwards, so user edits get saved.
	 */
	public boolean isdirty = false;				//sourceviewer状态
	/**
	 * Filled by initContent with the templateFlow nodes in document order. add does not append to
	 * it.
	 */
	public Vector flws = null;						//流信息
	
	/**
	 * Returns silently when the id, name or ref is blank, or when the id already names a child of
	 * flows. The description may be empty and is not trimmed. The new entry is selected, shown and
	 * becomes curENode.
	 */
	public void add(){
		String id = tcps.txtid.getText().trim();
		if(id.length() < 1)return;
		if(flows.getChildNode(id) != null)return;		//ID重复
		
		String name = tcps.txtnm.getText().trim();
		if(name.length() < 1)return;				//名称为空
		String ref = tcps.cmbrf.getText().trim();
		if(ref.length() < 1)return;					//未选择REF值
		String des = tcps.txtds.getText();
		
		// The body starts empty. appendNode copies the referenced entry's value into it when ref
		// matches an existing entry.
		XMLNode node = new XMLNode("templateFlow");
		node.setAttrValue("id", id);
		node.setAttrValue("name", name);
		node.setAttrValue("ref", ref);
		node.setAttrValue("desc", des);
		flows.add(node);
		appendNode(node, id, name, ref, des, true);
		curENode = node;
	}
	
	public void appendNode(XMLNode node){
		appendNode(node, node.getStrAttrValue("id"), node.getStrAttrValue("name"), node.getStrAttrValue("ref"), node.getStrAttrValue("desc"), false);
	}
	
	public void appendNode(XMLNode node, boolean show){
		appendNode(node, node.getStrAttrValue("id"), node.getStrAttrValue("name"), node.getStrAttrValue("ref"), node.getStrAttrValue("desc"), show);
	}
	
	/**
	 * Adds a row with the columns id, name, ref and desc in that order. If ref resolves through
	 * getRefNode, that entry's stored value becomes this node's text, so an entry starts from its
	 * referenced template; initContent also runs this for every loaded entry. When nothing
	 * matches, ctx stays empty.
	 */
	public void appendNode(XMLNode node, String id, String name, String ref, String des, boolean show){
		TableItem ti = new TableItem(tcps.table, SWT.NONE);
		ti.setText(new String[]{id, name, ref, des});
		
		XMLNode r = getRefNode(ref);
		String ctx = "";
		if(r != null){
			ctx = r.getStrNodeValue();
			node.setTextValue(ctx);
		}
		
		// "FlowObject" is also the fixed first choice that initRefs puts in the ref combo.
		if("FlowObject".equals(ref))
			ti.setImage(rimg);
		else
			ti.setImage(timg);		
		
		// del and sel read the node back from here with a cast, so every row must carry its
		// XMLNode.
		ti.setData(node);
		
		// With show, the viewer gets ctx, the referenced body, which is empty when nothing
		// matched, rather than the node's own earlier value.
		if(show){
			tcps.table.setSelection(ti);
			setSourceView(ctx);
		}
	}
	
	/**
	 * An empty ref gives null. Otherwise it uses the same getChildNode lookup that add uses to
	 * reject duplicate ids.
	 */
	public XMLNode getRefNode(String ref){
		if(ref.length() < 1)
			return null;
		XMLNode n = flows.getChildNode(ref);
		return n;
	}
	
	/**
	 * Does nothing without a selection. The viewer keeps its text, but once the removed node was
	 * curENode it becomes read-only, so no edit can target the detached node.
	 */
	public void del(){
		int idx = tcps.table.getSelectionIndex();
		if(idx < 0)return;
		TableItem ti = tcps.table.getItem(idx);
		XMLNode s = (XMLNode)ti.getData();
		flows.remove(s);
		tcps.table.remove(idx);
		if(curENode == s){
			curENode = null;
			sourceViewer.setEditable(false);
		}
	}
	
	/**
	 * Each call installs a fresh Document. Text that fails to decode shows as empty, because
	 * getFromBASE64 returns "".
	 */
	public void setSourceView(String txt){
		isdirty = false;
		Document doc = new Document(TPFProvider.getFromBASE64(txt));
		sourceViewer.setDocument(doc);
		sourceViewer.setEditable(true);
		isdirty = true;
	}
	
	public void sel(){
		int idx = tcps.table.getSelectionIndex();
		if(idx < 0)return;
		sel(idx);		
	}
	
	/**
	 * index must be a valid row. curENode is set before setSourceView, so later edits go to this
	 * node and not to the one shown before.
	 */
	public void sel(int index){
		TableItem ti = tcps.table.getItem(index);
		XMLNode s = (XMLNode)ti.getData();
		curENode = s;
		tcps.txtid.setText(s.getStrAttrValue("id"));
		tcps.txtnm.setText(s.getStrAttrValue("name"));
		tcps.txtds.setText(s.getStrAttrValue("desc"));
		tcps.cmbrf.setText(s.getStrAttrValue("ref"));
		setSourceView(s.getStrNodeValue());
		tcps.tabfs.setText("source: " + s.getStrAttrValue("id"));
	}
	
	
	public Composite CreateComposite(Composite parent, int style) {
		tcps = new TPFComposite(parent, style);
		tcps.ite = this;
		return tcps;
	}

	
	/**
	 * The ruler order is annotation column at index 0 and line numbers at index 1. initContent
	 * needs sourceViewer already built, because sel(0) calls setSourceView. The text listener is
	 * attached only after the load, and initRefs runs after the table is filled, so the combo
	 * lists the loaded ids.
	 */
	public void init(TPFConfig tpc1, FileEditorInput fei, XMLNode trxNode) {
		CompositeRuler ruler = new CompositeRuler();
		annotationRulerColumn = new AnnotationRulerColumn(12);
		LineNumberRulerColumn lnrc= new LineNumberRulerColumn();
		ruler.addDecorator(0, annotationRulerColumn);
		ruler.addDecorator(1, lnrc);	
		sourceViewer = new SourceViewer(tcps.cpss, ruler, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		styledText = sourceViewer.getTextWidget();
		styledText.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		lnrc.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		sourceViewer.setDocument(new Document(""));
		sourceViewer.setEditable(false);
		styledText.setForeground(TEXT_COLOR);
		TPFSourceViewerConfiguration tsc = new TPFSourceViewerConfiguration();
		sourceViewer.configure(tsc);

		addURDo(sourceViewer);
		
		tcps.tabf.setSelection(0);
		
		trans = trxNode;
		initContent();
		
		// Fires on every change. While isdirty is true, each keystroke re-encodes the whole
		// document into curENode.
		sourceViewer.addTextListener(new ITextListener(){
			public void textChanged(TextEvent ef){
				if(isdirty)
					saveCurDoc();
			}
		});
		
		// Rebuilds the combo on each press, so ids added since the last build appear.
		tcps.cmbrf.addMouseListener(new MouseAdapter(){
			public void mouseDown(MouseEvent me){
				initRefs();
			}
		});
		
		tpc = tpc1;
		initRefs();
	}
	
	/**
	 * Lists "FlowObject" first, then column 0 (the id) of every row in table order.
	 */
	public void initRefs(){
		tcps.cmbrf.removeAll();
		tcps.cmbrf.add("FlowObject");
		TableItem tis[] = tcps.table.getItems();
		for(int i = 0;i < tis.length;i++)
			tcps.cmbrf.add(tis[i].getText(0));
	}
	

	class ContentProvider implements IStructuredContentProvider {
		public String[] ct;
		
		public Object[] getElements(Object inputElement) {
			
			return ct;
		}
		public void dispose() {	
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {	
		}
	}
	
	static class ListLabelProvider extends LabelProvider {
		
		final TPFProvider provider;
		
		ListLabelProvider(TPFProvider provider) {
			this.provider = provider;
		}
		
		public String getText(Object element) {
			return element.toString();
		}
		
		public Image getImage(Object element) {
			return bimg;
		}
	}
	
	
	public Document getDocument() {		
		return null;
	}

	
	public void beforeSave() {
	}
	
	/**
	 * Builds the visual flow panel in tcps.cpsd from the profiles and nodes in tpc, so init must
	 * have run first. An exception is only printed, and the panel may be left partly configured.
	 */
	public void initVE(){
		try{
			visualFlowFramePanel = new VisualFlowFramePanel(tcps.cpsd, SWT.NONE);	
			visualFlowFramePanel.setEditorProfile(tpc.flwProf);
			visualFlowFramePanel.setDataEditorProfile(tpc.dicProf);
			visualFlowFramePanel.setDataDictionary(tpc.dicNode);
			visualFlowFramePanel.setCommonServiceNode(tpc.svcNode);
			visualFlowFramePanel.setChannelSettings(tpc.chlNode);
			visualFlowFramePanel.setSelfDefineNode(trans);
			visualFlowFramePanel.setExternResource(tpc.exrsNode);
			visualFlowFramePanel.setFunctionProfile(null);
			visualFlowFramePanel.setFunctionNode(tpc.funcNode);			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Writes only when the encoded text differs from the stored value. Re-encoding unchanged text
	 * therefore leaves the node untouched.
	 */
	public void saveCurDoc(){
		if(curENode != null){
			String ndoc = sourceViewer.getDocument().get();
			ndoc = getBASE64(ndoc);
			if(curENode.getStrNodeValue().equals(ndoc))
				return;
			curENode.setNodeValue(ndoc);
		}
	}
	
	public void initContent(){
		// Missing "flows" and "datas" children are created under trans, so later code can use both
		// fields without null checks.
		flows = trans.getChild("flows");				//流和模板处理
		if(flows == null){
			flows = new XMLNode("flows");
			trans.add(flows);
		}
		datas = trans.getChild("datas");				//数据
		if(datas == null){
			datas = new XMLNode("datas");
			trans.add(datas);
		}
		
		Vector v = flows.getChilds();
		int cnt = v.size();
		if(cnt < 0)
			return;
		XMLNode n;
		String nam;
		int flwcnt = 0;
		
		flws = new Vector();
		for(int i = 0;i < cnt;i++){
			n = (XMLNode)v.get(i);
			nam = n.getNodeName();
			// Only children named templateFlow become rows. Other children of flows are skipped.
			if("templateFlow".equals(nam)){
				appendNode(n);
				flws.add(n);
				flwcnt++;
			}
		}
		
		if(flwcnt > 0){
			tcps.table.setSelection(0);				//默认选中首个
			sel(0);
		}
	}
	
	/**
	 * The undo history keeps up to 99 steps. Ctrl shortcuts are matched on keyCode instead of
	 * character, because with Ctrl held the character is a control code.
	 */
	public void addURDo(final SourceViewer expressionViewer) {
		IUndoManager undoManager= new TextViewerUndoManager(99);
		undoManager.connect(expressionViewer);
		expressionViewer.setUndoManager(undoManager);
		
		expressionViewer.appendVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {

				// Keys with Alt or Ctrl held are consumed only when mapped to an operation. All
				// other keys pass through.
				event.doit= false;
				int operation= 0;
				if ((event.stateMask & SWT.ALT) != 0)
					switch (event.character) {
					case '/':
						operation= ISourceViewer.CONTENTASSIST_PROPOSALS;
						break;
					}
				else if ((event.stateMask & SWT.CTRL) != 0)
					switch (event.keyCode) {
					case 'x':
					case 'X':
						operation= ITextOperationTarget.CUT;
						break;
					case 'c':
					case 'C':
						operation= ITextOperationTarget.COPY;
						break;
					case 'v':
					case 'V':
						operation= ITextOperationTarget.PASTE;
						break;
					case 'y':
					case 'Y':
						operation= ITextOperationTarget.REDO;
						break;
					case 'z':
					case 'Z':
						operation= ITextOperationTarget.UNDO;
						break;
					}
				else
					event.doit= true;

				// A mapped key stays consumed even when the operation is unavailable, so Ctrl+Z
				// with no history does nothing. An unmapped combination such as Ctrl+Q leaves
				// operation at 0 and reaches the widget.
				if (operation == 0)
					event.doit= true;
				else if (expressionViewer.canDoOperation(operation))
					expressionViewer.doOperation(operation);
			}
		});
	}

	static{
		bimg = ResourceManager.getImage(TPFSourceViewerConfiguration.class, "/icons/bullet_green.png");
		timg = ResourceManager.getImage(TPFSourceViewerConfiguration.class, "/images/tabOrder.gif");
		rimg = ResourceManager.getImage(TPFSourceViewerConfiguration.class, "/images/chaeditor.gif");
	}
	
	
	/**
	 * null gives null. The MIME encoder breaks lines every 76 characters with CRLF. For example,
	 * "abc" becomes the bytes 61 62 63 and encodes as "YWJj".
	 */
	public static String getBASE64(String s) {
		if (s == null)
		    return null;
		// Uses UTF-8, as getFromBASE64 does, so the text reads the same on every machine.
		return Base64.getMimeEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * The MIME decoder skips line breaks and characters outside the Base64 alphabet. Any decode
	 * error yields "", the same as empty input.
	 */
	public static String getFromBASE64(String s) {
		if (s == null || s.length() < 1) 
			return "";
		
		try {
		    byte[] b = Base64.getMimeDecoder().decode(s);
		    return new String(b, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Decodes the stored body, then parses it with TemplatePublicEditor.loadXMLString. Parse
	 * errors propagate to the caller.
	 */
	public static  XMLNode getXMLNode(String ctx) throws Exception{
		String xml = TPFProvider.getFromBASE64(ctx);
		return TemplatePublicEditor.loadXMLString(xml);
	}
	
	public static  XMLNode getXMLNode(XMLNode flw) throws Exception{
		String ctx = flw.getStrNodeValue();
		return getXMLNode(ctx);
	}

    /**
     * Uses standard Java serialization, so obj must be Serializable or writeObject throws.
     * bytesToObject reverses this and needs the class to be loadable.
     */
    public static byte[] objectToBytes(Object obj) throws Exception{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream sOut = new ObjectOutputStream (out);
        sOut.writeObject(obj);
        sOut.flush();
        byte[] bytes = out.toByteArray();
        return bytes;
    }
    
    public static Object bytesToObject(byte[] bytes) throws Exception{
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ObjectInputStream sIn = new ObjectInputStream (in);
        return sIn.readObject();
    }
}
