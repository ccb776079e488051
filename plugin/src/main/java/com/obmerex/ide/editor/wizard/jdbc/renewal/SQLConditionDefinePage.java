/*
 * Wizard page that hosts one condition panel filling the whole page. The three setters may be
 * called before or after createControl: each value is always kept in a field and passed to the
 * panel only once the panel exists, while createControl hands over the kept values that are not
 * null. The two getters read straight from the panel, so createControl must have run first.
 */
package com.obmerex.ide.editor.wizard.jdbc.renewal;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.jdbc.TableInfo;
import com.obmerex.ide.editorprofile.EditorProfile;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * SQL条件定义向导页类。
 */
public class SQLConditionDefinePage extends WizardPage {
  private TableInfo[] tableInfos;
  private SQLConditionDefinePanel conditionPanel;
  private XMLNode dataDictionary;
  private EditorProfile dataEditorProfile;
  /**
   * SQL条件定义向导页的构造函数。
   * @param pageName 页面名称。
   */
  public SQLConditionDefinePage(String pageName) {
    super(pageName);
  }
  /**
   * SQL条件定义向导页的构造函数。
   * @param pageName 页面名称。
   * @param title 标题。
   * @param titleImage 图标。
   */
  public SQLConditionDefinePage(String pageName, String title,
      ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }
  
  public void createControl(Composite parent) {
    Composite parentsComposite = new Composite(parent, SWT.NULL);
    FillLayout layout = new FillLayout();
    parentsComposite.setLayout(layout);
    
    conditionPanel = new SQLConditionDefinePanel(parentsComposite, SWT.NONE);
    // Values still null are skipped; the panel's setTableInfos reads the array's length, so it
    // must not get null.
    if (dataEditorProfile != null) {
      conditionPanel.setDataEditorProfile(dataEditorProfile);
    }
    if (dataDictionary != null) {
      conditionPanel.setDataDictionary(dataDictionary);
    }
    if (tableInfos != null) {
      conditionPanel.setTableInfos(tableInfos);
    }
    // Registering the composite makes it the page's control, which the wizard shows for this page.
    this.setControl(parentsComposite);
  }
  /**
   * 向外提供数据字典数据，去插入参数使用。
   * @param dataDictionary
   */
  public void setDataDictionary(XMLNode dataDictionary){
    this.dataDictionary = dataDictionary; 
    if (conditionPanel != null) {
      conditionPanel.setDataDictionary(dataDictionary);
    }
  }
  
  public void setDataEditorProfile(EditorProfile dataEditorProfile){
    this.dataEditorProfile = dataEditorProfile; 
    if (conditionPanel != null) {
      conditionPanel.setDataEditorProfile(dataEditorProfile);
    }
  }
  
  public void setTableInfos(TableInfo[] tableInfos){
    this.tableInfos = tableInfos; 
    if (conditionPanel != null) {
      conditionPanel.setTableInfos(tableInfos);
    }
  }

  public Vector getConditions(){
    // Returns the panel's own Vector, not a copy, so conditions added or removed later in the
    // panel show up in it.
    return this.conditionPanel.getConditions();
  }
  
  public String getUserDefinedCondition(){
    return this.conditionPanel.getUserCondition();
  }
}
