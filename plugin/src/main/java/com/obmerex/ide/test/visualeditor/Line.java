/*
 * Axis-aligned line segment. getCrossLine treats this segment as vertical when its x ends match,
 * or as horizontal when its y ends match. It returns the overlap of this segment's y range (or x
 * range) with the other segment's, placed on this segment's x (or y). It returns null when the
 * ranges do not meet or when the segment is neither vertical nor horizontal.
 */
package com.obmerex.ide.test.visualeditor;

public class Line
{
	public int x0,y0;
	public int x1,y1;
	public Line(int x0,int y0,int x1, int y1)
	{
		this.x0 = x0;
		this.x1 = x1;
		this.y0 = y0;
		this.y1 = y1;
	}
	/**
	 * 判定两线的交点
	 * @param line
	 * @return
	 */
	public Line getCrossLine(Line line)
	{
		//先判定竖线
		if(this.x0 == x1)
		{
			int yy1,yy2,yy3,yy4;
			yy1 = this.y0 ;
			yy2 = this.y1;
			if(yy2 < yy1)
			{
				yy1 = y1;
				yy2 = y0;
			}
			yy3 = line.y0;
			yy4 = line.y1;
			if(yy4 < yy3)
			{
				yy3 = line.y1;
				yy4 = line.y0;
			}
			// Example: this segment spans y 10..50 and the other spans 30..80; 30 lies in 10..50
			// and 80 is not below 50, so the result runs from y 30 to 50.
			if( yy3>= yy1 && yy3 <=yy2 )
			{
				//有交点
				if(yy4 < yy2)
					return new Line( this.x0, yy3,this.x0,yy4);
				else
					return new Line( this.x0, yy3,this.x0,yy2);
			}else
			if( yy1>= yy3 && yy1 <=yy4 )
			{
				//有交点
				if(yy2 < yy4)
					return new Line( this.x0, yy1,this.x0,yy2);
				else
					return new Line( this.x0, yy1,this.x0,yy4);
			}
		}
		if(this.y0== y1)
		{
			int xx1,xx2,xx3,xx4;
			xx1 = this.x0;
			xx2 = this.x1;
			if(xx2 < xx1)
			{
				xx1 = x1;
				xx2 = x0;
			}
			xx3 = line.x0;
			xx4 = line.x1;
			if(xx4 < xx3)
			{
				xx3 = line.x1;
				xx4 = line.x0;
			}
			if( xx3>= xx1 && xx3 <=xx2 )
			{
				//有交点
				if(xx4 < xx2)
					return new Line( xx3, this.y0, xx4,this.y0);
				else
					return new Line( xx3, this.y0, xx2,this.y0);
			}else
			if( xx1>= xx3 && xx1 <=xx4 )
			{
				//有交点
				if(xx2 < xx4)
					return new Line( xx1, this.y0, xx2,this.y0);
				else
					return new Line( xx1, this.y0, xx4,this.y0);
			}
			
		}
		return null;
	}
	
	public String toString()
	{
		return "Line(" + x0 + "," + y0 + "," + x1 + "," + y1 + ")";
	}

}
