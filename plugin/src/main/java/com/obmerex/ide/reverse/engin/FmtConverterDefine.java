/*
 * Links a tag name and package type to a FormatConverter class name, then creates the converter by
 * reflection on first use and caches it.
 */
package com.obmerex.ide.reverse.engin;

public class FmtConverterDefine
{
    FormatConverter converter;
    String tagName;
    String converterClass;
    String pkgType;
    
    public FmtConverterDefine(String tag, String converter,String pkgType)
    {
        this.tagName=tag;
        this.converterClass=converter;
        this.pkgType=pkgType;
    }
    public FmtConverterDefine(){}

    /**
     * Returns the cached instance if there is one; otherwise it instantiates converterClass
     * through its no-argument constructor. It returns null on any exception or when the class is
     * not a FormatConverter, and a failed creation is tried again on the next call.
     */
    public FormatConverter getFormatConverter()  
    {
        if (converter!=null)
            return converter;
        try
        {
            Object obj=Class.forName(converterClass).newInstance();
            if (obj instanceof FormatConverter) 
            {
              converter=(FormatConverter)obj;
            }
            return converter;
        } 
        catch (Exception e)
        {
            return null;
        }
    }

}
