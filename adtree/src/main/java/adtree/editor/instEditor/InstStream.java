/*
 * Adapts a StringReader as an InputStream, returning each character it reads as one stream value,
 * or -1 at the end.
 */
package adtree.editor.instEditor;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

public class InstStream extends InputStream {
	private StringReader strReader;
	
	public InstStream(StringReader str){
		strReader=str;
	}
	
	public int read() throws IOException{
		return strReader.read();
		
	}
}
