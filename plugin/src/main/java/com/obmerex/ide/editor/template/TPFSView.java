/*
 * A SourceViewer subclass that works on a plain string and has the same key bindings as the
 * template flow editor. Callers can pass getCompositeRuler to a constructor for an annotation
 * gutter and line numbers. After construction, initX applies the undo manager, shortcuts,
 * TPFSourceViewerConfiguration, font and color. setText and getText wrap the viewer's document as
 * a string.
 */
package com.obmerex.ide.editor.template;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TPFSView extends SourceViewer {

	public static final Color TEXT_COLOR = new Color(Display.getCurrent(),new RGB(0,0,0));
	
	//获得行号视图
	public static CompositeRuler getCompositeRuler(){
		// Same layout as TPFProvider.init: a 12-pixel annotation column at index 0 and line
		// numbers in the text font at index 1.
		CompositeRuler ruler = new CompositeRuler();
		AnnotationRulerColumn annotationRulerColumn = new AnnotationRulerColumn(12);
		LineNumberRulerColumn lnrc = new LineNumberRulerColumn();
		ruler.addDecorator(0, annotationRulerColumn);
		ruler.addDecorator(1, lnrc);
		lnrc.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		return ruler;
	}

	
	public TPFSView(Composite parent, IVerticalRuler ruler, int styles) {
		super(parent, ruler, styles);
	}

	public TPFSView(Composite parent, IVerticalRuler ruler, IOverviewRuler overViewerRuler, boolean showsAnnotateOverView, int styles){
		super(parent, ruler, overViewerRuler, showsAnnotateOverView, styles);
	}

	
	//设置当前显示值
	public void setText(String txt){
		// Replaces the document instead of editing it. getText needs a document to be set first,
		// for example through this method.
		Document doc = new Document(txt);
		setDocument(doc);
	}	

	
	//获得当前显示值
	public String getText(){
		return getDocument().get();
	}
	

	//设置选中区间
	public void setSelection(int start, int end){
		// Offsets count into the widget's text and are passed straight to StyledText.setSelection.
		getTextWidget().setSelection(start, end);
	}
	
	//初始化配置
	public void initX(){
	
		//初始化缺省UNDO REDO
		addURDo(this);
		
		//配置
		TPFSourceViewerConfiguration tsc = new TPFSourceViewerConfiguration();
		// Configuration runs after the undo manager is connected by addURDo.
		configure(tsc);
		
		// Font and color are set on the widget itself, so they apply whatever document is later
		// installed.
		getTextWidget().setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		getTextWidget().setForeground(TEXT_COLOR);
	}

	
	/**
	 * Keeps up to 99 undo steps. Alt+'/' opens content assist, and Ctrl with X, C, V, Y or Z maps
	 * to cut, copy, paste, redo or undo, matched on keyCode.
	 */
	public void addURDo(final SourceViewer expressionViewer){
		IUndoManager undoManager= new TextViewerUndoManager(99);
		undoManager.connect(expressionViewer);
		expressionViewer.setUndoManager(undoManager);
		
		expressionViewer.appendVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {

				// Keys with Alt or Ctrl held are swallowed only when mapped to an operation. All
				// other keys pass through.
				event.doit= false;
				int operation= 0;
				if ((event.stateMask & SWT.ALT) != 0)
					switch (event.character) {
					case '/':
						operation= ISourceViewer.CONTENTASSIST_PROPOSALS;
						break;
					}
				else
				if ((event.stateMask & SWT.CTRL) != 0)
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

				// A mapped key stays consumed even when canDoOperation is false. Unmapped keys
				// leave operation at 0 and pass through.
				if (operation == 0)
					event.doit= true;
				else if (expressionViewer.canDoOperation(operation))
					expressionViewer.doOperation(operation);
				}
			});
	}

}
