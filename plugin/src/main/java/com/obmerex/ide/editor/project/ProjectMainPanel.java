/*
 * Shows a read-only combo of editor profile titles above one EditorProfileEditPanel, and switches
 * that panel to the profile whose title is chosen. Titles and profiles stay matched by index:
 * addEditorProfile appends the title to the combo and the profile to the profiles array at the
 * same position. The remaining setters and the listener registration pass straight through to the
 * edit panel, which the constructor creates.
 */
package com.obmerex.ide.editor.project;

import com.obmerex.ide.editor.ContentChangedListener;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.EditorProfileEditPanel;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ProjectMainPanel extends Composite {
	Combo combo;

	/**
	 * Holds at most 50 profiles, and slot i belongs to combo item i. A 51st call to
	 * addEditorProfile adds the title to the combo and then throws ArrayIndexOutOfBoundsException.
	 */
	EditorProfile[] profiles = new EditorProfile[50];

	/**
	 * Next free slot in profiles, which is also the number of profiles added so far.
	 */
	private int curSize = 0;

	EditorProfileEditPanel profileEditPanel;

	/**
	 * curIdx 当前索引
	 */
	int curIdx = -1;

	private XMLNode functionNode;

	private EditorProfile functionProfile;

	/**
	 * addEditorProfile 添加编辑器配置
	 *
	 * @param title 
	 * @param profile 
	 */
	public void addEditorProfile(String title, EditorProfile profile) {
		combo.add(title);
		profiles[curSize++] = profile;
		// Only the first add selects anything: item 0 is selected and shown. Later adds just
		// append, so adding "A" and then "B" keeps "A" shown.
		if (combo.getSelectionIndex() == -1) {
			combo.select(0);
			curIdx = 0;
			profileEditPanel.setEditorProfile(profiles[curIdx]);
		}
	}

	/**
	 * ProjectMainPanel 构造方法
	 *
	 * @param parent 
	 * @param style 
	 */
	public ProjectMainPanel(Composite parent, int style) {
		super(parent, style);

		this.setLayout(new GridLayout());
		Label label1 = new Label(this, SWT.NONE);
		label1.setText(Messages.getString("ProjectMainPanel.Profiles__1"));
		combo = new Combo(this, SWT.READ_ONLY);
		GridData gridData = new GridData();
		gridData.widthHint = 346;
		combo.setLayoutData(gridData);
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selectIdx = combo.getSelectionIndex();
				// Picking the entry that is already current does nothing. curIdx starts at -1, so
				// the first real pick always goes through.
				if (selectIdx == curIdx) {
					return;
				}

				if (profileEditPanel == null) {
					return;
				}

				curIdx = selectIdx;
				if (curIdx != -1) {
					profileEditPanel.setEditorProfile(profiles[curIdx]);
				}

			}
		});

		// Created last so it sits below the combo and fills the remaining space.
		profileEditPanel = new EditorProfileEditPanel(this, SWT.NONE);
		profileEditPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/**
	 * addContentChangedListener
	 *
	 * @param listener ContentChangedListener
	 * @param owner 
	 */
	public void addContentChangedListener(ContentChangedListener listener,
			Object owner) {
		// Forwarded with a fixed third argument of 0.
		profileEditPanel.addContentChangedListener(listener, owner, 0);
	}

	/**
	 * setFunctionProfile
	 *
	 * @param profile 
	 */
	public void setFunctionProfile(EditorProfile profile) {
		functionProfile = profile;
		profileEditPanel.setFunctionProfile(functionProfile);
	}

	/**
	 * setFunctionXMLNode
	 *
	 * @param node 节点
	 */
	public void setFunctionXMLNode(XMLNode node) {
		functionNode = node;
		profileEditPanel.setFunctionXMLNode(functionNode);
	}

	/**
	 * setDefinedClassType
	 *
	 * @param node 节点
	 */
	public void setDefinedClassType(XMLNode node) {
		profileEditPanel.setDefinedClassType(node);
	}

	/**
	 * setProject
	 *
	 * @param project IProject实例化对象
	 */
	public void setProject(IProject project) {
		profileEditPanel.setProject(project);
	}

	public void dispose() {
		super.dispose();
		profileEditPanel.dispose();
	}

	protected void checkSubclass() {
	}
}
