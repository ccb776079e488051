/*
 * Lays out the child elements of a node as an HTML table by snapping their absolute positions onto
 * a grid. getHtmlTable groups children into lines by y through addTableCell and addTableLine,
 * collects distinct column left edges through addCol, and records the right and bottom edges.
 * getTableLineHTMLString then derives each cell's colspan and rowspan from those edges and writes
 * the rows. The grid arrays, the line list and the cols and rows counts are instance state that
 * these methods share, so the grid must be built before any row is written.
 */
package com.obmerex.ide.editor.visualhtml;

import com.obmerex.ide.editor.XMLNode;

import java.util.Vector;

import org.eclipse.swt.graphics.Rectangle;

public class HtmlTableMaker {
	
	private XMLToHtmlConvertor convertor;

	
	public HtmlTableMaker(){
		
	}
	
	public HtmlTableMaker(XMLToHtmlConvertor convertor){
		this.convertor = convertor;
	}
	
	/**
	 * Lines of cells, kept in ascending y0 order and rebuilt at the start of every getHtmlTable
	 * call.
	 */
	private Vector tableLines = null;
	/**
	 * cols counts the ascending column left edges in colX0; rows counts the lines whose top edges
	 * are in rowY0.
	 */
	int cols = 0;
	int rows = 0;
	/**
	 * Each array starts with 50 entries and grows before a table is laid out. Index cols and index
	 * rows also take the right and bottom edges, and span marking reaches one past a span.
	 */
	int [] colX0 = new int [50];
	int [] rowY0 = new int [50];
	/**
	 * cellSpace[line][col] is set to 1 where a grid position is covered by an earlier cell or
	 * span, so no filler cell is written there.
	 */
	byte [][] cellSpace = new byte [50][50];
	/**
	 * Two x positions within XDIFF pixels count as one column, and two y positions within YDIFF as
	 * one line.
	 */
	private static final int XDIFF = 10;
	private static final int YDIFF = 5;
	
	/**
	 * Grows all three arrays to n entries, copying existing values, and never shrinks them;
	 * cellSpace is square, so n bounds both lines and columns.
	 */
	private void ensureCapacity( int n ){
		if( colX0.length >= n )
			return;
		int [] c = new int [n];
		System.arraycopy( colX0, 0, c, 0, colX0.length );
		colX0 = c;
		int [] r = new int [n];
		System.arraycopy( rowY0, 0, r, 0, rowY0.length );
		rowY0 = r;
		byte [][] s = new byte [n][n];
		for( int i = 0; i < cellSpace.length; i ++ )
			System.arraycopy( cellSpace[i], 0, s[i], 0, cellSpace[i].length );
		cellSpace = s;
	}
	
	/**
	 * Inserts x0 into the ascending colX0 list unless an existing edge lies within XDIFF, with idx
	 * ending at the first edge greater than x0. With edges 0 and 100, adding 50 shifts 100 to
	 * index 2 and stores 50 at index 1; adding 105 changes nothing because it is 5 from 100.
	 */
	private void addCol( int x0 ){
		int idx = cols;
		int k = 0;
		boolean isFind = false;
		for( k = 0; k < cols; k ++ ){
			int x = colX0[k];
			int dif = x0 - x;
			if( dif < 0 )
				dif = -dif;
			if( dif <= XDIFF ){
				isFind = true;
				break;
			}
			else if( (x > x0) && idx == cols )
				idx = k;
		}
		
		if( !isFind ){
			if( cols != 0 ){
				int j = 0;
				for( j = cols; j > idx; j -- )
					colX0[j] = colX0[j-1];
				colX0[idx] = x0;
			}
			else
				colX0[idx] = x0;
	
			cols ++;
		}
	}

	/**
	 * Joins the cell to the first line whose y0 is within YDIFF of the cell's y0, otherwise starts
	 * a new line with it.
	 */
	private TableCell addTableCell( XMLNode node ){
		TableCell tableCell = new TableCell( convertor, node );
		
		int i = 0;
		int ly = 0;
		for( i = 0; i < tableLines.size(); i ++ ){
			TableLine tableLine = (TableLine) tableLines.elementAt(i);
			ly = tableLine.y0;
			int dif = ly - tableCell.y0;
			if( dif < 0 )
				dif = -dif;
			if( dif <= YDIFF ){
				tableLine.addTableCell( tableCell );
				return tableCell;
			}
		}
		
		TableLine aTableLine = new TableLine( tableCell );
		addTableLine( aTableLine );
		return tableCell;
	}
	
	/**
	 * Inserts before the first line with a larger y0, so a line with an equal y0 goes after the
	 * existing one and the list stays sorted.
	 */
	private void addTableLine( TableLine tableLine){
		int i = 0;
		int y = tableLine.y0;
		
		for( i = 0; i < tableLines.size(); i ++ ){
			TableLine aTableLine = (TableLine) tableLines.elementAt(i);
			int y0 = aTableLine.y0;
			if( y < y0 ){
				tableLines.insertElementAt( tableLine, i );
				return;
			}
		}
		
		tableLines.addElement(tableLine);
	}
	
	public void getHtmlTable(StringBuffer buffer, XMLNode node ){
		getHtmlTable( buffer, node, -1 );
	}
	
	/**
	 * Layout 0 wraps the rows in a table tag with attributes from the node; other layouts write
	 * only the row content. Nothing is written when the node has no children.
	 */
	public void getHtmlTable( StringBuffer buffer, XMLNode node, int layout ){

		tableLines = new Vector();
		
		// Start values for the minimum left and top edges.
		int x0 = 100000;
		int y0 = 100000;
		int xe = 0;
		int ye = 0;
		Vector childs = node.getChilds();
		
		if( childs == null || childs.size() == 0 )
			return;
		// The extra entry holds the right edge at colX0[cols].
		ensureCapacity( cols + childs.size() + 1 );
		
		TableCell curTableCell = null;
		int i = 0;
		for( i = 0; i < childs.size(); i ++ ){
			XMLNode aNode = (XMLNode)childs.elementAt(i);
			// Notations are not cells. Types other than 0, 2 and 3 attach to the most recent cell
			// and are dropped when none exists yet; a missing or unparsable type counts as 0.
			if( "notation".equals(aNode.getNodeName()) ){
				String notationTypeStr = aNode.getAttrValue("notateType");
				int noType = 0;
				try{
					noType = Integer.parseInt(notationTypeStr );
				} catch( Exception e1 ){
				}
				
				if( noType != 0 && noType != 2 && noType != 3 ){
					if( curTableCell != null )
						curTableCell.addAppendedNotation( aNode );
				}
				continue;
			}
			if( "HiddenField".equals(aNode.getNodeName()) ||
				"javaScript".equals(aNode.getNodeName()) ||
				"funcDef".equals(aNode.getNodeName()) ||
				"script".equals(aNode.getNodeName()) ||
				"#text".equals(aNode.getNodeName()) )
				continue;
			curTableCell = addTableCell( aNode );
			Rectangle rec = getBounds( aNode );
			int x = rec.x;
			addCol(x);
			
			if( x0 > rec.x )
				x0 = rec.x;

			if( y0 > rec.y )
				y0 = rec.y;

			if( xe < rec.x + rec.width )
				xe = rec.x + rec.width;
			
			if( ye < rec.y + rec.height )
				ye = rec.y + rec.height;
		}
		
		// These closing edges let spans in the last column and line end at xe and ye.
		colX0[cols] = xe;

		for( i = 0; i < tableLines.size(); i ++ ){
			rowY0[i] = ((TableLine)tableLines.elementAt(i)).y0;
		}
		rowY0[tableLines.size()] = ye;
		
		rows = tableLines.size();
		
		if( layout == 0 ){

			String classStr = node.getAttrValue("CSSClass");
			if (classStr != null) {
				// With a CSS class the width comes from the node's width attribute; otherwise it
				// is the child span xe - x0.
				buffer.append("<Table width= \"").append(node.getAttrValue("width")).append("\" class=\"").append(classStr).append("\" ");
			}
			else{
				buffer.append("<Table width= \"").append((xe - x0)).append("\" ");
			}
			
			if( node.getAttrValue("align") != null ){
				buffer.append(" align=\"").append(node.getAttrValue("align")).append("\" ");
			}
			
			if( node.getAttrValue("cellspacing") != null ){
				buffer.append(" cellspacing=\"").append(node.getAttrValue("cellspacing")).append("\" ");
			}
			
			if( node.getAttrValue("cellpadding") != null ){
				buffer.append(" cellpadding=\"").append(node.getAttrValue("cellpadding")).append("\" ");
			}
			
			if( node.getAttrValue("border") != null ){
				buffer.append(" border=\"").append(node.getAttrValue("border")).append("\" ");
			}
			
			if( node.getAttrValue("background") != null ){
				buffer.append(" background=\"");
				// Outside preview the image path goes through a JSP expression evaluated when the
				// page runs.
				if( !XMLToHtmlConvertor.isPreview ){
					buffer.append("<%=utb.getJSPPath(\"").append(convertor.getImageFilePath(node.getAttrValue("background"))).append("\")%>\" ");
				}
				else
					buffer.append(convertor.getImageFilePath(node.getAttrValue("background"))).append("\" ");
				buffer.append(" ");
			}
			
			// Type 3 notations are copied as raw text into the opening tag, before its closing
			// bracket.
			for( i = 0; i < childs.size(); i ++ ){
				XMLNode aNode = (XMLNode)childs.elementAt(i);
				if( "notation".equals(aNode.getNodeName()) ){
					String notationTypeStr = aNode.getAttrValue("notateType");
					int noType = 0;
					try{
						noType = Integer.parseInt(notationTypeStr );
					} catch( Exception e1 ){
					}
					
					if( noType == 3 ){
						buffer.append( aNode.getAttrValue("nodeValue"));
					}
				}
			}

			buffer.append(">\n");
		}
		
		for( i = 0; i < tableLines.size(); i ++ ){
			TableLine tableLine = (TableLine) tableLines.elementAt(i);
			getTableLineHTMLString( buffer, i, tableLine, layout );
		}
		
		if( layout == 0 )
			buffer.append("\n</table>");
	}
	
	/**
	 * Walks one line's cells left to right, with curCol as the first column not yet handled. Each
	 * cell is matched to the column edge within XDIFF of its x0, and columns passed over that are
	 * not marked in cellSpace get an empty td in layout 0. If no column matches, curCol reaches
	 * cols and the rest of the line is not written.
	 */
	private void getTableLineHTMLString( StringBuffer buffer, int line, TableLine tableLine, int layout ){
		
		TableCell lastCell = null;

		if( layout == 0 )
			buffer.append("\n<tr>");
		
		int curCol = 0;
		
		int i = 0;
		for( i = 0; i < tableLine.tableCells.size(); i ++ ){
			TableCell tableCell = (TableCell) tableLine.tableCells.elementAt(i);
			
			lastCell = tableCell;
			
			int x0 = tableCell.x0;
			int j = 0;
			for( j = curCol; j < cols; j ++ ){
				int x = colX0[j];
				int dif = x - x0;
				if( dif < 0 )
					dif = -dif;
				if( dif <= XDIFF ){
					
					int k = 0;
					// Counts each further column whose left edge lies left of the cell's right
					// edge, then snaps the width to the first uncovered edge. With edges 0, 100
					// and 200 and right edge 300, a cell at 0 with width 150 adds one to colspan
					// and gets width 200.
					for( k = j+1; k < cols; k ++ ){
						
						if( tableCell.x0 + tableCell.width > colX0[k] ){
							tableCell.colspan ++;
						}
						else
							break;
					}
					tableCell.width = colX0[k] - colX0[j];
					
					// Rows are counted the same way against rowY0, and the height snaps to the top
					// of the first line below the cell.
					for( k = line+1; k < rows; k ++ ){
						
						if( tableCell.y0 + tableCell.height > rowY0[k] ){
							tableCell.rowspan ++;
						}
						else
							break;
					}
					
					tableCell.height = rowY0[k] - rowY0[line];
					
					tableCell.getHTMLString( buffer, layout );
					
					// Marks the covered positions in this line and the following ones, so later
					// cells and lines skip them instead of writing filler cells.
					cellSpace[line][j] = 1;
					
					int ll = 0;
					int lR = 0;
					for( ll = 0; ll < tableCell.colspan; ll ++ ){
						cellSpace[line][j+1+ll] = 1;
						for( lR = 0; lR < tableCell.rowspan; lR ++ )
							cellSpace[line+lR+1][j+1+ll] = 1;
					}
					
					for( ll = 0; ll < tableCell.rowspan; ll ++ ){
						cellSpace[line + ll + 1][j] = 1;
						for( lR = 0; lR < tableCell.colspan; lR ++ )
							cellSpace[line + ll + 1][j + lR + 1] = 1;
					}
					// The next cell's scan starts just past the matched column; the columns its
					// span covers were marked above.
					j ++;
					break;
				}
				else{
					if( cellSpace[line][j] == 0 ){
						if( layout == 0 )
							buffer.append("<td></td>");
					}
				}
			}
			curCol = j;
		}

		if( layout == 0 )
			buffer.append("</tr>\n");
		else{
			if( lastCell != null ){
				int nodeType = lastCell.getNodeType( lastCell.node.getNodeName() );
				if( nodeType != TableCell.NODE_BLOCK && nodeType != TableCell.NODE_DIV &&
					nodeType != TableCell.NODE_IMAGE )
					buffer.append("<br>\n");				
			}
		}
	}
	
	
	public static Rectangle getBounds( XMLNode node ){
        
        // Default bounds used when any of the four attributes is missing or not a number; the
        // fields are set only after all four parse, so a partial failure keeps all the defaults.
        Rectangle rec = new Rectangle( 10, 10, 20, 40 );
        try{
            int x = Integer.parseInt(node.getAttrValue("x"));
            int y = Integer.parseInt(node.getAttrValue("y"));
            int height = Integer.parseInt(node.getAttrValue("height"));
            int width = Integer.parseInt(node.getAttrValue("width"));
            rec.x = x;
            rec.y = y;
            rec.height = height;
            rec.width = width;
        } catch( Exception e ){
        }
        
        return rec;
    }
}
