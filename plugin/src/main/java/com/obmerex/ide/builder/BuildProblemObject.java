/*
 * Models one build problem, which is a type of MESSAGE, WARRNING or ERROR plus text fields, and
 * supplies what a problem list needs to show it: column text, a combined message and a type icon.
 * The constructor turns each null string into "", so the text getters never return null. The three
 * icons are static, loaded together on the first getImage call and then shared by all instances.
 */
package com.obmerex.ide.builder;

import java.io.InputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class  BuildProblemObject {

	public static int MESSAGE = 0;
	public static int WARRNING = 1;
	public static int ERROR = 2;
	private int type;
	protected String description = "";
	protected String project = "";
	protected String location = "";
	protected String inFolder = "";
	protected String detailInfo = "";
	private static Image infoImage;
	private static Image errorImage;
	private static Image warningImage;
	
	
	/**
	 * type is stored as given; getImage treats 0 as info, 1 as warning and any other value as
	 * error.
	 */
	public BuildProblemObject(int type, String description,String detailInfo, String project,
			String location, String inFolder) {
		super();
		this.type = type;
		if(description != null){
			this.description = description;
		}
		if(project != null){
			this.project = project;
		}
		if(location != null){
			this.location = location;
		}
		if(inFolder != null){
			this.inFolder = inFolder;
		}
		if(detailInfo != null){
			this.detailInfo = detailInfo;
		}
		
	}

	/**
	 * Builds localized labels followed by the project and folder, each ending with a newline, and
	 * then the description; type, location and detailInfo are left out.
	 */
	public String getMessageStr(){
		String str = Messages.getString("BuildProblemObject.In_Project__t_1") + project + "\n";
		str += Messages.getString("BuildProblemObject.In_folder__t_3") + inFolder + "\n";
		str += Messages.getString("BuildProblemObject.Messages__n_5");
		str += description ;
		return str;
	}

	public String getDetailInfo(){
		return detailInfo;
	}
	
	public int getMessageType(){
		return this.type;
	}

	/**
	 * Maps a column index to text: 1 gives description, 2 project, 3 inFolder and 4 location,
	 * while 0 and any other index give an empty string.
	 */
	public String getText(int idx){
		if(idx == 0){
			return "";
		}
		else if(idx == 1){
			return description;
		}
		else if(idx == 2){
			return project;
		}
		else if(idx == 3){
			return inFolder;
		}
		else if(idx == 4){
			return location;
		}else{
			return "";
		}
	}
	
	/**
	 * Holds the Class used to find the image resources; it is looked up by name once and reused
	 * for later loads.
	 */
	static Class cachedClass;
	public Image getImage(){
		try{
			// Only infoImage is tested, so all three images are loaded in one pass on the first
			// call and skipped after that.
			if(infoImage == null){
				Class cls = cachedClass;
				if (cls == null) {
					try {
				    	cls = Class.forName("com.obmerex.ide.builder.BuildProblemObject");
				    } catch (ClassNotFoundException e) {
				    	throw new NoClassDefFoundError(e.getMessage());
				   	}
				   	cachedClass = cls;
				}
				// The leading slash makes the path absolute on the class path, not relative to
				// this class's package.
				InputStream infoIn = cls.getResourceAsStream("/images/information.gif");
				ImageData infoData;
				try {
					infoData = new ImageData(infoIn);
				} finally {
					if (infoIn != null) infoIn.close();
				}
				// The transparency mask lets the GIF's transparent pixels show the background when
				// the image is drawn.
				ImageData infoMask = infoData.getTransparencyMask();
				infoImage = new Image(null,infoData,infoMask);
				
				Class errorCls = cachedClass;
				if (errorCls == null) {
					try {
						errorCls = Class.forName("com.obmerex.ide.builder.BuildProblemObject");
				    } catch (ClassNotFoundException e) {
				    	throw new NoClassDefFoundError(e.getMessage());
				   	}
				   	cachedClass = errorCls;
				}
				InputStream errorIn = errorCls.getResourceAsStream("/images/error.gif");
				ImageData errorData;
				try {
					errorData = new ImageData(errorIn);
				} finally {
					if (errorIn != null) errorIn.close();
				}
				ImageData errorMask = errorData.getTransparencyMask();
				errorImage = new Image(null,errorData,errorMask);
				
				Class warningCls = cachedClass;
				if (warningCls == null) {
					try {
						warningCls = Class.forName("com.obmerex.ide.builder.BuildProblemObject");
				    } catch (ClassNotFoundException e) {
				    	throw new NoClassDefFoundError(e.getMessage());
				   	}
				   	cachedClass = warningCls;
				}
				InputStream warningIn = warningCls.getResourceAsStream("/images/warning.gif");
				ImageData warningData;
				try {
					warningData = new ImageData(warningIn);
				} finally {
					if (warningIn != null) warningIn.close();
				}
				ImageData warningMask = warningData.getTransparencyMask();
				warningImage = new Image(null,warningData,warningMask);
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(type == 0){
			return infoImage;
		}else if(type == 1){
			return warningImage;
		}else{
			return errorImage;
		}
	}
	
}
