/*
 * Form with a channel ID field, a status note and a description box, laid out in a two-column
 * grid. Each edit to the ID is checked against the children of the channel node given through
 * init, and the note turns red when the ID is taken. getChannelInfo applies the same rule and
 * returns null when the ID is empty, already used or there is no node, which lets the wizard
 * refuse to finish.
 */
package com.obmerex.emp.ide.biz.service;

import com.obmerex.ide.editor.XMLNode;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ChannelInfoPanel extends Composite {
	private Text text_1;
	private Text text;
	private ChannelInfo info;
	private XMLNode channelNode;
	/**
	 * Create the composite
	 * @param parent
	 * @param style
	 */
	public ChannelInfoPanel(Composite parent, int style) {
		super(parent, style);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		final Label label_1 = new Label(this, SWT.NONE);
		label_1.setText("应用ID");

		text = new Text(this, SWT.BORDER);
		// Empty filler in the first column, so the note label lands in the second column directly
		// under the ID field.
		new Label(this, SWT.NONE);
		
		final Label noteLabel = new Label(this, SWT.NONE);
		noteLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		text.addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				//判断是否在已有不重名的节点，如果存在，则不给通过，这样可以减少运行时的错误
				if(channelNode == null || (channelNode.findChildNode(text.getText()) != null)){
					noteLabel.setForeground(SWTResourceManager.getColor(255, 0, 0));
					noteLabel.setText("存在同名应用");
				}else{
					noteLabel.setForeground(SWTResourceManager.getColor(0, 0, 0));
					noteLabel.setText("可以使用");
				}				
			}});

		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label_2 = new Label(this, SWT.NONE);
		label_2.setText("说明");
		
		text_1 = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		final GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.heightHint = 60;
		text_1.setLayoutData(gridData);
	}

	
	
	
	public void dispose() {
		super.dispose();
	}


	protected void checkSubclass() {
	}

	/**
	 * 取得组件的信息
	 * @return
	 */
	public  ChannelInfo getChannelInfo(){
		try {
			if(text.getText().length() == 0){
				return null;
			}
			
			// Same rule as the listener, so the red note and a blocked Finish always agree.
			if(channelNode == null || (channelNode.findChildNode(text.getText()) != null)){
				return null;
			}
			// A new ChannelInfo is built on each successful call, and the field keeps a reference
			// to the latest one.
			info = new ChannelInfo();
			info.desc = text_1.getText();
			info.id = text.getText();
			return info;
		} catch (Exception e) {
		}
		// Reached only after an exception, and returns the info from the last successful call, or
		// null if there was none.
		return info;
	}
	
	/**
	 * 保存相关定义的参数
	 * @param channelNode
	 */
	public void init(XMLNode channelNode){
		// Only stores the node; text already in the ID field is rechecked on its next edit.
		this.channelNode = channelNode;
	}
}
