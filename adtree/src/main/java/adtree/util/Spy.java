package adtree.util;

import adtree.ADTREEPlugin;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Spying utility.
 * <p>Use to give some arguments by the enviroment
 * and to spy some information due for debugging. In
 * addition, a spy strin is understood the filter only some
 * of the given spien information.
 * 
 * <p>The enviroment variable maintains a list of spying elements.
 * This is list separated by ',' character.
 * 
 * 
 */
public class Spy {
	public static final char SEPARATOR = ',';
	PrintStream stream;
	String env_id;
	String[] keywords;
	boolean[] activations;
	
	public Spy(String env_id, String[] keywords) {
		this.env_id = env_id;
		this.keywords = keywords;
		this.activations = new boolean[keywords.length];
		String env = System.getenv(env_id);
		if(env == null)
			return;
		parseEnvString(env);
	}
	
	void parseEnvString(String s) {
		int p = s.indexOf(SEPARATOR);
		while(p >= 0) {
			String kw = s.substring(0, p);
			s = s.substring(p + 1);
			parseKeyword(kw);
			p = s.indexOf(SEPARATOR);
		}
		parseKeyword(s);
	}

	void parseKeyword(String kw) {
		kw = kw.toLowerCase().trim();
		for(int i = 0; i < keywords.length; i++)
			if(kw.equals(keywords[i])) {
				activations[i] = true;
				break;
			}
	}

	public boolean isActivated(int i) {
		return activations[i];
	}
	
	public void write(int i, String message) {
		if(stream == null) {
			String path =System.getProperty("user.home") + "/jalrotra-log.txt";
			try {
				stream = new PrintStream(new FileOutputStream(path, true));
				ADTREEPlugin.logInfo("spying outtput to " + path);
			} catch (FileNotFoundException e) {
				ADTREEPlugin.logError("can not open spy log file \"" + path + "\"", e);
				stream = System.err;
			}
		}
		stream.println(keywords[i] + ": " + message);
	} 

	public static class Client {
		private Spy _spy;
		private int activation;
		
		public Client() {
			super();
		}
		
		public Client(Spy spy, int activation) {
			initialize(spy, activation);
		}

		protected void initialize(Spy spy, int activation) {
			this._spy = spy;
			this.activation = activation;
		}
			
		public Spy getSpy() {
			return _spy;
		}
		
		public boolean spying() {
			return _spy.isActivated(activation);
		}
		
		public void spy(String message) {
			_spy.write(activation, message);
		}
		
	}
}
