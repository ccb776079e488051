/*
 * Stacks three panes vertically in a sash: a labelled text field on top, a column-definition panel
 * in the middle and a condition panel at the bottom, sized 1:5:5. The three setters keep the data
 * dictionary, editor profile and table list and pass each straight on to both sub-panels, which
 * exist once the constructor has run. getSQLDefineInfo merges the two panels' output into one
 * result object.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Update SQL 定义面板对象。
 */
public class UpdateSQLDefinePanel extends SashForm {
  private Text text;
  private XMLNode dataDictionary;
  private EditorProfile dataEditorProfile;
  private TableInfo[] tableInfos;
  private SQLConditionDefinePanel conditionDefinePanel;
  private InsertUpdateColumnDefPanel insertUpdateColumnDefinePanel;
  public void setDataDictionary(XMLNode dataDictionary) {
    this.dataDictionary = dataDictionary;
    conditionDefinePanel.setDataDictionary(dataDictionary);
    insertUpdateColumnDefinePanel.setDataDictionary(dataDictionary);
  }
  public void setDataEditorProfile(EditorProfile dataEditorProfile) {
    this.dataEditorProfile = dataEditorProfile;
    conditionDefinePanel.setDataEditorProfile(dataEditorProfile);
    insertUpdateColumnDefinePanel.setDataEditorProfile(dataEditorProfile);
  }
  public void setTableInfos(TableInfo[] tableInfos) {
    this.tableInfos = tableInfos;
    conditionDefinePanel.setTableInfos(tableInfos);
    insertUpdateColumnDefinePanel.setTableInfos(tableInfos);
  }
  /**
   * Update SQL 定义面板的构造函数。
   * @param parent 父节点。
   * @param style 类型。
   */
  public UpdateSQLDefinePanel(Composite parent, int style) {
    // SWT.VERTICAL is added to whatever style is given, so the sash always stacks its children top
    // to bottom.
    super (parent, style | SWT.VERTICAL);

    Composite parentsComposite = new Composite(this, SWT.NULL);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    parentsComposite.setLayout(layout);
    
    Label label = new Label(parentsComposite, SWT.NONE);
    label.setText(Messages.getString("UpdateSQLDefinePanel.SQL_Sting__1")); //$NON-NLS-1$
    text = new Text(parentsComposite, SWT.BORDER);
    
    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    
    text.setLayoutData(gridData);
    
    insertUpdateColumnDefinePanel = new InsertUpdateColumnDefPanel(this, SWT.NULL);
    GridData insertPanelData = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
    insertPanelData.horizontalSpan = 2;
    insertUpdateColumnDefinePanel.setLayoutData(insertPanelData);
    
    conditionDefinePanel = new SQLConditionDefinePanel(this, SWT.NULL);
    GridData conditionPanelData = new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL);
    conditionPanelData.horizontalSpan = 2;
    conditionDefinePanel.setLayoutData(conditionPanelData);
    // The sash has three children here, created in the order above, so the weights map to the text
    // row, the column panel and the condition panel.
    this.setWeights(new int[]{1,5,5});
  }

  public void dispose() {
    super.dispose();
  }

  /**
   * An empty body means no subclass check is made, so this class can extend SashForm.
   */
  protected void checkSubclass () {
  }

  public SQLDefineInfo getSQLDefineInfo(){
    // The condition panel's conditions and free-text condition are written onto the object the
    // column panel returns, so the caller gets one object holding both columns and conditions.
    SQLDefineInfo sqlInfo = this.insertUpdateColumnDefinePanel.getSQLDefineInfo();
    sqlInfo.conditions = this.conditionDefinePanel.getConditions();
    sqlInfo.userCondition = this.conditionDefinePanel.getUserCondition();
    return sqlInfo;
  }
}
