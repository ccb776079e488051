/*
 * A one-page wizard that collects a JDBC connection and turns it into a JDBCDriverDataSource node.
 * getXMLNode copies the driver name, URL, user name and password from the connection page's
 * dbAccess child into attributes, and performFinish closes the connection obtained from that page.
 */
package com.obmerex.ide.editor.wizard.jdbc;

import com.obmerex.ide.editor.XMLNode;
import com.obmerex.ide.editor.wizard.ECCIDEWizard;

import java.sql.SQLException;

public class JDBCDataSourceWizard extends ECCIDEWizard
{
	private DBConnectionPage connectionPage;
	boolean isCanFInish = false;

	/**
	 * adds the connection page of the wizard.
	 */
	public void addPages()
	{
		connectionPage = new DBConnectionPage(
				Messages.getString("JDBCSQLServiceWizard.DBConnection_Page_1"), //$NON-NLS-1$
				Messages.getString("JDBCSQLServiceWizard.Please_specify_the_dest_database_to_connect_to_!_2"), //$NON-NLS-1$
				null);
		connectionPage.setRootPath(this.rootPath);
		addPage(connectionPage);
	}

	/**
	 * 可以完成时Finish使能。
	 */
	public boolean canFinish()
	{
		// Finish is enabled exactly when the connection page would allow moving on.
		return connectionPage.canFlipToNextPage();
	}

	public XMLNode getXMLNode()
	{
		XMLNode node = xmlContentNode;
		if (node == null)
		{
			node = new XMLNode();
		}
		// An existing xmlContentNode is renamed in place, even when null is returned below.
		node.setNodeName("JDBCDriverDataSource"); //$NON-NLS-1$

		XMLNode dbAccessNode = connectionPage.getXMLNode().getChild("dbAccess"); //$NON-NLS-1$
		if (dbAccessNode == null)
			return null;
		// All four values are read before any is written, so if a lookup throws, the node gets
		// none of the four attributes and is still returned.
		try
		{
			String driverName = dbAccessNode.getChild("driverName").getAttrValue("nodeValue"); //$NON-NLS-1$ //$NON-NLS-2$
			String dbURL = dbAccessNode.getChild("dbURL").getAttrValue("nodeValue"); //$NON-NLS-1$ //$NON-NLS-2$
			String userName = dbAccessNode.getChild("userName").getAttrValue("nodeValue"); //$NON-NLS-1$ //$NON-NLS-2$
			String password = dbAccessNode.getChild("password").getAttrValue("nodeValue"); //$NON-NLS-1$ //$NON-NLS-2$
			node.setAttrValue("driverName", driverName); //$NON-NLS-1$
			node.setAttrValue("dbURL", dbURL); //$NON-NLS-1$
			node.setAttrValue("userName", userName); //$NON-NLS-1$
			node.setAttrValue("password", password); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return node;
	}

	public boolean performFinish()
	{
		try
		{
			this.connectionPage.getConnection().close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		// Finish always reports success; a close failure is only printed.
		return true;
	}
}
