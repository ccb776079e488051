package com.obmerex.ide.document.word;

/**
 * Word文档操作类
 */
public class MSWord {
	//记录MSWord的句柄
	private long wordHandler;
	
	//加载动态链接库[IDEWordDocument.dll]
	static {
		// Load failures are only printed, so the class still loads and the first native call then
		// throws UnsatisfiedLinkError.
		try{
			System.out.println("IDE WordDocument Load the library:[IDEWordDocument]...");
			System.loadLibrary("IDEWordDocument");
			System.out.println("Load the WordDocument library:[IDEWordDocument.dll] OK!");
		}catch(SecurityException e){
			System.out.println("Security Exception WordDocument: " + e); 	
		}catch(UnsatisfiedLinkError e){
			System.out.println("Error loading libarary [IDEWordDocument.dll]: " + e);
		}
	}
	
	
	//构造函数
	public MSWord(){
		// One handle per instance; every document this object creates is opened through it.
		this.wordHandler = loadMSWord();
	}
	
	/**
	 *创建一个新的Word文档
	 *@return 新建的Word文档对象
	 */
	public WordDocument createNewWordDocument(){
		long document = createNewWordDocument(this.wordHandler);
		return new WordDocument(document);
	}
	
	/**
	 *根据指定的模板创建一个新的Word文档
	 *@param templetFileName 模板文档全路径名称
	 *@return 新建的Word文档对象
	 */
	public WordDocument createWordDocumentFromTemplet(String templetFileName){
		// The path goes to native code as bytes in the platform default charset.
		long document = createWordDocumentFromTemplet(this.wordHandler, templetFileName.getBytes());
		return new WordDocument(document);
	}
	
	public void close(){
		// The handle is not cleared, so later calls still pass it after closing.
		closeMSWord(this.wordHandler);
	}
	
	private native long loadMSWord();
	private native long createNewWordDocument(long wordHandler);
	private native long createWordDocumentFromTemplet(long wordHandler, byte[] templetFileName);
	private native void closeMSWord(long wordHandler);
}
