/*
 * Reads one transaction definition file and writes a single XML document that holds an operation,
 * its context, its data collection, its services and its packet formats. The document is saved
 * under the output path, inside a classify subfolder when the source names one. Callers first
 * inject the data dictionary, common flows, package types, editor profiles and state machine
 * settings through the setters; getInstance does this from project settings. buildMCITransaction
 * then calls the private builders in a fixed order. Those builders share state through fields:
 * MCITrxNode is the parsed source, trxNode the output root, and operationNode and contextNode
 * gather references added by later steps.
 */
package com.obmerex.ide.builder;

import com.obmerex.ide.base.IDEConstance;
import com.obmerex.ide.base.IDEContent;
import com.obmerex.ide.base.IDEProfile;
import com.obmerex.ide.builder.format.FormatGenerator;
import com.obmerex.ide.editor.XMLElementObjectMaker;
import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editorprofile.EditorProfile;
import com.obmerex.ide.editorprofile.ProfileObjectMaker;
import com.obmerex.ide.module.ModuleUtility;
import com.obmerex.util.xmlloader.XMLLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class MCITransactionBuilder extends AbstractBuilder
{
	/**
	 * Eclipse project handed to each format generator; only getInstance assigns it.
	 */
	private IProject project;
	
	/**
	 * Dictionary of data definitions, searched by id to resolve refId entries in buildData and
	 * addDataDefine, and passed to every format generator.
	 */
	private XMLNode     dataDictionary;
	private XMLNode		hostSettings;
	/**
	 * Package type settings; genPackageFmt finds a child by the source's packageType attribute and
	 * reads its fmtGenClass.
	 */
	private XMLNode     packageType;
	private XMLNode		service;
	/**
	 * Common flow definitions; buildOperationFlow looks up the refFlow refId among these, so it
	 * must be set before a transaction with refToMainFlow="true" is built.
	 */
	private XMLNode		flow;
	
	private EditorProfile dataEditorProfile;
	/**
	 * Maps a flow element name to the implClass written on each generated step; buildOpFlow and
	 * the extendFlow handling read it.
	 */
	private EditorProfile flowEditorProfile;
	private EditorProfile serviceEditorProfile;
	
	/**
	 * Root of the output document; buildMCITransaction replaces it on each call, and every builder
	 * appends its top-level definitions to it.
	 */
	private XMLNode trxNode;
	/**
	 * Parsed source transaction; all builders read their input from its attributes and children.
	 */
	private XMLNode MCITrxNode;
	/**
	 * Operation context node; buildServices appends refService entries, so it must exist before
	 * buildServices runs.
	 */
	private XMLNode contextNode;
	/**
	 * Output operation element, created before the flow is built; flow steps, state machine
	 * children and refFormat entries are appended to it, and flow handling may rename it.
	 */
	private XMLNode operationNode;

	/**
	 * Optional channel settings, searched by chainedChannelId for a channelCtxName when a
	 * transaction runs without a session.
	 */
	private XMLNode channelSettingsNode;
	
	// 状态机相关定义
	private EditorProfile stateMachineProfile;
	/**
	 * State profiles and common states passed straight to StateMachineBuilder when a transaction
	 * defines its own StateMachine.
	 */
	private EditorProfile stateProfile;
	private XMLNode commonStates;
	private XMLNode commonStateMachineNode;
	
	private boolean buildStateMachineAsOperation = false;

	public void setBuildStateMachineAsOperation( boolean value )
	{
		this.buildStateMachineAsOperation = value;
	}
	
	public void setCommonStateMachine( XMLNode node )
	{
		this.commonStateMachineNode = node;
	}
	
	public void setStateMachineEditorProfile( EditorProfile profile )
	{
		this.stateMachineProfile = profile;
	}
	
	public void setStateEditorProfile( EditorProfile profile )
	{
		this.stateProfile = profile;
	}
	
	public void setCommonStates( XMLNode states )
	{
		this.commonStates = states;
	}
	
	public void setFlowEditorProfile( EditorProfile profile )
	{
		this.flowEditorProfile = profile;
	}
	
	public void setServiceEditorProfile( EditorProfile profile )
	{
		this.serviceEditorProfile = profile;
	}
	
	public void setDataDictionaryEditorProfile( EditorProfile profile )
	{
		this.dataEditorProfile = profile;
	}
	
	public void setDataDictionary( XMLNode node )
	{
		this.dataDictionary = node;
	}
	
	public void setHostSettings( XMLNode node )
	{
		this.hostSettings = node;
	}
	
	public void setPackageType( XMLNode node )
	{
		this.packageType = node;
	}

	/**
	 * Builds in a fixed order: flow into operationNode, then context, data, services and formats,
	 * then saves. Any exception is reported at level 2 and ends the build without saving, but the
	 * final progress message is still sent.
	 */
	public void buildMCITransaction( String srcFile )
	{
		this.srcFileName = srcFile;
		
		try
		{
			this.reportProgress( Messages.getString( "MCITransactionBuilder.Load_MCI_Transactio_File_..._1" ), 1 ); //$NON-NLS-1$
			// Starts as dstPath and becomes dstPath/classify only when classify is non-empty; a
			// failure here is reported and the build continues with dstPath.
			String filePath = this.dstPath;
			trxNode = new XMLNode();
			trxNode.setNodeName( "SelfDefinedOp.xml" ); //$NON-NLS-1$
			
			// 加载现有定义
			MCITrxNode = loadXMLContent( srcFileName );
			
			this.reportProgress( Messages.getString( "MCITransactionBuilder.Build_the_trx_..._2" ), 1 ); //$NON-NLS-1$
			// 对于classify分解相应的服务
			String classify = null;
			try
			{
				classify = MCITrxNode.getAttrValue("classify" ); //$NON-NLS-1$
				this.createFolder( classify );
				if( classify != null && classify.length()>0 )
				{
					filePath = dstPath + "/" + classify ; //$NON-NLS-1$
				}
			}catch( Exception e ){
				this.reportProblem( 2 , Messages.getString( "MCITransactionBuilder.Faild_to_create_classify_folder_[_4" )+classify+"]. Exception: " + e , srcFileName ); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// trxCode derives every id in the output: trxCode "T001" gives operation id T001,
			// context T001SrvCtx, data collection T001SrvData and output file T001.xml.
			String trxCode = MCITrxNode.getAttrValue( "trxCode" ); //$NON-NLS-1$
			operationNode = new XMLNode();
			operationNode.setNodeName( "ECCServerOperation" ); //$NON-NLS-1$
			operationNode.setAttrValue( "id" , trxCode ); //$NON-NLS-1$
			// This name must equal the context id set below, which links the operation to its
			// context.
			operationNode.setAttrValue( "operationContext" , trxCode + "SrvCtx" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			// 处理flow
			buildTransactionFlow();			
			// buildTransactionFlow, called just before this line, may rename operationNode to the
			// flow implClass or to StateMachineOp and fills in its steps.
			this.trxNode.add( operationNode );
			
			// 构造context
			this.contextNode = new XMLNode();
			this.contextNode.setNodeName( "context" ); //$NON-NLS-1$
			this.contextNode.setAttrValue( "id" , trxCode + "SrvCtx" ); //$NON-NLS-1$ //$NON-NLS-2$
			this.contextNode.setAttrValue( "type" , "op" ); //$NON-NLS-1$ //$NON-NLS-2$
			
			// 处理非连接服务节点 
			if( "true".equals(MCITrxNode.getAttrValue( "nonSessionTrx" ))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// Parent context for a non-session transaction: "Root" gives rootCtx; a channel
				// found in the settings with a channelCtxName gives that name; otherwise the id
				// plus "ChannelCtx" is used, so "ATM" becomes ATMChannelCtx. Without
				// chainedChannelId an error is reported and the context keeps no parent.
				String chainedChannelId = MCITrxNode.getAttrValue( "chainedChannelId" ); //$NON-NLS-1$
				if( chainedChannelId==null )
				{
					this.reportProblem( BuildProblemObject.ERROR, "MCITransaction set to non session transaction, but 'chainedChannelId' attribute not set!", srcFileName ); //$NON-NLS-1$
				}
				else
				{
					if( "Root".equals( chainedChannelId ) ) //$NON-NLS-1$
					{
						this.contextNode.setAttrValue( "parent", "rootCtx" ); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else
					{
						// channelSettingsNode is optional; when it is null the lookup is skipped
						// and the fallback name is used.
						XMLNode channelNode = this.channelSettingsNode==null ? null : this.channelSettingsNode.findChildNode( chainedChannelId );
						if( channelNode!=null && channelNode.getAttrValue( "channelCtxName" )!=null ) //$NON-NLS-1$
						{
							this.contextNode.setAttrValue( "parent", channelNode.getAttrValue( "channelCtxName" ) ) ;  //$NON-NLS-1$ //$NON-NLS-2$
						}
						else
						{
							this.contextNode.setAttrValue( "parent", chainedChannelId + "ChannelCtx" ); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
			
			// refKColl ties the context to the kColl built below, which has the same
			// trxCode+"SrvData" id.
			XMLNode refDataNode = new XMLNode();
			refDataNode.setNodeName( "refKColl" ); //$NON-NLS-1$
			refDataNode.setAttrValue( "refId" , trxCode + "SrvData" ); //$NON-NLS-1$ //$NON-NLS-2$
			contextNode.add( refDataNode );
			trxNode.add( this.contextNode );
			
			XMLNode dataNode = new XMLNode();
			dataNode.setNodeName( "kColl" ); //$NON-NLS-1$
			dataNode.setAttrValue( "id" , trxCode + "SrvData" ); //$NON-NLS-1$ //$NON-NLS-2$
			buildData( dataNode );
			trxNode.add( dataNode );
			
			
			// 构造service
			buildServices();
			
			// 构造 format
			buildFormats();
			
			this.reportProgress( Messages.getString( "MCITransactionBuilder.Save_to_file..._3" ) , 1 ); //$NON-NLS-1$
			
			String fileName = filePath + "/"+trxCode+".xml"; //$NON-NLS-1$ //$NON-NLS-2$
			this.saveXMLFile( fileName , this.trxNode );
			
		}catch( Exception e ){
			super.reportProblem( 2, Messages.getString( "MCITransactionBuilder.Failed_to_build_the_mci_transaction_!_Exception___37" )+e, srcFileName );  //$NON-NLS-1$
		}
		// Sent after both success and failure, so progress always reaches its final step.
		this.reportProgress( Messages.getString( "MCITransactionBuilder.Build_finished._4" ),10 );  //$NON-NLS-1$
	}

	/**
	 * Adds each service definition under services to trxNode unchanged and registers it in the
	 * context as a private refService whose refId and alias both equal the service id.
	 */
	private void buildServices()
	{
		this.reportProgress(Messages.getString( "MCITransactionBuilder.Buidl_MCI_Transaction_Service_5" ), 2 );  //$NON-NLS-1$
		
		XMLNode servicesNode = this.MCITrxNode.getChild( "services" ); //$NON-NLS-1$
		// A missing services node, or one without children, adds no services and no references.
		if( servicesNode==null || servicesNode.getChilds()==null ) return ;
		
		for( int i=0;i<servicesNode.getChilds().size() ; i++ )
		{
			// Children named "#text" are whitespace between elements and are skipped.
			XMLNode serviceNode = (XMLNode)servicesNode.getChilds().elementAt(i);
			if( "#text".equals( serviceNode.getNodeName() ) ) continue; //$NON-NLS-1$
			
			String svcId = serviceNode.getAttrValue( "id" ); //$NON-NLS-1$
			
			trxNode.add( serviceNode ); 
			XMLNode refSvcNode = new XMLNode();
			refSvcNode.setNodeName( "refService" ); //$NON-NLS-1$
			refSvcNode.setAttrValue( "refId" , svcId ); //$NON-NLS-1$
			refSvcNode.setAttrValue( "alias" , svcId ); //$NON-NLS-1$
			refSvcNode.setAttrValue( "type" , "prv" ); //$NON-NLS-1$ //$NON-NLS-2$
			contextNode.add( refSvcNode ); 
		}
		
	}
	
	/**
	 * Returns early when the source has no flow children. An implClass on the flow renames the
	 * operation element, and useStateMachine="true" picks the state machine path instead of plain
	 * steps.
	 */
	private void buildTransactionFlow()
	{
		XMLNode flowNode = this.MCITrxNode.getChild( "flow" ); //$NON-NLS-1$
		if( flowNode==null || flowNode.getChilds()==null ) return ;
		
		String flowImplClass = flowNode.getAttrValue( "implClass" );  //$NON-NLS-1$
		if( flowImplClass!=null && flowImplClass.length()>0 )
		{
			this.operationNode.setNodeName( flowImplClass );
		}
		
		if( flowNode.getChilds()==null ) return ;
		
		this.reportProgress(Messages.getString( "MCITransactionBuilder.Buidl_MCI_Transaction_Flow_6" ), 2 );  //$NON-NLS-1$
		
		String useStateMachine = MCITrxNode.getAttrValue( "useStateMachine" ); //$NON-NLS-1$
		if( useStateMachine!=null && "true".equals( useStateMachine )  ) //$NON-NLS-1$
		{
			this.buildStateMachineFlow();
		}
		else
		{
			this.buildOperationFlow();
		}
	}
	
	/**
	 * Either maps a referenced common flow plus its extendFlow steps onto operationNode and
	 * returns, or builds the private flow's steps.
	 */
	private void buildOperationFlow()
	{
		///////////////////////////////////////////////////////////////////////////////////////////////////////////
		// 判断当前的交易流程定义是否为引用CommonFlow定义
		// 当<MCIProcess>节点refToMainFlow 属性为“true”时候，refFlow节点描述中必须包含一个refId属性
		// 该属性指向一个CommFlow定义
		// 系统将根据refId指定的id查找flow中的CommFlow定义
		// 然后将相应的流程定义映射到operationNode中，此外将每个attributes定义中的id属性转换为operationNode
		// 的一个属性，其值取自refFlow节点中的同名属性
		// 实际的流程包含refFlow以后，如果包含extendFlow节点，则将其中的流程定义作为扩展流程定义
		///////////////////////////////////////////////////////////////////////////////////////////////////////////		
		if( "true".equals( this.MCITrxNode.getAttrValue( "refToMainFlow" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Each missing piece (refFlow node, its refId, or the common flow it names) is
			// reported as a level-2 problem, and the extendFlow handling below still runs.
			XMLNode refFlowNode = this.MCITrxNode.getChild( "refFlow" ); //$NON-NLS-1$
			if( refFlowNode==null )
			{
				String msg = Messages.getString( "MCITransactionBuilder.Error_MCI_Transaction_Define_fine_[_16" ) +Messages.getString( "MCITransactionBuilder.]_refFlow_not_defined_!_17" ); //$NON-NLS-1$ //$NON-NLS-2$
				super.reportProblem( 2, msg, srcFileName );
			}
			else
			{
				String flowId = refFlowNode.getAttrValue( "refId" ); //$NON-NLS-1$
				if( flowId==null )
				{
					String msg = Messages.getString( "MCITransactionBuilder.Error_MCI_Transaction_Define_fine_[_20" ) +Messages.getString( "MCITransactionBuilder.]_refFlow_node__s_refId_not_defined_!_21" );  //$NON-NLS-1$ //$NON-NLS-2$
					super.reportProblem( 2, msg, srcFileName );
				}
				else
				{
					// 映射refFlow  也就是实现交易
					operationNode.setAttrValue( "refFlow" , flowId ); //$NON-NLS-1$
					operationNode.setAttrValue( "operationFlow" , flowId ); //$NON-NLS-1$
					// Each attr in the common flow's attributes becomes an operationNode attribute
					// whose value is taken from the refFlow attribute of the same name; attr id
					// "timeout" with refFlow timeout="30" gives operationNode timeout="30".
					XMLNode comFlowNode = this.flow.findChildNode( flowId );
					if( comFlowNode!=null )
					{
						XMLNode attrsNode = comFlowNode.getChild( "attributes" ); //$NON-NLS-1$
						// The loop stops at once when the common flow has no attributes child.
						for( int i=0; attrsNode!=null && i<attrsNode.getChilds().size(); i++ )
						{
							XMLNode attrNode = (XMLNode)attrsNode.getChilds().elementAt(i);
							if( "attr".equals(attrNode.getNodeName()) ) //$NON-NLS-1$
							{
								String attrId = attrNode.getAttrValue( "id" ); //$NON-NLS-1$
								operationNode.setAttrValue( attrId, refFlowNode.getAttrValue( attrId ) );
							}					
						}
					}
					else
					{
						String msg = "Operation define refer to not defined comm flow def: "+flowId; //$NON-NLS-1$
						super.reportProblem( 2, msg, srcFileName );
					}
				}
			}
			
			///////////////////////////////////////////////////////////////////////////////////////////////////////////
			// 处理公共流程的extendFlow
			///////////////////////////////////////////////////////////////////////////////////////////////////////////
			this.reportProgress(Messages.getString( "MCITransactionBuilder.Buidl_MCI_Transaction_Flow_6" ), 2 );  //$NON-NLS-1$
			
			// Each extendFlow child becomes an opStep whose id is its name attribute; its children
			// then become nested steps through buildOpFlow.
			XMLNode flowNode = this.MCITrxNode.findChildNode( "flow" , "extendFlow" ); //$NON-NLS-1$ //$NON-NLS-2$
			if( flowNode!=null )
			{
				for( int k=0;k<flowNode.getChilds().size() ; k++ )
				{
					XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(k);
					if( "extendFlow".equals(actionNode.getNodeName()) ) //$NON-NLS-1$
					{
						XMLNode stepNode  = new XMLNode();
						stepNode.setNodeName( "opStep" ); //$NON-NLS-1$
						stepNode.setAttrValue( "id" , actionNode.getAttrValue( "name" ) ); //$NON-NLS-1$
						operationNode.add( stepNode );
						// The implClass is looked up by the element name "extendFlow", so all such
						// opSteps get the same class from the profile.
						if( this.flowEditorProfile.getElement( actionNode.getNodeName() )!=null )
						{
							stepNode.setAttrValue( "implClass", this.flowEditorProfile.getElement( actionNode.getNodeName() ).getImplClass() ); //$NON-NLS-1$
						}
						else
						{
							super.reportProblem( 2 , Messages.getString( "MCITransactionBuilder.No_set_implement_class_for_OpStep[_7" )+actionNode.getNodeName()+"]!", "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						this.buildOpFlow( stepNode, actionNode );
					}
				}
			}
			// end of extend flow
			///////////////////////////////////////////////////////////////////////////////////////////////////////////			
			return ;
		}
		
		
		
		// 查找私有流程定义
		XMLNode flowNode = this.MCITrxNode.findChildNode( "flow" , "privateFlow" ); //$NON-NLS-1$ //$NON-NLS-2$
		// Falls back to the plain flow child when no privateFlow exists, unless that child's id is
		// extendFlow, which builds no steps.
		if( flowNode==null )
		{
			flowNode = MCITrxNode.getChild( "flow" ); //$NON-NLS-1$
			if( flowNode !=null )
			{
				if( "extendFlow".equals( flowNode.getAttrValue( "id" ) ) ) return ; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if( flowNode==null || flowNode.getChilds()==null ) return ;

		// Same renaming as in buildTransactionFlow, here applied to the private flow node when one
		// was found.
		String flowImplClass = flowNode.getAttrValue( "implClass" );  //$NON-NLS-1$
		if( flowImplClass!=null && flowImplClass.length()>0 )
		{
			this.operationNode.setNodeName( flowImplClass );
		}
		
		if( flowNode.getChilds()==null ) return ;
		
		this.reportProgress(Messages.getString( "MCITransactionBuilder.Buidl_MCI_Transaction_Flow_6" ), 2 );  //$NON-NLS-1$
		
		// 构造opFlow
		this.buildOpFlow( operationNode , flowNode );
	}
	
	/**
	 * Turns each child of flowNode into a step under opNode, recursing into children, so nested
	 * flow elements become nested steps. Callers pass a flowNode whose child list is non-null.
	 */
	private void buildOpFlow( XMLNode opNode , XMLNode flowNode )
	{
		for( int k=0;k<flowNode.getChilds().size() ; k++ )
		{
			XMLNode actionNode = (XMLNode)flowNode.getChilds().elementAt(k);
			// attributes, validateEnd, document, whitespace text and transition children produce
			// no step at this level; transitions are handled on their parent action below.
			if( !actionNode.getNodeName().equals("attributes") ) //$NON-NLS-1$
			{
				if( "validateEnd".equals( actionNode.getNodeName() ) ) continue; //$NON-NLS-1$
				if( "document".equals( actionNode.getNodeName() ) ) continue; //$NON-NLS-1$
				if( "#text".equals( actionNode.getNodeName() ) ) continue; //$NON-NLS-1$
				if( "transition".equals( actionNode.getNodeName() ) ) continue; //$NON-NLS-1$
				
				// validator elements keep their name, and every other element becomes an action;
				// both take their id from the name attribute.
				XMLNode stepNode  = new XMLNode();
				if( "validator".equals( actionNode.getNodeName() ) ) //$NON-NLS-1$
				{
					stepNode.setNodeName( "validator" ); //$NON-NLS-1$
					stepNode.setAttrValue( "id" , actionNode.getAttrValue( "name" ) ); //$NON-NLS-1$
				}
				else
				{
					stepNode.setNodeName( "action" ); //$NON-NLS-1$
					stepNode.setAttrValue( "id" , actionNode.getAttrValue( "name" ) ); //$NON-NLS-1$ //$NON-NLS-2$
				}
				opNode.add( stepNode );
				// The implClass comes from the flow profile entry for the source element name; an
				// unknown name is reported, but the step stays in the flow without a class.
				if( this.flowEditorProfile.getElement( actionNode.getNodeName() )!=null )
				{
					stepNode.setAttrValue( "implClass", this.flowEditorProfile.getElement( actionNode.getNodeName() ).getImplClass() ); //$NON-NLS-1$
				}
				else
				{
					super.reportProblem( 2 , Messages.getString( "MCITransactionBuilder.No_set_implement_class_for_OpStep[_7" )+actionNode.getNodeName()+"]!", "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				
				// 复制属性
				Enumeration keys = actionNode.getAttrs().keys();
				// Copies every source attribute except name and the layout keys x, y, width and
				// height; a source "id" attribute therefore overwrites the id taken from name.
				while( keys.hasMoreElements() )
				{
					String key = (String)keys.nextElement();
					if( key.equals("name") || key.equals("x") || key.equals("y") || key.equals("width" )||key.equals( "height") ) continue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					stepNode.setAttrValue( key , actionNode.getAttrValue( key )); 
				}

				// 处理transition 节点
				if( actionNode.getChilds()!=null )
				{
					// Each transition child gives a transition with the same dest on the step.
					for( int j=0;j<actionNode.getChilds().size() ; j++ )
					{
						XMLNode transitionNode = (XMLNode)actionNode.getChilds().elementAt(j);
						if( "transition".equals( transitionNode.getNodeName() ) ) //$NON-NLS-1$
						{
							String dst = transitionNode.getAttrValue("dest"); //$NON-NLS-1$
							String idStr = transitionNode.getAttrValue( "id" ); //$NON-NLS-1$
							
							XMLNode trNode = new XMLNode( "transition" ); //$NON-NLS-1$
							trNode.setAttrValue( "dest" , dst ); //$NON-NLS-1$
							
							if( idStr !=null )
							{
								// A transition id becomes a return value test: id "0" gives
								// condition $retValue='0'; without an id the source condition is
								// copied as written.
								trNode.setAttrValue( "condition" , "$retValue='" + idStr + "'" );  //$NON-NLS-1$ //$NON-NLS-2$
							}
							else
							{
								 trNode.setAttrValue( "condition",transitionNode.getAttrValue( "condition" ) );  //$NON-NLS-1$ //$NON-NLS-2$
							}
							stepNode.add( trNode );
						}
					}
					// Recursing with the same actionNode builds nested steps from its
					// non-transition children under the new step.
					this.buildOpFlow( stepNode,actionNode );
				}
			}
		}
	}
	
	/**
	 * Sets the operation element to StateMachineOp, replacing any implClass name set earlier.
	 * Either it records a reference to a shared state machine, or StateMachineBuilder builds the
	 * source StateMachine.
	 */
	private void buildStateMachineFlow()
	{
		operationNode.setNodeName( "StateMachineOp" ); //$NON-NLS-1$
		// 如果引用状态机定义
		String refStateMachineFlag = this.MCITrxNode.getAttrValue( "refToStateMachine" ); //$NON-NLS-1$
		// In reference mode only the refStateMachine attribute is set; a missing refStateMachine
		// child leaves the operation without steps.
		if( refStateMachineFlag!=null && "true".equals( refStateMachineFlag ) ) //$NON-NLS-1$
		{
			XMLNode refStateMachineNode = MCITrxNode.getChild( "refStateMachine" ); //$NON-NLS-1$
			if( refStateMachineNode==null ) return ;
			
			String flowID = refStateMachineNode.getAttrValue( "refId" ); //$NON-NLS-1$
			operationNode.setAttrValue( "refStateMachine" , flowID  );  //$NON-NLS-1$
			
			return ;
		}
		
		XMLNode stateMachineNode = MCITrxNode.getChild( "StateMachine" ); //$NON-NLS-1$
		if( stateMachineNode==null ) return ;
		
		// The builder gets this object together with the state profiles and common definitions
		// injected through the setters.
		StateMachineBuilder stateMachineBuilder = new StateMachineBuilder();
		stateMachineBuilder.setBuilder( this );
		stateMachineBuilder.setStateEditorProfile( this.stateProfile );
		stateMachineBuilder.setStateMachineEditorProfile( this.stateMachineProfile );
		stateMachineBuilder.setCommonStateMachine(this.commonStateMachineNode);
		stateMachineBuilder.setCommonStates( commonStates );
		XMLNode opNode = stateMachineBuilder.buildStateMachine(stateMachineNode);
		// Only the children of the returned node are moved into operationNode; the node that wraps
		// them is not added.
		for( int i=0;i<opNode.getChilds().size() ;i++  )
		{
			XMLNode aNode = (XMLNode)opNode.getChilds().elementAt(i);
			this.operationNode.add( aNode );
		}
	}
	
	/**
	 * Fills the transaction's kColl from the source datas children. A dataGroup becomes a nested
	 * kColl of resolved fields, refCommData becomes a refData reference, and any other entry is
	 * resolved and added only when its access is private.
	 */
	private void buildData( XMLNode dataNode )
	{
		XMLNode datas = MCITrxNode.getChild( "datas" ); //$NON-NLS-1$
		if( datas==null || datas.getChilds()==null ) return ;
		
		this.reportProgress(Messages.getString( "MCITransactionBuilder.Buidl_MCI_Transaction_Data_10" ), 3 );  //$NON-NLS-1$
		
		for( int i=0;i<datas.getChilds().size() ; i++ )
		{
			XMLNode refNode = (XMLNode)datas.getChilds().elementAt(i);
			if( "#text".equals( refNode.getNodeName() ) ) continue; //$NON-NLS-1$
			// Each dataGroup child is resolved through the dictionary by refId, and its
			// defaultValue overrides the dictionary value.
			if( "dataGroup".equals( refNode.getNodeName() ) ) //$NON-NLS-1$
			{
				XMLNode newRefNode = new XMLNode( "kColl" ); //$NON-NLS-1$
				newRefNode.setAttrValue( "id", refNode.getAttrValue( "id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
				dataNode.add( newRefNode );
				
				for( int k=0;k<refNode.getChilds().size() ; k++ )
				{
					XMLNode aRefNode = (XMLNode)refNode.getChilds().elementAt(k);
					String nodeName = aRefNode.getNodeName();
					if( "#text".equals( nodeName ) ) continue; //$NON-NLS-1$
					
					// An unknown refId is reported and that entry is skipped; the other entries
					// are still processed.
					String refId = aRefNode.getAttrValue( "refId" ); //$NON-NLS-1$
					String defaultValue = aRefNode.getAttrValue( "defaultValue" ); //$NON-NLS-1$
					XMLNode childNode = this.dataDictionary.findChildNode( refId );
					
					if( childNode==null )
					{
						String msg = Messages.getString( "MCITransactionBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_66" )+refId+"]!"; //$NON-NLS-1$ //$NON-NLS-2$
						super.reportProblem( 2 , msg , srcFileName );
					}
					else
					{
						this.addDataDefine( newRefNode, childNode ,  defaultValue);
					}
				}
			}
			else if( "refCommData".equals( refNode.getNodeName() ) ) //$NON-NLS-1$
			{
				// Shared data is only referenced by id and is not resolved against the dictionary
				// here.
				XMLNode newRefNode = new XMLNode( "refData" ); //$NON-NLS-1$
				newRefNode.setAttrValue( "refId", refNode.getAttrValue( "refId" ) ); //$NON-NLS-1$ //$NON-NLS-2$
				dataNode.add( newRefNode );
			}
			else
			{
				// Non-private entries must still exist in the dictionary or an error is reported,
				// even though they are not added.
				String refId = refNode.getAttrValue( "refId" ); //$NON-NLS-1$
				String defaultValue = refNode.getAttrValue( "defaultValue" ); //$NON-NLS-1$
				XMLNode childNode = this.dataDictionary.findChildNode( refId );
				if( childNode==null )
				{
					String msg = Messages.getString( "MCITransactionBuilder.Error_MCI_Transaction_file_refer_to_unknow_dataDefine_[_66" )+refId+"]!";  //$NON-NLS-1$ //$NON-NLS-2$
					super.reportProblem( 2 , msg , srcFileName );
				}
				else
				{
					// Private entries are written directly into the transaction's kColl.
					if( "private".equals( refNode.getAttrValue( "access" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
					{
						this.addDataDefine( dataNode,childNode, defaultValue );
					}
				}
			}
		}
	}	
	
	/**
	 * Generates request and reply formats for each hostAccess entry, then the common formats,
	 * adding each definition to trxNode and a refFormat for it to operationNode.
	 */
	private void buildFormats()
	{
		this.reportProgress( Messages.getString( "MCITransactionBuilder.Buidl_MCI_Transaction_Host_Format_11" ), 2 );  //$NON-NLS-1$
		String trxCode = MCITrxNode.getAttrValue( "trxCode" ); //$NON-NLS-1$
		
		// Build HostAccess Format
		XMLNode hostAccessNode = MCITrxNode.getChild( "hostAccess" ); //$NON-NLS-1$
		// The hostAccess children are read without a null check, so a hostAccess node is expected
		// to have children.
		if (hostAccessNode!=null )
		{
			for( int i=0;i<hostAccessNode.getChilds().size() ; i++ )
			{
				XMLNode hostNode = (XMLNode)hostAccessNode.getChilds().elementAt(i);
				if( "#text".equals( hostNode.getNodeName() ) ) continue; //$NON-NLS-1$
				
				String id = hostNode.getAttrValue( "id" ); //$NON-NLS-1$
				String hostId = hostNode.getAttrValue( "hostId" ); //$NON-NLS-1$
				// A missing or "default" id becomes empty, so with hostId H1 the request format id
				// is H1ReqFmt, while id "Q" gives QH1ReqFmt.
				if( id==null || id.equals("default") ) id=""; //$NON-NLS-1$
				
				
				
			// ///////////////////////////////////////////////////////////////////////	
			// 构造Host请求包定义
			// ///////////////////////////////////////////////////////////////////////				
				XMLNode reqNode = hostNode.getChild( "request" ); //$NON-NLS-1$
				// A request without children generates nothing and adds no references, not even
				// the head format.
				if( reqNode !=null && reqNode.getChilds()!=null && reqNode.getChilds().size()>0  )
				{
					super.reportProblem( BuildProblemObject.MESSAGE,"Build Host req package for host[" + hostId + "]...",srcFileName );  //$NON-NLS-1$ //$NON-NLS-2$
					String headMsgID = null;
					// With refToHead the head id hostId+"ReqHeadFmt" goes to the generator, and a
					// separate refFormat to it is added below; this method does not build the head
					// format itself.
					if( "true".equals( reqNode.getAttrValue( "refToHead" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
					{
						headMsgID = hostId + "ReqHeadFmt" ; //$NON-NLS-1$
					}
					XMLNode fmtNode = this.genPackageFmt( headMsgID, reqNode );
					
					if( fmtNode!=null )
					{
						// The refFormat name and refId both equal the generated id.
						String  fmtId = id+hostId+"ReqFmt" ; //$NON-NLS-1$
						String fmtName = fmtId;
						fmtNode.setAttrValue( "id", fmtId ); //$NON-NLS-1$
						
						this.trxNode.add( fmtNode );
						
						// 更新操作步骤定义
						XMLNode refFmtNode = new XMLNode();
						refFmtNode.setNodeName( "refFormat" ); //$NON-NLS-1$
						refFmtNode.setAttrValue( "name", fmtName ); //$NON-NLS-1$
						refFmtNode.setAttrValue( "refId", fmtId ); //$NON-NLS-1$
						this.operationNode.add( refFmtNode );
					}
					
					
					// 如果具有附加包头
					if( "true".equals(reqNode.getAttrValue( "refToHead" )) ) //$NON-NLS-1$ //$NON-NLS-2$
					{
						XMLNode refReqHeadFmtNode = new XMLNode();
						refReqHeadFmtNode.setNodeName( "refFormat" );						 //$NON-NLS-1$
											
						String fmtName = hostId + "ReqHeadFmt"; //$NON-NLS-1$
						refReqHeadFmtNode.setAttrValue( "name" , fmtName ); //$NON-NLS-1$
						refReqHeadFmtNode.setAttrValue( "refId" , hostId+"ReqHeadFmt" ); //$NON-NLS-1$ //$NON-NLS-2$
						this.operationNode.add( refReqHeadFmtNode );
					}
				}

				
			// ///////////////////////////////////////////////////////////////////////	
			// 构造Host回应包定义
			// ///////////////////////////////////////////////////////////////////////
				XMLNode repNode = hostNode.getChild( "reply" ); //$NON-NLS-1$
				// Replies follow the same rules as requests, with the RepFmt and RepHeadFmt
				// suffixes.
				if( repNode!=null && repNode.getChilds()!=null && repNode.getChilds().size()>0 )
				{
					super.reportProblem( BuildProblemObject.MESSAGE,"Build Host rep package for host[" + hostId + "]...",srcFileName );  //$NON-NLS-1$ //$NON-NLS-2$
					String headMsgID = null;
					if( "true".equals( repNode.getAttrValue( "refToHead" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
					{
						headMsgID = hostId + "RepHeadFmt" ; //$NON-NLS-1$
					}
					XMLNode fmtNode = this.genPackageFmt( headMsgID, repNode );
					
					if( fmtNode!=null )
					{
						String  fmtId = id+hostId+"RepFmt" ; //$NON-NLS-1$
						String fmtName = fmtId;
						fmtNode.setAttrValue( "id", fmtId ); //$NON-NLS-1$
						
						this.trxNode.add( fmtNode );
						
						// 更新操作步骤定义
						XMLNode refFmtNode = new XMLNode();
						refFmtNode.setNodeName( "refFormat" );//$NON-NLS-1$
						refFmtNode.setAttrValue( "name", fmtName ); //$NON-NLS-1$
						refFmtNode.setAttrValue( "refId", fmtId ); //$NON-NLS-1$ //$NON-NLS-2$
						this.operationNode.add( refFmtNode );
					}
					
					// 如果具有附加包头
					if( "true".equals(repNode.getAttrValue( "refToHead" )) ) //$NON-NLS-1$ //$NON-NLS-2$
					{
						XMLNode refRepHeadFmtNode = new XMLNode();
						refRepHeadFmtNode.setNodeName( "refFormat" ); //$NON-NLS-1$
											
						String fmtName = hostId + "RepHeadFmt"; //$NON-NLS-1$
						refRepHeadFmtNode.setAttrValue( "name" , fmtName ); //$NON-NLS-1$
						refRepHeadFmtNode.setAttrValue( "refId" , hostId+"RepHeadFmt" ); //$NON-NLS-1$ //$NON-NLS-2$
						this.operationNode.add( refRepHeadFmtNode );
					}
				}
			}			
		}
		
		// Build Common Format
		XMLNode fmtsNode = MCITrxNode.getChild( "formats" ); //$NON-NLS-1$
		// Each format's datas node is generated with no head, and the format id is used as the
		// definition id, the refFormat name and the refFormat refId.
		if( fmtsNode==null || fmtsNode.getChilds().size()==0 ) return ;
		Vector childs = fmtsNode.getChilds();

		super.reportProblem( 0,"Build Common packages ...", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		for( int i=0;i<childs.size();i++ )
		{
			XMLNode fmtNode = (XMLNode)childs.elementAt(i);
			if( "#text".equals( fmtNode.getNodeName() ) ) continue; //$NON-NLS-1$
			
			String fmtId = fmtNode.getAttrValue( "id" ) ; //$NON-NLS-1$
			super.reportProblem( 0,"Build package for format ID[" + fmtId + "]...", "" ); //$NON-NLS-1$ //$NON-NLS-2$
			XMLNode datasNode = fmtNode.getChild( "datas" );	//$NON-NLS-1$
			if( datasNode!=null )
			{
				XMLNode fmtDefNode = this.genPackageFmt( null , datasNode );
				if( fmtDefNode !=null )
				{
					fmtDefNode.setAttrValue( "id" , fmtNode.getAttrValue( "id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
					this.trxNode.add( fmtDefNode );
					
					XMLNode refFmtNode = new XMLNode();
					refFmtNode.setNodeName( "refFormat" ); //$NON-NLS-1$
					refFmtNode.setAttrValue( "name" , fmtNode.getAttrValue( "id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
					refFmtNode.setAttrValue( "refId" , fmtNode.getAttrValue( "id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
					this.operationNode.add( refFmtNode );					
				}
			}
		}
	}
	
	/**
	 * Returns a format definition built by the generator class that the package type names, or
	 * null after reporting a problem. Callers add nothing when null comes back.
	 */
	private XMLNode genPackageFmt( String headMsgID , XMLNode aNode )
	{
		String pkgType = aNode.getAttrValue( "packageType" ); //$NON-NLS-1$
		if( pkgType==null )
		{
			super.reportProblem( 2, "packageType Not set!", "" ); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		
		// The packageType attribute must match a child of the package type settings; a missing
		// attribute or an unknown type is reported, and null is returned.
		XMLNode pkgNode = this.packageType.findChildNode( pkgType );
		if( pkgNode ==null )
		{
			super.reportProblem( 2, "packageType [" + pkgType + "] not found!", "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else
		{
			String fmtBuilderClass = pkgNode.getAttrValue( "fmtGenClass" ); //$NON-NLS-1$
			if( fmtBuilderClass !=null )
			{
				try{
					// fmtGenClass must name a class with a public no-argument constructor that
					// implements FormatGenerator; a failed load, a failed construction or a wrong
					// type is caught below.
					FormatGenerator fmtGen = (FormatGenerator)Class.forName( fmtBuilderClass ).newInstance();
					// 设置包头的ID
					fmtGen.setMessageHeadID( headMsgID );
					// 构造包格式
					XMLNode fmtNode = fmtGen.generateFormatNode( aNode , this.dataDictionary ,project);
					// The generator receives the source node, the whole data dictionary and the
					// project, and its result is returned as it is.
					return fmtNode;
				}catch( Exception e ){
					String msg = Messages.getString( "MCIProjectBuilder.Error_failed_to_build_request_fmt_for_host_[_85" )+"] Exception: "+e; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					super.reportProblem(2, msg, "" );		 //$NON-NLS-1$
					e.printStackTrace();
					return null;
				}
			}
			else
			{
				String msg = Messages.getString( "MCIProjectBuilder.Error_fmtGenClass_not_set_for_pacakge_type_[_81" )+pkgType+"]!";				 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				super.reportProblem( 2, msg, "" ); //$NON-NLS-1$
			}
		}
		return null;
	}
	
	/**
	 * Converts one dictionary definition into output data under dataNode and recurses into
	 * collections, so nested collections become nested iColl/kColl pairs. Node names it does not
	 * handle add nothing.
	 */
	private void addDataDefine( XMLNode dataNode , XMLNode dictionaryNode, String value )
	{
		String nodeName = dictionaryNode.getNodeName();
		
		XMLNode node = new XMLNode();
		// Plain and select elements both become fields; isSecureField="true" switches the element
		// to secureField.
		if( nodeName.equals( "dataElement" )||nodeName.equals( "selectData" ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if( "true".equals( dictionaryNode.getAttrValue( "isSecureField" ) )) //$NON-NLS-1$ //$NON-NLS-2$
			{
				node.setNodeName( "secureField" ); //$NON-NLS-1$
			}
			else
			{
				node.setNodeName( "field" ); //$NON-NLS-1$
			}
			node.setAttrValue( "id" , dictionaryNode.getAttrValue( "id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
			node.setAttrValue( "value" , dictionaryNode.getAttrValue( "value" ) );  //$NON-NLS-1$ //$NON-NLS-2$
			// A non-null value from the transaction overrides the dictionary value; recursive
			// calls pass null, so nested fields keep their dictionary values.
			if( value !=null ) node.setAttrValue( "value", value ); //$NON-NLS-1$
			String dataType = dictionaryNode.getAttrValue( "dataType" ); //$NON-NLS-1$
			if( dataType!=null )
			{
				node.setAttrValue( "dataType", dataType );
			}
			dataNode.add( node );
		}
		else if( nodeName.equals( "dataCollection" ) )  //$NON-NLS-1$
		{
			// A collection becomes an iColl with exactly one kColl child, which holds all member
			// definitions.
			node.setNodeName( "iColl" ); //$NON-NLS-1$
			node.setAttrValue( "id", dictionaryNode.getAttrValue( "id" ) ); //$NON-NLS-1$ //$NON-NLS-2$
			dataNode.add( node );
			
			XMLNode kNode = new XMLNode();
			kNode.setNodeName( "kColl" ); //$NON-NLS-1$
			node.add( kNode );
			
			// The dictionary collection's children are read without a null check, so a
			// dataCollection is expected to have members.
			for( int i=0;i<dictionaryNode.getChilds().size() ; i++ )
			{
				XMLNode aNode = (XMLNode)dictionaryNode.getChilds().elementAt(i);
				if( "#text".equals( aNode.getNodeName() )) continue; //$NON-NLS-1$
				// 如果是引用
				if( "refData".equals( aNode.getNodeName() ) ) //$NON-NLS-1$
				{
					// 查找相应的dataDefine
					String refId = aNode.getAttrValue( "refId" ); //$NON-NLS-1$
					// refData members are looked up in the dictionary before recursing; unknown
					// ids are reported, and that member is skipped.
					XMLNode dicNode = this.dataDictionary.findChildNode( refId );
					if( dicNode==null )
					{
						String msg = "Collection [" + node.getAttrValue("id") + "] data refer to [" + refId + "] Not define in dictionary!";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						this.reportProblem( 2, msg,"" ); //$NON-NLS-1$
					}
					else
					{
						this.addDataDefine( kNode, dicNode , null );
					}
				}
				else
					this.addDataDefine( kNode, aNode  , null);
			}
		}
		else if( nodeName.equals( "refData" ) )  //$NON-NLS-1$
		{
			// A refData node reached here becomes a field whose id is the referenced id, not the
			// node's own id.
			node.setNodeName( "field" ); //$NON-NLS-1$
			node.setAttrValue( "id", dictionaryNode.getAttrValue( "refId" ) ); //$NON-NLS-1$ //$NON-NLS-2$
			node.setAttrValue( "value", dictionaryNode.getAttrValue( "value" ) );			 //$NON-NLS-1$ //$NON-NLS-2$
			dataNode.add( node );
		}
	}
	
	/**
	 * Copies every attribute of dictionaryNode onto node except those keyed id, access or label.
	 */
	private void copyDataTypeAttr( XMLNode node , XMLNode dictionaryNode )
	{
		Hashtable attrs = dictionaryNode.getAttrs();
		Enumeration keys = attrs.keys();
		while( keys.hasMoreElements() )
		{
			String key = (String)keys.nextElement();
			String value = (String)attrs.get( key );
			if( key.equals("id") || key.equals( "access" ) || key.equals( "label" ) || keys.equals( "dataType" ) ) continue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			node.setAttrValue( key , value );
		}
	}

	
	/**
	 * Common flow definitions used to resolve refFlow references.
	 */
	public XMLNode getFlow()
	{
		return flow;
	}

	/**
	 * Must be called before building a transaction that refers to a common flow.
	 */
	public void setFlow(XMLNode flow)
	{
		this.flow = flow;
	}

	
	/**
	 * Loads profiles and settings from fixed paths and builds /MCITransaction.xml into an empty
	 * output path. A load failure is printed, and the build is still attempted with whatever was
	 * set.
	 */
	public static void main(String[] argv)
	{
		MCITransactionBuilder test = new MCITransactionBuilder();
		try{
			String fileName = "/profiles/dataDictionaryEditorProfile.xml"; //$NON-NLS-1$
			XMLLoader xmlLoader = new XMLLoader();
			xmlLoader.addObjectMaker( new ProfileObjectMaker() );
			// ProfileObjectMaker makes the loader return EditorProfile objects, while the
			// XMLElementObjectMaker loaders below return XMLNode trees.
			EditorProfile profile = (EditorProfile)xmlLoader.loadXMLFile( fileName );
			test.setDataDictionaryEditorProfile( profile );
		
			profile = (EditorProfile)xmlLoader.loadXMLFile( "/profiles/srvActionProfile.xml" ); //$NON-NLS-1$
			test.setFlowEditorProfile( profile );
			
			profile = (EditorProfile)xmlLoader.loadXMLFile( "/profiles/srvServiceProfile.xml" ); //$NON-NLS-1$
			test.setServiceEditorProfile( profile );
			
			XMLLoader xmlLoader1 = new XMLLoader();
			xmlLoader1.addObjectMaker( new XMLElementObjectMaker() );			
			XMLNode node = (XMLNode)xmlLoader1.loadXMLFile( "/dataDictionary.xml" ); //$NON-NLS-1$
			test.setDataDictionary( node );
			
			XMLLoader xmlLoader2 = new XMLLoader();
			xmlLoader2.addObjectMaker( new XMLElementObjectMaker() );			
			XMLNode flowNode = (XMLNode)xmlLoader2.loadXMLFile( "/serverFlow.xml" ); //$NON-NLS-1$
			test.setFlow( flowNode );
			
			XMLNode hostSettingsNode = (XMLNode)xmlLoader2.loadXMLFile( "/profiles/hostProfiles.xml" ); //$NON-NLS-1$
			test.setHostSettings( hostSettingsNode );
			
			XMLNode packageType = (XMLNode)xmlLoader2.loadXMLFile( "/profiles/hostPackageProfile.xml" );					 //$NON-NLS-1$
			test.setPackageType( packageType );
		}catch( Exception e ){
			e.printStackTrace();
		}
		// Empty output path, so the result is written relative to it, under the classify folder
		// when there is one.
		test.setOutputPath( "" ); //$NON-NLS-1$
		test.buildMCITransaction( "/MCITransaction.xml" ); //$NON-NLS-1$
	}

	/**
	 * Optional; without it, a non-root chained channel falls back to its id plus "ChannelCtx".
	 */
	public void setChannelSettingsNode(XMLNode channelSettingsNode)
	{
		this.channelSettingsNode = channelSettingsNode;
	}
	
	/**
	 * Creates a builder whose dictionary, profiles, host, package and flow settings come from the
	 * Eclipse project; the flow settings are read for the given bizId. Channel and state machine
	 * settings are not set here.
	 */
	public static MCITransactionBuilder getInstance( IProject eclipseProject , String bizId )
	{
		MCITransactionBuilder builder = new MCITransactionBuilder();
		try
		{
			// Any exception is swallowed, so later settings and the project stay unset and the
			// builder is returned partly configured.
			builder.setDataDictionaryEditorProfile( IDEProfile.getEditorProfile( eclipseProject, IDEConstance.DATA_DICTIONARY_PRF ) );
			builder.setFlowEditorProfile( ModuleUtility.getActionFlowProfile( eclipseProject ) );
			builder.setServiceEditorProfile( IDEProfile.getEditorProfile( eclipseProject, IDEConstance.SRV_SVC_PRF ) );
			builder.setDataDictionary( IDEContent.getSettingNode(  eclipseProject , IDEConstance.DATA_DICTIONARY_FILE ));
			builder.setFlow( IDEContent.getSettingNode(  eclipseProject,bizId , IDEConstance.SRV_FLOW_FILE ));
			builder.setHostSettings( IDEContent.getSettingNode( eclipseProject, IDEConstance.HOST_FILE ));
			builder.setPackageType( IDEContent.getSettingNode( eclipseProject, IDEConstance.PKG_TYPE_FILE ) );
			// Assigned last, so the project stays null if an earlier setting fails.
			builder.project = eclipseProject;
		}catch( Exception e ){
		
		}
		
		return builder;
	}
}
