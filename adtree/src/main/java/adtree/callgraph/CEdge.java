package adtree.callgraph;

import jalvilia.Edge;
import jalvilia.PropList;

/**
 * 
 * CEdge is the data structure of an edge in the PCG Graph
 * 
 *
 */

public class CEdge extends PropList {
	
	// Source is the CVertex where start the edge
	private CVertex m_source;
	
	// Sink is the CVertex where finish the edge
	private CVertex m_sink;
	
	private Edge.Kind m_kind;
	
	/**
	 * Constructs a CEdge from a source to a sink
	 * @param source: The CVertex where start the edge
	 * @param sink: The CVertex where finish the edge
	 */
	public CEdge(CVertex source,CVertex sink, Edge.Kind kind) {
		m_source = source;
		m_sink = sink;
		m_kind = kind;
	}
	
	/*
	 * Test the equality of two CEdge
	 */
	public boolean equals(CEdge ce) {
		// Only source and sink are compared, so a CALL and a VIRTUAL_CALL edge between the same
		// vertices are equal here.
		if(m_source.equals(ce.m_source) && m_sink.equals(ce.m_sink))
			return true;
		else
			return false;
	}
	
	public Edge.Kind getKind() {
		return m_kind;
	}
	
	/**
	 * Getter for the sink
	 */
	public CVertex getSink() {
		return m_sink;
	}
	
	/**
	 * Getter for the source
	 */
	public CVertex getSource() {
		return m_source;
	}
}
