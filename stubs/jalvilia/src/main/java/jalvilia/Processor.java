/* Stand-in for the jalvilia engine binding (the real engine cannot be had): plain Java over objdump. */
package jalvilia;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Analysis run on a workspace: the IPET WCET computation or a script.
 */
public class Processor {
	/** Verbose output (bool). */
	public static final Identifier VERBOSE = Identifier.get("jalrotra::Processor::VERBOSE");
	static final String WCET = "jalrotra::ipet::WCETComputation", SCRIPT = "jalrotra::script::Script";
	private final String name;

	Processor(String name) {
		this.name = name;
	}

	/**
	 * Run the processor on the task of props (ENTRY_TASK); the output goes to the stream of
	 * jalrotra::OUTPUT, the WCET to jalrotra::ipet::WCET of ws (-1 when a loop has no bound).
	 * @param ws	Workspace.
	 * @param props	Configuration.
	 * @throws JalrotraException	On error or cancellation.
	 */
	public void process(WorkSpace ws, PropList props) throws JalrotraException {
		ws.cancelled = false;
		ConsoleStream out = WorkSpace.stream(props.getLong(Identifier.get("jalrotra::OUTPUT")));
		if(out == null)
			out = new ConsoleStream(System.out);
		if(name.equals(WCET))
			new IPET(ws, props, out).run();
		else
			script(ws, props, out);
	}

	/**
	 * Run the script of jalrotra::script::PATH: its <script> element holds <platform latency=".."/>
	 * (cycles of the execute stage) and <step processor=".."/> elements, where "$(name)" stands
	 * for the value of the script parameter name (jalrotra::script::PARAM, else its default).
	 */
	private void script(WorkSpace ws, PropList props, ConsoleStream out) throws JalrotraException {
		String path = props.getString(Identifier.get("jalrotra::script::PATH"));
		out.println("Starting " + SCRIPT + " (1.0.0)");
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.File(path)).getDocumentElement();
			if(!root.getTagName().equals("jalrotra-script"))
				throw new JalrotraException(path + " is not a script");
			Map<String, String> params = new HashMap<String, String>();
			for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
				if(n.getNodeName().equals("configuration"))
					for(Node i = n.getFirstChild(); i != null; i = i.getNextSibling())
						if(i instanceof Element)
							params.put(((Element)i).getAttribute("name"), ((Element)i).getAttribute("default"));
			for(Property p : props.getAll(Identifier.get("jalrotra::script::PARAM")))
				params.put(((String[])p.value)[0], ((String[])p.value)[1]);
			for(Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
				if(n.getNodeName().equals("script"))
					for(Node s = n.getFirstChild(); s != null; s = s.getNextSibling())
						if(s.getNodeName().equals("platform")) {
							int lat = Integer.parseInt(subst(((Element)s).getAttribute("latency"), params));
							ws.setProcessor(new jalvilia.hard.Processor(ws.getPlatform().getIdentification().getArchitecture(), lat));
							out.println("INFO:" + SCRIPT + " 1.0.0:" + lat + " cycles per instruction");
						}
						else if(s.getNodeName().equals("step")) {
							String p = ((Element)s).getAttribute("processor");
							if(Registry.find(p) == null || p.equals(SCRIPT))
								throw new JalrotraException("unknown processor " + p + " in " + path);
							Registry.find(p).make().process(ws, props);
						}
		}
		catch(JalrotraException e) {
			throw e;
		}
		catch(Exception e) {
			throw new JalrotraException("bad script " + path + ": " + e.getMessage());
		}
		finally {
			out.println("Ending " + SCRIPT);
		}
	}

	private static String subst(String s, Map<String, String> params) {
		for(Map.Entry<String, String> e : params.entrySet())
			s = s.replace("$(" + e.getKey() + ")", e.getValue());
		return s;
	}
}
